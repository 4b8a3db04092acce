/*
 * Carries a room admin's id, names and profile image URL, filled by Gson from the JSON keys in the
 * annotations and passed between components as a Parcelable.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The admin of a room. Parcel order must match writeToParcel.
 */
public class AdminItem implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("profile_image")
    private String profileImage;

    /**
     * Rebuilds an AdminItem from a parcel through the protected constructor; newArray only sizes
     * an empty array.
     */
    public static final Creator<AdminItem> CREATOR = new Creator<AdminItem>() {
        @Override
        public AdminItem createFromParcel(Parcel source) {
            return new AdminItem(source);
        }

        @Override
        public AdminItem[] newArray(int size) {
            return new AdminItem[size];
        }
    };

    /**
     * Reads the id and then the three strings in exactly the order writeToParcel wrote them;
     * changing one side alone shifts every later field.
     */
    protected AdminItem(Parcel in) {
        this.id = in.readInt();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.profileImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the int first and then first name, last name and image URL; null strings
        // round-trip as null.
        dest.writeInt(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.profileImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

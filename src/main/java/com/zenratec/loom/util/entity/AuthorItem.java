/*
 * Carries the last message author's id, names and profile image URL, filled by Gson and passed
 * between components as a Parcelable.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The author of a room's last message. Parcel order must match writeToParcel.
 */
public class AuthorItem implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("profile_image")
    private String profileImage;

    /**
     * Creates AuthorItem instances from a parcel for the system, through the protected
     * constructor.
     */
    public static final Creator<AuthorItem> CREATOR = new Creator<AuthorItem>() {
        @Override
        public AuthorItem createFromParcel(Parcel source) {
            return new AuthorItem(source);
        }

        @Override
        public AuthorItem[] newArray(int size) {
            return new AuthorItem[size];
        }
    };

    /**
     * The field order here must mirror writeToParcel: the int id, then first name, last name and
     * profile image.
     */
    protected AuthorItem(Parcel in) {
        this.id = in.readInt();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.profileImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, first name, last name and image URL; the reading constructor depends on this
        // exact sequence.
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

/*
 * Wraps one photo string, mapped from the JSON key "photo", as a Parcelable. The class is
 * package-private and offers no getter.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

class PhotoItem implements Parcelable {

    @SerializedName("photo")
    private String photo;

    /**
     * Reads the single string that writeToParcel writes; a null photo is written as null and read
     * back as null.
     */
    private PhotoItem(Parcel in) {
        photo = in.readString();
    }

    public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only value written, so the Parcel constructor must read exactly one string.
        dest.writeString(photo);
    }

}

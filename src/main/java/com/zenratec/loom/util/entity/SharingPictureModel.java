/*
 * Carries a single image URL, read from the JSON key "image_url", across Android components as a
 * Parcelable.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SharingPictureModel implements Parcelable {

    public static final Parcelable.Creator<SharingPictureModel> CREATOR = new Parcelable.Creator<SharingPictureModel>() {
        @Override
        public SharingPictureModel createFromParcel(Parcel in) {
            return new SharingPictureModel(in);
        }

        @Override
        public SharingPictureModel[] newArray(int size) {
            return new SharingPictureModel[size];
        }
    };
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * This is the only constructor, so instances come from Gson or from a Parcel; it reads back
     * the one string that writeToParcel writes.
     */
    private SharingPictureModel(Parcel in) {
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when the JSON lacked "image_url" or the Parcel held a null string.
     */
    public String getImageUrl() {
        return imageUrl;
    }

}

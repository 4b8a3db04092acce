/*
 * Holds the two image URLs Gson reads for a place, one from the 1280x720 key and one from the
 * 300x300 key. Getters expose them as big and small, while the setters keep the size-based names.
 * The object is parcelled with the big URL first.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A place's picture in two sizes: big (1280x720) for headers and cards, small (300x300) for icons.
 * Parcel order must match writeToParcel.
 */
public class ImagesItem implements Parcelable {

    @SerializedName("image_1280x720")
    private String image1280x720;
    @SerializedName("image_300x300")
    private String image300x300;

    public static final Creator<ImagesItem> CREATOR = new Creator<ImagesItem>() {
        @Override
        public ImagesItem createFromParcel(Parcel source) {
            return new ImagesItem(source);
        }

        @Override
        public ImagesItem[] newArray(int size) {
            return new ImagesItem[size];
        }
    };

    /**
     * Empty instance for filling through the two setters.
     */
    public ImagesItem() {
    }

    protected ImagesItem(Parcel in) {
        // The big image URL is read first and the small one second, as writeToParcel writes them.
        this.image1280x720 = in.readString();
        this.image300x300 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image1280x720);
        dest.writeString(this.image300x300);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the value mapped from the image_1280x720 key.
     */
    public String getBigImage() {
        return image1280x720;
    }

    public void setImage1280x720(String image1280x720) {
        this.image1280x720 = image1280x720;
    }

    /**
     * Returns the value mapped from the image_300x300 key.
     */
    public String getSmallImage() {
        return image300x300;
    }

    public void setImage300x300(String image300x300) {
        this.image300x300 = image300x300;
    }
}

/*
 * Holds an item's id, name and image URL, filled from JSON through the Gson field names and passed
 * between components as a Parcelable. The Parcel constructor reads the fields in the write order:
 * the int id, then the name, then the image URL.
 */
package com.zenratec.loom.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A named item with an image, stored in TL_ITEMS_TABLE. Parcel order must match writeToParcel.
 */
public class Item implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * The JSON key "image_url" maps onto the camelCase field.
     */
    @SerializedName("image_url")
    private String imageUrl;

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public Item() {
    }

    /**
     * Reached through CREATOR when a Parcel is unpacked.
     */
    protected Item(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

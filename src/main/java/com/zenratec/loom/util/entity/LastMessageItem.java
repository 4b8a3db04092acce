/*
 * Holds a message record as Gson reads it: an id, a url, a room string, an author, a creation time
 * string and the text. It declares no getters or setters. Besides Gson, the only way to build one
 * is CREATOR, because the one constructor is private and reads a Parcel.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

class LastMessageItem implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("url")
    private String url;
    @SerializedName("room")
    private String room;
    @SerializedName("author")
    private AuthorItem author;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("text")
    private String text;

    public static final Creator<LastMessageItem> CREATOR = new Creator<LastMessageItem>() {
        public LastMessageItem newItem(Parcel source) {
            return new LastMessageItem(source);
        }

        public LastMessageItem[] newItemArray(int size) {
            return new LastMessageItem[size];
        }

        @Override
        public LastMessageItem createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public LastMessageItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Reads six values in the order writeToParcel writes them, with author read through
     * AuthorItem's class loader so its CREATOR is found.
     */
    private LastMessageItem(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.room = in.readString();
        this.author = in.readParcelable(AuthorItem.class.getClassLoader());
        this.createdAt = in.readString();
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor. author goes through writeParcelable, which
     * records its class, so a null author round-trips as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.room);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.createdAt);
        dest.writeString(this.text);
    }
}

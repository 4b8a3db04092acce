package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Its CREATOR builds FriendCollection objects, not MatchUserCollection, and the class has no
 * Parcel constructor of its own.
 */
public class MatchUserCollection implements Parcelable {

    @SerializedName("count")
    private double count;
    @SerializedName("next")
    private String next;
    @SerializedName("previous")
    private String previous;
    @SerializedName("results")
    private List<FriendItem> results;

    public static final Creator<FriendCollection> CREATOR = new Creator<FriendCollection>() {
        public FriendCollection newItem(Parcel source) {
            return new FriendCollection(source);
        }

        public FriendCollection[] newItemArray(int size) {
            return new FriendCollection[size];
        }

        @Override
        public FriendCollection createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public FriendCollection[] newArray(int size) {
            return newItemArray(size);
        }
    };

    public List<FriendItem> getResults() {
        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.count);
        dest.writeString(this.next);
        dest.writeString(this.previous);
        // results is written with writeList, which includes class names, unlike the typed lists
        // used in the sibling collections.
        dest.writeList(this.results);
    }
}

/*
 * Holds one page of FriendItem results with count, next and previous values as Gson reads it, and
 * exposes only the results list. Parcelling writes results with writeList and reads them back with
 * readArrayList.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Its CREATOR builds MatchUserCollection objects, and the class has no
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

    public static final Creator<MatchUserCollection> CREATOR = new Creator<MatchUserCollection>() {
        public MatchUserCollection newItem(Parcel source) {
            // Fills the private fields directly on an instance from the implicit default
            // constructor, reading in the same order writeToParcel writes.
            MatchUserCollection item = new MatchUserCollection();
            item.count = source.readDouble();
            item.next = source.readString();
            item.previous = source.readString();
            // readArrayList rebuilds each element from the type tag that writeList stored, using
            // FriendItem's class loader to find it. A null list comes back as null.
            item.results = source.readArrayList(FriendItem.class.getClassLoader());
            return item;
        }

        public MatchUserCollection[] newItemArray(int size) {
            return new MatchUserCollection[size];
        }

        @Override
        public MatchUserCollection createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public MatchUserCollection[] newArray(int size) {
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
        // writeList tags every element with its type, unlike writeTypedList, so the reader needs
        // no CREATOR argument.
        dest.writeList(this.results);
    }
}

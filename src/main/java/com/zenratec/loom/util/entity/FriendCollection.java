/*
 * Holds one page of friends, the FriendItem list and the next-page URL, as Gson reads them. It
 * travels as a Parcelable, with each friend written through FriendItem's own parceling.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of friends and the URL of the next page, null on the last one. Parcel order must match
 * writeToParcel.
 */
public class FriendCollection implements Parcelable {

    @SerializedName("next")
    private String next;
    @SerializedName("results")
    private List<FriendItem> results;

    public static final Creator<FriendCollection> CREATOR = new Creator<FriendCollection>() {
        @Override
        public FriendCollection createFromParcel(Parcel source) {
            return new FriendCollection(source);
        }

        @Override
        public FriendCollection[] newArray(int size) {
            return new FriendCollection[size];
        }
    };

    protected FriendCollection(Parcel in) {
        this.next = in.readString();
        // FriendItem.CREATOR rebuilds each element, including its nested itinerary page and local
        // flags.
        this.results = in.createTypedArrayList(FriendItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.next);
        // Writes the list's size and then its elements, or -1 for a null list, after the URL
        // string.
        dest.writeTypedList(this.results);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null means this is the last page.
     */
    public String getNext() {
        return next;
    }

    public List<FriendItem> getResults() {
        return results;
    }
}

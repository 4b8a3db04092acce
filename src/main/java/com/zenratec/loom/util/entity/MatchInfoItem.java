/*
 * Holds one page of itinerary results as Gson reads it: an int count, next and previous paging
 * strings, and a results list. getNext and getResults are its only accessors. When parcelled,
 * results is written by writeTypedList and rebuilt through ItineraryItem.CREATOR.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatchInfoItem implements Parcelable {

    @SerializedName("count")
    private int count;
    @SerializedName("next")
    private String next;
    @SerializedName("previous")
    private String previous;
    @SerializedName("results")
    private List<ItineraryItem> results;

    public static final Creator<MatchInfoItem> CREATOR = new Creator<MatchInfoItem>() {
        public MatchInfoItem newItem(Parcel source) {
            return new MatchInfoItem(source);
        }

        public MatchInfoItem[] newItemArray(int size) {
            return new MatchInfoItem[size];
        }

        @Override
        public MatchInfoItem createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public MatchInfoItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Private, so only Gson or CREATOR create instances. It reads the count as an int, then the
     * two strings and the typed list, in writeToParcel's order.
     */
    private MatchInfoItem(Parcel in) {
        this.count = in.readInt();
        this.next = in.readString();
        this.previous = in.readString();
        // A null results list written by writeTypedList comes back as null rather than as an empty
        // list.
        this.results = in.createTypedArrayList(ItineraryItem.CREATOR);
    }

    public String getNext() {
        return next;
    }

    public List<ItineraryItem> getResults() {
        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeString(this.next);
        dest.writeString(this.previous);
        dest.writeTypedList(this.results);
    }
}

package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of itineraries and the URL of the next page, null on the last one. Also a friend's
 * "extra", whose next is moved on as further pages are appended. Parcel order must match
 * writeToParcel.
 */
public class ItineraryCollection implements Parcelable {

    @SerializedName("next")
    private String next;
    @SerializedName("results")
    private List<ItineraryItem> results;

    public static final Creator<ItineraryCollection> CREATOR = new Creator<ItineraryCollection>() {
        @Override
        public ItineraryCollection createFromParcel(Parcel source) {
            return new ItineraryCollection(source);
        }

        @Override
        public ItineraryCollection[] newArray(int size) {
            return new ItineraryCollection[size];
        }
    };

    protected ItineraryCollection(Parcel in) {
        this.next = in.readString();
        this.results = in.createTypedArrayList(ItineraryItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.next);
        dest.writeTypedList(this.results);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<ItineraryItem> getResults() {
        return results;
    }
}

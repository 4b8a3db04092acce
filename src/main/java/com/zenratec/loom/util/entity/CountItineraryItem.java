/*
 * Holds a month and an itinerary count as two ints from the JSON, passed between components as a
 * Parcelable with month first and count second.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * How many friends' itineraries fall in one month (1-12). Parcel order must match writeToParcel.
 */
public class CountItineraryItem implements Parcelable {

    @SerializedName("month")
    private int month;
    @SerializedName("count")
    private int count;

    public static final Creator<CountItineraryItem> CREATOR = new Creator<CountItineraryItem>() {
        @Override
        public CountItineraryItem createFromParcel(Parcel source) {
            return new CountItineraryItem(source);
        }

        @Override
        public CountItineraryItem[] newArray(int size) {
            return new CountItineraryItem[size];
        }
    };

    protected CountItineraryItem(Parcel in) {
        // Reads month and then count; swapping either side would silently swap the two values,
        // since both are ints.
        this.month = in.readInt();
        this.count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.month);
        dest.writeInt(this.count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the month number exactly as the server sent it; no range check is made here.
     */
    public int getMonth() {
        return month;
    }

    public int getCount() {
        return count;
    }
}

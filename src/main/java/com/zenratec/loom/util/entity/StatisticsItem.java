/*
 * Holds three long counters, for past itineraries, friends and expected itineraries, filled from
 * JSON and passed between components as a Parcelable, with a getter for each.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StatisticsItem implements Parcelable {

    /**
     * Stored as long, so a JSON count above 2147483647 still fits.
     */
    @SerializedName("past_itineraries")
    private long pastItineraries;
    @SerializedName("friends")
    private long friends;
    @SerializedName("expected_itineraries")
    private long expectedItineraries;

    /**
     * Reads the three longs in the order writeToParcel writes them: past itineraries, friends,
     * then expected itineraries. Because all three share one type, a mismatch in order would raise
     * no error and would silently swap values.
     */
    private StatisticsItem(Parcel in) {
        pastItineraries = in.readLong();
        friends = in.readLong();
        expectedItineraries = in.readLong();
    }

    public static final Parcelable.Creator<StatisticsItem> CREATOR = new Parcelable.Creator<StatisticsItem>() {
        @Override
        public StatisticsItem createFromParcel(Parcel in) {
            return new StatisticsItem(in);
        }

        @Override
        public StatisticsItem[] newArray(int size) {
            return new StatisticsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pastItineraries);
        dest.writeLong(friends);
        dest.writeLong(expectedItineraries);
    }

    public long getPastItineraries() {
        return pastItineraries;
    }

    public long getFriends() {
        return friends;
    }

    public long getExpectedItineraries() {
        return expectedItineraries;
    }
}

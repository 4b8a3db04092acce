/*
 * Holds one page of itinerary items as Gson reads it: count, next and previous paging values, and
 * a results list exposed through getList. As a Parcelable it writes the list with writeTypedList
 * and reads it back with ItineraryItem.CREATOR, so each element comes back as a plain
 * ItineraryItem.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapCollection implements Parcelable {

    @SerializedName("count")
    private double count;
    @SerializedName("next")
    private String next;
    @SerializedName("previous")
    private String previous;
    @SerializedName("results")
    private List<ItineraryItem> list;

    public static final Creator<MapCollection> CREATOR = new Creator<MapCollection>() {
        public MapCollection newItem(Parcel source) {
            return new MapCollection(source);
        }

        public MapCollection[] newItemArray(int size) {
            return new MapCollection[size];
        }

        @Override
        public MapCollection createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public MapCollection[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Private, so besides Gson only CREATOR builds it. It reads in writeToParcel's order, and a
     * null list written by writeTypedList comes back as null.
     */
    private MapCollection(Parcel in) {
        this.count = in.readDouble();
        this.next = in.readString();
        this.previous = in.readString();
        this.list = in.createTypedArrayList(ItineraryItem.CREATOR);
    }

    public List<ItineraryItem> getList() {
        return list;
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
        dest.writeTypedList(this.list);
    }
}

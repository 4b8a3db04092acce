/*
 * Holds one page of place search results, the LocationItineraryItem list and the next-page URL, as
 * Gson reads them. It is passed between components as a Parcelable; the URL goes first and the
 * list second on both sides.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of places found by a search and the URL of the next page, null on the last one.
 * Parcel order must match writeToParcel.
 */
public class CollectionSearchCity implements Parcelable {

    @SerializedName("next")
    private String next;
    @SerializedName("results")
    private List<LocationItineraryItem> results;

    public static final Creator<CollectionSearchCity> CREATOR = new Creator<CollectionSearchCity>() {
        @Override
        public CollectionSearchCity createFromParcel(Parcel source) {
            return new CollectionSearchCity(source);
        }

        @Override
        public CollectionSearchCity[] newArray(int size) {
            return new CollectionSearchCity[size];
        }
    };

    protected CollectionSearchCity(Parcel in) {
        this.next = in.readString();
        // Rebuilds the list through LocationItineraryItem.CREATOR; a null list stays null.
        this.results = in.createTypedArrayList(LocationItineraryItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.next);
        // writeTypedList writes the size and then each element, or -1 when results is null.
        dest.writeTypedList(this.results);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null value here means no further page is there to request.
     */
    public String getNext() {
        return next;
    }

    /**
     * The list is handed out as held, so changes made by a caller are seen by this object.
     */
    public List<LocationItineraryItem> getResults() {
        return results;
    }
}

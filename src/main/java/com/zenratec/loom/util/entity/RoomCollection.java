/*
 * Holds a response with a total count, next and previous strings, and a list of Room results, and
 * passes it between components as a Parcelable.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenratec.loom.db.entity.room.Room;

import java.util.List;

public class RoomCollection implements Parcelable {

    @SerializedName("count")
    private long count;
    @SerializedName("next")
    private String next;
    @SerializedName("previous")
    private String previous;
    @SerializedName("results")
    private List<Room> results;

    /**
     * Reads count, next, previous and results in the order writeToParcel writes them; results are
     * rebuilt with Room.CREATOR, so a null list comes back null.
     */
    private RoomCollection(Parcel in) {
        count = in.readLong();
        next = in.readString();
        previous = in.readString();
        results  = in.createTypedArrayList(Room.CREATOR);
    }

    public static final Creator<RoomCollection> CREATOR = new Creator<RoomCollection>() {
        @Override
        public RoomCollection createFromParcel(Parcel in) {
            return new RoomCollection(in);
        }

        @Override
        public RoomCollection[] newArray(int size) {
            return new RoomCollection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(count);
        dest.writeString(next);
        dest.writeString(previous);
        dest.writeTypedList(results);
    }

    /**
     * Returns the string exactly as received; it is null when the JSON gave no value.
     */
    public String getNext() {
        return next;
    }

    public List<Room> getResults() {
        return results;
    }
}

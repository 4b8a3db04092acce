/*
 * Carries two counters, matches and rooms, which Gson reads from JSON and which are passed between
 * Android components as a Parcelable.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsBean implements Parcelable {

    @SerializedName("matches")
    private int matches;
    @SerializedName("rooms")
    private int rooms;

    /**
     * Reads matches before rooms, the order writeToParcel writes them; swapping either side would
     * exchange the two values without any error.
     */
    private NewsBean(Parcel in) {
        matches = in.readInt();
        rooms = in.readInt();
    }

    /**
     * Lets readParcelable rebuild instances, as TabIndicator does for its news field, through the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<NewsBean> CREATOR = new Parcelable.Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            return new NewsBean(in);
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(matches);
        dest.writeInt(rooms);
    }

    public int getMatches() {
        return matches;
    }

    public int getRooms() {
        return rooms;
    }
}

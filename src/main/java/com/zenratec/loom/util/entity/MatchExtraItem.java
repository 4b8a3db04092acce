/*
 * Carries three match counters, liveHere, miss and match, plus an id array. Gson fills them from
 * the keys shown, and instances nest inside ItineraryItem and LocationItineraryItem. The counters
 * have getters and setters, the array only a getter, and all four values cross a Parcel in one
 * fixed order.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MatchExtraItem implements Parcelable {

    @SerializedName("live_here")
    private int liveHere;
    @SerializedName("miss")
    private int miss;
    @SerializedName("match")
    private int match;
    @SerializedName("ids")
    private int[] ids;

    public static final Creator<MatchExtraItem> CREATOR = new Creator<MatchExtraItem>() {
        public MatchExtraItem newItem(Parcel source) {
            return new MatchExtraItem(source);
        }

        public MatchExtraItem[] newItemArray(int size) {
            return new MatchExtraItem[size];
        }

        @Override
        public MatchExtraItem createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public MatchExtraItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Counters start at 0 and ids at null.
     */
    public MatchExtraItem() {
    }

    private MatchExtraItem(Parcel in) {
        this.liveHere = in.readInt();
        this.miss = in.readInt();
        this.match = in.readInt();
        // createIntArray returns null when writeIntArray was given null, so getIds can be null
        // after unparcelling as well as when Gson leaves ids out.
        this.ids = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.liveHere);
        dest.writeInt(this.miss);
        dest.writeInt(this.match);
        dest.writeIntArray(this.ids);
    }

    public int getLiveHere() {
        return liveHere;
    }

    public void setLiveHere(int liveHere) {
        this.liveHere = liveHere;
    }

    public int getMiss() {
        return miss;
    }

    public void setMiss(int miss) {
        this.miss = miss;
    }

    public int getMatch() {
        return match;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up in this
     * object.
     */
    public int[] getIds() {
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

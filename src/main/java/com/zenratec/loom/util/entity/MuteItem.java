/*
 * Carries a single muted flag that Gson reads from is_muted. It is readable through isMuted and
 * parcelled as one byte.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MuteItem implements Parcelable {

    @SerializedName("is_muted")
    private boolean muted;

    public static final Creator<MuteItem> CREATOR = new Creator<MuteItem>() {

        public MuteItem newItem(Parcel source) {
            return new MuteItem(source);
        }

        public MuteItem[] newItemArray(int size) {
            return new MuteItem[size];
        }

        @Override
        public MuteItem createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public MuteItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Private, so apart from Gson instances come only from CREATOR. Any non-zero byte reads back
     * as true.
     */
    private MuteItem(Parcel in) {
        this.muted = in.readByte() != 0;
    }

    /**
     * Writes 1 for true and 0 for false, which is the form the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isMuted() {
        return muted;
    }
}

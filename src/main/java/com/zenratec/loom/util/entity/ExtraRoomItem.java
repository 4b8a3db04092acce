/*
 * Holds the user's unread message count and mute flag for a room, filled by Gson and passed
 * between components as a Parcelable.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's view of a room: unread count and mute flag. Parcel order must match
 * writeToParcel.
 */
public class ExtraRoomItem implements Parcelable {

    @SerializedName("new_messages")
    private int newMessages;
    @SerializedName("is_muted")
    private boolean muted;

    public static final Creator<ExtraRoomItem> CREATOR = new Creator<ExtraRoomItem>() {
        @Override
        public ExtraRoomItem createFromParcel(Parcel source) {
            return new ExtraRoomItem(source);
        }

        @Override
        public ExtraRoomItem[] newArray(int size) {
            return new ExtraRoomItem[size];
        }
    };

    protected ExtraRoomItem(Parcel in) {
        this.newMessages = in.readInt();
        // The mute flag is stored as a byte, and any non-zero value is read as muted.
        this.muted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.newMessages);
        // Writes 1 or 0 after the count, matching the read order in the constructor.
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds the per-user side of a room, which Room keeps in its extra field and carries through Gson
 * and parcels. Its parcel nests a whole ChatMessage, so a change to ChatMessage's parcel layout
 * also changes what this class writes and reads.
 */
package com.zenratec.loom.db.entity.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenratec.loom.db.entity.message.ChatMessage;

/**
 * The signed-in user's view of a room: its last message, the count of unread messages and the
 * mute flag. Parcel order must match writeToParcel.
 */
public class RoomExtra implements Parcelable {

    @SerializedName("last_message")
    private ChatMessage lastMessage;
    @SerializedName("new_messages")
    private int newMessages;
    @SerializedName("is_muted")
    private boolean muted;

    public static final Creator<RoomExtra> CREATOR = new Creator<RoomExtra>() {
        @Override
        public RoomExtra createFromParcel(Parcel source) {
            return new RoomExtra(source);
        }

        @Override
        public RoomExtra[] newArray(int size) {
            return new RoomExtra[size];
        }
    };

    public RoomExtra() {
    }

    protected RoomExtra(Parcel in) {
        // Rebuilt through ChatMessage's class loader from the class name that writeParcelable
        // stored; null when no last message was written.
        this.lastMessage = in.readParcelable(ChatMessage.class.getClassLoader());
        this.newMessages = in.readInt();
        this.muted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.lastMessage, flags);
        // The count is written between the message and the mute byte, and the constructor reads it
        // at that same point.
        dest.writeInt(this.newMessages);
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(int newMessages) {
        this.newMessages = newMessages;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}

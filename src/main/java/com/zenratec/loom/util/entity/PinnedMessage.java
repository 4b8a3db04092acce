/*
 * Pairs a ChatMessage with the time it was pinned. Instances are built by Gson or from a Parcel,
 * and they are ordered by the numeric message id.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zenratec.loom.io.rest.entity.model.ChatMessage;

public class PinnedMessage implements Parcelable, Comparable {

    @SerializedName("message")
    private ChatMessage message;
    @SerializedName("pinning_time")
    private String pinningTime;

    /**
     * Reads the message and then pinningTime, the same order writeToParcel uses; ChatMessage's
     * class loader lets readParcelable find its Creator.
     */
    private PinnedMessage(Parcel in) {
        message = in.readParcelable(ChatMessage.class.getClassLoader());
        pinningTime = in.readString();
    }

    public static final Creator<PinnedMessage> CREATOR = new Creator<PinnedMessage>() {
        @Override
        public PinnedMessage createFromParcel(Parcel in) {
            return new PinnedMessage(in);
        }

        @Override
        public PinnedMessage[] newArray(int size) {
            return new PinnedMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message, flags);
        dest.writeString(pinningTime);
    }

    public ChatMessage getMessage() {
        return message;
    }

    /**
     * Parses both message ids as ints and subtracts them, so own id 12 against id 7 gives 5 and
     * the sort is ascending by id. If either message is null the result is 0, and a non-numeric id
     * throws NumberFormatException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        int result = 0;
        if (((PinnedMessage) o).getMessage() != null && this.getMessage() != null){
            int time =Integer.parseInt(((PinnedMessage) o).getMessage().getId());
            int owntime = Integer.parseInt(this.getMessage().getId());
            result = owntime - time;
        }
        return result;
    }
}

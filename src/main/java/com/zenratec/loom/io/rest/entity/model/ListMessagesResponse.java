/*
 * One page of a message listing, holding count, next and previous as strings plus the ChatMessage
 * results. It can be moved as a Parcelable or a Serializable.
 */
package com.zenratec.loom.io.rest.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ListMessagesResponse implements Parcelable, Serializable {

    public static final Creator<ListMessagesResponse> CREATOR = new Creator<ListMessagesResponse>() {
        public ListMessagesResponse createFromParcel(Parcel in) {
            return new ListMessagesResponse(in);
        }

        public ListMessagesResponse[] newArray(int size) {
            return new ListMessagesResponse[size];
        }
    };

    @SerializedName("count")
    private String count;

    @SerializedName("next")
    private String next;

    @SerializedName("previous")
    private String previous;

    @SerializedName("results")
    private ArrayList<ChatMessage> results;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(count);
        dest.writeString(next);
        dest.writeString(previous);
        // writeList writes each ChatMessage through its own writeToParcel.
        dest.writeList(results);
    }

    public ListMessagesResponse() {
    }

    protected ListMessagesResponse(Parcel in) {
        count = in.readString();
        next = in.readString();
        previous = in.readString();

        // results is created here before readList fills it, so it is never null after
        // unparcelling. Entries are rebuilt with ChatMessage's class loader.
        results = new ArrayList<>();
        in.readList(results, ChatMessage.class.getClassLoader());
    }

    /**
     * Returns the raw next value as received; it is null when the JSON lacks it.
     */
    public String getNext() {
        return next;
    }

    public ArrayList<ChatMessage> getResults() {
        return results;
    }
}

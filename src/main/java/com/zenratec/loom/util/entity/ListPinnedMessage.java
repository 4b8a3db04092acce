/*
 * Holds one page of pinned messages as Gson reads it: a count string, next and previous strings,
 * and a results list. It implements both Parcelable and Serializable. The parcel path writes
 * results with writeList, which tags each element with its type so that readList can rebuild it.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenratec.loom.io.rest.entity.model.ChatMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class ListPinnedMessage implements Parcelable, Serializable {

    @SerializedName("count")
    private String count;
    @SerializedName("next")
    private String next;
    @SerializedName("previous")
    private String previous;
    @SerializedName("results")
    private ArrayList<PinnedMessage> results;

    public static final Creator<ListPinnedMessage> CREATOR = new Creator<ListPinnedMessage>() {
        public ListPinnedMessage newItem(Parcel source) {
            return new ListPinnedMessage(source);
        }

        public ListPinnedMessage[] newItemArray(int size) {
            return new ListPinnedMessage[size];
        }

        @Override
        public ListPinnedMessage createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public ListPinnedMessage[] newArray(int size) {
            return newItemArray(size);
        }
    };

    public String getNext() {
        return next;
    }

    public ArrayList<PinnedMessage> getResults() {
        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.count);
        dest.writeString(this.next);
        dest.writeString(this.previous);
        // writeList writes a null list as a length of -1. The reader always creates a list first,
        // so a null results arrives as an empty list.
        dest.writeList(this.results);
    }

    public ListPinnedMessage() {
    }

    /**
     * Creates a fresh list before readList, because readList only appends into an existing list.
     * The three strings are read in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    private ListPinnedMessage(Parcel in) {
        this.count = in.readString();
        this.next = in.readString();
        this.previous = in.readString();
        this.results = new ArrayList<>();
        in.readList(this.results, ChatMessage.class.getClassLoader());
    }
}

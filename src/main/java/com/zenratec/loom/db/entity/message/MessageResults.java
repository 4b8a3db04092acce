package com.zenratec.loom.db.entity.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a room's messages and the URL of the next (older) page, null on the last one.
 */
public class MessageResults {

    @SerializedName("next")
    private String next;
    @SerializedName("results")
    private ArrayList<ChatMessage> results;

    public String getNext() {
        return next;
    }

    public ArrayList<ChatMessage> getResults() {
        return results;
    }
}

package com.zenratec.loom.db.entity.room;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the room list as sent by the server.
 */
public class RoomResults {

    @SerializedName("results")
    private ArrayList<Room> results;

    public ArrayList<Room> getResults() {
        return results;
    }
}

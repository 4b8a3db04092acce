package com.zenratec.loom.db.entity.user;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the user list as sent by the server.
 */
public class UserResults {

    @SerializedName("results")
    private ArrayList<User> results;

    public ArrayList<User> getResults() {
        return results;
    }
}

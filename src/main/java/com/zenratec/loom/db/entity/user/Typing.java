package com.zenratec.loom.db.entity.user;

import com.google.gson.annotations.SerializedName;

/**
 * A "typing" or "stop typing" socket event: who types in which room. status is set locally, 1 for
 * typing and 2 for stopped.
 */
public class Typing {

    @SerializedName("room")
    private long roomId;
    @SerializedName("user")
    private User user;

    private int status;

    public long getRoomId() {
        return roomId;
    }

    public User getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

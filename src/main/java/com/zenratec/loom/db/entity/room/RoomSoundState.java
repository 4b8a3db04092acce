package com.zenratec.loom.db.entity.room;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a mute change: whether the room is muted now.
 */
public class RoomSoundState {

    @SerializedName("is_muted")
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }
}

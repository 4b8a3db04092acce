package com.zenratec.loom.db.entity.room;

/**
 * The next-page URL of a room's message history, one row per room in ROOM_CURSOR_TABLE. An empty
 * uri means there are no older pages.
 */
public class RoomCursor {

    private long roomId;
    private String uri;

    public RoomCursor() {
    }

    public RoomCursor(String uri, long roomId) {
        this.uri = uri;
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}

/*
 * Forwards a long press on a room row to its view holder with the Room bound at creation, and
 * returns the holder's answer; RoomViewHolder always returns true, so the press counts as handled.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import android.view.View;

import com.zenratec.loom.db.entity.room.Room;

final class RoomLongClickListener implements View.OnLongClickListener {

    private final RoomsChatAdapter.RoomViewHolder holder;
    private final Room room;

    private RoomLongClickListener(RoomsChatAdapter.RoomViewHolder holder, Room value) {
        this.holder = holder;
        this.room = value;
    }

    public static View.OnLongClickListener create(RoomsChatAdapter.RoomViewHolder holder, Room room) {
        return new RoomLongClickListener(holder, room);
    }

    @Override
    public boolean onLongClick(View v) {
        return holder.onRoomLongClick(room, v);
    }

}

/*
 * Forwards a click on a room row to its view holder, with the Room bound when the listener was
 * made, so the holder gets the room that row showed at bind time.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import android.view.View;

import com.zenratec.loom.db.entity.room.Room;

final class RoomClickListener implements View.OnClickListener {

    private final RoomsChatAdapter.RoomViewHolder holder;
    private final Room room;

    private RoomClickListener(RoomsChatAdapter.RoomViewHolder holder, Room value) {
        this.holder = holder;
        this.room = value;
    }

    public static View.OnClickListener create(RoomsChatAdapter.RoomViewHolder holder, Room value) {
        return new RoomClickListener(holder, value);
    }

    @Override
    public void onClick(View v) {
        holder.onRoomClick(room, v);
    }

}

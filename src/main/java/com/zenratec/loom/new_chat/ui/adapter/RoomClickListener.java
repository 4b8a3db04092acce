/*
 * A click listener that holds one row's holder and Room and forwards each click to
 * RoomViewHolder.onItemClick.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

import com.zenratec.loom.db.entity.room.Room;

final class RoomClickListener implements View.OnClickListener {
	private final RoomsAdapter.RoomViewHolder holder;
	private final Room room;

	private RoomClickListener(RoomsAdapter.RoomViewHolder holder, Room room) {
		this.holder = holder;
		this.room = room;
	}

	@Override
	public void onClick(View view) {
		holder.onItemClick(room, view);
	}

	/**
	 * Called on every bind, so each listener carries the room bound at that moment.
	 */
	public static View.OnClickListener create(RoomsAdapter.RoomViewHolder holder, Room room) {
		return new RoomClickListener(holder, room);
	}
}

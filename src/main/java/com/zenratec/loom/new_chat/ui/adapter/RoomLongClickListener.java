/*
 * A long-click listener that holds one row's holder and Room and forwards each long press to
 * RoomViewHolder.onItemLongClick.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

import com.zenratec.loom.db.entity.room.Room;

final class RoomLongClickListener implements View.OnLongClickListener {
	private final RoomsAdapter.RoomViewHolder holder;
	private final Room room;

	private RoomLongClickListener(RoomsAdapter.RoomViewHolder holder, Room room) {
		this.holder = holder;
		this.room = room;
	}

	@Override
	public boolean onLongClick(View view) {
		// Whether the press is consumed comes from the holder, which always returns true.
		return holder.onItemLongClick(room, view);
	}

	public static View.OnLongClickListener create(RoomsAdapter.RoomViewHolder holder, Room room) {
		return new RoomLongClickListener(holder, room);
	}
}

/*
 * Shows rooms in a RecyclerView, one item_room row per Room, with title, image, unread badge and
 * last message. The adapter keeps a reference to the caller's room list, not a copy, so the caller
 * changes that list and then notifies the adapter. Each bind attaches new click and long-click
 * listeners that capture the bound room. Those listeners report the room and the holder's current
 * adapter position to the OnRoomActionListener. When the listener is a RoomsChatFragment, binding
 * a row near the end of the list asks it to load more rooms.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RoomsAdapter extends RecyclerView.Adapter {
	private static final String LOG_TAG = RoomsAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<Room> rooms;
	private OnRoomActionListener listener;
	/**
	 * Side length in pixels of the square that every room image is resized to. It is read once
	 * from the dimension resource.
	 */
	private final int imageSize;

	public RoomsAdapter(Context context, ArrayList<Room> rooms, OnRoomActionListener onRoomActionListener) {
		mContext = context;
		this.rooms = rooms;
		listener = onRoomActionListener;
		imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.cim_image_room);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because every holder this adapter hands out comes from
		// createRoomViewHolder.
		bindViewHolder((RoomViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return createRoomViewHolder(viewGroup, position);
	}

	public RoomViewHolder createRoomViewHolder(ViewGroup viewGroup, int position) {
		// Inflated with attachToRoot false so the RecyclerView adds the row itself; the position
		// argument does not affect the layout chosen.
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.item_room, viewGroup, false);
		return new RoomViewHolder(view);
	}

	public void bindViewHolder(RoomViewHolder roomViewHolder, final int position) {
		roomViewHolder.bindData(position);
	}

	@Override
	public int getItemCount() {
		return rooms.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	class RoomViewHolder extends RecyclerView.ViewHolder {
		CircleImageView roomImage;
		TextView titleText;
		TextView lastMessageText;
		LinearLayout roomContainer;
		TextView unreadCountText;

		RoomViewHolder(View itemView) {
			super(itemView);
			initViews(itemView);
		}

		private void initViews(View itemView) {
			roomImage = (CircleImageView) itemView.findViewById(R.id.civ_room_image);
			titleText = (TextView) itemView.findViewById(R.id.tv_room_title);
			lastMessageText = (TextView) itemView.findViewById(R.id.tv_room_last_message);
			roomContainer = (LinearLayout) itemView.findViewById(R.id.ll_room_container);
			unreadCountText = (TextView) itemView.findViewById(R.id.tv_count_new_message);
		}

		void bindData(int position) {
			final Room room = rooms.get(position);
			// The paging check below fires only when the bound row is exactly fourth from the end.
			// With 20 rooms, binding position 16 calls loadMoreRooms. With three rooms the target
			// is -1, so paging never triggers.
			titleText.setText(room.getName());
			// Near the end of the list, ask the fragment for the next page
			if (position == getItemCount() - 4 &&
					listener instanceof RoomsChatFragment) {
				((RoomsChatFragment) listener).loadMoreRooms();
			}

			// A non-empty URL is loaded and resized to an imageSize square. If that load fails,
			// the error callback swaps in default_town, so the row still ends up with an image.
			if (room.getImage() != null && !room.getImage().isEmpty()) {
				Picasso.with(mContext).load(room.getImage())
						.resize(imageSize, imageSize)
						.into(roomImage, new Callback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
								Picasso.with(mContext).load(R.drawable.default_town).resize(imageSize, imageSize).into(roomImage);
							}
						});
			} else {
				// A null or empty image skips the network load and shows default_town directly.
				Picasso.with(mContext).load(R.drawable.default_town).resize(imageSize, imageSize).into(roomImage);
			}

			// Rows are recycled, so each branch sets the badge state explicitly. The badge is
			// shown only for a count above zero. INVISIBLE rather than GONE keeps its space in the
			// row.
			if (room.getExtra() != null && room.getExtra().getNewMessages() > 0) {
				unreadCountText.setVisibility(View.VISIBLE);
				unreadCountText.setText(String.valueOf(room.getExtra().getNewMessages()));
			} else {
				unreadCountText.setVisibility(View.INVISIBLE);
			}
			if (room.getExtra() != null && room.getExtra().getLastMessage() != null) {
				lastMessageText.setText(room.getExtra().getLastMessage().getText());
			} else {
				// Setting null stops a recycled row from keeping the previous room's last message.
				lastMessageText.setText(null);
			}

			// New listeners are created on each bind so they capture the room now shown in this
			// row.
			roomContainer.setOnClickListener(RoomClickListener.create(this, room));
			roomContainer.setOnLongClickListener(RoomLongClickListener.create(this, room));
		}

		void onItemClick(Room room, View view) {
			// getAdapterPosition is read at click time, so it reflects any moves since the row was
			// bound.
			listener.onRoomClick(room, getAdapterPosition());
		}

		boolean onItemLongClick(Room room, View view) {
			listener.onRoomLongClick(room, getAdapterPosition());
			// Returning true consumes the long press so the container does not also handle it as a
			// click.
			return true;
		}
	}

	public interface OnRoomActionListener {
		void onRoomClick(Room room, int position);

		void onRoomLongClick(Room room, int position);
	}
}

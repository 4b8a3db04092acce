/*
 * Binds the room list to RecyclerView rows through ProgressFooterAdapter, which is given the
 * content count and the content view holders. Each RoomViewHolder fills in the title, image,
 * unread badge, last message and time from the Room at its position. It asks the fragment for the
 * next page as the list nears its end. It also attaches click listeners that carry the bound room,
 * so clicks flow back through the holder to RoomsChatFragment with the holder's current adapter
 * position.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.new_chat.ui.adapter.RoomsAdapter;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.DateUtils;
import com.zenratec.loom.util.ProgressFooterAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RoomsChatAdapter extends ProgressFooterAdapter {

    private static final String LOG_TAG = RoomsAdapter.class.getSimpleName();

    private Context mContext;
    private RoomsChatFragment fragment;
    private List<Room> rooms;
    /**
     * Pixel size that every room image, loaded or fallback, is resized to, so rows keep one image
     * size.
     */
    private final int imageSize;

    public RoomsChatAdapter(Context context, List<Room> rooms, RoomsChatFragment fragment) {
        mContext = context;
        this.rooms = rooms;
        this.fragment = fragment;
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.cim_image_room);
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm", Locale.US);
        formater.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public int getContentCount() {
        // Room rows only; bind compares positions against getItemCount, which comes from
        // ProgressFooterAdapter.
        return rooms.size();
    }

    @Override
    public int getContentViewType(int position) {
        // All room rows share one layout, so a single content view type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_room, parent, false);
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The guard keeps bind from being called on any other holder type the base adapter passes
        // in.
        if (holder instanceof RoomViewHolder) {
            ((RoomViewHolder) holder).bind(position);
        }
    }

    /**
     * Shows a clock time when the parsed timestamp is later than AppUtils.getMidnightMillis,
     * otherwise a dotted date; for example, a value after that midnight mark shows as a time and
     * one before it as a date.
     */
    private void setTime(String date, TextView time) {
        long time1 = AppUtils.parseDateTimeToMillis(date);
        if(time1 > AppUtils.getMidnightMillis(mContext)) {
            time.setText(DateUtils.formatTime(mContext, date));
        } else {
            time.setText(AppUtils.formatDateDotted(date));
        }

    }

    /**
     * Inner class, so bind reads the adapter's rooms, fragment, context and imageSize directly;
     * views are looked up once per holder and reused on every rebind.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder {

        LinearLayout roomContainer;
        CircleImageView roomImage;
        TextView titleView, lastMessageView, newMessageCountView, timeView;

        RoomViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            roomImage = itemView.findViewById(R.id.civ_room_image);
            titleView = itemView.findViewById(R.id.tv_room_title);
            lastMessageView = itemView.findViewById(R.id.tv_room_last_message);
            roomContainer = itemView.findViewById(R.id.ll_room_container);
            newMessageCountView = itemView.findViewById(R.id.tv_count_new_message);
            timeView = itemView.findViewById(R.id.tv_time);
        }

        /**
         * Every view is set on each bind, including the empty branches, because a recycled holder
         * still shows the previous room's values.
         */
        void bind(int position) {
            Room room = rooms.get(position);
            titleView.setText(room.getName());
            // Fires only when this exact position is bound; if getItemCount returns 24, binding
            // position 20 asks the fragment for the next page. The null check covers an adapter
            // built without a fragment.
            if (position == getItemCount() - 4 && fragment != null) {
                fragment.loadMoreRooms();
            }
            // Rooms with a null or empty image go straight to the default drawable; a failed
            // download falls back to the same drawable in onError.
            if (room.getImage() != null && !room.getImage().isEmpty()) {
                Picasso.with(mContext)
                        .load(room.getImage())
                        .resize(imageSize, imageSize)
                        .into(roomImage, new Callback() {
                            @Override
                            public void onSuccess() {}
                            @Override
                            public void onError() {
                                Picasso.with(mContext)
                                        .load(R.drawable.default_town)
                                        .resize(imageSize, imageSize)
                                        .into(roomImage);
                            }

                        });
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.default_town)
                        .resize(imageSize, imageSize).into(roomImage);
            }
            // INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned whether
            // or not a room has unread messages.
            if(room.getExtra() != null && room.getExtra().getNewMessages() > 0) {
                newMessageCountView.setVisibility(View.VISIBLE);
                newMessageCountView.setText(String.valueOf(room.getExtra().getNewMessages()));
            } else {
                newMessageCountView.setVisibility(View.INVISIBLE);
            }
            // Setting null clears text left over from a recycled row when the room has no extra
            // data or last message.
            if(room.getExtra() != null && room.getExtra().getLastMessage() != null)
                lastMessageView.setText(room.getExtra().getLastMessage().getText());
            else lastMessageView.setText(null);
            // Listeners are replaced on every bind because the holder now shows a different room
            // than before.
            roomContainer.setOnClickListener(RoomClickListener.create(this, room));
            roomContainer.setOnLongClickListener(RoomLongClickListener.create(this, room));
            // The time view is removed from layout (GONE) when the room has no update time.
            if (room.getUpdatedAt() != null) {
                setTime(room.getUpdatedAt(), timeView);
                timeView.setVisibility(View.VISIBLE);
            } else
                timeView.setVisibility(View.GONE);
        }

        /**
         * Sends the holder's position at click time, not the position it was bound at; it can be
         * RecyclerView.NO_POSITION (-1) during layout changes.
         */
        void onRoomClick(Room room, View view) {
            fragment.onRoomClick(room, getAdapterPosition());
        }

        boolean onRoomLongClick(Room room, View view) {
            fragment.onRoomLongClick(room, getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

    }

}

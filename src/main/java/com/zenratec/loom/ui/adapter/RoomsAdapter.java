/*
 * Binds a paged list of chat rooms to list rows and fetches more pages as rows near the end are
 * shown. getView reuses or inflates a row, then does one of three things: starts the next-page
 * sync, turns the last row into a loading or connection row, or fills the row through bindRoom.
 * Three fields hold the paging state that getView and ResponseHandler share: cursor,
 * lastLoadedPosition and requestedCursor. ResponseHandler appends each page and advances the
 * cursor. On failure it clears the request guard so the fetch can run again.
 */
package com.zenratec.loom.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.RoomCollection;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RoomsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced by the constructor's list, which is stored as given, so rooms appended by
     * ResponseHandler also appear in the caller's list.
     */
    private List<Room> rooms = new ArrayList<>();
    /**
     * Next-page token from the last response. Null means no further page, which switches off both
     * the prefetch and the loading row.
     */
    private String cursor = null;
    /**
     * Cursor the loading row was last shown for. Seeing the same value again means no new page has
     * arrived since then.
     */
    private String requestedCursor;
    private Transformation transformation = new CircleTransformation();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CANADA);
    /**
     * A single Date is reused so bindDate does not allocate one per row.
     */
    private Date date = new Date();
    /**
     * Position that last started a sync. It starts at 0 and is reset to -1 after a failed response
     * so the same position can request again.
     */
    private int lastLoadedPosition;
    /**
     * Avatar size in pixels. It stays 0 until the first getView reads it from resources.
     */
    private int iconSize;
    /**
     * Created on first use in getView, on that thread, to post the delayed connection check.
     */
    private Handler mHandler;

    public RoomsAdapter(Context context, List<Room> rooms) {
        this.mContext = context;
        this.rooms = rooms;
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int i) {
        return getRoom(i);
    }

    public Room getRoom(int i) {
        return rooms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (iconSize < 1) {
            iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.icon_room_chat);
        }
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // The cast requires the adapter's context to be an AppCompatActivity; any other
            // context throws a ClassCastException here.
            view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.item_room_chat, viewGroup, false);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_room_chat);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name_room);
            holder.lastMessageView = (TextView) view.findViewById(R.id.tv_last_message);
            holder.iconProgress = (ProgressBar) view.findViewById(R.id.pb_load_icon);
            holder.connectionView = (TextView) view.findViewById(R.id.tv_check_connection);
            holder.dateView = (TextView) view.findViewById(R.id.tv_date);
            holder.unreadCountView = (TextView) view.findViewById(R.id.tv_count_message);
            holder.loadProgress = (ProgressBar) view.findViewById(R.id.pb_load);
            holder.container = (LinearLayout) view.findViewById(R.id.ll_container);

            // The holder travels with the view, so a recycled row skips the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Request the next page shortly before the end of the list is reached
        if (cursor != null && i == getCount() - 4 && lastLoadedPosition != i) {
            // Example: with 30 rooms and a non-null cursor, binding position 26 starts one sync.
            // Rebinding 26 is ignored until an error resets lastLoadedPosition to -1.
            lastLoadedPosition = i;
            // A new ResponseHandler is passed on each request, and it reads and writes this
            // adapter's cursor and list.
            LoomService.startSimpleSync(mContext, new ResponseHandler(), cursor, 28);
        }
        // The last row shows a loading indicator while the next page is pending
        if (cursor != null && i == getCount() - 1 && lastLoadedPosition != i) {
            // In the 30-room example, position 29 becomes the loader row. Its room content stays
            // hidden while a cursor exists and is bound normally once the cursor is null.
            holder.loadProgress.setVisibility(View.VISIBLE);
            // If the cursor is unchanged since the loader was first shown, no page has arrived, so
            // the connection hint replaces the loader at once.
            if (requestedCursor != null && requestedCursor.equals(cursor)) {
                holder.connectionView.setVisibility(View.VISIBLE);
                holder.loadProgress.setVisibility(View.INVISIBLE);
            } else {
                requestedCursor = cursor;
                holder.connectionView.setVisibility(View.GONE);
                holder.loadProgress.setVisibility(View.VISIBLE);
                if (mHandler == null) {
                    // A Handler built with no arguments attaches to the calling thread's looper,
                    // here the thread running getView.
                    mHandler = new Handler();
                }
                // Still loading after the delay: show the connection hint instead
                mHandler.postDelayed(() -> {
                    // The check reads the holder's state when it runs, so it does nothing if a
                    // later bind hid the loader within the 2000 ms.
                    if (holder.loadProgress.getVisibility() == View.VISIBLE) {
                        holder.connectionView.setVisibility(View.VISIBLE);
                        holder.loadProgress.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            }
            // The room content is hidden so this row shows only the loader or the hint.
            holder.container.setVisibility(View.GONE);
        } else {
            // Normal rows reset both loader views, because a recycled view may have been the
            // loader row.
            holder.container.setVisibility(View.VISIBLE);
            holder.loadProgress.setVisibility(View.GONE);
            holder.connectionView.setVisibility(View.GONE);

            bindRoom(i, holder);
        }

        return view;
    }

    private void bindRoom(int i, final ViewHolder holder) {
        if (getRoom(i) != null && getRoom(i).getImage() != null) {
            // Loads the room image scaled into an iconSize square and cropped to a circle. Both
            // callback branches hide the icon progress and the connection hint.
            Picasso.with(mContext).load(Uri.parse(getRoom(i).getImage()))
                    .resize(iconSize, iconSize)
                    .centerInside()
                    .transform(transformation)
                    .into(holder.avatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.iconProgress.setVisibility(View.GONE);
                            holder.connectionView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // On load failure it falls back to the default_town drawable with the
                            // same sizing and transformation.
                            Picasso.with(mContext).load(R.drawable.default_town)
                                    .resize(iconSize, iconSize)
                                    .centerInside()
                                    .transform(transformation)
                                    .into(holder.avatar);
                            holder.iconProgress.setVisibility(View.GONE);
                            holder.connectionView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // A null room, or a room without an image, gets default_avatar instead.
            Picasso.with(mContext).load(R.drawable.default_avatar)
                    .resize(iconSize, iconSize)
                    .centerInside()
                    .transform(transformation)
                    .into(holder.avatar);
            holder.iconProgress.setVisibility(View.GONE);
            holder.connectionView.setVisibility(View.GONE);
        }

        if (getRoom(i) != null && getRoom(i).getName() != null) {
            holder.nameView.setText(getRoom(i).getName());
        } else {
            // Text is cleared explicitly because a recycled row still holds the previous room's
            // values.
            holder.nameView.setText("");
        }

        if (getRoom(i) != null && getRoom(i).getExtra() != null
                && getRoom(i).getExtra().getLastMessage() != null && getRoom(i).getExtra().getLastMessage().getText() != null) {
            // The guard checks the extra's last message text, but the shown text comes from
            // getLastMessageText().
            holder.lastMessageView.setText(getRoom(i).getLastMessageText());
        } else {
            holder.lastMessageView.setText("");
        }

        if (getRoom(i) != null && getRoom(i).getExtra() != null
                && getRoom(i).getExtra().getLastMessage() != null) {
            // The date needs only a last message; its createdAt string goes to bindDate even when
            // the message text is missing.
            bindDate(getRoom(i).getExtra().getLastMessage().getCreatedAt(), holder);
        } else {
            holder.dateView.setText("");
        }

        if (getRoom(i) != null && getRoom(i).getExtra() != null
                && getRoom(i).getExtra().getNewMessages() > 0) {
            // The badge appears only for a positive count. Zero or a negative count hides it and
            // clears its text.
            holder.unreadCountView.setVisibility(View.VISIBLE);
            holder.unreadCountView.setText(String.valueOf(getRoom(i).getExtra().getNewMessages()));
        } else {
            holder.unreadCountView.setVisibility(View.GONE);
            holder.unreadCountView.setText("");
        }
    }


    // Today's messages show the time only, older ones the full date
    private void bindDate(String createdAtString, ViewHolder holder) {
        long createdAt = AppUtils.parseDateTimeToMillis(createdAtString);
        // Timestamps later than AppUtils.getMidnightMillis are shown with timeFormat, for example
        // 14:05. Earlier ones pass the original string to formatDateDotted.
        if (createdAt > AppUtils.getMidnightMillis(mContext)) {
            date.setTime(createdAt);
            holder.dateView.setText(timeFormat.format(date));
        } else {
            holder.dateView.setText(AppUtils.formatDateDotted(createdAtString));
        }
    }

    /**
     * Sets the first next-page token. Until it is set the cursor is null, so neither the prefetch
     * nor the loading row runs.
     */
    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    /**
     * Holds a row's views. Its fields are set once, when the row is inflated.
     */
    class ViewHolder {

        ImageView avatar;
        TextView nameView;
        TextView lastMessageView;
        ProgressBar iconProgress;
        TextView connectionView;
        TextView dateView;
        TextView unreadCountView;
        ProgressBar loadProgress;
        LinearLayout container;

        private ViewHolder() {}

    }

    /**
     * Returning false from handleMessage lets the owning Handler's own handleMessage run
     * afterwards as well.
     */
    private class ResponseHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 125:
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        // Reads the page stored under GET_LIST_ROOM. A null bundle or a null
                        // collection leaves every field unchanged.
                        RoomCollection roomCollection = bundle.getParcelable("GET_LIST_ROOM");
                        if (roomCollection != null) {
                            // The cursor advances before the results check, so even a page with
                            // null results moves paging on, and a null next stops further
                            // requests.
                            cursor = roomCollection.getNext();
                            if (roomCollection.getResults() != null) {
                                // Appends to the shared list and refreshes the rows. The larger
                                // count moves both the prefetch position and the loader row
                                // further down.
                                rooms.addAll(roomCollection.getResults());
                                notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 204:
                    // Only the no-content notice is shown. The guard stays set, so the same
                    // position does not request again.
                    ErrorNotifier.getInstance().notifyNoContent(mContext);
                    break;
                default:
                    // Any other code clears the guard so the prefetch position can start a new
                    // sync, then reports error 5.
                    lastLoadedPosition = -1;
                    ErrorNotifier.getInstance().notifyError(mContext, 5);
            }
            return false;
        }
    }

}

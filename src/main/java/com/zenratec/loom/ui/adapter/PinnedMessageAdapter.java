/*
 * Shows pinned chat messages in a RecyclerView, using one row layout for the current user's
 * messages and another for everyone else's. Binding fills in the time, text, avatar, author name,
 * a day header based on the previous item, a background that depends on the message's position
 * value, and a read status on the last own message. Tapping a message or its time opens a list
 * dialog: messages with position -1 offer resend, copy and a tab switch, and all others offer copy
 * and unpin. Unpinning starts a LoomService request that is given this adapter as its
 * Handler.Callback, and handleMessage then removes the row saved in pendingPosition or shows
 * toasts and errors.
 */
package com.zenratec.loom.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratec.loom.R;
import com.zenratec.loom.chat.ChatActivity;
import com.zenratec.loom.io.rest.entity.model.ChatMessage;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.PinnedActivity;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.PinnedMessage;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class PinnedMessageAdapter extends RecyclerView.Adapter
        implements Handler.Callback {

    /**
     * These arrays are static, so every instance shares them and each constructor reloads them
     * from resources. They hold the labels for the two dialogs.
     */
    private static String[] optionItems;
    private static String[] resendItems;
    private Context mContext;
    private List<PinnedMessage> pinnedMessages;
    /**
     * Holds the row to remove when code 148 arrives. Only one index is kept, so it always refers
     * to the most recent unpin request.
     */
    private int pendingPosition;
    private final String roomId;
    /**
     * Replaced by a new dialog on each tap, and showMessageDialog builds one only when the current
     * one is not showing.
     */
    private AlertDialog mDialog;
    /**
     * One transformation is reused by every avatar request of this adapter.
     */
    private Transformation avatarTransformation = new CircleTransformation();

    public PinnedMessageAdapter(Context context, List<PinnedMessage> pinnedMessages, String roomId) {
        this.mContext = context;
        optionItems = mContext.getResources().getStringArray(R.array.pin_option);
        resendItems = mContext.getResources().getStringArray(R.array.pin_resend);
        this.pinnedMessages = pinnedMessages;
        // Placeholder dialog with a click handler that does nothing, created so that mDialog is
        // never null when showMessageDialog first calls isShowing.
        mDialog = ErrorNotifier.getInstance()
                .createListDialog(context, "", optionItems, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        this.roomId = roomId;
    }

    @Override
    public int getItemCount() {
        return pinnedMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the author's id with the stored user id: someone else's message gives type 3
        // and the current user's gives type 4. createHolder maps these two types to the two
        // message layouts.
        boolean isSent = pinnedMessages.get(position).getMessage().getAuthor().getId() ==
                AppPreferences.getInstance(mContext).getUserId();
        if (!isSent)
            return 3;
        else {
            return 4;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((PinnedMessageViewHolder) holder, position);
    }

    public PinnedMessageViewHolder createHolder(ViewGroup parent,
                                                int viewType) {
        int layoutId;

        // Types 0 and 3 share the incoming message layout, 1 uses the action layout, and 4 uses
        // the current user's layout. getItemViewType only ever returns 3 or 4.
        switch (viewType) {
            // messages
            case 0:
            case 3:
                layoutId = R.layout.item_message;
                break;
            // event
            case 1:
                layoutId = R.layout.item_action;
                break;

            case 4:
                layoutId = R.layout.item_message_your;
                break;
            default:
                layoutId = -1;
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PinnedMessageViewHolder(v);
    }

    public void bindMessage(final PinnedMessageViewHolder holder, final int position) {
        final ChatMessage chatMessage = pinnedMessages.get(position).getMessage();
        // Returns before any binding, so such a row keeps whatever it showed before, gets no new
        // listeners and cannot open the dialog.
        if (holder.contentLayout == null || chatMessage.getCreatedAt() == null) {
            return;
        }
        // updateDayHeader reads the previous item and updateStatusBackground reads the next one,
        // so a change to one message can alter the rows of its neighbours.
        holder.setTime(chatMessage.getCreatedAt());
        holder.setMessageText(chatMessage.getText(), chatMessage.getAuthor().getId());
        holder.updateDayHeader(position);
        holder.updateStatusBackground(chatMessage.getPosition(), position);
        holder.loadAvatar(position);
        holder.setUserName(chatMessage.getAuthor().getId(), position);

        // A new detector is built on every bind so that it captures the current position. Only
        // onSingleTapUp acts, by opening the dialog, and any exception thrown there is printed
        // instead of propagated.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mContext,
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        try {
                            showMessageDialog(position, mContext);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                });

        // Passes touches to the detector but returns false, so the view still handles the event
        // and the click listener below also fires. The isShowing check in showMessageDialog stops
        // a tap that triggers both paths from opening a second dialog.
        holder.messageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(position, mContext);
            }
        });

        // The time label opens the same dialog as the message body.
        holder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(position, mContext);
            }
        });

        // The status line can appear only on the last row, and only when that message is the
        // current user's and its position is 1. Every other row hides it.
        if (position == getItemCount() - 1 &&
                pinnedMessages.get(position).getMessage().getAuthor().getId() ==
                        AppPreferences.getInstance(mContext).getUserId() &&
                pinnedMessages.get(position).getMessage().getPosition() == 1) {
            // "sent" and "delivered" hide the status and "seen" shows the seen text. Any other
            // status string leaves the view's visibility as it was.
            switch (pinnedMessages.get(position).getMessage().getStatus()) {
                case "sent":
                    holder.statusView.setVisibility(View.GONE);
                    break;
                case "delivered":
                    holder.statusView.setVisibility(View.GONE);
                    break;
                case "seen":
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(mContext.getString(R.string.message_seen));
                    break;
            }
        } else holder.statusView.setVisibility(View.GONE);
    }

    /**
     * Picks one of two dialogs based on the message's position value: -1 gets the resend menu,
     * with the message text as the title and a chat icon, and any other value gets the options
     * menu. Neither branch does anything while the current dialog is still showing.
     */
    private void showMessageDialog(final int position, final Context context) {
        if (pinnedMessages.get(position).getMessage().getPosition() == -1) {
            if (!mDialog.isShowing()) {
                mDialog = ErrorNotifier.getInstance()
                        .createListDialog(context, pinnedMessages.get(position).getMessage().getText(), resendItems,
                                R.drawable.ic_chat_black, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which selects the action: 0 resends through the hosting
                                        // activity, 1 copies the message text to the clipboard,
                                        // and 2 calls onTabChanged with this row's position.
                                        switch (which) {
                                            case 0:
                                                ((ChatActivity) context).resendMessage(position);
                                                break;
                                            case 1:
                                                AppUtils.copyToClipboard(mContext,
                                                        pinnedMessages.get(position).getMessage().getText());
                                                break;
                                            case 2:
                                                ((PinnedActivity) (context)).onTabChanged(position);
                                                break;
                                        }
                                    }
                                });
                mDialog.show();
            }
        } else {
            if (!mDialog.isShowing()) {
                mDialog = ErrorNotifier.getInstance()
                        .createListDialog(context, mContext.getString(R.string.message_options),
                                optionItems, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 0 copies the text. 1 unpins: LoomService.stopSync is
                                        // called first, the row index is saved in pendingPosition,
                                        // and a request built from roomId and the message id is
                                        // started with code 46, passing this adapter whose
                                        // handleMessage receives the replies.
                                        switch (which) {
                                            case 0:
                                                AppUtils.copyToClipboard(mContext,
                                                        pinnedMessages.get(position).getMessage().getText());
                                                break;
                                            case 1:
                                                LoomService.stopSync(mContext);
                                                pendingPosition = position;
                                                LoomService.startSimpleSync(mContext,
                                                        PinnedMessageAdapter.this,
                                                        "http://api.pinboard-service.example/api/rooms/" + roomId + "/pinned_messages/" +
                                                                pinnedMessages.get(position).getMessage().getId() + "/",
                                                        46);
                                                break;
                                        }
                                    }
                                });
                mDialog.show();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only codes 148, 204, 1005 and 145 are acted on, and any other what value is ignored.
        // Returning false tells the Handler that handling is not finished here.
        switch (msg.what) {
            case 148:
                // pendingPosition is an index, so the list must not change between the unpin
                // request and this reply, or a different row would be removed.
                pinnedMessages.remove(pendingPosition);
                // Redraws every row instead of only the removed one, which also refreshes the
                // neighbouring rows' day headers and error labels, since those depend on adjacent
                // items.
                notifyDataSetChanged();
                break;
            case 204:
                ErrorNotifier.getInstance().showError(mContext);
                break;
            case 1005:
                // A toast appears only when the message bundle carries a non-null PIN_MESSAGE
                // string.
                String s = msg.getData().getString("PIN_MESSAGE");
                if (s != null)
                    Toast.makeText(mContext,
                            mContext.getString(R.string.message_already_added), Toast.LENGTH_SHORT).show();
                break;
            case 145:
                Toast.makeText(mContext,
                        mContext.getString(R.string.message_added), Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * Looks up every view that any of the three layouts might contain. An id missing from the
     * inflated layout leaves that field null, which bindMessage and the setters check for
     * contentLayout, timeView and messageView.
     */
    public class PinnedMessageViewHolder extends RecyclerView.ViewHolder {
        private TextView dayPostedView;
        private TextView timeView;
        private RelativeLayout bodyLayout;
        private LinearLayout fullInfoLayout;
        private TextView messageView;
        private TextView statusView;
        private TextView userNameView;
        private LinearLayout contentLayout;
        private TextView errorView;
        private LinearLayout messageLayout;
        private ImageView avatarView;

        public PinnedMessageViewHolder(View itemView) {
            super(itemView);
            dayPostedView = (TextView) itemView.findViewById(R.id.tv_day_posted);
            timeView = (TextView) itemView.findViewById(R.id.tv_time_message);
            bodyLayout = (RelativeLayout) itemView.findViewById(R.id.ll_message_body);
            fullInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_full_info_message);
            messageView = (TextView) itemView.findViewById(R.id.message);
            statusView = (TextView) itemView.findViewById(R.id.tv_status_sending);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_message_content);
            errorView = (TextView) itemView.findViewById(R.id.tv_error_sending);
            messageLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_message);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }

        /**
         * pos is the message's position value and localPos is its row index. For -1, the error
         * label shows only on the last row of a run of -1 messages: with positions [-1, -1, 1],
         * row 0 sees -1 next and hides it, while row 1 sees 1 next and shows it. Link detection is
         * turned off for -1 and on for 1, 0 and 2 leave the autolink mask as it was, and any other
         * value changes nothing.
         */
        void updateStatusBackground(int pos, int localPos) {
            switch (pos) {
                case -1:
                    errorView.setText(mContext.getString(R.string.error_send_message));
                    messageLayout.setBackgroundResource(R.drawable.selector_tv_chat_background_alpha);
                    // The last-row test runs first, so get(localPos + 1) is never evaluated past
                    // the end of the list.
                    if (localPos == getItemCount() - 1 || (pinnedMessages.get(localPos + 1) != null &&
                            pinnedMessages.get(localPos + 1).getMessage().getPosition() != -1))
                        errorView.setVisibility(View.VISIBLE);
                    else errorView.setVisibility(View.GONE);
                    messageView.setAutoLinkMask(0);
                    break;
                case 0:
                    messageLayout.setBackgroundResource(R.drawable.selector_tv_chat_background_alpha);
                    errorView.setVisibility(View.GONE);
                    break;
                case 1:
                    messageLayout.setBackgroundResource(R.drawable.selector_tv_chat_background);
                    errorView.setVisibility(View.GONE);
                    messageView.setAutoLinkMask(Linkify.WEB_URLS);
                    break;
                case 2:
                    messageLayout.setBackgroundResource(R.drawable.selector_tv_chat_background_alpha);
                    errorView.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * timeView is null-checked because a layout without tv_time_message leaves it null.
         */
        public void setTime(String timestamp) {
            if (timeView != null)
                timeView.setText(AppUtils.formatTimeOfDay(timestamp));
        }

        /**
         * Own messages mark the outer layout as selected and the text and time as unselected, and
         * other people's messages do the reverse, so the selected state tracks who wrote the
         * message.
         */
        public void setMessageText(String text, long userId) {
            if (messageView != null) {
                if (userId == AppPreferences.getInstance(mContext).getUserId()) {
                    messageLayout.setSelected(true);
                    messageView.setSelected(false);
                    timeView.setSelected(false);
                } else {
                    messageLayout.setSelected(false);
                    messageView.setSelected(true);
                    timeView.setSelected(true);
                }
                messageView.setText(text);
            }
        }

        /**
         * Hides the name for the current user's messages and whenever either name part is null.
         * Otherwise it shows the first and last name joined by a single space.
         */
        void setUserName(long userId, int localPosition) {
            if (messageView != null) {
                if (userId == AppPreferences.getInstance(mContext).getUserId()) {
                    userNameView.setVisibility(View.GONE);
                } else if (pinnedMessages.get(localPosition).getMessage().getAuthor().getFirstName() != null &&
                        pinnedMessages.get(localPosition).getMessage().getAuthor().getLastName() != null) {
                    userNameView.setVisibility(View.VISIBLE);
                    userNameView.setText(pinnedMessages.get(localPosition)
                            .getMessage().getAuthor().getFirstName().concat(" ")
                            .concat(pinnedMessages.get(localPosition).getMessage().getAuthor().getLastName()));
                } else {
                    userNameView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Three cases end on the default avatar: a null profile URL, a failed remote load
         * (onError), and any exception thrown while reading the author or starting the request.
         * Every request is resized to an avatar_chat square, fitted with centerInside and passed
         * through the shared avatarTransformation.
         */
        private void loadAvatar(int position) {
            final int size = mContext.getResources().getDimensionPixelSize(R.dimen.avatar_chat);
            try {
                String avatarUrl = pinnedMessages.get(position).getMessage().getAuthor().getProfileImage();
                if (avatarUrl != null) {
                    Picasso.with(mContext)
                            .load(Uri.parse(avatarUrl))
                            .resize(size, size)
                            .centerInside()
                            .transform(avatarTransformation)
                            .into(avatarView, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Picasso.with(mContext)
                                            .load(R.drawable.default_avatar)
                                            .resize(size, size)
                                            .centerInside()
                                            .transform(avatarTransformation)
                                            .into(avatarView);
                                }
                            });
                } else
                    Picasso.with(mContext)
                            .load(R.drawable.default_avatar)
                            .resize(size, size)
                            .centerInside()
                            .transform(avatarTransformation)
                            .into(avatarView);
            } catch (Exception ex) {
                Picasso.with(mContext)
                        .load(R.drawable.default_avatar)
                        .resize(size, size)
                        .centerInside()
                        .transform(avatarTransformation)
                        .into(avatarView);
            }
        }

        /**
         * Row 0 always gets a header. Later rows compare their timestamp with the previous row's,
         * each converted to whole seconds by integer division of parseDateToMillis: if that gives
         * 5500 and 5999, both become 5 and the header is hidden. If the previous row's timestamp
         * is null or empty, the visibility stays as the recycled row had it.
         */
        void updateDayHeader(int position) {
            if (position == 0) {
                dayPostedView.setVisibility(View.VISIBLE);
                setDayLabel(position);
            } else if (pinnedMessages.size() > 1 && pinnedMessages.get(position - 1).getMessage().getCreatedAt() != null &&
                    !pinnedMessages.get(position - 1).getMessage().getCreatedAt().isEmpty()) {
                long matchTime = AppUtils.parseDateToMillis(pinnedMessages.get(position).getMessage().getCreatedAt()) / 1000
                        - AppUtils.parseDateToMillis(pinnedMessages.get(position - 1).getMessage().getCreatedAt()) / 1000;
                if (matchTime != 0) {
                    setDayLabel(position);
                    dayPostedView.setVisibility(View.VISIBLE);
                } else {
                    dayPostedView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Compares the time from parseDateTimeToMillis with the cutoff from
         * AppUtils.getMidnightMillis: later than the cutoff shows the today text, within 86400000
         * ms (24 hours) before it shows yesterday, and anything older shows the dotted date. For
         * example, a message one hour before the cutoff shows yesterday.
         */
        private void setDayLabel(int position) {
            if (AppUtils.parseDateTimeToMillis(pinnedMessages.get(position).getMessage().getCreatedAt())
                    > AppUtils.getMidnightMillis(mContext)) {
                dayPostedView.setText(mContext.getString(R.string.today));
                dayPostedView.setVisibility(View.VISIBLE);
            } else if (AppUtils.parseDateTimeToMillis(pinnedMessages.get(position).getMessage().getCreatedAt())
                    > AppUtils.getMidnightMillis(mContext)
                    - 86400000L) {
                dayPostedView.setText(mContext.getString(R.string.yesterday));
                dayPostedView.setVisibility(View.VISIBLE);
            } else {
                dayPostedView.setText(AppUtils.formatDateDotted(pinnedMessages.get(position).getMessage().getCreatedAt()));
                dayPostedView.setVisibility(View.VISIBLE);
            }
        }
    }
}

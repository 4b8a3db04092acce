package com.zenratec.loom.chat;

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
import android.widget.TextView;
import android.widget.Toast;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.MessageEntity;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * Adapter of the legacy chat list. Draws the rows of ChatActivity's message list (the same list
 * instance, so the activity's changes show after its notify calls) and opens a dialog when a
 * message is tapped: failed rows (position -1) get resend, copy and delete, every other row copy,
 * delete and pin; resend and delete are done by ChatActivity, the pin request (LoomService 42)
 * answers here.
 */
public class ChatMessageActions extends RecyclerView.Adapter<ChatMessageActions.MessageViewHolder>
        implements Handler.Callback {

    /**
     * View types: another member's message, the user's own message, and the typing row (the
     * MessageEntity type 2 that ChatActivity adds while someone types).
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_OWN_MESSAGE = 1;
    private static final int TYPE_TYPING = 2;

    private String[] optionItems;
    private String[] resendItems;
    private ChatActivity activity;
    private List<MessageEntity> messages;
    private final String roomId;
    private AlertDialog mDialog;
    private Transformation avatarTransformation = new CircleTransformation();

    public ChatMessageActions(ChatActivity activity, List<MessageEntity> messages, String roomId) {
        this.activity = activity;
        this.messages = messages;
        this.roomId = roomId;
        optionItems = activity.getResources().getStringArray(R.array.chat_message_pin_options);
        resendItems = activity.getResources().getStringArray(R.array.pin_resend);
        // Placeholder dialog so showMessageDialog can call isShowing() before any real dialog
        // exists; its click listener does nothing.
        mDialog = ErrorNotifier.getInstance()
                .createListDialog(activity, "", optionItems, 0, ChatDialogClickListener.getInstance());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        MessageEntity message = messages.get(position);
        if (message.getType() == 2)
            return TYPE_TYPING;
        return message.getAuthor() != null
                && message.getAuthor().getId() == AppPreferences.getInstance(activity).getUserId()
                ? TYPE_OWN_MESSAGE : TYPE_MESSAGE;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        switch (viewType) {
            case TYPE_OWN_MESSAGE:
                layoutId = R.layout.item_message_your;
                break;
            case TYPE_TYPING:
                layoutId = R.layout.item_chat_message_typing;
                break;
            default:
                layoutId = R.layout.item_message;
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final MessageEntity message = messages.get(position);
        // The typing layout holds only its "typing…" text, so there is nothing to bind.
        if (holder.contentLayout == null || message.getCreatedAt() == null)
            return;
        holder.setTime(message.getCreatedAt());
        holder.setMessageText(message.getMessage(), getItemViewType(position) == TYPE_OWN_MESSAGE);
        holder.updateDayHeader(position);
        holder.updateStatusBackground(message.getPosition(), position);
        holder.loadAvatar(message);
        holder.setUserName(message, getItemViewType(position) == TYPE_OWN_MESSAGE);

        // A new detector is built on every bind and captures this bind's position.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A failure while showing the dialog from a tap is printed and swallowed
                        // so the touch handling goes on.
                        try {
                            showMessageDialog(position, activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }
                });
        holder.messageView.setOnTouchListener(ChatGestureTouchListener.create(gestureDetector));
        holder.messageView.setOnClickListener(ChatItemClickListener.create(this, position));
        // The time and the "Not sent. Tap to retry." label open the same dialog as the text.
        holder.timeView.setOnClickListener(ChatActionClickListener.create(this, position));
        holder.errorView.setOnClickListener(ChatActionClickListener.create(this, position));

        // The seen status is shown only under the last row, when it is the user's own confirmed
        // message.
        if (position == getItemCount() - 1 && getItemViewType(position) == TYPE_OWN_MESSAGE
                && message.getPosition() == 1 && "seen".equals(message.getStatus())) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(activity.getString(R.string.message_seen));
        } else
            holder.statusView.setVisibility(View.GONE);
    }

    void onItemClicked(int position, View view) {
        showMessageDialog(position, view.getContext());
    }

    void onActionClicked(int position, View view) {
        showMessageDialog(position, view.getContext());
    }

    /**
     * Choice in the dialog of a failed message: resend, copy or delete.
     */
    void onDialogActionClicked(Context context, int position, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ((ChatActivity) context).resendMessage(position);
                break;
            case 1:
                AppUtils.copyToClipboard(context, messages.get(position).getMessage());
                break;
            case 2:
                ((ChatActivity) context).deleteMessage(position);
                break;
        }
    }

    /**
     * Choice in the dialog of any other message: copy, delete or pin.
     */
    void onDialogChoiceClicked(int position, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                AppUtils.copyToClipboard(activity, messages.get(position).getMessage());
                break;
            case 1:
                activity.deleteMessage(position);
                break;
            case 2:
                LoomService.startSyncRequest(activity, this, "https://api.messenger.example/api/rooms/" + roomId
                        + "/pinned_messages/" + messages.get(position).getId() + "/", 42, "");
                break;
        }
    }

    /**
     * Replies to a pin: 145 pinned, 203 refused (the message is pinned already).
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 145:
                Toast.makeText(activity, activity.getString(R.string.message_added), Toast.LENGTH_SHORT).show();
                break;
            case 203:
                Toast.makeText(activity, activity.getString(R.string.message_already_added), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Click on the placeholder dialog: nothing to do.
     */
    static void onPlaceholderDialogClicked(DialogInterface dialog, int which) {
    }

    /**
     * Feeds the touch to the row's gesture detector; returning false lets the touch reach the
     * click listener too, and the isShowing() check stops a second dialog.
     */
    static boolean onMessageTouched(GestureDetectorCompat gestureDetector, View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Message position -1 gets the resend dialog; every other position gets the copy/delete/pin
     * dialog. A new dialog replaces mDialog only when none is showing.
     */
    private void showMessageDialog(final int position, final Context context) {
        if (mDialog.isShowing())
            return;
        if (messages.get(position).getPosition() == -1)
            mDialog = ErrorNotifier.getInstance()
                    .createListDialog(context, messages.get(position).getMessage(), resendItems,
                            R.drawable.ic_chat_black, ChatDialogActionListener.create(this, context, position));
        else
            mDialog = ErrorNotifier.getInstance()
                    .createListDialog(context, context.getString(R.string.message_options),
                            optionItems, 0, ChatDialogChoiceListener.create(this, position));
        mDialog.show();
    }

    /**
     * Holder for all three layouts; views missing from a layout stay null.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView dayPostedView;
        private TextView timeView;
        private TextView messageView;
        private TextView statusView;
        private TextView userNameView;
        private LinearLayout contentLayout;
        private TextView errorView;
        private LinearLayout messageLayout;
        private ImageView avatarView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            dayPostedView = (TextView) itemView.findViewById(R.id.tv_day_posted);
            timeView = (TextView) itemView.findViewById(R.id.tv_time_message);
            messageView = (TextView) itemView.findViewById(R.id.message);
            statusView = (TextView) itemView.findViewById(R.id.tv_status_sending);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_message_content);
            errorView = (TextView) itemView.findViewById(R.id.tv_error_sending);
            messageLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_message);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }

        /**
         * pos is the message's sending state: -1 failed, 0 and 2 pending with a faded background,
         * 1 sent with links enabled.
         */
        void updateStatusBackground(int pos, int localPos) {
            switch (pos) {
                case -1:
                    errorView.setText(activity.getString(R.string.error_send_message));
                    messageLayout.setBackgroundResource(R.drawable.selector_tv_chat_background_alpha);
                    // The error label shows only on the last failed message of a run.
                    if (localPos == getItemCount() - 1 || messages.get(localPos + 1).getPosition() != -1)
                        errorView.setVisibility(View.VISIBLE);
                    else errorView.setVisibility(View.GONE);
                    messageView.setAutoLinkMask(0);
                    break;
                case 0:
                case 2:
                    messageLayout.setBackgroundResource(R.drawable.selector_tv_chat_background_alpha);
                    errorView.setVisibility(View.GONE);
                    break;
                case 1:
                    messageLayout.setBackgroundResource(R.drawable.selector_tv_chat_background);
                    errorView.setVisibility(View.GONE);
                    messageView.setAutoLinkMask(Linkify.WEB_URLS);
                    break;
            }
        }

        void setTime(String timestamp) {
            timeView.setText(AppUtils.formatTimeOfDay(timestamp));
        }

        /**
         * Selected state drives the bubble selectors: the user's own messages select the layout,
         * others select the text and time.
         */
        void setMessageText(String text, boolean own) {
            messageLayout.setSelected(own);
            messageView.setSelected(!own);
            timeView.setSelected(!own);
            messageView.setText(text);
        }

        /**
         * The sender name appears only for other users, and only when both first and last name are
         * present, e.g. "Ann" + " " + "Lee" gives "Ann Lee".
         */
        void setUserName(MessageEntity message, boolean own) {
            if (!own && message.getAuthor() != null && message.getAuthor().getFirstName() != null
                    && message.getAuthor().getLastName() != null) {
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(message.getAuthor().getFirstName().concat(" ")
                        .concat(message.getAuthor().getLastName()));
            } else
                userNameView.setVisibility(View.GONE);
        }

        /**
         * A missing URL or a failed load ends with the default avatar at the same size and circle
         * crop.
         */
        void loadAvatar(MessageEntity message) {
            final int size = activity.getResources().getDimensionPixelSize(R.dimen.avatar_chat);
            String avatarUrl = message.getAuthor() != null ? message.getAuthor().getProfileImage() : null;
            if (avatarUrl != null)
                Picasso.with(activity)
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
                                Picasso.with(activity)
                                        .load(R.drawable.default_avatar)
                                        .resize(size, size)
                                        .centerInside()
                                        .transform(avatarTransformation)
                                        .into(avatarView);
                            }
                        });
            else
                Picasso.with(activity)
                        .load(R.drawable.default_avatar)
                        .resize(size, size)
                        .centerInside()
                        .transform(avatarTransformation)
                        .into(avatarView);
        }

        /**
         * Position 0 always shows a header; other rows show it when their day differs from the
         * previous row's. The typing row has no time, so a row after it keeps its header state.
         */
        void updateDayHeader(int position) {
            if (position == 0) {
                setDayLabel(position);
            } else if (messages.get(position - 1).getCreatedAt() != null) {
                // parseDateToMillis keeps the current milliseconds, so whole days are compared.
                if (AppUtils.parseDateToMillis(messages.get(position).getCreatedAt()) / 86400000L
                        != AppUtils.parseDateToMillis(messages.get(position - 1).getCreatedAt()) / 86400000L)
                    setDayLabel(position);
                else
                    dayPostedView.setVisibility(View.GONE);
            }
        }

        /**
         * Today means after today's midnight, yesterday within the 24 h before it; anything older
         * shows a dotted date.
         */
        private void setDayLabel(int position) {
            long time = AppUtils.parseDateTimeToMillis(messages.get(position).getCreatedAt());
            if (time > AppUtils.getMidnightMillis(activity))
                dayPostedView.setText(activity.getString(R.string.today));
            else if (time > AppUtils.getMidnightMillis(activity) - 86400000L)
                dayPostedView.setText(activity.getString(R.string.yesterday));
            else
                dayPostedView.setText(AppUtils.formatDateDotted(messages.get(position).getCreatedAt()));
            dayPostedView.setVisibility(View.VISIBLE);
        }
    }
}

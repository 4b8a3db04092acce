/*
 * Renders a chat conversation in a RecyclerView from a ListOrderedMap of messages keyed by Long,
 * read by position with getValue. getMessageType sorts each row into one of four view types; that
 * type picks the layout in inflateViewHolder, the views MessageViewHolder looks up, and the bind
 * method bindMessage runs. Rows from the current user and from other members load an avatar with
 * Picasso, falling back to a default drawable, and show the time and, on a day's first row, a date
 * header. Rows from the current user also style themselves by send status. Separate listener
 * classes route clicks into holder methods, which report the message and its position to
 * ChatMessageListener.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.ui.dialog.UserInfoDialog;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.DateUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.collections4.map.ListOrderedMap;

public class ChatMessageAdapter extends RecyclerView.Adapter {

    private static final String LOG_TAG = ChatMessageAdapter.class.getSimpleName();

    /**
     * These are constant variables (final, with literal initializers), so they can serve as the
     * switch case labels below. The four values must stay distinct because RecyclerView uses them
     * to choose and recycle holders.
     */
    private final int typeSystem = 1;
    private final int typeAuthor = 2;
    private final int typeMember = 3;
    private final int typeTyping = 4;

    /**
     * Held by reference from the constructor, so rows reflect the caller's map. Positions index
     * straight into it, so after any change the caller must use RecyclerView's notify methods.
     */
    private ListOrderedMap<Long, ChatMessage> messages;
    private ChatMessageListener listener;
    /**
     * Adapter position whose own message, when its status is 3, shows the seen label; every other
     * row hides it.
     */
    private int seenPosition;
    private Context mContext;
    /**
     * Avatar size in pixels, read once from R.dimen.civ_chat_author and used as both width and
     * height for every Picasso resize.
     */
    private final int avatarSize;

    public ChatMessageAdapter(Context context, ListOrderedMap<Long, ChatMessage> messageList, ChatMessageListener listener, int seenPosition) {
        mContext = context;
        messages = messageList;
        this.listener = listener;
        this.seenPosition = seenPosition;
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.civ_chat_author);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a MessageViewHolder.
        bindMessage((MessageViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getMessageType(position);
    }

    @Override
    public int getItemCount() {
        // Positions 0 to size minus 1 map one to one onto getValue(position).
        return messages.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only stores the value. Rows already bound keep their old label until they are bound again,
     * so the caller has to trigger a rebind of the old and new positions.
     */
    public void setSeenPosition(int position) {
        seenPosition = position;
    }

    /**
     * Inflates against the parent with attachToRoot false, because RecyclerView attaches the view
     * itself. The type is passed on to the holder so it looks up only the views that this layout
     * contains.
     */
    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;
        switch (viewType) {
            case typeSystem:
                layoutId = R.layout.item_chat_message_system;
                break;
            case typeAuthor:
                layoutId = R.layout.item_chat_message_author;
                break;
            case typeMember:
                layoutId = R.layout.item_chat_message_member;
                break;
            case typeTyping:
                layoutId = R.layout.item_chat_message_typing;
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new MessageViewHolder(v, viewType);
    }

    /**
     * Recomputes the type from the current data rather than reading it from the holder. It matches
     * the holder's layout only while the message at this position has kept its type since
     * getItemViewType ran.
     */
    public void bindMessage(MessageViewHolder holder, int position) {
        switch (getMessageType(position)) {
            case typeSystem:
                holder.bindSystemMessage(position);
                break;
            case typeAuthor:
                holder.bindAuthorMessage(position);
                break;
            case typeMember:
                holder.bindMemberMessage(position);
                break;
            case typeTyping:
                holder.bindTypingMessage(position);
                break;
        }
    }

    private int getMessageType(int position) {
        // Checks run in a fixed order: system first, then pending, then the author id against the
        // stored user id. So a pending message from the current user gets the typing layout, not
        // the author one. Only messages that are neither system nor pending reach getAuthor().
        return messages.getValue(position).isSystem() ? typeSystem : messages.getValue(position).isPending() ? typeTyping : (messages.getValue(position).getAuthor().getId() == AppPreferences.getInstance(mContext).getUserId()) ? typeAuthor : typeMember;
    }

    /**
     * Position 0 always starts a group. parseDateMillis keeps only the date of createdAt, so rows
     * are compared by day.
     */
    private boolean isNewDay(int position) {
        // Both values are divided by 1000 before subtracting, and any nonzero difference counts as
        // a new day. For two rows with the same date the millis values are equal, the difference
        // is 0, and no header is shown. The short circuit on position 0 keeps position - 1 in
        // range.
        return position == 0 || DateUtils.parseDateMillis(messages.getValue(position).getCreatedAt()) / 1000 - DateUtils.parseDateMillis(messages.getValue(position - 1).getCreatedAt()) / 1000 != 0;
    }

    // setBackgroundResource resets the padding, so it is restored afterwards
    private void setBackgroundKeepPadding(View view, int backgroundResourceId) {
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingTop = view.getPaddingTop();
        view.setBackgroundResource(backgroundResourceId);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Callbacks the hosting screen implements. Each one receives the message and the adapter
     * position resolved at the moment of the tap.
     */
    public interface ChatMessageListener {

        void onMessageClick(ChatMessage message, int position);

        void onMessageLongClick(ChatMessage message, int position);

        void onResendClick(ChatMessage message, int position);

        void onAvatarClick(ChatMessage message, int position);

    }

    /**
     * Inner class, so it can read the adapter's messages, listener, context and seenPosition. Only
     * the init method for its own view type fills fields, so the rest stay null; dateText is
     * shared by the author and member layouts.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout authorContainer;
        private TextView authorText;
        private TextView authorTime;
        private ImageButton authorResendButton;
        private CircleImageView authorAvatar;
        private TextView authorStatus;
        private TextView systemText;
        private LinearLayout memberContainer;
        private TextView memberText;
        private TextView memberTime;
        private ImageButton memberResendButton;
        private CircleImageView memberAvatar;
        private TextView memberName;
        private TextView dateText;

        MessageViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case typeSystem:
                    initSystemViews(itemView);
                    break;
                case typeAuthor:
                    initAuthorViews(itemView);
                    break;
                case typeMember:
                    initMemberViews(itemView);
                    break;
                case typeTyping:
                    initTypingViews(itemView);
                    break;

            }
        }

        private void initAuthorViews(View view) {
            authorResendButton = (ImageButton) view.findViewById(R.id.ib_chat_message_author_resend);
            authorContainer = (LinearLayout) view.findViewById(R.id.ll_chat_message_author_message_container);
            authorText = (TextView) view.findViewById(R.id.tv_chat_message_author_text);
            authorTime = (TextView) view.findViewById(R.id.tv_chat_message_author_time);
            authorStatus = (TextView) view.findViewById(R.id.tv_chat_message_author_status);
            authorAvatar = (CircleImageView) view.findViewById(R.id.iv_chat_message_author_avatar);
            dateText = (TextView) view.findViewById(R.id.tv_chat_message_date);
        }

        private void initMemberViews(View view) {
            memberResendButton = (ImageButton) view.findViewById(R.id.ib_chat_message_member_resend);
            memberContainer = (LinearLayout) view.findViewById(R.id.ll_chat_message_member_message_container);
            memberText = (TextView) view.findViewById(R.id.tv_chat_message_member_text);
            memberTime = (TextView) view.findViewById(R.id.tv_chat_message_member_time);
            memberAvatar = (CircleImageView) view.findViewById(R.id.iv_chat_message_member_avatar);
            dateText = (TextView) view.findViewById(R.id.tv_chat_message_date);
            memberName = (TextView) view.findViewById(R.id.tv_user_name);
        }

        private void initSystemViews(View view) {
            systemText = (TextView) view.findViewById(R.id.tv_chat_message_system_text);
        }

        /**
         * Typing rows have nothing to look up or bind; their layout is shown exactly as inflated.
         */
        private void initTypingViews(View view) {

        }

        void bindSystemMessage(int position) {
            systemText.setText(messages.getValue(position).getText());
        }

        void bindTypingMessage(int position) {

        }

        /**
         * If the author and profile image are present, Picasso loads the image, and onError swaps
         * in the default avatar; otherwise the default is loaded at once. Both paths resize to
         * avatarSize.
         */
        void bindAuthorMessage(int position) {
            final ChatMessage message = messages.getValue(position);
            if (message.getAuthor() != null && message.getAuthor().getProfileImage() != null) {
                Picasso.with(mContext)
                    .load(message.getAuthor().getProfileImage())
                    .resize(avatarSize, avatarSize)
                    .into(authorAvatar, new Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext)
                                .load(R.drawable.default_avatar)
                                .resize(avatarSize, avatarSize)
                                .into(authorAvatar);
                        }

                    });
            } else {
                Picasso.with(mContext)
                    .load(R.drawable.default_avatar)
                    .resize(avatarSize, avatarSize)
                    .into(authorAvatar);
            }
            authorText.setText(messages.getValue(position).getText());
            authorTime.setText(DateUtils.formatTime(mContext, messages.getValue(position).getCreatedAt()));
            // Each case sets background, resend button and status together, so a recycled view
            // carries nothing over. Status 0 uses the plain background, 1 the alpha one, 2 the
            // alpha one plus a visible resend button, and 3 the plain one with the seen label only
            // at seenPosition. A status with no case leaves these views as the previous bind set
            // them.
            switch (messages.getValue(position).getStatus()) {
                case 0:
                    setBackgroundKeepPadding(authorContainer, R.drawable.selector_tv_chat_background);
                    authorResendButton.setVisibility(View.INVISIBLE);
                    authorStatus.setVisibility(View.GONE);
                    break;
                case 1:
                    setBackgroundKeepPadding(authorContainer, R.drawable.selector_tv_chat_background_alpha);
                    authorResendButton.setVisibility(View.INVISIBLE);
                    authorStatus.setVisibility(View.GONE);
                    break;
                case 2:
                    setBackgroundKeepPadding(authorContainer, R.drawable.selector_tv_chat_background_alpha);
                    authorResendButton.setVisibility(View.VISIBLE);
                    authorStatus.setVisibility(View.GONE);
                    break;
                case 3:
                    authorResendButton.setVisibility(View.INVISIBLE);
                    setBackgroundKeepPadding(authorContainer, R.drawable.selector_tv_chat_background);
                    if (position == seenPosition) {
                        authorStatus.setVisibility(View.VISIBLE);
                        authorStatus.setText(R.string.text_tv_author_message_status_seen);
                    } else {
                        authorStatus.setVisibility(View.GONE);
                    }
                    break;
            }
            // Fresh listeners are attached on each bind and hold the holder, not the position. The
            // handlers look the position up at click time, so a row that has moved since binding
            // still reports its current message.
            authorContainer.setOnClickListener(AuthorMessageClickListener.create(this));
            authorContainer.setOnLongClickListener(AuthorMessageLongClickListener.create(this));
            authorResendButton.setOnClickListener(AuthorResendClickListener.create(this));
            authorAvatar.setOnClickListener(AuthorAvatarClickListener.create(this));
            bindDateHeader(position);
        }

        void handleMessageClick(View v) {
            // NO_POSITION means the holder no longer maps to an item, for example after a removal
            // before the next layout pass; in that case the click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            listener.onMessageClick(messages.getValue(position), position);
        }

        boolean handleMessageLongClick(View v) {
            int position = getAdapterPosition();
            // Returns true on both paths, so the long press is always consumed and no regular
            // click follows it.
            if (position == RecyclerView.NO_POSITION) return true;
            listener.onMessageLongClick(messages.getValue(position), position);
            return true;
        }

        void handleResendClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            listener.onResendClick(messages.getValue(position), position);
        }

        void handleAvatarClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            listener.onAvatarClick(messages.getValue(position), position);
        }

        /**
         * Loads the avatar the same way as bindAuthorMessage, but into memberAvatar. Member rows
         * have no status styling.
         */
        void bindMemberMessage(int position) {
            final ChatMessage message = messages.getValue(position);
            if (message.getAuthor() != null && message.getAuthor().getProfileImage() != null) {
                Picasso.with(mContext)
                    .load(message.getAuthor().getProfileImage())
                    .resize(avatarSize, avatarSize)
                    .into(memberAvatar, new Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext)
                                .load(R.drawable.default_avatar)
                                .resize(avatarSize, avatarSize)
                                .into(memberAvatar);
                        }

                    });
            } else {
                Picasso.with(mContext)
                    .load(R.drawable.default_avatar)
                    .resize(avatarSize, avatarSize)
                    .into(memberAvatar);
            }
            if (message.getAuthor() != null) {
                // Builds the display name from whichever parts exist: first name F with no last
                // name gives "F ", no first name and last name L gives "L", and both give "F L". A
                // message with no author gets an empty name.
                memberName.setText((message.getAuthor().getFirstName() != null ? message.getAuthor().getFirstName().concat(" ") : "").concat(message.getAuthor().getLastName() != null ? message.getAuthor().getLastName() : ""));
            } else {
                memberName.setText("");
            }
            memberText.setText(messages.getValue(position).getText());
            memberTime.setText(DateUtils.formatTime(mContext, messages.getValue(position).getCreatedAt()));
            memberContainer.setOnClickListener(MemberMessageClickListener.create(this));
            memberContainer.setOnLongClickListener(MemberMessageLongClickListener.create(this));
            memberResendButton.setOnClickListener(MemberResendClickListener.create(this));
            // Unlike the other listeners, this one keeps the message from bind time and opens the
            // user info dialog instead of calling ChatMessageListener.
            memberAvatar.setOnClickListener(MemberAvatarClickListener.create(this, message));
            bindDateHeader(position);
        }

        /**
         * Looks up the message at the holder's current adapter position and passes it, with that
         * position, to onMessageClick.
         */
        void handleMemberMessageClick(View v) {
            listener.onMessageClick(messages.getValue(getAdapterPosition()), getAdapterPosition());
        }

        /**
         * Always returns true, so the long press is consumed.
         */
        boolean handleMemberMessageLongClick(View v) {
            listener.onMessageLongClick(messages.getValue(getAdapterPosition()), getAdapterPosition());
            return true;
        }

        void handleMemberResendClick(View v) {
            listener.onResendClick(messages.getValue(getAdapterPosition()), getAdapterPosition());
        }

        void showUserInfo(ChatMessage message, View v) {
            // Needs an AppCompatActivity context for its support fragment manager, and an author
            // to show; if either is missing, nothing appears. The dialog's class name serves as
            // the fragment tag.
            if (mContext instanceof AppCompatActivity && message.getAuthor() != null) {
                UserInfoDialog dialog = UserInfoDialog.newInstance(message.getAuthor());
                dialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), dialog.getClass().getName());
            }
        }

        /**
         * Rows with status 2 never show a date header.
         */
        private void bindDateHeader(int position) {
            if (messages.getValue(position).getStatus() == 2) {
                dateText.setVisibility(View.GONE);
                return;
            }
            if (!isNewDay(position)) {
                dateText.setVisibility(View.GONE);
            } else {
                dateText.setVisibility(View.VISIBLE);
                // The label is chosen by comparing createdAt with the start of today, T. After T
                // gives today; after T minus 86,400,000 ms (the preceding 24 hours) gives
                // yesterday; anything older gets the formatted date. Both comparisons are strict,
                // so a message at exactly T falls into yesterday.
                if (DateUtils.parseTimestamp(messages.getValue(position).getCreatedAt()) > DateUtils.getTodayStartMillis()) {
                    dateText.setText(R.string.text_tv_chat_message_day_posted_today);
                } else if (DateUtils.parseTimestamp(messages.getValue(position).getCreatedAt()) > DateUtils.getTodayStartMillis() - 24 * 60 * 60 * 1000) {
                    dateText.setText(R.string.text_tv_chat_message_day_posted_yesterday);
                } else {
                    dateText.setText(DateUtils.formatDate(messages.getValue(position).getCreatedAt()));
                }
            }
        }

    }

}

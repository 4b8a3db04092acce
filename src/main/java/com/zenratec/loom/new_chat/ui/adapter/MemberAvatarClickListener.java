/*
 * Avatar click listener for another member's message row. It keeps both the holder and the message
 * from bind time, so a click opens the user info dialog through showUserInfo for that stored
 * message rather than for whatever sits at the current position.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class MemberAvatarClickListener implements View.OnClickListener {

    private final ChatMessageAdapter.MessageViewHolder holder;
    private final ChatMessage message;

    private MemberAvatarClickListener(ChatMessageAdapter.MessageViewHolder holder, ChatMessage message) {
        this.holder = holder;
        this.message = message;
    }

    public static View.OnClickListener create(ChatMessageAdapter.MessageViewHolder holder, ChatMessage message) {
        return new MemberAvatarClickListener(holder, message);
    }

    @Override
    public void onClick(View view) {
        holder.showUserInfo(message, view);
    }

}

/*
 * Long-click listener for a member message container. It returns whatever
 * handleMemberMessageLongClick returns, which is always true, so the long press is consumed after
 * the listener has been told.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.view.View;

final class MemberMessageLongClickListener implements View.OnLongClickListener {

    private final ChatMessageAdapter.MessageViewHolder holder;

    private MemberMessageLongClickListener(ChatMessageAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnLongClickListener create(ChatMessageAdapter.MessageViewHolder holder) {
        return new MemberMessageLongClickListener(holder);
    }

    @Override
    public boolean onLongClick(View view) {
        return holder.handleMemberMessageLongClick(view);
    }

}

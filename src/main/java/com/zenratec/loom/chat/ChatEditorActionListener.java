/*
 * Forwards editor actions to ChatActivity.onEditorAction.
 */
package com.zenratec.loom.chat;

import android.view.KeyEvent;
import android.widget.TextView;

final class ChatEditorActionListener implements TextView.OnEditorActionListener {
    private final ChatActivity activity;

    private ChatEditorActionListener(ChatActivity activity) {
        this.activity = activity;
    }

    public static TextView.OnEditorActionListener create(ChatActivity activity) {
        return new ChatEditorActionListener(activity);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The activity's result is returned unchanged. Per TextView.OnEditorActionListener, true
        // marks the action handled and false leaves it to default handling.
        return activity.onEditorAction(view, actionId, event);
    }
}

/*
 * Adapts a ChatFragment into an editor-action listener: each IME action on a TextView is forwarded
 * unchanged to the fragment's onSearchEditorAction, and its boolean tells the TextView whether the
 * action was consumed.
 */
package com.zenratec.loom.ui.fragment.main;

import android.view.KeyEvent;
import android.widget.TextView;

final class ChatEditorActionListener implements TextView.OnEditorActionListener {
    private final ChatFragment chatFragment;

    private ChatEditorActionListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static TextView.OnEditorActionListener create(ChatFragment chatFragment) {
        return new ChatEditorActionListener(chatFragment);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return this.chatFragment.onSearchEditorAction(textView, i, keyEvent);
    }
}

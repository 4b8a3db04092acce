/*
 * Adapts a TextView editor-action callback to the fragment's onSearchAction, passing the view,
 * action id and key event unchanged; as Android defines, the returned boolean tells whether the
 * action was consumed.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorListener implements TextView.OnEditorActionListener {
    private final RoomsChatFragment fragment;

    private SearchEditorListener(RoomsChatFragment fragment) {
        this.fragment = fragment;
    }

    public static TextView.OnEditorActionListener of(RoomsChatFragment fragment) {
        return new SearchEditorListener(fragment);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return this.fragment.onSearchAction(v, actionId, event);
    }
}

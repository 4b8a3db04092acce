/*
 * Forwards editor actions from the search field to AddUsersViews.onSearchAction, whose return
 * value decides whether the action is consumed. The constructor is private, so create is the only
 * way to build one.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorListener implements TextView.OnEditorActionListener {

    private final AddUsersFragment.AddUsersViews views;

    private SearchEditorListener(AddUsersFragment.AddUsersViews views) {
        this.views = views;
    }

    public static TextView.OnEditorActionListener create(AddUsersFragment.AddUsersViews views) {
        return new SearchEditorListener(views);
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent) {
        return views.onSearchAction(textView, i, keyEvent);
    }

}

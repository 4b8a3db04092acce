/*
 * Editor-action listener that forwards each action on the search field to the FragmentViews
 * holder's handleSearchAction and returns its result unchanged.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionForwarder implements TextView.OnEditorActionListener {

	private final AddFriendsNotAdminFragment.FragmentViews holder;

	private EditorActionForwarder(AddFriendsNotAdminFragment.FragmentViews holder) {
		this.holder = holder;
	}

	/**
	 * Factory that FragmentViews uses to register itself, since the constructor is private.
	 */
	public static TextView.OnEditorActionListener create(
			AddFriendsNotAdminFragment.FragmentViews holder) {
		return new EditorActionForwarder(holder);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		return this.holder.handleSearchAction(view, actionId, event);
	}
}

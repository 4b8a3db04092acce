/*
 * Click listener for one friends-list row: it keeps the row's item and its position from bind time
 * and passes each click to FriendsListAdapter.onItemClick, which toggles the user's checked state.
 */
package com.zenratec.loom.ui.friends;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private final FriendsListAdapter.FriendItem2 item;
    private final FriendsListAdapter adapter;
    private final int position;

    /**
     * Private; instances are made only through create.
     */
    private ItemClickListener(FriendsListAdapter adapter, FriendsListAdapter.FriendItem2 item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    public static View.OnClickListener create(FriendsListAdapter adapter, FriendsListAdapter.FriendItem2 item, int position) {
        return new ItemClickListener(adapter, item, position);
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick(item, position, v);
    }
}

/*
 * Forwards a row click to SectionedFriendsAdapter.selectItem, passing the list item and the
 * adapter position captured when the row was bound. Instances come only from the static create
 * method, because the constructor is private.
 */
package com.zenratec.loom.ui.friends;

import android.view.View;

final class PositionClickListener implements View.OnClickListener {
    private final SectionedFriendsAdapter adapter;
    private final SectionedFriendsAdapter.ListItem item;
    private final int position;

    private PositionClickListener(SectionedFriendsAdapter adapter, SectionedFriendsAdapter.ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    public static View.OnClickListener create(SectionedFriendsAdapter adapter, SectionedFriendsAdapter.ListItem item, int position) {
        return new PositionClickListener(adapter, item, position);
    }

    @Override
    public void onClick(View view) {
        adapter.selectItem(item, position, view);
    }
}

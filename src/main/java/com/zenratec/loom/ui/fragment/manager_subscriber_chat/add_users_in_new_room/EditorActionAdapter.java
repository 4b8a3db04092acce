/*
 * Wraps a NewRoomViews instance as a TextView.OnEditorActionListener and forwards every editor
 * action to its onSearchAction method.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionAdapter implements TextView.OnEditorActionListener {
  private final AddUsersInNewRoomFragment.NewRoomViews delegate;

  private EditorActionAdapter(AddUsersInNewRoomFragment.NewRoomViews delegate) {
    this.delegate = delegate;
  }

  public static TextView.OnEditorActionListener create(AddUsersInNewRoomFragment.NewRoomViews delegate) {
    return new EditorActionAdapter(delegate);
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // The boolean goes straight back to TextView, where true means the action was consumed.
    return delegate.onSearchAction(view, actionId, event);
  }
}

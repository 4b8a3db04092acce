/*
 * Adapts the fragment's openChat to an RxJava Action1. The Room given at creation is fixed as the
 * first argument, and each emitted value becomes the second Room.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room;

import com.zenratec.loom.db.entity.room.Room;

final class FragmentRoomAction implements rx.functions.Action1 {
  private final AddUsersInNewRoomFragment fragment;
  private final Room room;

  private FragmentRoomAction(AddUsersInNewRoomFragment fragment, Room room) {
    this.fragment = fragment;
    this.room = room;
  }

  public static rx.functions.Action1 create(AddUsersInNewRoomFragment fragment,
      Room room) {
    return new FragmentRoomAction(fragment, room);
  }

  @Override
  public void call(Object value) {
    // An emission that is not a Room throws ClassCastException here.
    fragment.openChat(room, (Room) value);
  }
}

/*
 * Adapts the fragment's persistRoom to an RxJava Func1. The Room given at creation is fixed, each
 * incoming value is passed as the second Room, and persistRoom's result is returned.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room;

import com.zenratec.loom.db.entity.room.Room;

final class FragmentRoomFunc implements rx.functions.Func1 {
  private final AddUsersInNewRoomFragment fragment;
  private final Room room;

  private FragmentRoomFunc(AddUsersInNewRoomFragment fragment, Room room) {
    this.fragment = fragment;
    this.room = room;
  }

  public static rx.functions.Func1 create(AddUsersInNewRoomFragment fragment,
      Room room) {
    return new FragmentRoomFunc(fragment, room);
  }

  @Override
  public Object call(Object value) {
    // The raw Object is cast, so input that is not a Room throws ClassCastException.
    return fragment.persistRoom(room, (Room) value);
  }
}

package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity;

import com.zenratec.loom.util.entity.FriendItem;

/**
 * rx.functions.Func1 mapping function: turns each FriendItem into whatever addFriendItem returns on the
 * enclosing object.
 */
final class FriendItemMapper implements rx.functions.Func1 {
  private final ManagerSubscriberChatActivity.AnonymousClass1 activity;

  private FriendItemMapper(ManagerSubscriberChatActivity.AnonymousClass1 activity) {
    this.activity = activity;
  }

  public static rx.functions.Func1 create(ManagerSubscriberChatActivity.AnonymousClass1 activity) {
    return new FriendItemMapper(activity);
  }

  @Override
  public Object call(Object p1) {
    // Non-FriendItem input fails the cast with ClassCastException.
    return activity.addFriendItem((FriendItem) p1);
  }
}

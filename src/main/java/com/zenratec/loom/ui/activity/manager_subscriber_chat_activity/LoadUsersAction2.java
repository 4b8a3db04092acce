package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity;

import java.util.List;

/**
 * Adapts the rx.functions.Action1 callback to the enclosing activity object; each call hands the emitted list
 * to subscribeFriends.
 */
final class LoadUsersAction2 implements rx.functions.Action1 {
  private final ManagerSubscriberChatActivity.AnonymousClass1 activity;

  private LoadUsersAction2(ManagerSubscriberChatActivity.AnonymousClass1 activity) {
    this.activity = activity;
  }

  public static rx.functions.Action1 create(ManagerSubscriberChatActivity.AnonymousClass1 activity) {
    return new LoadUsersAction2(activity);
  }

  @Override
  public void call(Object p1) {
    // Unchecked cast: the emitted value must be a List or this throws ClassCastException.
    activity.subscribeFriends((List) p1);
  }
}

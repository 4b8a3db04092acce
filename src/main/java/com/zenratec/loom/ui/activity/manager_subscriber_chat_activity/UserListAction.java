/*
 * rx Action1 adapter that keeps the enclosing AnonymousClass1 instance it was created with. Each
 * call casts the emitted value to List and passes it to onFriendsLoaded.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity;

import java.util.List;

final class UserListAction implements rx.functions.Action1 {
  private final ManagerSubscriberChatActivity.AnonymousClass1 activity;

  private UserListAction(ManagerSubscriberChatActivity.AnonymousClass1 activity) {
    this.activity = activity;
  }

  public static rx.functions.Action1 create(ManagerSubscriberChatActivity.AnonymousClass1 activity) {
    return new UserListAction(activity);
  }

  @Override
  public void call(Object p1) {
    activity.onFriendsLoaded((List) p1);
  }
}

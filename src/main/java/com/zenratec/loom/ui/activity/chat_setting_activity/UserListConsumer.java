/*
 * RxJava Action1 that casts each emitted value to a raw List and passes it to the activity's
 * onParticipantsLoaded, returning nothing to the stream.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import java.util.List;

final class UserListConsumer implements rx.functions.Action1 {
  private final ChatSettingActivity activity;

  private UserListConsumer(ChatSettingActivity activity) {
    this.activity = activity;
  }

  public static rx.functions.Action1 create(ChatSettingActivity activity) {
    return new UserListConsumer(activity);
  }

  @Override
  public void call(Object object) {
    activity.onParticipantsLoaded((List) object);
  }
}

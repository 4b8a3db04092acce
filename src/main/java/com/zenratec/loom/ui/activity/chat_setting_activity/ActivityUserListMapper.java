/*
 * Wraps the activity's replaceParticipants as a raw RxJava Func1, casting each emitted value to a
 * raw List and emitting whatever that method returns.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import java.util.List;

final class ActivityUserListMapper implements rx.functions.Func1 {
  private final ChatSettingActivity activity;

  private ActivityUserListMapper(ChatSettingActivity activity) {
    this.activity = activity;
  }

  public static rx.functions.Func1 create(ChatSettingActivity activity) {
    return new ActivityUserListMapper(activity);
  }

  @Override
  public Object call(Object object) {
    return activity.replaceParticipants((List) object);
  }
}

/*
 * Wraps the activity's cacheAdminUser as a raw RxJava Func1, casting each emitted value to User
 * and emitting that method's return value; other types throw ClassCastException.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import com.zenratec.loom.db.entity.user.User;

final class ActivityUserMapper implements rx.functions.Func1 {
  private final ChatSettingActivity activity;

  private ActivityUserMapper(ChatSettingActivity activity) {
    this.activity = activity;
  }

  public static rx.functions.Func1 create(ChatSettingActivity activity) {
    return new ActivityUserMapper(activity);
  }

  @Override
  public Object call(Object object) {
    return activity.cacheAdminUser((User) object);
  }
}

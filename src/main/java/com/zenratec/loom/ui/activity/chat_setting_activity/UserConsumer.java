/*
 * RxJava Action1 that casts each emitted value to User and hands it to the activity's
 * setAdminUser, producing no result; non-User values throw ClassCastException.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import com.zenratec.loom.db.entity.user.User;

final class UserConsumer implements rx.functions.Action1 {
  private final ChatSettingActivity activity;

  private UserConsumer(ChatSettingActivity activity) {
    this.activity = activity;
  }

  public static rx.functions.Action1 create(ChatSettingActivity activity) {
    return new UserConsumer(activity);
  }

  @Override
  public void call(Object object) {
    activity.setAdminUser((User) object);
  }
}

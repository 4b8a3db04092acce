/*
 * Stateless singleton Func1 that casts each emitted value to User and emits the static
 * ChatSettingActivity.isUserPresent result; the single INSTANCE is shared by every caller.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import com.zenratec.loom.db.entity.user.User;

final class UserInfoMapper implements rx.functions.Func1 {
  private static final UserInfoMapper INSTANCE = new UserInfoMapper();

  private UserInfoMapper() {
  }

  public static rx.functions.Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object object) {
    return ChatSettingActivity.isUserPresent((User) object);
  }
}

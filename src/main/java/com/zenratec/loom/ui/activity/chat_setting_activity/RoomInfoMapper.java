/*
 * Stateless singleton Func1 that casts each emitted value to Room and emits the static
 * ChatSettingActivity.subscribersOf result; one shared INSTANCE serves every caller.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import com.zenratec.loom.db.entity.room.Room;

final class RoomInfoMapper implements rx.functions.Func1 {
  private static final RoomInfoMapper INSTANCE = new RoomInfoMapper();

  private RoomInfoMapper() {
  }

  public static rx.functions.Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object object) {
    return ChatSettingActivity.subscribersOf((Room) object);
  }
}

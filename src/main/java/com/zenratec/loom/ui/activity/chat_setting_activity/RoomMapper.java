/*
 * Stateless singleton Func1 that casts each emitted value to Room and emits
 * ChatSettingActivity.isRoomPresent of it; getInstance always returns the same object.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import com.zenratec.loom.db.entity.room.Room;

final class RoomMapper implements rx.functions.Func1 {
  private static final RoomMapper INSTANCE = new RoomMapper();

  private RoomMapper() {
  }

  public static rx.functions.Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object object) {
    return ChatSettingActivity.isRoomPresent((Room) object);
  }
}

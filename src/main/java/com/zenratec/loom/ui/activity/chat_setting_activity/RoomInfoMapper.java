package com.zenratec.loom.ui.activity.chat_setting_activity;

import com.zenratec.loom.db.entity.room.Room;

/**
 * Stateless mapper, so one shared instance serves every subscription.
 */
final class RoomInfoMapper implements f.c.e_2 {
  private static final RoomInfoMapper INSTANCE = new RoomInfoMapper();

  private RoomInfoMapper() {
  }

  public static f.c.e_2 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object p(Object object) {
    // Throws ClassCastException if the stream emits anything other than a Room.
    return ChatSettingActivity.mapRoomInfo((Room) object);
  }
}

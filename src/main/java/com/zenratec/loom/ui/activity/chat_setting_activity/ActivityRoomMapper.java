/*
 * Wraps the activity's setRoom as a raw RxJava Func1, casting each emitted value to Room and
 * emitting whatever setRoom returns; a non-Room value throws ClassCastException.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import com.zenratec.loom.db.entity.room.Room;

final class ActivityRoomMapper implements rx.functions.Func1 {
  private final ChatSettingActivity activity;

  private ActivityRoomMapper(ChatSettingActivity activity) {
    this.activity = activity;
  }

  public static rx.functions.Func1 create(ChatSettingActivity activity) {
    return new ActivityRoomMapper(activity);
  }

  @Override
  public Object call(Object object) {
    return activity.setRoom((Room) object);
  }
}

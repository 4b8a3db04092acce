/*
 * Forwards a dialog click to the activity's appointUser, passing the DialogInterface and the
 * which-argument i through unchanged; each listener instance is bound to one activity.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
  private final ChatSettingActivity activity;

  private DialogClickListener(ChatSettingActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(ChatSettingActivity activity) {
    return new DialogClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.appointUser(dialogInterface, i);
  }
}

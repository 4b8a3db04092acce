/*
 * Forwards a dialog button click to ChatSettingActivity.dismissAdminLeaveDialog, passing the
 * dialog and the button through. create is the only way to build one, since the constructor is
 * private.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	private final ChatSettingActivity activity;


	private DismissDialogListener(final ChatSettingActivity activity) {
		this.activity = activity;
	}


	public static DialogInterface.OnClickListener create(final ChatSettingActivity activity) {
		return new DismissDialogListener(activity);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.dismissAdminLeaveDialog(dialog, which);
	}
}

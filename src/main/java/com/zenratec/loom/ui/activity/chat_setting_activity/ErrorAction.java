/*
 * Passes an Rx error to ChatSettingActivity.onLoadError, casting the untyped argument to
 * Throwable; instances are built only through create.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

final class ErrorAction implements rx.functions.Action1 {

	private final ChatSettingActivity activity;


	private ErrorAction(final ChatSettingActivity activity) {
		this.activity = activity;
	}

	public static rx.functions.Action1 create(final ChatSettingActivity activity) {
		return new ErrorAction(activity);
	}

	@Override
	public void call(final Object t) {
		activity.onLoadError((Throwable) t);
	}
}

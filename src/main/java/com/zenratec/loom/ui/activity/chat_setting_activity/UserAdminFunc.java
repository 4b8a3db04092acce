/*
 * Rx predicate that casts each item to User and returns its isAdmin flag; instance() hands out one
 * shared, stateless object.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import com.zenratec.loom.db.entity.user.User;

final class UserAdminFunc implements rx.functions.Func1 {

	private static final UserAdminFunc INSTANCE = new UserAdminFunc();


	private UserAdminFunc() {
	}


	public static rx.functions.Func1 instance() {
		return INSTANCE;
	}

	@Override
	public Object call(final Object t) {
		return ((User) t).isAdmin();
	}
}

/*
 * Casts each value passed to call to User and hands it to LoomActivity.redirectIfNoUser; a
 * non-User argument throws ClassCastException, while null passes the cast.
 */
package com.zenratec.loom.ui.activity;

import com.zenratec.loom.db.entity.user.User;

final class LoomUserCallback implements rx.functions.Action1 {

    private final LoomActivity activity;


    private LoomUserCallback(LoomActivity activity)
    {
        this.activity = activity;
    }


    public static rx.functions.Action1 create(LoomActivity activity)
    {
        return new LoomUserCallback(activity);
    }


    @Override
    public void call(Object loginStateChanged)
    {
        activity.redirectIfNoUser((User) loginStateChanged);
    }

}

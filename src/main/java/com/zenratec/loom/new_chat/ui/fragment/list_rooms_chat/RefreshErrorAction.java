/*
 * Stateless singleton Action1 for error paths: it forwards each Throwable to
 * RoomsChatFragment.onRefreshError, and getInstance returns the one shared instance.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import rx.functions.Action1;

final class RefreshErrorAction implements Action1<Throwable> {
    private static final RefreshErrorAction INSTANCE = new RefreshErrorAction();

    private RefreshErrorAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        RoomsChatFragment.onRefreshError(throwable);
    }
}

/*
 * Stateless Action1 that passes any stream error to the static RoomsChatFragment.onError;
 * getInstance always returns the same object.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import rx.functions.Action1;

final class ErrorAction implements Action1<Throwable> {
    private static final ErrorAction INSTANCE = new ErrorAction();

    private ErrorAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        RoomsChatFragment.onError(throwable);
    }
}

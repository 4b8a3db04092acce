/*
 * Singleton RxJava error callback with no state, so one instance is shared; each Throwable goes to
 * the static RoomsChatFragment.onFetchError.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import rx.functions.Action1;

final class FetchErrorAction implements Action1<Throwable> {
    private static final FetchErrorAction INSTANCE = new FetchErrorAction();

    private FetchErrorAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        RoomsChatFragment.onFetchError(throwable);
    }
}

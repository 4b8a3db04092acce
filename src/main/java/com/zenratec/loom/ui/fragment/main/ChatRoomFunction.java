/*
 * RxJava mapping function that turns each emitted Room into whatever ChatFragment$2.convertRoom
 * returns; the input is cast to Room, so other element types fail with ClassCastException.
 */
package com.zenratec.loom.ui.fragment.main;

import com.zenratec.loom.db.entity.room.Room;

final class ChatRoomFunction implements rx.functions.Func1 {
    private final ChatFragment$2 chatFragment;

    private ChatRoomFunction(ChatFragment$2 chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static rx.functions.Func1 create(ChatFragment$2 chatFragment) {
        return new ChatRoomFunction(chatFragment);
    }

    @Override
    public Object call(Object obj) {
        return this.chatFragment.convertRoom((Room) obj);
    }
}

/*
 * RxJava action that receives a List result and hands it to ChatFragment$2.onRoomsLoaded together
 * with the RoomCollection fixed at creation.
 */
package com.zenratec.loom.ui.fragment.main;

import com.zenratec.loom.util.entity.RoomCollection;

import java.util.List;

final class ChatRoomsConsumer implements rx.functions.Action1 {
    private final ChatFragment$2 chatFragment;
    /**
     * Captured once per consumer, so every list delivered to this instance is paired with the same
     * collection object.
     */
    private final RoomCollection roomCollection;

    private ChatRoomsConsumer(ChatFragment$2 chatFragment, RoomCollection roomCollection) {
        this.chatFragment = chatFragment;
        this.roomCollection = roomCollection;
    }

    public static rx.functions.Action1 create(ChatFragment$2 chatFragment, RoomCollection roomCollection) {
        return new ChatRoomsConsumer(chatFragment, roomCollection);
    }

    @Override
    public void call(Object obj) {
        this.chatFragment.onRoomsLoaded(this.roomCollection, (List) obj);
    }
}

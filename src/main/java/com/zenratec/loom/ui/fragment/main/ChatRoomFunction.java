package com.zenratec.loom.ui.fragment.main;

import com.zenratec.loom.db.entity.room.Room;

/**
 * Maps each Room to the value from convertRoom; any other element type fails the cast.
 */
final class ChatRoomFunction implements f.c.e_2 {
    private final ChatFragment$2 chatFragment;

    private ChatRoomFunction(ChatFragment$2 chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static f.c.e_2 create(ChatFragment$2 chatFragment) {
        return new ChatRoomFunction(chatFragment);
    }

    @Override
    public Object p(Object obj) {
        return this.chatFragment.convertRoom((Room) obj);
    }
}

/*
 * Rx subscriber action holding a fragment and a room from create; each emitted value is cast to
 * Room and passed with the held room to openChatRoom, which saves the room and opens its chat.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Action1;

final class OpenRoomAction implements Action1 {

    private final SetChatDataFragment fragment;
    private final Room room;

    private OpenRoomAction(SetChatDataFragment fragment, Room room) {
        this.fragment = fragment;
        this.room = room;
    }

    public static Action1 create(SetChatDataFragment fragment, Room room) {
        return new OpenRoomAction(fragment, room);
    }

    @Override
    public void call(Object o) {
        fragment.openChatRoom(room, (Room) o);
    }

}

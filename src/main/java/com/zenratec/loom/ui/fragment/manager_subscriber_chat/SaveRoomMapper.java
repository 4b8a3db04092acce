/*
 * Rx mapping step holding a fragment and a room from create; each emitted value is cast to Room
 * and handed with the held room to persistRoom, whose return becomes the next emitted value.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Func1;

final class SaveRoomMapper implements Func1 {

    private final SetChatDataFragment fragment;
    private final Room room;

    private SaveRoomMapper(SetChatDataFragment fragment, Room room) {
        this.fragment = fragment;
        this.room = room;
    }

    public static Func1 create(SetChatDataFragment fragment, Room room) {
        return new SaveRoomMapper(fragment, room);
    }

    @Override
    public Object call(Object o) {
        return fragment.persistRoom(room, (Room) o);
    }

}

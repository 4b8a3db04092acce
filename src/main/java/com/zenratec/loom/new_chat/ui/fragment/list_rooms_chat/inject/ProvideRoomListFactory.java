/*
 * Supplies the room list from RoomsChatModule.provideRoomList. It needs no other dependency, so
 * only the module is held.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import com.zenratec.loom.db.entity.room.Room;

import java.util.List;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideRoomListFactory implements Factory<List<Room>> {
    private final RoomsChatModule module;

    public ProvideRoomListFactory(RoomsChatModule module) {
        assert module != null;
        this.module = module;
    }

    @Override public List<Room> get() {
        // Every get returns a fresh, empty, synchronized list, so separate requests never share
        // rooms.
        return Preconditions.checkNotNull(
        module.provideRoomList(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<List<Room>> create(RoomsChatModule module) {
        return new ProvideRoomListFactory(module);
    }
}

/*
 * Supplies the RoomsChatAdapter built by RoomsChatModule.provideRoomsChatPresenter from a Context
 * and a room list, each taken from a provider. The module adds its fragment as the adapter's third
 * argument.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import android.content.Context;

import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatAdapter;

import java.util.List;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideRoomsChatPresenterFactory implements Factory<RoomsChatAdapter> {
    private final RoomsChatModule module;
    private final Provider<Context> contextProvider;
    private final Provider<List<Room>> roomsProvider;

    public ProvideRoomsChatPresenterFactory(RoomsChatModule module, Provider<Context> contextProvider, Provider<List<Room>> roomsProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert roomsProvider != null;
        this.roomsProvider = roomsProvider;
    }

    @Override public RoomsChatAdapter get() {
        // The room list is read from its provider at call time. If that provider yields a new list
        // per call, as provideRoomList does, each adapter gets its own empty list.
        return Preconditions.checkNotNull(
        module.provideRoomsChatPresenter(contextProvider.get(), roomsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RoomsChatAdapter> create(RoomsChatModule module, Provider<Context> contextProvider, Provider<List<Room>> roomsProvider) {
        return new ProvideRoomsChatPresenterFactory(module, contextProvider, roomsProvider);
    }
}

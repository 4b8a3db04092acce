/*
 * Supplies a RoomsApi by handing a RoomsChatInterface and a HashMap of string parameters to
 * RoomsChatModule.provideRoomsChatRequest. Both inputs come from providers stored at construction
 * and are fetched again on every get, so nothing is cached here.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsApi;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatInterface;

import java.util.HashMap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideRoomsChatRequestFactory implements Factory<RoomsApi> {
    private final RoomsChatModule module;
    private final Provider<RoomsChatInterface> interfaceProvider;
    /**
     * RoomsChatModule has no method that provides this map, so it must come from elsewhere in the
     * graph.
     */
    private final Provider<HashMap<String, String>> paramsProvider;

    public ProvideRoomsChatRequestFactory(RoomsChatModule module, Provider<RoomsChatInterface> interfaceProvider, Provider<HashMap<String, String>> paramsProvider) {
        assert module != null;
        this.module = module;
        assert interfaceProvider != null;
        this.interfaceProvider = interfaceProvider;
        assert paramsProvider != null;
        this.paramsProvider = paramsProvider;
    }

    @Override public RoomsApi get() {
        // The interface provider is called first and then the parameters provider. A null RoomsApi
        // raises a NullPointerException with this message.
        return Preconditions.checkNotNull(
        module.provideRoomsChatRequest(interfaceProvider.get(), paramsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RoomsApi> create(RoomsChatModule module, Provider<RoomsChatInterface> interfaceProvider, Provider<HashMap<String, String>> paramsProvider) {
        return new ProvideRoomsChatRequestFactory(module, interfaceProvider, paramsProvider);
    }
}

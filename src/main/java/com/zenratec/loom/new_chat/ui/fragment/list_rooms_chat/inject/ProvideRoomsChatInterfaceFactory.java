/*
 * Supplies a RoomsChatInterface by passing the Retrofit instance from the provider to
 * RoomsChatModule.provideRoomsChatInterface. That method asks Retrofit to create an implementation
 * of the interface.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatInterface;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideRoomsChatInterfaceFactory implements Factory<RoomsChatInterface> {
    private final RoomsChatModule module;
    private final Provider<Retrofit> retrofitProvider;

    public ProvideRoomsChatInterfaceFactory(RoomsChatModule module, Provider<Retrofit> retrofitProvider) {
        assert module != null;
        this.module = module;
        assert retrofitProvider != null;
        this.retrofitProvider = retrofitProvider;
    }

    @Override public RoomsChatInterface get() {
        // The Retrofit provider is queried on every call, so its own scope decides whether the
        // same client is reused. The result is null-checked before it is returned.
        return Preconditions.checkNotNull(
        module.provideRoomsChatInterface(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RoomsChatInterface> create(RoomsChatModule module, Provider<Retrofit> retrofitProvider) {
        return new ProvideRoomsChatInterfaceFactory(module, retrofitProvider);
    }
}

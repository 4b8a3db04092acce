/*
 * Supplies a RoomsPresenter through RoomsChatModule.provideRoomsChatLoader. It combines a Context
 * and a RoomsApi, each drawn from its own provider. The module also passes its fragment to the
 * presenter, so this factory never handles the fragment.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import android.content.Context;

import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsApi;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideRoomsChatLoaderFactory implements Factory<RoomsPresenter> {
    private final RoomsChatModule module;
    private final Provider<Context> contextProvider;
    private final Provider<RoomsApi> requestProvider;

    public ProvideRoomsChatLoaderFactory(RoomsChatModule module, Provider<Context> contextProvider, Provider<RoomsApi> requestProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert requestProvider != null;
        this.requestProvider = requestProvider;
    }

    @Override public RoomsPresenter get() {
        // Both providers are resolved on each call, in argument order: the context first, then the
        // RoomsApi. A null presenter triggers a NullPointerException with the message below.
        return Preconditions.checkNotNull(
        module.provideRoomsChatLoader(contextProvider.get(), requestProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RoomsPresenter> create(RoomsChatModule module, Provider<Context> contextProvider, Provider<RoomsApi> requestProvider) {
        return new ProvideRoomsChatLoaderFactory(module, contextProvider, requestProvider);
    }
}

/*
 * Supplies the DividerItemDecoration that RoomsChatModule.provideFileCache builds from a Context.
 * The Context is fetched from the provider on each get. The constructor only stores the module and
 * the provider, so nothing is built until get runs.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import android.content.Context;

import com.zenratec.loom.util.decoration.DividerItemDecoration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideFileCacheFactory implements Factory<DividerItemDecoration> {
    private final RoomsChatModule module;
    private final Provider<Context> contextProvider;

    public ProvideFileCacheFactory(RoomsChatModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override public DividerItemDecoration get() {
        // The module constructs a new decoration on each call, so every get yields a separate
        // object, and a null result fails here.
        return Preconditions.checkNotNull(
        module.provideFileCache(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DividerItemDecoration> create(RoomsChatModule module, Provider<Context> contextProvider) {
        return new ProvideFileCacheFactory(module, contextProvider);
    }
}

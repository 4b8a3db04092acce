/*
 * Supplies a DbQueryHandler through RoomsChatModule.provideLocalStore. The module gives that
 * handler the Context's ContentResolver and its own fragment. The Context provider is read on
 * every get.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import android.content.Context;

import com.zenratec.loom.db.query.DbQueryHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideLocalStoreFactory implements Factory<DbQueryHandler> {
    private final RoomsChatModule module;
    private final Provider<Context> contextProvider;

    public ProvideLocalStoreFactory(RoomsChatModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override public DbQueryHandler get() {
        // The context is fetched first and then passed to the module. A null handler would raise a
        // NullPointerException carrying this message.
        return Preconditions.checkNotNull(
        module.provideLocalStore(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DbQueryHandler> create(RoomsChatModule module, Provider<Context> contextProvider) {
        return new ProvideLocalStoreFactory(module, contextProvider);
    }
}

/*
 * Supplies a ChartLayoutManager on demand. get pulls a Context from the injected provider and
 * hands it to RoomsChatModule.provideChartLayoutManager, which builds a new instance on every
 * call. The static create method wires the module and the provider together.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import android.content.Context;

import com.zenratec.loom.ui.view.ChartLayoutManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideChartLayoutManagerFactory implements Factory<ChartLayoutManager> {
    private final RoomsChatModule module;
    private final Provider<Context> contextProvider;

    public ProvideChartLayoutManagerFactory(RoomsChatModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override public ChartLayoutManager get() {
        // Preconditions.checkNotNull throws a NullPointerException with this message if the module
        // returns null, so a caller never receives null.
        return Preconditions.checkNotNull(
        module.provideChartLayoutManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ChartLayoutManager> create(RoomsChatModule module, Provider<Context> contextProvider) {
        return new ProvideChartLayoutManagerFactory(module, contextProvider);
    }
}

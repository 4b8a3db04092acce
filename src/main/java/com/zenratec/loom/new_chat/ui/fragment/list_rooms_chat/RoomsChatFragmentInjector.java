/*
 * Fills the six injected fields of a RoomsChatFragment from Providers handed in at construction,
 * in the manner of a Dagger MembersInjector. The create factory and the constructor take the same
 * providers in the same order. injectMembers then takes one value from each provider and assigns
 * it straight to a fragment field, so those fields must be visible within the package.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.ui.view.ChartLayoutManager;
import com.zenratec.loom.util.decoration.DividerItemDecoration;

import dagger.MembersInjector;
import javax.inject.Provider;

import java.util.List;

public final class RoomsChatFragmentInjector implements MembersInjector<RoomsChatFragment> {
    private final Provider<ChartLayoutManager> layoutManagerProvider;
    private final Provider<List<Room>> roomsProvider;
    private final Provider<RoomsChatAdapter> adapterProvider;
    /**
     * Feeds the fragment's itemDecoration field.
     */
    private final Provider<DividerItemDecoration> prefsProvider;
    private final Provider<RoomsPresenter> presenterProvider;
    private final Provider<DbQueryHandler> repositoryProvider;

    public RoomsChatFragmentInjector(
            Provider<ChartLayoutManager> layoutManagerProvider,
            Provider<List<Room>> roomsProvider,
            Provider<RoomsChatAdapter> adapterProvider,
            Provider<DividerItemDecoration> prefsProvider,
            Provider<RoomsPresenter> presenterProvider,
            Provider<DbQueryHandler> repositoryProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later with a NullPointerException when injectMembers calls get() on it.
        assert layoutManagerProvider != null;
        this.layoutManagerProvider = layoutManagerProvider;
        assert roomsProvider != null;
        this.roomsProvider = roomsProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(RoomsChatFragment instance) {
        // A null fragment is rejected before any provider is touched, so no get() runs for a bad
        // call.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider's get() is called once per injection, in field order; calling
        // injectMembers again replaces all six fields with new results from the providers.
        instance.layoutManager = layoutManagerProvider.get();
        instance.rooms = roomsProvider.get();
        instance.adapter = adapterProvider.get();
        instance.itemDecoration = prefsProvider.get();
        instance.presenter = presenterProvider.get();
        instance.roomRepository = repositoryProvider.get();
    }

    /**
     * Same parameter order as the constructor; the return type is MembersInjector, so callers need
     * not name this class.
     */
    public static MembersInjector<RoomsChatFragment> create(
            Provider<ChartLayoutManager> layoutManagerProvider,
            Provider<List<Room>> roomsProvider,
            Provider<RoomsChatAdapter> adapterProvider,
            Provider<DividerItemDecoration> prefsProvider,
            Provider<RoomsPresenter> presenterProvider,
            Provider<DbQueryHandler> repositoryProvider) {
        return new RoomsChatFragmentInjector(
                layoutManagerProvider,
                roomsProvider,
                adapterProvider,
                prefsProvider,
                presenterProvider,
                repositoryProvider);
    }
}

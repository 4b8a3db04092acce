/*
 * Builds the app's dependency graph by hand in the Dagger style. A Builder takes an AppModule, and
 * the component turns it into app-wide providers for the Context, Retrofit, AppPreferences and a
 * header map. Factory methods then create child components for the rooms list fragment, the chat
 * settings activity and the chat member-management activity. Each child wires its own providers
 * from module factories plus the outer providers, then hands them to a MembersInjector whose
 * inject call fills the target's fields. Within each initialize method a provider field is
 * assigned before any factory that takes it, because factories capture the field's value at
 * creation time.
 */
package com.zenratec.loom.app;

import android.content.Context;

import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsApi;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatAdapter;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatFragment;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatFragmentInjector;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatInterface;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsPresenter;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.ProvideChartLayoutManagerFactory;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.ProvideFileCacheFactory;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.ProvideLocalStoreFactory;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.ProvideRoomListFactory;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.ProvideRoomsChatInterfaceFactory;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.ProvideRoomsChatLoaderFactory;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.ProvideRoomsChatPresenterFactory;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.ProvideRoomsChatRequestFactory;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.RoomsChatComponent;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.RoomsChatModule;
import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivity;
import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivityMembersInjector;
import com.zenratec.loom.ui.activity.chat_setting_activity.injector.ActivityInjector;
import com.zenratec.loom.ui.activity.chat_setting_activity.injector.InjectorBase;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivityMembersInjector;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.AdminUsersFactory;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.FriendUsersFactory;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.ManagerSubscriberChatModule;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.ManagerSubscriberChatSubcomponent;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.MemberUsersFactory;
import com.zenratec.loom.ui.friends.FriendsListAdapter;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.AddUsersFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.UsersMembersInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.di.AddUsersInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.di.AddUsersModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomInterface;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.FragmentMembersInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.UsersRequest;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.UsersRequestHolder;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.FragmentInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.HolderProvider;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.RequestProvider;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.ServiceProvider;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.UsersAdapterProvider;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.UsersModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.AddFriendsNotAdminFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.AddFriendsNotAdminFragmentMembersInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.injection.AddFriendsNotAdminInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.injection.AddFriendsNotAdminModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.AppointUserFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.AppointUserMembersInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.injection.AppointUserInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.injection.AppointUserModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.RemoveFriendsFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.RemoveFriendsMembersInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.injection.RemoveFriendsInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.injection.RemoveFriendsModule;
import com.zenratec.loom.ui.view.ChartLayoutManager;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Only the four app-level providers live here; the child components are inner classes, so they
 * read these fields directly instead of receiving them as arguments.
 */
public final class AppComponentImpl implements AppComponent {
    /**
     * Wrapped in DoubleCheck, so the module is asked for the Context once, on the first get, and
     * that one instance is returned to every child for the life of this component.
     */
    private Provider<Context> context;
    /**
     * Cached the same way, so every child component that builds a service interface does so from
     * the one Retrofit instance.
     */
    private Provider<Retrofit> retrofit;
    private Provider<AppPreferences> util;
    /**
     * Unlike the other three, this provider is not wrapped in DoubleCheck, so no result is cached
     * here and each get goes back to the factory.
     */
    private Provider<HashMap<String, String>> headers;

    /**
     * Private, so build() is the only way in; build() passes itself after checking appModule,
     * which makes the builder non-null here.
     */
    private AppComponentImpl(final Builder builder) {
        assert builder != null;
        initialize2(builder);
    }

    /**
     * Entry point: call appModule(...) and then build(), in that order, or build() throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each call creates a fresh child with its own cache. For example, two calls give two
     * components whose rooms providers each build their own list on first get, while both reach
     * the single Retrofit held by the outer retrofit provider.
     */
    @Override
    public RoomsChatComponent createListRoomsComponent(RoomsChatModule roomsChatModule) {
        return new RoomsChatComponentImpl(roomsChatModule);
    }

    @Override
    public ActivityInjector createChatSettingComponent(InjectorBase injectorBase) {
        // A new ChatSettingComponent per call; a null InjectorBase makes its constructor throw.
        return new ChatSettingComponent(injectorBase);
    }

    @Override
    public ManagerSubscriberChatSubcomponent createManagerSubscriberChatComponent(ManagerSubscriberChatModule managerSubscriberChatModule) {
        // Each call creates a new parent whose three cached user lists are shared only by the
        // nested fragment components created from that same parent.
        return new ManagerSubscriberChatComponent(managerSubscriberChatModule);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final Builder builder) {
        // DoubleCheck gives lazy, once-only creation: nothing is built now, only when some
        // injector first calls get().
        this.context = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
        this.retrofit = DoubleCheck.provider(AppModule_ProvideRetrofitFactory.create(builder.appModule));
        // The AppPreferences instance is cached here and is also the dependency that the headers
        // factory reads.
        this.util = DoubleCheck.provider(AppModule_ProvideSessionFactory.create(builder.appModule));
        // The util provider must be assigned before this line; otherwise the factory would capture
        // a null field value.
        this.headers = AppModule_ProvideHeadersFactory.create(builder.appModule, util);
    }

    /**
     * Accumulates the single required AppModule until build() is called; the constructor is
     * private so builder() is the only way to obtain one.
     */
    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /**
         * Fails fast with IllegalStateException when appModule(...) was never called. No
         * half-built component can escape.
         */
        public AppComponent build() {
            if (appModule == null) {
                // The message names the fully qualified AppModule class so the missing setter is
                // easy to spot.
                throw new IllegalStateException("" + AppModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponentImpl(this);
        }

        /**
         * Sets the AppModule. A null argument throws at once instead of later in build().
         */
        public Builder appModule(AppModule module) {
            this.appModule = Preconditions.checkNotNull(module);
            return this;
        }
    }

    /**
     * Child for ChatSettingActivity; it keeps its module reference but wires only the outer
     * context into the injector.
     */
    private final class ChatSettingComponent implements ActivityInjector {
        private MembersInjector<ChatSettingActivity> injector;
        private final InjectorBase module;

        private ChatSettingComponent(final InjectorBase module) {
            // Preconditions.checkNotNull throws at once on a null module, so a component never
            // exists without one.
            this.module = Preconditions.checkNotNull(module);
            initialize();
        }

        @SuppressWarnings("unchecked")
        private void initialize() {
            // The injector receives the outer Context provider itself, so the activity gets the
            // same cached Context as every other consumer.
            this.injector = ChatSettingActivityMembersInjector.create(AppComponentImpl.this.context);
        }

        @Override
        public void inject(ChatSettingActivity chatSettingActivity) {
            // Fills the activity's injectable fields from the injector created in initialize();
            // call it before the activity uses those fields.
            injector.injectMembers(chatSettingActivity);
        }
    }

    /**
     * Scoped graph for one RoomsChatFragment. Each DoubleCheck provider below yields the same
     * instance for the life of this component object. Two components made from separate
     * createListRoomsComponent calls share nothing except the outer app-level providers.
     */
    private final class RoomsChatComponentImpl implements RoomsChatComponent {
        /**
         * Built lazily from the module and the outer Context, then cached for this fragment's
         * component.
         */
        private Provider<ChartLayoutManager> chartLayoutManager;
        /**
         * The room list is cached here and passed both to the adapter factory and to the fragment
         * injector, so both receive the same provider.
         */
        private Provider<List<Room>> rooms;
        private Provider<RoomsChatAdapter> adapter;
        private Provider<DividerItemDecoration> dividerItemDecoration;
        private Provider<RoomsChatInterface> roomsChatInterface;
        /**
         * End of a chain in which retrofit feeds roomsChatInterface, which, together with headers,
         * feeds roomsApi, which feeds roomsPresenter.
         */
        private Provider<RoomsApi> roomsApi;
        private Provider<RoomsPresenter> roomsPresenter;
        private Provider<DbQueryHandler> localStore;

        /**
         * Assigned last in initialize(), after every provider it is given exists.
         */
        private MembersInjector<RoomsChatFragment> injector;

        private final RoomsChatModule module;

        private RoomsChatComponentImpl(final RoomsChatModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
        }

        private void initialize() {
            // The order below matters: each factory keeps the provider value it receives, so
            // moving a line above the one that assigns its input would capture null.
            this.chartLayoutManager = DoubleCheck.provider(ProvideChartLayoutManagerFactory.create(module, context));
            this.rooms = DoubleCheck.provider(ProvideRoomListFactory.create(module));
            // Depends on rooms, so this line must stay after the rooms assignment.
            this.adapter = DoubleCheck.provider(ProvideRoomsChatPresenterFactory.create(module, context, rooms));
            this.dividerItemDecoration = DoubleCheck.provider(ProvideFileCacheFactory.create(module, context));
            // Uses the outer Retrofit provider; roomsApi below needs this field to be set first.
            this.roomsChatInterface = DoubleCheck.provider(ProvideRoomsChatInterfaceFactory.create(module, retrofit));
            // Combines the cached service interface with the outer, uncached header provider.
            this.roomsApi = DoubleCheck.provider(ProvideRoomsChatRequestFactory.create(module, roomsChatInterface, headers));
            this.roomsPresenter = DoubleCheck.provider(ProvideRoomsChatLoaderFactory.create(module, context, roomsApi));
            this.localStore = DoubleCheck.provider(ProvideLocalStoreFactory.create(module, context));
            // The six providers are passed positionally to the fragment injector; their types all
            // differ, so a wrong order fails to compile rather than injecting the wrong object.
            injector = RoomsChatFragmentInjector.create(chartLayoutManager, rooms, adapter,
                    dividerItemDecoration, roomsPresenter, localStore);
        }

        @Override
        public void inject(RoomsChatFragment roomsChatFragment) {
            // Call once the fragment exists and before it reads its injected fields.
            injector.injectMembers(roomsChatFragment);
        }
    }

    /**
     * Parent for ManagerSubscriberChatActivity and its five fragment components; the three
     * user-list providers defined here are the state those nested classes share.
     */
    private final class ManagerSubscriberChatComponent implements ManagerSubscriberChatSubcomponent {
        /**
         * Filled from AdminUsersFactory and passed as the first list to the activity injector and
         * to the new-room fragment component.
         */
        private Provider<ArrayList<User>> users;
        /**
         * Filled from MemberUsersFactory.
         */
        private Provider<ArrayList<User>> adminUsers;
        /**
         * Filled from FriendUsersFactory.
         */
        private Provider<ArrayList<User>> subscriberUsers;
        private MembersInjector<ManagerSubscriberChatActivity> injector;

        private final ManagerSubscriberChatModule module;

        private ManagerSubscriberChatComponent(final ManagerSubscriberChatModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
        }

        @SuppressWarnings("unchecked")
        private void initialize() {
            this.users = DoubleCheck.provider(AdminUsersFactory.create(module));
            this.adminUsers = DoubleCheck.provider(MemberUsersFactory.create(module));
            this.subscriberUsers = DoubleCheck.provider(FriendUsersFactory.create(module));
            // All three arguments have the same type, ArrayList<User>, so the compiler cannot
            // catch a swapped order; the position alone decides which list lands in which field.
            this.injector = ManagerSubscriberChatActivityMembersInjector.create(users, adminUsers, subscriberUsers);
        }

        @Override
        public void inject(ManagerSubscriberChatActivity managerSubscriberChatActivity) {
            injector.injectMembers(managerSubscriberChatActivity);
        }

        @Override
        public FragmentInjector addUsersInNewRoomComponent(UsersModule module) {
            // Nested components are inner classes of this parent, so each one reuses the parent's
            // cached lists rather than building new ones.
            return new AddUsersInNewRoomComponent(module);
        }

        @Override
        public AddUsersInjector addUsersComponent(AddUsersModule module) {
            return new AddUsersComponent(module);
        }

        @Override
        public RemoveFriendsInjector removeFriendsComponent(RemoveFriendsModule module) {
            return new RemoveFriendsComponent(module);
        }

        @Override
        public AddFriendsNotAdminInjector addFriendsNotAdminComponent(AddFriendsNotAdminModule module) {
            return new AddFriendsNotAdminComponent(module);
        }

        @Override
        public AppointUserInjector appointUserComponent(AppointUserModule module) {
            return new AppointUserComponent(module);
        }

        /**
         * Wires the new-room fragment: the parent's users list feeds an adapter, while Retrofit
         * feeds a service, then a request object that also takes headers, then a holder.
         */
        private final class AddUsersInNewRoomComponent implements FragmentInjector {
            private Provider<FriendsListAdapter> userListAdapter;
            private Provider<AddUsersInNewRoomInterface> usersService;
            private Provider<UsersRequest> presenter;
            private Provider<UsersRequestHolder> viewModel;

            private MembersInjector<AddUsersInNewRoomFragment> injector;
            private final UsersModule module;

            private AddUsersInNewRoomComponent(UsersModule module) {
                this.module = Preconditions.checkNotNull(module);
                initialize();
            }

            @SuppressWarnings("unchecked")
            private void initialize() {
                // Because users is the parent's cached provider, the adapter and the fragment
                // receive the same list from it.
                this.userListAdapter = DoubleCheck.provider(UsersAdapterProvider.create(module, context, users));
                this.usersService = DoubleCheck.provider(ServiceProvider.create(module, retrofit));
                // Must follow the usersService assignment, since the factory keeps that provider
                // value.
                this.presenter = DoubleCheck.provider(RequestProvider.create(module, usersService, headers));
                // Must follow the presenter assignment for the same reason.
                this.viewModel = DoubleCheck.provider(HolderProvider.create(module, presenter));
                // The fragment receives users, the adapter and the holder; the service and request
                // providers reach it only through the holder.
                this.injector = FragmentMembersInjector.create(users, userListAdapter, viewModel);
            }

            @Override
            public void inject(AddUsersInNewRoomFragment fragment) {
                injector.injectMembers(fragment);
            }
        }

        /**
         * Has no providers of its own; it forwards the parent's cached lists.
         */
        private final class AddUsersComponent implements AddUsersInjector {
            private MembersInjector<AddUsersFragment> injector;
            private final AddUsersModule module;

            private AddUsersComponent(final AddUsersModule addUsersModule) {
                this.module = Preconditions.checkNotNull(addUsersModule);
                initialize();
            }

            private void initialize() {
                // The argument order here is subscriberUsers then adminUsers. The parameters share
                // one type, so this order alone decides which fragment field gets which list.
                this.injector = UsersMembersInjector.create(subscriberUsers, adminUsers);
            }

            @Override
            public void inject(AddUsersFragment addUsersFragment) {
                injector.injectMembers(addUsersFragment);
            }
        }

        /**
         * Forwards the parent's cached lists to RemoveFriendsFragment.
         */
        private final class RemoveFriendsComponent implements RemoveFriendsInjector {
            private MembersInjector<RemoveFriendsFragment> injector;
            private final RemoveFriendsModule module;

            private RemoveFriendsComponent(final RemoveFriendsModule module) {
                this.module = Preconditions.checkNotNull(module);
                initialize();
            }

            private void initialize() {
                // Unlike AddUsersComponent, this passes adminUsers first and subscriberUsers
                // second; keep the order matching this injector's parameters.
                this.injector = RemoveFriendsMembersInjector.create(adminUsers, subscriberUsers);
            }

            @Override
            public void inject(RemoveFriendsFragment removeFriendsFragment) {
                injector.injectMembers(removeFriendsFragment);
            }
        }

        /**
         * Forwards the parent's cached lists to AddFriendsNotAdminFragment.
         */
        private final class AddFriendsNotAdminComponent implements AddFriendsNotAdminInjector {
            private MembersInjector<AddFriendsNotAdminFragment> injector;
            private final AddFriendsNotAdminModule module;

            private AddFriendsNotAdminComponent(final AddFriendsNotAdminModule addFriendsNotAdminModule) {
                this.module = Preconditions.checkNotNull(addFriendsNotAdminModule);
                initialize();
            }

            private void initialize() {
                // Passes adminUsers then subscriberUsers. If this fragment and
                // RemoveFriendsFragment come from the same parent, both receive the identical
                // adminUsers list instance.
                this.injector = AddFriendsNotAdminFragmentMembersInjector.create(adminUsers, subscriberUsers);
            }

            @Override
            public void inject(AddFriendsNotAdminFragment addFriendsNotAdminFragment) {
                injector.injectMembers(addFriendsNotAdminFragment);
            }
        }

        /**
         * Forwards the parent's cached lists to AppointUserFragment.
         */
        private final class AppointUserComponent implements AppointUserInjector {
            private MembersInjector<AppointUserFragment> injector;
            private final AppointUserModule module;

            private AppointUserComponent(final AppointUserModule appointUserModule) {
                this.module = Preconditions.checkNotNull(appointUserModule);
                initialize();
            }

            private void initialize() {
                // Passes subscriberUsers then adminUsers, the same order as AddUsersComponent.
                this.injector = AppointUserMembersInjector.create(subscriberUsers, adminUsers);
            }

            @Override
            public void inject(AppointUserFragment appointUserFragment) {
                injector.injectMembers(appointUserFragment);
            }
        }
    }
}

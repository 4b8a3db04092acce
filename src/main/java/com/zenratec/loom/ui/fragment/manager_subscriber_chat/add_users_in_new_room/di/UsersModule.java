/*
 * Builds what the fragment needs: the friends adapter, the Retrofit service, the request and its
 * holder. It keeps the fragment given at construction and hands it to the adapter as its listener
 * and to the holder, so one module serves one fragment. The factory classes in this package call
 * its package-private methods.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di;

import android.content.Context;

import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.ui.friends.FriendsListAdapter;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomInterface;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.UsersRequest;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.UsersRequestHolder;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Retrofit;

public class UsersModule {
    private final AddUsersInNewRoomFragment fragment;

    public UsersModule(AddUsersInNewRoomFragment fragment) {
        this.fragment = fragment;
    }

    FriendsListAdapter provideUsersAdapter(Context context, ArrayList<User> users) {
        FriendsListAdapter friendsListAdapter = new FriendsListAdapter(context, users);
        // The fragment is registered here, so it receives the adapter's checked-count callbacks.
        friendsListAdapter.setCheckedCountListener(fragment);
        // Every adapter this module builds gets a fixed column count of 16.
        friendsListAdapter.setColumnCount(16);
        return friendsListAdapter;
    }

    AddUsersInNewRoomInterface provideUsersService(Retrofit retrofit) {
        // Retrofit generates an implementation of the interface from its annotations.
        return retrofit.create(AddUsersInNewRoomInterface.class);
    }

    UsersRequest provideUsersRequest(AddUsersInNewRoomInterface service, HashMap<String, String> params) {
        return new UsersRequest(service, params);
    }

    UsersRequestHolder provideUsersHolder(UsersRequest request) {
        // The holder receives the same fragment instance that the adapter uses as its listener.
        return new UsersRequestHolder(fragment, request);
    }

}

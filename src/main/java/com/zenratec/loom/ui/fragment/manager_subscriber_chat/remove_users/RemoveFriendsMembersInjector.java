/*
 * Dagger members injector for RemoveFriendsFragment: the constructor or create keeps the members
 * and friends providers, and injectMembers sets the fragment's package-private fields from them,
 * calling each provider once per injection.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills RemoveFriendsFragment.members from membersProvider and friends from friendsProvider.
 */
public final class RemoveFriendsMembersInjector implements MembersInjector<RemoveFriendsFragment> {
    private final Provider<ArrayList<User>> membersProvider;
    private final Provider<ArrayList<User>> friendsProvider;

    public RemoveFriendsMembersInjector(Provider<ArrayList<User>> membersProvider, Provider<ArrayList<User>> friendsProvider) {
        // Asserts only run with assertions enabled, so otherwise a null provider surfaces at
        // injectMembers instead.
        assert membersProvider != null;
        this.membersProvider = membersProvider;
        assert friendsProvider != null;
        this.friendsProvider = friendsProvider;
    }

    public static MembersInjector<RemoveFriendsFragment> create(Provider<ArrayList<User>> membersProvider, Provider<ArrayList<User>> friendsProvider) {
        return new RemoveFriendsMembersInjector(membersProvider, friendsProvider);
    }

    @Override
    public void injectMembers(RemoveFriendsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The fragment injects in onCreate, so members is set before onViewCreated builds its
        // adapter over this list.
        instance.members = membersProvider.get();
        instance.friends = friendsProvider.get();
    }
}

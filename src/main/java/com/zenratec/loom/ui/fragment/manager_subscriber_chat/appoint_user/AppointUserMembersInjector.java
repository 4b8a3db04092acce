/*
 * Dagger members injector for AppointUserFragment: the constructor or create stores two providers,
 * and injectMembers writes the fragment's package-private friends and members fields from them,
 * calling each provider once per injection.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills AppointUserFragment.friends from friendsProvider and members from membersProvider.
 */
public final class AppointUserMembersInjector implements MembersInjector<AppointUserFragment> {
    private final Provider<ArrayList<User>> friendsProvider;
    private final Provider<ArrayList<User>> membersProvider;

    public AppointUserMembersInjector(Provider<ArrayList<User>> friendsProvider, Provider<ArrayList<User>> membersProvider) {
        // Asserts run only when assertions are enabled; otherwise a null provider is stored and
        // fails later in injectMembers.
        assert friendsProvider != null;
        this.friendsProvider = friendsProvider;
        assert membersProvider != null;
        this.membersProvider = membersProvider;
    }

    public static MembersInjector<AppointUserFragment> create(Provider<ArrayList<User>> friendsProvider, Provider<ArrayList<User>> membersProvider) {
        return new AppointUserMembersInjector(friendsProvider, membersProvider);
    }

    @Override
    public void injectMembers(AppointUserFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Friends are assigned before members; onViewCreated later reads members to build the
        // list.
        instance.friends = friendsProvider.get();
        instance.members = membersProvider.get();
    }
}

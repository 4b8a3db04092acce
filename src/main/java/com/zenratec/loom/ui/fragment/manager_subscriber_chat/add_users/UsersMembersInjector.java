/*
 * Members injector for AddUsersFragment that writes allUsers and friendUsers from two providers,
 * calling each provider once per injection.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UsersMembersInjector implements MembersInjector<AddUsersFragment> {
    private final Provider<ArrayList<User>> usersProvider;
    private final Provider<ArrayList<User>> friendsProvider;

    @Override
    public void injectMembers(AddUsersFragment instance) {
        injectFields(instance);
    }

    public UsersMembersInjector(Provider<ArrayList<User>> usersProvider, Provider<ArrayList<User>> friendsProvider) {
        // These null checks only run when assertions are enabled; otherwise a null provider fails
        // later, in injectFields.
        assert usersProvider != null;
        this.usersProvider = usersProvider;
        assert friendsProvider != null;
        this.friendsProvider = friendsProvider;
    }

    public static MembersInjector<AddUsersFragment> create(Provider<ArrayList<User>> usersProvider, Provider<ArrayList<User>> friendsProvider) {
        return new UsersMembersInjector(usersProvider, friendsProvider);
    }

    public void injectFields(AddUsersFragment instance) {
        // A null target fails at once with an explicit message instead of inside the field writes.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The fields are package-private, so this injector in the same package can assign them
        // directly.
        instance.allUsers = usersProvider.get();
        instance.friendUsers = friendsProvider.get();
    }
}

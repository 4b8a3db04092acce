/*
 * Dagger factory for FriendsListAdapter. Each get pulls a Context and a user list from their
 * providers, has UsersModule build the adapter and rejects null. The adapter is wired to the
 * module's fragment as its checked-count listener.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.ui.friends.FriendsListAdapter;

import dagger.internal.Factory;

import java.util.ArrayList;

import javax.inject.Provider;

public final class UsersAdapterProvider implements Factory<FriendsListAdapter> {
  private final UsersModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ArrayList<User>> usersProvider;

  public UsersAdapterProvider(UsersModule module,
      Provider<Context> contextProvider,
      Provider<ArrayList<User>> usersProvider) {
    // Asserts run only with assertions enabled; otherwise a null provider fails later, in get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert usersProvider != null;
    this.usersProvider = usersProvider;
  }

  @Override
  public FriendsListAdapter get() {
    return provideUsersAdapter();
  }

  public FriendsListAdapter provideUsersAdapter() {
    // The Context is fetched before the list. Whether this list is the same one injected into the
    // fragment's users field depends on how usersProvider is scoped.
    return checkNotNull(
        module.provideUsersAdapter(contextProvider.get(), usersProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FriendsListAdapter> create(UsersModule module,
      Provider<Context> contextProvider,
      Provider<ArrayList<User>> usersProvider) {
    return new UsersAdapterProvider(module, contextProvider, usersProvider);
  }
}

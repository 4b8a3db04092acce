/*
 * Dagger factory for UsersRequestHolder. Each get asks the request provider for a UsersRequest,
 * hands it to UsersModule.provideUsersHolder and rejects a null result. The holder is tied to the
 * fragment that the module holds.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.UsersRequest;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.UsersRequestHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HolderProvider implements Factory<UsersRequestHolder> {
  private final UsersModule module;
  private final Provider<UsersRequest> requestProvider;

  public HolderProvider(UsersModule module,
      Provider<UsersRequest> requestProvider) {
    // Asserts run only with assertions enabled, so otherwise a null argument goes unnoticed until
    // get is called.
    assert module != null;
    this.module = module;
    assert requestProvider != null;
    this.requestProvider = requestProvider;
  }

  @Override
  public UsersRequestHolder get() {
    return provideHolder();
  }

  public UsersRequestHolder provideHolder() {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return checkNotNull(
        module.provideUsersHolder(requestProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UsersRequestHolder> create(UsersModule module,
      Provider<UsersRequest> requestProvider) {
    return new HolderProvider(module, requestProvider);
  }
}

/*
 * Dagger factory for UsersRequest. Each get fetches a service and a parameter map from their
 * providers and passes both to UsersModule.provideUsersRequest. ServiceProvider produces the
 * service type it takes, and HolderProvider consumes the type it produces.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomInterface;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.UsersRequest;

import dagger.internal.Factory;

import java.util.HashMap;

import javax.inject.Provider;

public final class RequestProvider implements Factory<UsersRequest> {
  private final UsersModule module;
  private final Provider<AddUsersInNewRoomInterface> serviceProvider;
  private final Provider<HashMap<String, String>> paramsProvider;

  public RequestProvider(UsersModule module,
      Provider<AddUsersInNewRoomInterface> serviceProvider,
      Provider<HashMap<String, String>> paramsProvider) {
    // Asserts run only with assertions enabled; otherwise a null provider fails later, in get.
    assert module != null;
    this.module = module;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert paramsProvider != null;
    this.paramsProvider = paramsProvider;
  }

  @Override
  public UsersRequest get() {
    return provideRequest();
  }

  public UsersRequest provideRequest() {
    // The service provider is called before the params provider, and a null from the module
    // becomes a NullPointerException carrying this message.
    return checkNotNull(
        module.provideUsersRequest(serviceProvider.get(), paramsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UsersRequest> create(UsersModule module,
      Provider<AddUsersInNewRoomInterface> serviceProvider,
      Provider<HashMap<String, String>> paramsProvider) {
    return new RequestProvider(module, serviceProvider, paramsProvider);
  }
}

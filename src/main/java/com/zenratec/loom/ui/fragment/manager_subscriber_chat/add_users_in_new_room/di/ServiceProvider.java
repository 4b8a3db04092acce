/*
 * Dagger factory for AddUsersInNewRoomInterface. Each get takes a Retrofit from its provider, has
 * UsersModule create the service interface from it, and rejects a null result.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomInterface;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceProvider implements Factory<AddUsersInNewRoomInterface> {
  private final UsersModule module;
  private final Provider<Retrofit> retrofitProvider;

  public ServiceProvider(UsersModule module,
      Provider<Retrofit> retrofitProvider) {
    // Asserts run only with assertions enabled; otherwise a null provider fails later, in get.
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AddUsersInNewRoomInterface get() {
    return provideService();
  }

  public AddUsersInNewRoomInterface provideService() {
    // provideUsersService calls Retrofit.create on every invocation, so repeated get calls yield
    // separate proxy objects backed by whatever Retrofit the provider returns.
    return checkNotNull(
        module.provideUsersService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddUsersInNewRoomInterface> create(UsersModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceProvider(module, retrofitProvider);
  }
}

/*
 * Dagger members injector that fills the three user-list fields of ManagerSubscriberChatActivity,
 * each from its own provider. The providers are fixed at construction, and each injectMembers call
 * asks every provider for a value once.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

public final class ManagerSubscriberChatActivityMembersInjector
    implements dagger.MembersInjector {
  private final javax.inject.Provider<ArrayList<User>> firstUsersProvider;

  private final javax.inject.Provider<ArrayList<User>> secondUsersProvider;

  private final javax.inject.Provider<ArrayList<User>> thirdUsersProvider;

  public ManagerSubscriberChatActivityMembersInjector(
      javax.inject.Provider<ArrayList<User>> firstUsersProvider,
      javax.inject.Provider<ArrayList<User>> secondUsersProvider,
      javax.inject.Provider<ArrayList<User>> thirdUsersProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later, at the first injection.
    assert firstUsersProvider != null;
    this.firstUsersProvider = firstUsersProvider;
    assert secondUsersProvider != null;
    this.secondUsersProvider = secondUsersProvider;
    assert thirdUsersProvider != null;
    this.thirdUsersProvider = thirdUsersProvider;
  }

  public static dagger.MembersInjector<ManagerSubscriberChatActivity> create(
      javax.inject.Provider<ArrayList<User>> firstUsersProvider,
      javax.inject.Provider<ArrayList<User>> secondUsersProvider,
      javax.inject.Provider<ArrayList<User>> thirdUsersProvider) {
    return new ManagerSubscriberChatActivityMembersInjector(
        firstUsersProvider, secondUsersProvider, thirdUsersProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // Untyped entry point required by the interface; an instance that is not a
    // ManagerSubscriberChatActivity fails here with a ClassCastException.
    injectMembers((ManagerSubscriberChatActivity) instance);
  }

  /**
   * Assigns the fields in a fixed pairing: first provider to newRoomUsers, second to
   * selectableUsers, third to selectedUsers.
   */
  public void injectMembers(ManagerSubscriberChatActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.newRoomUsers = firstUsersProvider.get();
    instance.selectableUsers = secondUsersProvider.get();
    instance.selectedUsers = thirdUsersProvider.get();
  }
}

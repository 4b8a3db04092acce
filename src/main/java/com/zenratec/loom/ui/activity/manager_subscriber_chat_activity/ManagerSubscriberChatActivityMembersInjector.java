package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

/**
 * Fills the three user-list fields of ManagerSubscriberChatActivity from separate providers, so
 * each field gets its own list.
 */
public final class ManagerSubscriberChatActivityMembersInjector
    implements b.a_2 {
  private final javax.a.a_2<ArrayList<User>> firstUsersProvider;

  private final javax.a.a_2<ArrayList<User>> secondUsersProvider;

  private final javax.a.a_2<ArrayList<User>> thirdUsersProvider;

  public ManagerSubscriberChatActivityMembersInjector(
      javax.a.a_2<ArrayList<User>> firstUsersProvider,
      javax.a.a_2<ArrayList<User>> secondUsersProvider,
      javax.a.a_2<ArrayList<User>> thirdUsersProvider) {
    // Assertions only run when enabled; otherwise a null provider surfaces later as a
    // NullPointerException in injectMembers.
    assert firstUsersProvider != null;
    this.firstUsersProvider = firstUsersProvider;
    assert secondUsersProvider != null;
    this.secondUsersProvider = secondUsersProvider;
    assert thirdUsersProvider != null;
    this.thirdUsersProvider = thirdUsersProvider;
  }

  public static b.a_2<ManagerSubscriberChatActivity> create(
      javax.a.a_2<ArrayList<User>> firstUsersProvider,
      javax.a.a_2<ArrayList<User>> secondUsersProvider,
      javax.a.a_2<ArrayList<User>> thirdUsersProvider) {
    return new ManagerSubscriberChatActivityMembersInjector(
        firstUsersProvider, secondUsersProvider, thirdUsersProvider);
  }

  @Override
  public void q(Object instance) {
    // Untyped entry point; a non-ManagerSubscriberChatActivity argument fails the cast.
    injectMembers((ManagerSubscriberChatActivity) instance);
  }

  public void injectMembers(ManagerSubscriberChatActivity instance) {
    // Rejects null explicitly so the failure names the cause instead of failing on a field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() call is separate, so the three fields only share a list if a provider returns the
    // same one.
    instance.newRoomUsers = firstUsersProvider.get();
    instance.selectableUsers = secondUsersProvider.get();
    instance.selectedUsers = thirdUsersProvider.get();
  }
}

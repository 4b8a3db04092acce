/*
 * Dagger factory around ManagerSubscriberChatModule.provideFriendUsers. Each get() calls the
 * module again, so every request gets the list the module builds on that call. A null result is
 * rejected with a NullPointerException rather than handed to the injected field.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

public final class FriendUsersFactory implements dagger.internal.Factory<ArrayList<User>> {
  private final ManagerSubscriberChatModule module;

  @Override
  public ArrayList<User> get() {
    return provideFriendUsers();
  }

  public static dagger.internal.Factory<ArrayList<User>> create(ManagerSubscriberChatModule module) {
    return new FriendUsersFactory(module);
  }

  public FriendUsersFactory(ManagerSubscriberChatModule module) {
    assert module != null;
    this.module = module;
  }

  public ArrayList<User> provideFriendUsers() {
    return dagger.internal.Preconditions.<ArrayList<User>>checkNotNull(
        module.provideFriendUsers(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

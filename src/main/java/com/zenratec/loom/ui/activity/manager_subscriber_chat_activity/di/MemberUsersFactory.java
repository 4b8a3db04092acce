/*
 * Dagger factory around ManagerSubscriberChatModule.provideMemberUsers. Each get() calls the
 * module again instead of caching, so every request gets a separately built list. A null from the
 * module fails with a NullPointerException rather than being injected.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

public final class MemberUsersFactory implements dagger.internal.Factory<ArrayList<User>> {
  private final ManagerSubscriberChatModule module;

  @Override
  public ArrayList<User> get() {
    return provideMemberUsers();
  }

  public static dagger.internal.Factory<ArrayList<User>> create(ManagerSubscriberChatModule module) {
    return new MemberUsersFactory(module);
  }

  public MemberUsersFactory(ManagerSubscriberChatModule module) {
    assert module != null;
    this.module = module;
  }

  public ArrayList<User> provideMemberUsers() {
    return dagger.internal.Preconditions.<ArrayList<User>>checkNotNull(
        module.provideMemberUsers(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

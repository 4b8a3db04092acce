/*
 * Dagger factory around ManagerSubscriberChatModule.provideAdminUsers. Each get() calls the module
 * again, so every injection gets whatever list the module builds at that moment. A null from the
 * module fails with a NullPointerException instead of being injected.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

public final class AdminUsersFactory implements dagger.internal.Factory<ArrayList<User>> {
  private final ManagerSubscriberChatModule module;

  @Override
  public ArrayList<User> get() {
    return provideAdminUsers();
  }

  public static dagger.internal.Factory<ArrayList<User>> create(ManagerSubscriberChatModule module) {
    return new AdminUsersFactory(module);
  }

  public AdminUsersFactory(ManagerSubscriberChatModule module) {
    assert module != null;
    this.module = module;
  }

  public ArrayList<User> provideAdminUsers() {
    return dagger.internal.Preconditions.<ArrayList<User>>checkNotNull(
        module.provideAdminUsers(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

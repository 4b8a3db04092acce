package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

/**
 * Provider delegating to provideMemberUsers; a null result is rejected.
 */
public final class MemberUsersFactory implements b.a.b_2<ArrayList<User>> {
  private final ManagerSubscriberChatModule module;

  @Override
  public ArrayList<User> get() {
    return provideMemberUsers();
  }

  public static b.a.b_2<ArrayList<User>> create(ManagerSubscriberChatModule module) {
    return new MemberUsersFactory(module);
  }

  public MemberUsersFactory(ManagerSubscriberChatModule module) {
    assert module != null;
    this.module = module;
  }

  public ArrayList<User> provideMemberUsers() {
    // A null from the module fails here rather than later at the injection site.
    return b.a.c_2.<ArrayList<User>>checkNotNull(
        module.provideMemberUsers(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies the activity's user lists. Every method builds a new empty ArrayList on each call, so
 * two calls never return the same list instance.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

/**
 * Module providing the user lists for ManagerSubscriberChatActivity.
 */
public class ManagerSubscriberChatModule {

  ArrayList<User> provideAdminUsers() {
    return new ArrayList<>();
  }

  ArrayList<User> provideMemberUsers() {
    return new ArrayList<>();
  }

  ArrayList<User> provideFriendUsers() {
    return new ArrayList<>();
  }
}

/*
 * Entry points of the injection graph for ManagerSubscriberChatActivity and its fragments. inject
 * fills the activity's fields. Each of the five other methods takes the module of one fragment
 * screen and returns that screen's injector.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di;

import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.di.AddUsersInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.di.AddUsersModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.FragmentInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.UsersModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.injection.AddFriendsNotAdminInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.injection.AddFriendsNotAdminModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.injection.AppointUserInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.injection.AppointUserModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.injection.RemoveFriendsInjector;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.injection.RemoveFriendsModule;

/**
 * Injection subcomponent for ManagerSubscriberChatActivity and its fragments.
 */
public interface ManagerSubscriberChatSubcomponent {

  /**
   * Must run before the activity reads any field this graph fills. The caller passes the activity
   * itself.
   */
  void inject(ManagerSubscriberChatActivity activity);

  /**
   * The module passed in is supplied by the calling fragment, so its state decides what that
   * fragment's injector can provide.
   */
  AddFriendsNotAdminInjector addFriendsNotAdminComponent(AddFriendsNotAdminModule module);

  AppointUserInjector appointUserComponent(AppointUserModule module);

  RemoveFriendsInjector removeFriendsComponent(RemoveFriendsModule module);

  AddUsersInjector addUsersComponent(
          AddUsersModule module);

  FragmentInjector addUsersInNewRoomComponent(
          UsersModule module);
}

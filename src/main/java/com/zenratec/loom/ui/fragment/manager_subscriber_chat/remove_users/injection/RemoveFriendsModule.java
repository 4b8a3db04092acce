/*
 * Empty module that RemoveFriendsFragment.onCreate passes to removeFriendsComponent before any
 * view exists.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.injection;

public class RemoveFriendsModule {

    public RemoveFriendsModule() {
    }
}

/*
 * Holds no fields or methods, and its constructor takes no arguments.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.injection;

public class AddFriendsNotAdminModule {

    public AddFriendsNotAdminModule() {
    }
}

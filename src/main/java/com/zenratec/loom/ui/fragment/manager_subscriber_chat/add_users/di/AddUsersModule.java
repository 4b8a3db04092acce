/*
 * Empty module passed to the fragment's component, with no state or methods.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.di;

public class AddUsersModule {

    public AddUsersModule() {
    }
}

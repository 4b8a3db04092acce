/*
 * Declares the single injection entry point, which fills an AddUsersFragment.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.di;

import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.AddUsersFragment;

public interface AddUsersInjector {
    void inject(AddUsersFragment object);
}

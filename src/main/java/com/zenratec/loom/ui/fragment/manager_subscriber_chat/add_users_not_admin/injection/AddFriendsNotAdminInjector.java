package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.injection;

import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.AddFriendsNotAdminFragment;

/**
 * Component entry point that injects an AddFriendsNotAdminFragment.
 */
public interface AddFriendsNotAdminInjector {
    void inject(AddFriendsNotAdminFragment fragment);
}

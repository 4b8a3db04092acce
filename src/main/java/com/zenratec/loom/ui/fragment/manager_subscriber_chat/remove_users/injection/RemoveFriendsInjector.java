package com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.injection;

import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.RemoveFriendsFragment;

/**
 * Component entry point that injects a RemoveFriendsFragment.
 */
public interface RemoveFriendsInjector {
    void inject(RemoveFriendsFragment fragment);
}

/*
 * Declares a single method that injects dependencies into the AddUsersInNewRoomFragment passed to
 * it.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di;

import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomFragment;

public interface FragmentInjector {
    void inject(AddUsersInNewRoomFragment fragment);
}

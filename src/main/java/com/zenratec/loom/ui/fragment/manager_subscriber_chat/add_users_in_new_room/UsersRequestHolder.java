/*
 * Links the fragment with a UsersRequest; the request field is package-visible and can be replaced
 * after construction.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room;

public class UsersRequestHolder {
    private final AddUsersInNewRoomFragment fragment;
    UsersRequest request;

    public UsersRequestHolder(AddUsersInNewRoomFragment fragment, UsersRequest request) {
        this.fragment = fragment;
        this.request = request;
    }
}

/*
 * Pairs an AddUsersInNewRoomInterface service with a map of string parameters, both fixed at
 * construction.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room;

import java.util.HashMap;

public class UsersRequest {
    private final AddUsersInNewRoomInterface service;
    private final HashMap<String, String> params;

    public UsersRequest(AddUsersInNewRoomInterface service, HashMap<String, String> params) {
        this.service = service;
        this.params = params;
    }
}

/*
 * Retrofit service with one GET call whose full URL and headers come from the caller; it emits the
 * parsed FriendCollection as an RxJava Observable.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room;

import com.zenratec.loom.util.entity.FriendCollection;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public interface AddUsersInNewRoomInterface {
    @GET
    rx.Observable<FriendCollection> getUsers(@Url String url,
                                     @HeaderMap Map<String, String> headers);
}

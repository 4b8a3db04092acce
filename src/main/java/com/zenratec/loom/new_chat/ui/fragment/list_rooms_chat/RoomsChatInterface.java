/*
 * Retrofit endpoint that GETs a RoomCollection from a full URL passed per call, with
 * caller-supplied headers, as an RxJava Observable.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.util.entity.RoomCollection;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public interface RoomsChatInterface {

    @GET
    rx.Observable<RoomCollection> getRooms(@Url String url, @HeaderMap Map<String, String> headers);

}

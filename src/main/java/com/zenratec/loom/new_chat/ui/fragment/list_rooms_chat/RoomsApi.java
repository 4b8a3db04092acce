/*
 * Builds the rooms endpoint URLs and passes each, with the shared header map, to the injected
 * RoomsChatInterface's getRooms, which returns an Observable of RoomCollection pages.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import android.net.Uri;

import com.zenratec.loom.util.entity.RoomCollection;

import rx.Observable;

import java.util.HashMap;

public class RoomsApi {

    private static final String BASE_URL = "https://api.chat.example/api/rooms/";
    private static final String DEFAULT_PAGE_SIZE = "?page_size=10";

    private final HashMap<String, String> headers;
    private final RoomsChatInterface api;

    public RoomsApi(RoomsChatInterface api, HashMap<String, String> headers) {
        this.api = api;
        this.headers = headers;
    }

    Observable<RoomCollection> firstPage() {
        return api.getRooms(BASE_URL.concat(DEFAULT_PAGE_SIZE), headers);
    }

    Observable<RoomCollection> fetchUrl(String url) {
        Uri base = Uri.parse(BASE_URL);
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A URL is followed only when its host matches the base URL's host, ignoring case; a
        // missing or different host gives an error Observable and no request.
        if (host == null || !host.equalsIgnoreCase(base.getHost())) {
            return Observable.error(new IllegalArgumentException("Unexpected page url"));
        }
        // Keeps host, path and query from the given link but takes the scheme from the base URL.
        return api.getRooms(uri.buildUpon().scheme(base.getScheme()).build().toString(), headers);
    }

    Observable<RoomCollection> fetchWithPageSize(String pageSize) {
        return api.getRooms(BASE_URL.concat("?page_size=".concat(pageSize)), headers);
    }

    Observable<RoomCollection> search(String keyword) {
        // Uri.encode escapes the keyword, so spaces or ampersands can't break the query string.
        return api.getRooms(BASE_URL.concat("search/?q=").concat(Uri.encode(keyword)), headers);
    }

}

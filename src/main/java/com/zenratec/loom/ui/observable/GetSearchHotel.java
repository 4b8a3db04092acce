/*
 * Retrofit call that sends the typed text as the search query to the google_search endpoint, with
 * the Authorization header passed per call.
 */
package com.zenratec.loom.ui.observable;

import com.zenratec.loom.util.entity.CollectionSearchCity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Type-ahead search of hotels (places with a place_id).
 */
public interface GetSearchHotel {
    @GET("/api/google_search/")
    Call<CollectionSearchCity> listHotel(@Query("search") String search, @Header("Authorization") String authorization);
}

/*
 * Retrofit call that sends the typed text as the search query to the popular_location endpoint,
 * with a per-call Authorization header, returning CollectionSearchCity.
 */
package com.zenratec.loom.ui.observable;

import com.zenratec.loom.util.entity.CollectionSearchCity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Type-ahead search of the popular places.
 */
public interface GetSearchPopular {
    @GET("/api/popular_location/")
    Call<CollectionSearchCity> listPopular(@Query("search") String search, @Header("Authorization") String authorization);
}

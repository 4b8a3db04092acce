/*
 * Retrofit call that sends the typed text as the search query with is_city=true fixed in the path,
 * and takes the Authorization header per call.
 */
package com.zenratec.loom.ui.observable;

import com.zenratec.loom.util.entity.CollectionSearchCity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Type-ahead search of cities.
 */
public interface GetSearchCity {
    @GET("/api/location/?is_city=true")
    Call<CollectionSearchCity> listCity(@Query("search") String search, @Header("Authorization") String authorization);
}

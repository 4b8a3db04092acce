package com.zenratec.loom.ui.observable;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

/**
 * The image of a place, from its absolute URL on the app's API host.
 */
public interface GetHotelImage {
    @GET
    Call<ResponseBody> imageHotel(@Url String url, @Header("Authorization") String authorization);
}

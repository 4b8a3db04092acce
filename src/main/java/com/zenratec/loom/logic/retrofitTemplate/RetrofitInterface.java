/*
 * Retrofit service interfaces, grouped by HTTP method. Each method has up to four variants: Full
 * takes url, headers and body; Header takes url and headers; Body takes url and body; Url takes
 * only the url. An empty verb annotation makes Retrofit take the whole address from the @Url
 * argument, resolved against the base URL of the Retrofit instance. One extra interface deletes a
 * chat message by room and message id.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class RetrofitInterface {

    public interface GetFullRequest {
        @GET()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader);
    }

    public interface GetOnlyUrl {
        @GET()
        Call<ResponseBody> getXml(@Url String endUrl);
    }


    /** || POST ||  */

    public interface PostFullRequest {
        /**
         * The HashMap body is encoded by whatever converter the Retrofit instance was built with,
         * and each header map entry becomes a request header.
         */
        @POST()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader, @Body HashMap<String, Object> paramsBody);
    }

    public interface PostHeaderRequest {
        @POST()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader);
    }

    public interface PostBodyRequest {
        @POST()
        Call<ResponseBody> getXml(@Url String endUrl, @Body HashMap<String, Object> paramsBody);
    }

    public interface PostUrlRequest {
        /**
         * Sends a POST with no body and no extra headers.
         */
        @POST()
        Call<ResponseBody> getXml(@Url String endUrl);
    }



    /** || PATCH ||  */

    public interface PatchFullRequest {
        @PATCH()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader, @Body HashMap<String, Object> paramsBody);
    }

    public interface PatchHeaderRequest {
        @PATCH()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader);
    }

    public interface PatchBodyRequest {
        @PATCH()
        Call<ResponseBody> getXml(@Url String endUrl, @Body HashMap<String, Object> paramsBody);
    }

    public interface PatchUrlRequest {
        @PATCH()
        Call<ResponseBody> getXml(@Url String endUrl);
    }


    /** || PUT ||  */

    public interface PutFullRequest {
        @PUT()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader, @Body HashMap<String, Object> paramsBody);
    }

    public interface PutHeaderRequest {
        @PUT()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader);
    }

    public interface PutBodyRequest {
        @PUT()
        Call<ResponseBody> getXml(@Url String endUrl, @Body HashMap<String, Object> paramsBody);
    }

    public interface PutUrlRequest {
        @PUT()
        Call<ResponseBody> getXml(@Url String endUrl);
    }


    /** || DELETE ||  */

    public interface DeleteFullRequest {
        @HTTP(method = "DELETE", hasBody = true)
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader, @Body HashMap<String, Object> paramsBody);

    }

    public interface DeleteHeaderRequest {
        @DELETE()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader);
    }

    public interface DeleteBodyRequest {
        @HTTP(method = "DELETE", hasBody = true)
        Call<ResponseBody> getXml(@Url String endUrl, @Body HashMap<String, Object> paramsBody);
    }

    public interface DeleteUrlRequest {
        @DELETE()
        Call<ResponseBody> getXml(@Url String endUrl);
    }

    // Deletes a single message from a chat room
    public interface DeleteChatMessageRequest {
        /**
         * This path is relative, so it is resolved against the base URL. roomId and msgId are
         * inserted as decimal numbers, and the trailing slash is part of the path.
         */
        @DELETE("api/rooms/{roomId}/messages/{msgId}/")
        Call<ResponseBody> deleteMessage(@Path("roomId") long roomId, @Path("msgId") long msgId, @HeaderMap Map<String, String> paramsHeader);

    }

    /** || HEAD ||  */

    public interface HeadFullRequest {
        /**
         * HEAD returns Call<Void> because a HEAD response has no body, and Retrofit requires Void
         * for HEAD methods.
         */
        @HEAD()
        Call<Void> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader, @Body HashMap<String, Object> paramsBody);
    }

    public interface HeadHeaderRequest {
        @HEAD()
        Call<Void> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader);
    }

    public interface HeadBodyRequest {
        @HEAD()
        Call<Void> getXml(@Url String endUrl, @Body HashMap<String, Object> paramsBody);
    }

    public interface HeadUrlRequest {
        @HEAD()
        Call<Void> getXml(@Url String endUrl);
    }


    /** || OPTIONS ||  */

    public interface OptionsFullRequest {
        @HTTP(method = "OPTIONS", hasBody = true)
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader, @Body HashMap<String, Object> paramsBody);
    }

    public interface OptionsHeaderRequest {
        @OPTIONS()
        Call<ResponseBody> getXml(@Url String endUrl, @HeaderMap Map<String, String> paramsHeader);
    }

    public interface OptionsBodyRequest {
        @HTTP(method = "OPTIONS", hasBody = true)
        Call<ResponseBody> getXml(@Url String endUrl, @Body HashMap<String, Object> paramsBody);
    }

    public interface OptionsUrlRequest {
        @OPTIONS()
        Call<ResponseBody> getXml(@Url String endUrl);
    }

}

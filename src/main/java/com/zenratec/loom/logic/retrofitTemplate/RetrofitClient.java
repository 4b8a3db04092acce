/*
 * Builds Retrofit requests against a fixed base URL with a Gson converter. Each request is
 * recorded in activeCalls and enqueued with a fresh ApiCallback, and the Call is returned so the
 * caller can cancel it. Results reach an RxJava subscriber as ApiResult objects, which ApiCallback
 * fills through the apply methods with a response code, the caller's request type, and either
 * data, a Throwable or an error message. A shared instance is available through getInstance, but
 * the constructor is public as well.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Created by getInstance on first use and reused afterwards. Instances built with new are
     * separate from it.
     */
    private static RetrofitClient retrofitClient;

    /**
     * Holds the same text that ErrorCodeMapper compares against an exception message to choose
     * code 1008.
     */
    private static String canceledMessage = "Canceled";

    /**
     * Calls in flight. Each request method adds its Call before enqueuing it, and ApiCallback
     * removes it in onResponse or onFailure. Adding first means the entry already exists when a
     * callback tries to remove it.
     */
    List<Call<ResponseBody>> activeCalls = new ArrayList<>();
    Retrofit retrofit;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static RetrofitClient getInstance() {
        if (retrofitClient == null)
            retrofitClient = new RetrofitClient();
        return retrofitClient;
    }

    /**
     * Each instance builds its own Retrofit, and every request method creates a service proxy from
     * it.
     */
    public RetrofitClient(){
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.chat-service.example")
                .build();
    }

    /**
     * Builds a delete request for a message in a chat through DeleteChatMessageRequest, then
     * tracks and enqueues it. responseClass decides whether the body is kept raw or parsed with
     * Gson.
     */
    public <T>Call<ResponseBody> deleteMessage2(final rx.Subscriber<ApiResult> subscriber, final int requestType, final Class<T> responseClass, long chatId, long msgId, @NonNull final Map<String, String> params) {
        Call<ResponseBody> call = retrofit
                .create(RetrofitInterface.DeleteChatMessageRequest.class)
                .deleteMessage(chatId, msgId, params);
        this.activeCalls.add(call);
        this.enqueue(call, responseClass, subscriber, requestType);
        return call;
    }


    /**
     * GET on the given path with the given map sent as request headers (its callers pass the
     * Authorization header); the result reaches the subscriber as an ApiResult tagged with
     * requestType.
     */
    public <T> Call<ResponseBody> fetchXml(final rx.Subscriber<ApiResult> subscriber, final int requestType, final Class<T> responseClass, @NonNull final String path, @NonNull final Map<String, String> params) {
        Call<ResponseBody> call = retrofit
                .create(RetrofitInterface.GetFullRequest.class)
                .getXml(path, params);
        this.activeCalls.add(call);
        this.enqueue(call, responseClass, subscriber, requestType);
        return call;
    }

    /**
     * Same flow as fetchXml through PostFullRequest, sending headers and body; that interface's
     * method is also named getXml.
     */
    public <T> Call<ResponseBody> postXml(final rx.Subscriber<ApiResult> subscriber, final int requestType, final Class<T> responseClass, @NonNull final String path, @NonNull final Map<String, String> headers, @NonNull final HashMap<String, Object> body) {
        Call<ResponseBody> call = retrofit
                .create(RetrofitInterface.PostFullRequest.class)
                .getXml(path, headers, body);
        this.activeCalls.add(call);
        this.enqueue(call, responseClass, subscriber, requestType);
        return call;
    }

    /**
     * Same flow as postXml, but through PatchFullRequest.
     */
    public <T> Call<ResponseBody> patchXml(final rx.Subscriber<ApiResult> subscriber, final int requestType, final Class<T> responseClass, @NonNull final String path, @NonNull final Map<String, String> headers, @NonNull final HashMap<String, Object> body) {
        Call<ResponseBody> call = retrofit
                .create(RetrofitInterface.PatchFullRequest.class)
                .getXml(path, headers, body);
        this.activeCalls.add(call);
        this.enqueue(call, responseClass, subscriber, requestType);
        return call;
    }


    <T> ApiResult<T> applyResult(ApiResult<T> result, int responseCode, int requestType, T data) {
        // Fills a success result in place and returns the same object; for example, ApiCallback
        // passes code 1000 and the raw or parsed body.
        result.setResponseCode(responseCode);
        result.setRequestType(requestType);
        result.setData(data);
        return result;
    }

    <T> ApiResult<T> applyError(ApiResult<T> result, int responseCode, int requestType, Throwable data) {
        // Same in-place update, with a Throwable instead of data. ApiCallback passes 1005, 1006,
        // 1100 or a code from ErrorCodeMapper.
        result.setResponseCode(responseCode);
        result.setRequestType(requestType);
        result.setException(data);
        return result;
    }

    <T> ApiResult<T> applyString(ApiResult<T> result, int responseCode, int requestType, String data) {
        // Stores the error body text as the message; responseCode is the HTTP status after
        // StatusCodeMapper.
        result.setResponseCode(responseCode);
        result.setRequestType(requestType);
        result.setErrorMessage(data);
        return result;
    }


    /**
     * Each enqueue gets its own ApiCallback, and so its own ApiResult. The callback keeps call so
     * it can remove it from activeCalls later.
     */
    private <T>void enqueue(Call<ResponseBody> call, Class<T> clazz, final rx.Subscriber<ApiResult> subscriber, int requestCode) {
        call.enqueue(new ApiCallback(this, subscriber, clazz, requestCode, call));
    }

    /**
     * Performs the same add-then-enqueue steps that the request methods do inline.
     */
    private <T> void trackAndEnqueue(Call<ResponseBody> call, final rx.Subscriber<ApiResult> subscriber, final int requestType, Class<T> responseClass) {
        activeCalls.add(call);
        enqueue(call, responseClass, subscriber, requestType);
    }
}

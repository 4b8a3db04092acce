/*
 * Receives the outcome of one Retrofit call and turns it into an ApiResult passed to an RxJava
 * subscriber through onNext. A successful response takes one of two paths: the raw ResponseBody is
 * stored when responseClass can hold it, otherwise the body text is parsed with Gson into
 * responseClass. A non-2xx response has its error body read and its HTTP status remapped, and a
 * transport failure gets a code chosen from its exception type. Each path writes into the one
 * ApiResult this callback owns, through RetrofitClient's apply methods, and the call is then
 * dropped from the client's active list.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ApiCallback implements Callback {

    final RetrofitClient      client;
    /**
     * Created once per callback. Every build and emit method below fills and returns this same
     * instance, so whichever path runs overwrites its code, data, error and message.
     */
    final ApiResult           result;
    final rx.Subscriber                 observer;
    /**
     * The call as it was enqueued, kept so it can be removed from client.activeCalls. The Call
     * passed to onResponse and onFailure is not used for that.
     */
    final Call                originalCall;
    final Class               responseClass;
    /**
     * The caller's request type, copied into every ApiResult this callback produces.
     */
    final int                 requestCode;

    ApiCallback(RetrofitClient client, rx.Subscriber observer, Class responseClass,
                int requestCode, Call originalCall) {
        this.client = client;
        this.observer = observer;
        this.responseClass = responseClass;
        this.requestCode = requestCode;
        this.originalCall = originalCall;
        result = new ApiResult<>();
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        if (observer != null) {
            if (response.isSuccessful()) {
                // True when responseClass is ResponseBody or a supertype of it, such as Object;
                // then the body is stored as it is with code 1000. Because observeOn comes before
                // the maps, subscribeOn only moves the just() emission to a new thread, and every
                // map and handler runs on the Android main thread.
                if (responseClass.isAssignableFrom(ResponseBody.class))
                    rx.Observable.just(response)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(rx.schedulers.Schedulers.newThread())
                            .map(BodyExtractor.getInstance())
                            .map(BodyResultMapper.create(this, requestCode))
                            .subscribe(ResultPublisher.create(observer), ThrowableDispatcher.create(this, requestCode, observer));
                else
                    rx.Observable.just(response)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(rx.schedulers.Schedulers.newThread())
                            .map(ResponseBodyExtractor.getInstance())
                            .map(BodyStringReader.getInstance())
                            .map(JsonParser2.create(responseClass))
                            .map(BoundMapper.create(this, requestCode))
                            .subscribe(NextEmitter.create(observer), ErrorCallHandler.create(this, requestCode, observer), NoOpAction.getInstance());
            } else {
                // For a non-2xx response the error body is read to text and handed, with the
                // response, to emitHttpError. If reading fails, NetworkErrorHandler reports code
                // 1005.
                rx.Observable.just(response)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(rx.schedulers.Schedulers.newThread())
                        .map(ErrorBodyExtractor.getInstance())
                        .map(ErrorStringExtractor.getInstance())
                        .subscribe(ErrorStringHandler.create(this, response, requestCode, observer), NetworkErrorHandler.create(this, requestCode, observer), NoOpAction2.getInstance());
            }
        }
        // Runs even when observer is null, so a call with no listener still leaves the active
        // list.
        if (client.activeCalls != null)
            client.activeCalls.remove(originalCall);
    }


    /**
     * Success result for a raw body with code 1000, reached through BodyResultMapper.
     */
    ApiResult buildResultFromBody(int requestCode, ResponseBody body) {
        ApiResult apiResult = client.applyResult(result, 1000, requestCode, body);
        return apiResult;
    }

    /**
     * Reached through ThrowableDispatcher when the raw-body path throws; it emits code 1006.
     */
    void emitTypedFailure(int requestCode, rx.Subscriber observer, Throwable t) {
        ApiResult apiResult = client.applyError(result, 1006, requestCode, t);
        observer.onNext(apiResult);
    }



    ApiResult buildResultFromObject(int requestCode, Object o) {
        ApiResult apiResult = client.applyResult(result, 1000, requestCode, o);
        return apiResult;
    }

    /**
     * Reached through ErrorCallHandler when reading, parsing or mapping the body fails; it emits
     * code 1006.
     */
    void emitFailureWithCode(int requestCode, rx.Subscriber observer, Throwable t) {
        ApiResult apiResult = client.applyError(result, 1006, requestCode, t);
        observer.onNext(apiResult);
    }



    /**
     * StatusCodeMapper turns the HTTP status into an internal code, so 404 becomes 1002 while 500
     * stays 500. The code is emitted with the error text. Any error in this chain is dropped by
     * ThrowableIgnorer, and the observer then receives nothing.
     */
    void emitHttpError(Response response, int requestCode, rx.Subscriber observer, String message) {
        rx.Observable.just(response)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(ResponseCodeExtractor.getInstance())
                .map(StatusCodeMapper.getInstance())
                .map(ErrorStatusMapper.create(this, requestCode, message))
                .subscribe(ResultEmitter.create(observer), ThrowableIgnorer.getInstance());
    }

    /**
     * code is the status after StatusCodeMapper; message is the error body text.
     */
    ApiResult buildResultFromString(int requestCode, String message, Integer code) {
        ApiResult apiResult = client.applyString(result, code, requestCode, message);
        return apiResult;
    }

    /**
     * Emits code 1005 when the error body can't be obtained or read.
     */
    void emitNetworkError(int requestCode, rx.Subscriber observer, Throwable t) {
        ApiResult apiResult = client.applyError(result, 1005, requestCode, t);
        observer.onNext(apiResult);
    }



    @Override
    public void onFailure(final Call call, final Throwable t) {
        // ErrorCodeMapper picks a code from the exception type. ResultForwarder then drops 1008
        // and 1009, so a canceled call produces no emission.
        if (observer != null) {
            rx.Observable.just(t)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(rx.schedulers.Schedulers.newThread())
                    .map(ErrorCodeMapper.getInstance())
                    .map(ErrorResultMapper.create(this, requestCode, t))
                    .subscribe(ResultForwarder.create(observer),ThrowableErrorHandler.create(this, requestCode, observer), NoOpAction3.getInstance());
        }
        if (client.activeCalls != null)
            client.activeCalls.remove(originalCall);
    }

    /**
     * integer is the code from ErrorCodeMapper, for example 1001 for an UnknownHostException.
     */
    ApiResult buildErrorResult(int requestCode, Throwable t, Integer integer) {
        return client.applyError(result, integer, requestCode, t);
    }

    /**
     * Emits code 1100 when the failure chain itself throws.
     */
    void emitUnknownError(int requestCode, rx.Subscriber observer, Throwable e) {
        ApiResult apiResult = client.applyError(result, 1100, requestCode, e);
        observer.onNext(apiResult);
    }


}

/*
 * Success action of the non-2xx path. It holds the original Response, because by this point the Rx
 * value is only the error text, and passes both to emitHttpError. That method starts a second
 * chain that reads the status code and emits the final ApiResult, and failures in that chain are
 * dropped.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

final class ErrorStringHandler implements rx.functions.Action1 {

    private final int requestCode;
    private final Response response;
    private final rx.Subscriber observer;
    private final ApiCallback apiCallback;

    private ErrorStringHandler(ApiCallback apiCallback, Response response, int requestCode, rx.Subscriber observer) {
        this.apiCallback = apiCallback;
        this.response = response;
        this.requestCode = requestCode;
        this.observer = observer;
    }

    public static rx.functions.Action1 create(ApiCallback apiCallback, Response response, int requestCode, rx.Subscriber observer) {
        return new ErrorStringHandler(apiCallback, response, requestCode, observer);
    }

    @Override
    public void call(Object t) {
        apiCallback.emitHttpError(response, requestCode, observer, (String) t);
    }
}

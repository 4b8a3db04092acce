/*
 * Error action of ApiCallback's non-2xx path. A failure in getting or reading the error body goes
 * to emitNetworkError, which sends an ApiResult with code 1005 and the Throwable through onNext.
 * Failures inside the later emitHttpError chain are not routed here.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class NetworkErrorHandler implements rx.functions.Action1 {

    private final int requestCode;
    private final rx.Subscriber observer;
    private final ApiCallback apiCallback;

    private NetworkErrorHandler(ApiCallback apiCallback, int requestCode, rx.Subscriber observer) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.observer = observer;
    }

    public static rx.functions.Action1 create(ApiCallback apiCallback, int requestCode, rx.Subscriber observer) {
        return new NetworkErrorHandler(apiCallback, requestCode, observer);
    }

    @Override
    public void call(Object t) {
        apiCallback.emitNetworkError(requestCode, observer, (Throwable) t);
    }
}

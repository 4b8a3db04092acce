/*
 * Error action of ApiCallback's transport-failure path. If mapping the Throwable to a code or
 * building the result throws, emitUnknownError sends an ApiResult with code 1100 and the new
 * exception, so the subscriber still receives a result.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ThrowableErrorHandler implements rx.functions.Action1 {

    private final int requestCode;
    private final rx.Subscriber observer;
    private final ApiCallback apiCallback;

    private ThrowableErrorHandler(ApiCallback apiCallback, int requestCode, rx.Subscriber observer) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.observer = observer;
    }

    public static rx.functions.Action1 create(ApiCallback apiCallback, int requestCode, rx.Subscriber observer) {
        return new ThrowableErrorHandler(apiCallback, requestCode, observer);
    }

    @Override
    public void call(Object t) {
        apiCallback.emitUnknownError(requestCode, observer, (Throwable) t);
    }
}

/*
 * Error action of ApiCallback's raw-body success path. A Throwable raised while taking the body or
 * building the result goes to emitTypedFailure, which emits an ApiResult with code 1006 and that
 * Throwable through onNext, so the subscriber gets no onError from this path.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ThrowableDispatcher implements rx.functions.Action1 {

    private final int requestCode;
    private final rx.Subscriber observer;
    private final ApiCallback apiCallback;

    private ThrowableDispatcher(ApiCallback apiCallback, int requestCode, rx.Subscriber observer) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.observer = observer;
    }

    public static rx.functions.Action1 create(ApiCallback apiCallback, int requestCode, rx.Subscriber observer) {
        return new ThrowableDispatcher(apiCallback, requestCode, observer);
    }

    @Override
    public void call(Object t) {
        apiCallback.emitTypedFailure(requestCode, observer, (Throwable) t);
    }
}

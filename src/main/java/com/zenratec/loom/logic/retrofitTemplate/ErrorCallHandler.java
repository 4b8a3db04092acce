/*
 * Error action of the typed success path. A Throwable raised while reading, parsing or mapping the
 * body goes to the bound ApiCallback's emitFailureWithCode, which sends an ApiResult with code
 * 1006 and the exception through onNext rather than onError.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ErrorCallHandler implements rx.functions.Action1 {

    private final int requestCode;
    private final rx.Subscriber observer;
    private final ApiCallback apiCallback;

    private ErrorCallHandler(ApiCallback apiCallback, int requestCode, rx.Subscriber observer) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.observer = observer;
    }

    public static rx.functions.Action1 create(ApiCallback apiCallback, int requestCode, rx.Subscriber observer) {
        return new ErrorCallHandler(apiCallback, requestCode, observer);
    }

    @Override
    public void call(Object t) {
        apiCallback.emitFailureWithCode(requestCode, observer, (Throwable) t);
    }
}

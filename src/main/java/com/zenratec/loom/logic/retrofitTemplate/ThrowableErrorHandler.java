package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Error branch of the transport-failure chain; reports the throwable as 1100.
 */
final class ThrowableErrorHandler implements f.c.b_2 {

    private final int requestCode;
    private final f.j observer;
    private final ApiCallback apiCallback;

    private ThrowableErrorHandler(ApiCallback apiCallback, int requestCode, f.j observer) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.observer = observer;
    }

    public static f.c.b_2 create(ApiCallback apiCallback, int requestCode, f.j observer) {
        return new ThrowableErrorHandler(apiCallback, requestCode, observer);
    }

    @Override
    public void call(Object t) {
        apiCallback.emitUnknownError(requestCode, observer, (Throwable) t);
    }
}

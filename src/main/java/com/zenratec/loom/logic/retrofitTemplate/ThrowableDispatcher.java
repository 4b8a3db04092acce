package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Error branch of the raw-body chain; reports the throwable with code 1006.
 */
final class ThrowableDispatcher implements f.c.b_2 {

    private final int requestCode;
    private final f.j observer;
    private final ApiCallback apiCallback;

    private ThrowableDispatcher(ApiCallback apiCallback, int requestCode, f.j observer) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.observer = observer;
    }

    public static f.c.b_2 create(ApiCallback apiCallback, int requestCode, f.j observer) {
        return new ThrowableDispatcher(apiCallback, requestCode, observer);
    }

    @Override
    public void call(Object t) {
        apiCallback.emitTypedFailure(requestCode, observer, (Throwable) t);
    }
}

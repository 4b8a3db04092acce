package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Error branch of the parsed-object chain; reports the throwable with code 1006.
 */
final class ErrorCallHandler implements f.c.b_2 {

    private final int requestCode;
    private final f.j observer;
    private final ApiCallback apiCallback;

    private ErrorCallHandler(ApiCallback apiCallback, int requestCode, f.j observer) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.observer = observer;
    }

    public static f.c.b_2 create(ApiCallback apiCallback, int requestCode, f.j observer) {
        return new ErrorCallHandler(apiCallback, requestCode, observer);
    }

    @Override
    public void call(Object t) {
        apiCallback.emitFailureWithCode(requestCode, observer, (Throwable) t);
    }
}

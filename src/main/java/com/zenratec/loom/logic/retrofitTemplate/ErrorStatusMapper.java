/*
 * Func1 bound to an ApiCallback, a request code and the error body text. It receives the remapped
 * status from StatusCodeMapper and returns the callback's ApiResult with that code and the text as
 * its error message; for example, a 401 arrives as 1004.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ErrorStatusMapper implements rx.functions.Func1 {

    private final int requestCode;
    private final String message;
    private final ApiCallback apiCallback;

    private ErrorStatusMapper(ApiCallback apiCallback, int requestCode, String message) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.message = message;
    }

    public static rx.functions.Func1 create(ApiCallback apiCallback, int requestCode, String message) {
        return new ErrorStatusMapper(apiCallback, requestCode, message);
    }

    @Override
    public Object call(Object o) {
        return apiCallback.buildResultFromString(requestCode, message, (Integer) o);
    }
}

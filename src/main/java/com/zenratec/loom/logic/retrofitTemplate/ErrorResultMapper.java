/*
 * Func1 bound to an ApiCallback, a request code and the failure Throwable. It receives the Integer
 * from ErrorCodeMapper and returns the callback's ApiResult with that code and the captured
 * Throwable, which the Rx value alone no longer carries.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ErrorResultMapper implements rx.functions.Func1  {

    private final int requestCode;
    private final Throwable throwable;
    private final ApiCallback apiCallback;

    private ErrorResultMapper(ApiCallback apiCallback, int requestCode, Throwable t) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
        this.throwable = t;
    }

    public static rx.functions.Func1 create(ApiCallback apiCallback, int requestCode, Throwable t) {
        return new ErrorResultMapper(apiCallback, requestCode, t);
    }

    @Override
    public Object call(Object o) {
        return apiCallback.buildErrorResult(requestCode, throwable, (Integer) o);
    }
}

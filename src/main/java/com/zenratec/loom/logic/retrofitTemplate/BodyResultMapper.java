/*
 * Func1 bound to one ApiCallback and one request code. It wraps the ResponseBody from
 * BodyExtractor into that callback's ApiResult with code 1000 by calling buildResultFromBody.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import okhttp3.ResponseBody;

final class BodyResultMapper implements rx.functions.Func1 {

    private final int requestCode;
    private final ApiCallback apiCallback;

    private BodyResultMapper(ApiCallback apiCallback, int requestCode) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
    }

    public static rx.functions.Func1 create(ApiCallback apiCallback, int requestCode) {
        return new BodyResultMapper(apiCallback, requestCode);
    }

    @Override
    public Object call(Object o) {
        return apiCallback.buildResultFromBody(requestCode, (ResponseBody) o);
    }
}

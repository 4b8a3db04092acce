package com.zenratec.loom.logic.retrofitTemplate;

import okhttp3.ResponseBody;

/**
 * Wraps the raw ResponseBody into a success ApiResult. The body is not read here, so the observer
 * must consume it.
 */
final class BodyResultMapper implements f.c.e_2 {

    private final int requestCode;
    private final ApiCallback apiCallback;

    private BodyResultMapper(ApiCallback apiCallback, int requestCode) {
        this.apiCallback = apiCallback;
        this.requestCode = requestCode;
    }

    public static f.c.e_2 create(ApiCallback apiCallback, int requestCode) {
        return new BodyResultMapper(apiCallback, requestCode);
    }

    @Override
    public Object p(Object o) {
        return apiCallback.buildResultFromBody(requestCode, (ResponseBody) o);
    }
}

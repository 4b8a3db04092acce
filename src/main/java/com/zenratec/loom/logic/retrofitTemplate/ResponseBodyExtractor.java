/*
 * Stateless singleton Func1 that returns a Response's success body, the first step of the typed
 * path before BodyStringReader turns it into text.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

final class ResponseBodyExtractor implements rx.functions.Func1 {

    private static final ResponseBodyExtractor INSTANCE = new ResponseBodyExtractor();


    private ResponseBodyExtractor() {}

    public static rx.functions.Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        return ((Response)o).body();
    }
}

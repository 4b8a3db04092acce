/*
 * Stateless singleton Func1 that returns a Response's HTTP status code boxed as an Integer, which
 * StatusCodeMapper then remaps.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

final class ResponseCodeExtractor implements rx.functions.Func1 {

    private static final ResponseCodeExtractor INSTANCE = new ResponseCodeExtractor();


    private ResponseCodeExtractor() {}

    public static rx.functions.Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        return ((Response)o).code();
    }
}

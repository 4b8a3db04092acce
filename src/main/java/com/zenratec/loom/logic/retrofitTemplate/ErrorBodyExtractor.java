/*
 * Stateless singleton Func1 that maps a Retrofit Response to its errorBody. It is the first step
 * of ApiCallback's non-2xx path, before ErrorStringExtractor reads the body.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

final class ErrorBodyExtractor implements rx.functions.Func1 {

    private static final ErrorBodyExtractor INSTANCE = new ErrorBodyExtractor();


    private ErrorBodyExtractor() {}

    public static rx.functions.Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        return ((Response)o).errorBody();
    }
}

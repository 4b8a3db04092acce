/*
 * Stateless singleton Func1 that maps a Retrofit Response to its success body; it is the first
 * step of ApiCallback's raw-body path.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

final class BodyExtractor implements rx.functions.Func1 {

    private static final BodyExtractor INSTANCE = new BodyExtractor();


    private BodyExtractor() {}

    public static rx.functions.Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        return ((Response)o).body();
    }
}

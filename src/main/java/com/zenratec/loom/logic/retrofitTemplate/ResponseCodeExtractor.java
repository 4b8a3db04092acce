package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

/**
 * Extracts the numeric HTTP status.
 */
final class ResponseCodeExtractor implements f.c.e_2 {

    private static final ResponseCodeExtractor INSTANCE = new ResponseCodeExtractor();


    private ResponseCodeExtractor() {}

    public static f.c.e_2 getInstance() { return INSTANCE; }

    @Override
    public Object p(Object o) {
        return ((Response)o).code();
    }
}

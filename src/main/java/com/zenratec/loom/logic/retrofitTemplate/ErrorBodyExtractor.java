package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

/**
 * Takes the error body of a non-successful Response.
 */
final class ErrorBodyExtractor implements f.c.e_2 {

    private static final ErrorBodyExtractor INSTANCE = new ErrorBodyExtractor();


    private ErrorBodyExtractor() {}

    public static f.c.e_2 getInstance() { return INSTANCE; }

    @Override
    public Object p(Object o) {
        return ((Response)o).errorBody();
    }
}

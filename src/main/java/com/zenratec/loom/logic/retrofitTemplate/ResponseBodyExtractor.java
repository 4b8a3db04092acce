package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

/**
 * Takes the success body so it can be read as text for parsing.
 */
final class ResponseBodyExtractor implements f.c.e_2 {

    private static final ResponseBodyExtractor INSTANCE = new ResponseBodyExtractor();


    private ResponseBodyExtractor() {}

    public static f.c.e_2 getInstance() { return INSTANCE; }

    @Override
    public Object p(Object o) {
        return ((Response)o).body();
    }
}

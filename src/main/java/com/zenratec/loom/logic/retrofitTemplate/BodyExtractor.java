package com.zenratec.loom.logic.retrofitTemplate;

import retrofit2.Response;

/**
 * Takes the decoded success body from a Response.
 */
final class BodyExtractor implements f.c.e_2 {

    private static final BodyExtractor INSTANCE = new BodyExtractor();


    private BodyExtractor() {}

    public static f.c.e_2 getInstance() { return INSTANCE; }

    @Override
    public Object p(Object o) {
        return ((Response)o).body();
    }
}

package com.zenratec.loom.logic.retrofitTemplate;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Reads the whole error body as text. An IOException is rethrown unchecked so the chain's error
 * branch gets it.
 */
final class ErrorStringExtractor implements f.c.e_2 {

    private static final ErrorStringExtractor INSTANCE = new ErrorStringExtractor();


    private ErrorStringExtractor() {}

    public static f.c.e_2 getInstance() { return INSTANCE; }

    @Override
    public Object p(Object o) {
        try {
            return ((ResponseBody) o).string();
        } catch (IOException e) {
            throw f.b.b_2.propagate(e);
        }
    }
}

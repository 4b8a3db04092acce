package com.zenratec.loom.logic.retrofitTemplate;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Reads the whole body as text, which consumes it. An IOException is rethrown unchecked to the
 * error branch.
 */
final class BodyStringReader implements f.c.e_2 {

    private static final BodyStringReader INSTANCE = new BodyStringReader();


    private BodyStringReader() {}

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

/*
 * Stateless singleton Func1 that reads a ResponseBody fully into a String, ready for Gson parsing.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import java.io.IOException;

import okhttp3.ResponseBody;

final class BodyStringReader implements rx.functions.Func1 {

    private static final BodyStringReader INSTANCE = new BodyStringReader();


    private BodyStringReader() {}

    public static rx.functions.Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        try {
            return ((ResponseBody) o).string();
        } catch (IOException e) {
            // Rethrown unchecked so the path's error handler, ErrorCallHandler, receives it and
            // emits code 1006.
            throw rx.exceptions.Exceptions.propagate(e);
        }
    }
}

/*
 * Stateless singleton Func1 that reads an error ResponseBody into a String.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import java.io.IOException;

import okhttp3.ResponseBody;

final class ErrorStringExtractor implements rx.functions.Func1 {

    private static final ErrorStringExtractor INSTANCE = new ErrorStringExtractor();


    private ErrorStringExtractor() {}

    public static rx.functions.Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        try {
            return ((ResponseBody) o).string();
        } catch (IOException e) {
            // Rethrown unchecked so NetworkErrorHandler receives it and emits code 1005.
            throw rx.exceptions.Exceptions.propagate(e);
        }
    }
}

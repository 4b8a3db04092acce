/*
 * Func1 that parses a JSON String into an instance of the class given at creation, using a new
 * default Gson on each call.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import com.google.gson.Gson;

final class JsonParser2 implements rx.functions.Func1 {

    private final Class clazz;

    private JsonParser2(Class clazz) {
        this.clazz = clazz;
    }

    public static rx.functions.Func1 create(Class clazz) {
        return new JsonParser2(clazz);
    }

    @Override
    public Object call(Object o) {
        return new Gson().fromJson((String) o, clazz);
    }
}

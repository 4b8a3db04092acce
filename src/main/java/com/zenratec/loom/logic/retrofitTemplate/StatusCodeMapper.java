/*
 * Stateless singleton Func1 that remaps an HTTP status to an internal code for emitHttpError.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class StatusCodeMapper implements rx.functions.Func1 {

    private static final StatusCodeMapper INSTANCE = new StatusCodeMapper();


    private StatusCodeMapper() {}

    public static rx.functions.Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        Integer code = (Integer)o;
        // 3 and 0 both become 1001, 401 becomes 1004, 400 becomes 1003 and 404 becomes 1002. Any
        // other code passes through unchanged, so 500 stays 500.
        if (code == 3)
            code = 1001;
        else if (code == 401)
            code = 1004;
        else if (code == 0)
            code = 1001;
        else if (code == 400)
            code = 1003;
        else if (code == 404)
            code = 1002;
        return code;
    }
}

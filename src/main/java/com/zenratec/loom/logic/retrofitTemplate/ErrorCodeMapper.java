/*
 * Stateless singleton Func1 that maps a transport Throwable to an internal code for
 * ApiCallback.onFailure.
 */
package com.zenratec.loom.logic.retrofitTemplate;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

final class ErrorCodeMapper implements rx.functions.Func1 {

    private static final ErrorCodeMapper INSTANCE = new ErrorCodeMapper();


    private ErrorCodeMapper() {}

    public static rx.functions.Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        Throwable t = (Throwable)o;
        // UnknownHostException and SocketException are IOExceptions too, so they must be tested
        // first or they would become 1008. Any other exception gives 1100 unless its message is
        // exactly "Canceled".
        if (t instanceof UnknownHostException) {
            return 1001;
        } else if (t instanceof SocketException) {
            return 1009;
        } else if (t instanceof IOException || "Canceled".equals(t.getMessage())) {
            return 1008;
        }
        return 1100;
    }


}

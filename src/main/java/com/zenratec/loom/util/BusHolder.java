/*
 * Holds one eagerly created Otto bus, and the private constructor leaves getBus as the only way to
 * reach it.
 */
package com.zenratec.loom.util;

public class BusHolder extends com.squareup.otto.Bus {

    private static final BusHolder bus = new BusHolder();

    public static com.squareup.otto.Bus getBus(){
        return bus;
    }

    private BusHolder(){
        // Private Constructor
    }
}

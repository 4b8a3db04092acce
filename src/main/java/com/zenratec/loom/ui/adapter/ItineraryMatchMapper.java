/*
 * A single shared RxJava mapping function wraps each emitted ItineraryItem in a new
 * ItineraryMatchItem; a value of any other type fails the cast.
 */
package com.zenratec.loom.ui.adapter;

import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.ItineraryMatchItem;

final class ItineraryMatchMapper implements rx.functions.Func1 {
    private static final ItineraryMatchMapper INSTANCE = new ItineraryMatchMapper();

    private ItineraryMatchMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }
    @Override
    public Object call(Object item) {
        return new ItineraryMatchItem((ItineraryItem) item);
    }
}

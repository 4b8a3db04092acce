/*
 * Casts each value it receives to a List and passes it to updateItems on the SharingFragment bound
 * at creation.
 */
package com.zenratec.loom.ui.fragment;

import java.util.List;

final class SharingItemsUpdateAction implements rx.functions.Action1 {

    private final SharingFragment fragment;

    private SharingItemsUpdateAction(SharingFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(SharingFragment fragment) {
        return new SharingItemsUpdateAction(fragment);
    }

    @Override
    public void call(Object myItems) {
        // The List cast is raw, so element types are not checked here.
        this.fragment.updateItems((List) myItems);
    }
}

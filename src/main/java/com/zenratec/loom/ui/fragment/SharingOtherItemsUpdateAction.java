/*
 * Casts each value it receives to a List and passes it to updateOtherItems on the SharingFragment
 * bound at creation.
 */
package com.zenratec.loom.ui.fragment;

import java.util.List;

final class SharingOtherItemsUpdateAction implements rx.functions.Action1 {

    private final SharingFragment fragment;

    private SharingOtherItemsUpdateAction(SharingFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(SharingFragment fragment) {
        return new SharingOtherItemsUpdateAction(fragment);
    }

    @Override
    public void call(Object publicItems) {
        // The List cast is raw, so element types are not checked here.
        this.fragment.updateOtherItems((List) publicItems);
    }
}

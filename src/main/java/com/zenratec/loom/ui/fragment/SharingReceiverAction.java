/*
 * Casts each value it receives to a List and hands it to showItems on the ItemsReceiver bound at
 * creation.
 */
package com.zenratec.loom.ui.fragment;

import java.util.List;

final class SharingReceiverAction implements rx.functions.Action1 {

    private final SharingFragment.ItemsReceiver receiver;

    private SharingReceiverAction(SharingFragment.ItemsReceiver receiver) {
        this.receiver = receiver;
    }

    public static rx.functions.Action1 create(SharingFragment.ItemsReceiver receiver) {
        return new SharingReceiverAction(receiver);
    }

    @Override
    public void call(Object items) {
        // The List cast is raw, so element types are not checked here.
        this.receiver.showItems((List) items);
    }
}

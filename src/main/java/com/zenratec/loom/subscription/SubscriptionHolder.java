package com.zenratec.loom.subscription;

import f.h.b_2;
import f.k;

public class SubscriptionHolder {

    /**
     * The field is never replaced, so clear and later adds share one container.
     */
    private b_2 subscriptions = new b_2();

    public void add(k subscription) {
        subscriptions.add(subscription);
    }

    public void clear() {
        subscriptions.clear();
    }
}

/*
 * Collects Rx subscriptions so they can be cancelled together. clear unsubscribes every held
 * subscription and, unlike unsubscribe, leaves the holder usable for later add calls.
 */
package com.zenratec.loom.subscription;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

public class SubscriptionHolder {

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void add(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void clear() {
        subscriptions.clear();
    }
}

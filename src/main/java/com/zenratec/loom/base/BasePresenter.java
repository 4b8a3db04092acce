package com.zenratec.loom.base;

import com.zenratec.loom.subscription.SubscriptionHolder;

import rx.Subscription;

/**
 * Keeps a presenter's running subscriptions, so that destroy() stops them all when its screen
 * goes away.
 */
public class BasePresenter {

    private final SubscriptionHolder subscriptions = new SubscriptionHolder();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void destroy() {
        subscriptions.clear();
    }
}

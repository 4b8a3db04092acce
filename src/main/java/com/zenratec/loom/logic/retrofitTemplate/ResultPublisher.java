/*
 * Action1 that sends the ApiResult built by BodyResultMapper to the subscriber through onNext,
 * ending the raw-body success path.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ResultPublisher implements rx.functions.Action1 {


    private final rx.Subscriber observer;

    private ResultPublisher(rx.Subscriber observer) {
        this.observer = observer;
    }

    public static rx.functions.Action1 create(rx.Subscriber observer) {
        return new ResultPublisher(observer);
    }

    @Override
    public void call(Object t) {
        observer.onNext((ApiResult)t);
    }
}

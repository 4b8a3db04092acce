/*
 * RxJava Action1 that passes each value to the wrapped Subscriber's onNext. A value that is not an
 * ApiResult throws ClassCastException at the cast.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class NextEmitter implements rx.functions.Action1 {
    private NextEmitter(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }


    @Override
    public void call(Object value) {
        this.subscriber.onNext((ApiResult<Object>) value);
    }

    private final rx.Subscriber subscriber;

    public static rx.functions.Action1 create(rx.Subscriber subscriber) {
        return new NextEmitter(subscriber);
    }

}

/*
 * Action1 that passes the ApiResult from the emitHttpError chain to its subscriber through onNext.
 * A value that is not an ApiResult would fail the cast.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ResultEmitter implements rx.functions.Action1 {

    private final rx.Subscriber observer;

    private ResultEmitter(rx.Subscriber observer) { this.observer = observer; }

    public static rx.functions.Action1 create(rx.Subscriber observer) {
        return new ResultEmitter(observer);
    }

    @Override
    public void call(Object t) {
        observer.onNext((ApiResult)t);
    }
}

package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Passes the raw-body success result to the observer.
 */
final class ResultPublisher implements f.c.b_2 {


    private final f.j observer;

    private ResultPublisher(f.j observer) {
        this.observer = observer;
    }

    public static f.c.b_2 create(f.j observer) {
        return new ResultPublisher(observer);
    }

    @Override
    public void call(Object t) {
        observer.onNext((ApiResult)t);
    }
}

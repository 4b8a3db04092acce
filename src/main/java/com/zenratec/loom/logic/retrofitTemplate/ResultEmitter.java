package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Passes the HTTP error result to the observer.
 */
final class ResultEmitter implements f.c.b_2 {

    private final f.j observer;

    private ResultEmitter(f.j observer) { this.observer = observer; }

    public static f.c.b_2 create(f.j observer) {
        return new ResultEmitter(observer);
    }

    @Override
    public void call(Object t) {
        observer.onNext((ApiResult)t);
    }
}

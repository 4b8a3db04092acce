package com.zenratec.loom.logic.retrofitTemplate;

/**
 * Forwards each value to the subscriber's onNext.
 */
final class NextEmitter implements f.c.b_2 {
    private NextEmitter(f.j subscriber) {
        this.subscriber = subscriber;
    }


    @Override
    public void call(Object value) {
        // An unchecked cast; a value that is not an ApiResult fails here with ClassCastException.
        this.subscriber.onNext((ApiResult<Object>) value);
    }

    private final f.j subscriber;

    public static f.c.b_2 create(f.j subscriber) {
        return new NextEmitter(subscriber);
    }

}

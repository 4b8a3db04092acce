/*
 * Success action of ApiCallback's transport-failure path. It forwards the ApiResult to the
 * subscriber through onNext, except for the codes filtered below.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class ResultForwarder implements rx.functions.Action1 {

    private final rx.Subscriber observer;

    private ResultForwarder(rx.Subscriber observer) {
        this.observer = observer;
    }

    public static rx.functions.Action1 create(rx.Subscriber observer) {
        return new ResultForwarder(observer);
    }

    @Override
    public void call(Object t) {
        final ApiResult apiResult = (ApiResult) t;
        int code = apiResult.getResponseCode();
        // Besides cancellations, 1008 also covers any other IOException, such as a timeout, so
        // those results are dropped too.
        if (code == 1008 || code == 1009) {
            // Canceled calls and socket errors are not reported
            return;
        }
        observer.onNext(apiResult);
    }
}

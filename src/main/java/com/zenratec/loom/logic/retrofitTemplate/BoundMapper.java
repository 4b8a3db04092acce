/*
 * RxJava Func1 that binds an ApiCallback and an index. It turns each emitted value into the result
 * of owner.buildResultFromObject(index, value). Instances are made only through create.
 */
package com.zenratec.loom.logic.retrofitTemplate;

final class BoundMapper implements rx.functions.Func1 {
    private BoundMapper(ApiCallback owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public Object call(Object value) {
        return this.owner.buildResultFromObject(this.index, value);
    }

    private final ApiCallback owner;
    private final int index;

    public static rx.functions.Func1 create(ApiCallback owner, int index) {
        return new BoundMapper(owner, index);
    }
}

/*
 * Wraps an EnterCodeDialog$1 owner as an RxJava Action1 so each ApiResponse it receives goes to
 * the owner's handleResponse; each create call makes a new wrapper bound to one owner.
 */
package com.zenratec.loom.ui.dialog;

import com.zenratec.loom.util.entity.ApiResponse;

final class EnterCodeResponseAction implements rx.functions.Action1<ApiResponse> {
    private final EnterCodeDialog$1 owner;

    private EnterCodeResponseAction(EnterCodeDialog$1 owner) {
        this.owner = owner;
    }

    public static rx.functions.Action1<ApiResponse> create(EnterCodeDialog$1 owner) {
        return new EnterCodeResponseAction(owner);
    }

    @Override
    public void call(ApiResponse apiResponse) {
        owner.handleResponse(apiResponse);
    }
}

/*
 * Both methods do nothing by default, so a subclass overrides only the outcomes it needs and the
 * others are ignored.
 */
package com.lorretra.xysdk.callback;

/** The answer of an ApiClient call: onSuccess with the reply, or onFailure with an error code and message. */
public abstract class ResultCallback<T> {
    public void onSuccess(T data) {
    }

    public void onFailure(int code, String msg) {
    }
}

/*
 * Callbacks for one request: onStart, then either onCompleted with the result and its bytes, or
 * onFailure with a message.
 */
package com.solbetro.jieli.stream.dv.running2.util;

public interface OnRequestListener<T> {
    void onStart();

    void onCompleted(T t, byte[] data);

    void onFailure(String errMsg);
}

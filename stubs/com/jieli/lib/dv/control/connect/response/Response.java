// Stand-in for the Jieli DV SDK (vendor AAR, not served by any registry): a request's answer callback.
package com.jieli.lib.dv.control.connect.response;

public interface Response<T> {
    void onResponse(T t);
}

// Stand-in for the Jieli DV SDK (vendor AAR, not served by any registry): answer to a sent command, 1 = sent.
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse extends Response<Integer> {
}

// Stand-in for the live555 wrapper's callback (com.live555.ctl.IVideoDataCallCack), called from liveRtsp's reader thread.
package com.live555.ctl;

import java.nio.ByteBuffer;

public interface IVideoDataCallCack {
    /** One RTP payload of the stream at url: its length, RTP payload type, sequence number and timestamp. */
    void OnCallbackFunForDataServer(String url, ByteBuffer buffer, int length, int payloadType, int sequence, int timestamp);

    void rtspPlayFailed();
}

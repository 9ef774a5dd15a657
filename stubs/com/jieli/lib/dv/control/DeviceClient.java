// Stand-in for the Jieli DV SDK (vendor AAR, not served by any registry): the camera control client.
// There is never a Jieli camera here: connecting fails, every command answers SEND_FAILED and
// nothing is ever notified.
package com.jieli.lib.dv.control;

import com.jieli.lib.dv.control.connect.response.Response;
import com.jieli.lib.dv.control.connect.response.SendResponse;

import java.util.List;
import java.util.Map;

public class DeviceClient {
    public static final int SEND_FAILED = -1;

    /** Called with a topic and its params when the camera reports a value. */
    public interface OnNotifyListener {
        void onNotify(String topic, Map<String, String> params);
    }

    public void setOnNotifyListener(OnNotifyListener listener) {
    }

    public boolean connect(String ip) {
        return false;
    }

    /** Asks for a topic's value (params null) or sets it; the value comes back through onNotify. */
    public void tryToPut(String topic, Map<String, String> params, SendResponse response) {
        response.onResponse(SEND_FAILED);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        response.onResponse(SEND_FAILED);
    }

    public void tryToTakePhoto(SendResponse response) {
        response.onResponse(SEND_FAILED);
    }

    public void tryToDeleteFile(List<String> paths, SendResponse response) {
        response.onResponse(SEND_FAILED);
    }

    /** JPEG cover of a video, or null. */
    public void tryToGetVideoThumbnail(String path, Response<byte[]> response) {
        response.onResponse(null);
    }
}

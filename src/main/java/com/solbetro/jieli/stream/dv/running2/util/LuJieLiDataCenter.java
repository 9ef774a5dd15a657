/*
 * Wraps one jieli DeviceClient: commands go out through tryToPut, and the values the camera sends
 * back arrive in onNotify, which stores them per topic and rebroadcasts them. The getters read the
 * stored maps and return defaults ("" or a fallback number) until a matching notification has come
 * in. So the DEV_INFO, TF_CAP and VIDEO_CTRL requests that connectDevice sends must be answered
 * before getFirmwareVersion, getTotalSpace or localRecordState give real values. Every command
 * shares logResponse.
 */
package com.solbetro.jieli.stream.dv.running2.util;

import android.content.Intent;

import com.exception.MainApplication;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.StreamUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the jieli SDK client. Values the camera notifies are kept per topic and sent inside the app
 * as the broadcast "g_jieliParamBroadcast" with extra "topic" plus each param as a String extra.
 */
public class LuJieLiDataCenter implements DeviceClient.OnNotifyListener {
    /**
     * Read from the "camera.jieli.address" system property, falling back to the default given
     * here.
     */
    public static final String DEVICE_IP = System.getProperty("camera.jieli.address", "192.168.1.1");
    private static final String TAG = "LuJieLiDataCenter";
    private static LuJieLiDataCenter instance;

    /** Video resolutions the camera offers, e.g. "1080p", "720p". */
    public ArrayList<String> videoResList = new ArrayList<String>();

    private final DeviceClient client = new DeviceClient();
    /**
     * Topic to the last param map the camera sent. It is guarded by this object's lock because
     * onNotify writes it while the getters read it.
     */
    private final Map<String, Map<String, String>> topicParams = new HashMap<String, Map<String, String>>();

    private final SendResponse logResponse = new SendResponse() {
        @Override
        public void onResponse(Integer code) {
            // A null code or any code other than 1 counts as not sent; it is only logged, and the
            // caller is not told.
            if (code == null || code != 1) {
                LuLog.w(TAG, "command not sent: " + code);
            }
        }
    };

    public static synchronized LuJieLiDataCenter shareInstance() {
        if (instance == null) {
            instance = new LuJieLiDataCenter();
            // The listener is registered once, when the single instance is created.
            instance.client.setOnNotifyListener(instance);
        }
        return instance;
    }

    public DeviceClient getDeviceClient() {
        return client;
    }

    /** Connects and asks for the values the probe reads next. */
    public boolean connectDevice() {
        // When the connect fails, no topics are requested.
        if (!client.connect(DEVICE_IP)) {
            return false;
        }
        getParamForTopic("DEV_INFO");
        getParamForTopic("TF_CAP");
        getParamForTopic("VIDEO_CTRL");
        return true;
    }

    private synchronized String value(String topic, String key) {
        Map<String, String> params = topicParams.get(topic);
        return params == null ? null : params.get(key);
    }

    /**
     * Integer.parseInt also throws on null, so a missing topic, a missing key or non-numeric text
     * all give the fallback; for example, before any TF_CAP notification getTotalSpace returns -1.
     */
    private int intValue(String topic, String key, int fallback) {
        try {
            return Integer.parseInt(value(topic, key));
        } catch (Exception e) {
            return fallback;
        }
    }

    public String getFirmwareVersion() {
        String version = value("DEV_INFO", "firmware");
        return version == null ? "" : version;
    }

    public String getAPSSIDInfo() {
        String ssid = value("AP_SSID_INFO", "name");
        return ssid == null ? "" : ssid;
    }

    /** Card size in MB: -1 unknown, 0 no card. */
    public int getTotalSpace() {
        return intValue("TF_CAP", "total", -1);
    }

    /** 0 when not recording. */
    public int localRecordState() {
        return intValue("VIDEO_CTRL", "status", 0);
    }

    public void syncSystemTime() {
        // The pattern gives 14 digits, year to second, from the phone's clock in its default time
        // zone.
        setParamForTopic("DATE_TIME", "date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    }

    public void getBattery() {
        getParamForTopic("BAT_STATUS");
    }

    public void getParamForTopic(String topic) {
        // A null param map asks the camera for the topic's current values; the answer comes back
        // through onNotify.
        client.tryToPut(topic, null, logResponse);
    }

    public void setParamForTopic(String topic, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        client.tryToPut(topic, params, logResponse);
    }

    public void setParamsForTopic(String topic, List<String> keys, List<String> values) {
        Map<String, String> params = new HashMap<String, String>();
        // Stops at the shorter list, so extra keys or values are dropped; a repeated key keeps its
        // last value.
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            params.put(keys.get(i), values.get(i));
        }
        client.tryToPut(topic, params, logResponse);
    }

    public void setAPSSID(String ssid) {
        setParamForTopic("AP_SSID_INFO", "name", ssid);
    }

    public void setAPPassword(String pwd) {
        setParamForTopic("AP_SSID_INFO", "pwd", pwd);
    }

    public void resetDefault() {
        client.tryToPut("SYSTEM_DEFAULT", null, logResponse);
    }

    @Override
    public void onNotify(String topic, Map<String, String> params) {
        synchronized (this) {
            // Replaces the topic's whole map rather than merging, so a key absent from a newer
            // notification can no longer be read.
            topicParams.put(topic, params);
        }
        Intent intent = new Intent("g_jieliParamBroadcast");
        intent.putExtra("topic", topic);
        for (Map.Entry<String, String> e : params.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(MainApplication.context.getPackageName());
        MainApplication.context.sendBroadcast(intent);
    }

    /** http://ip:port/path */
    public static String formatUrl(String ip, int port, String path) {
        return "http://" + ip + ":" + port + (path.startsWith("/") ? "" : "/") + path;
    }

    /** The file's text, or "" when it cannot be read. */
    public static String getJsonFromFile(String filePath) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // yields "".
            return StreamUtils.streamToString(new FileInputStream(filePath));
        } catch (IOException e) {
            return "";
        }
    }
}

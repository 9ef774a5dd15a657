/*
 * Reads and drops the device's Wi-Fi link through the system WifiManager, looked up from the
 * application context on each call. Both methods return quietly when the service is unavailable,
 * the SSID getter returning null in that case.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiFiUtil {

    /**
     * The SSID of the current Wi-Fi in WifiInfo's quoted form, or null without Wi-Fi.
     */
    public static String getConnectedSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    /**
     * Asks the system to leave the current network; the boolean WifiManager.disconnect returns is
     * dropped, so the caller gets no sign of whether it worked.
     */
    public static void disconnect(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wm.disconnect();
        }
    }
}

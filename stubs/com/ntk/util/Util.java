// Stand-in for the Novatek SDK's com.ntk.util.Util: the camera's live-view addresses (replaced by cmd 2019's answer).
package com.ntk.util;

public class Util {
    public static String movie_url = "rtsp://" + System.getProperty("camera.nvt.address", "192.168.1.254") + "/xxxx.mov";
    public static String photo_url;
}

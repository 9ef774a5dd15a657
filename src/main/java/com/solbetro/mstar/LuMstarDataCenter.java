/*
 * Drives a dash camera over HTTP, mostly through GET requests to cgi-bin/Config.cgi under
 * HTTP_URL. Most public methods call serverRequest, which turns the plain-text reply into a
 * key-to-value map through buildResultDictionary; the caller then reads its property key or checks
 * that result equals ok. Setters return 0 on ok and -1 otherwise, while getters fall back to 0,
 * false, an empty string or null when a request fails. Level settings are translated between
 * device strings and integer ids through the GraphicItem lists in Commend or through fixed string
 * lists. The four-argument serverRequest holds g_mstarRequestLock, so those requests run one at a
 * time. loadFileList pages through deviceFilesRequest to refill the three static file lists, and
 * readSupportCommandMenu parses the XML menu file.
 */
package com.solbetro.mstar;

import com.solbetro.hisi.LuSDInfoModel;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.vo.GraphicItem;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import x1.Studio.Xml.ParseXml;

public class LuMstarDataCenter {
    /**
     * The host comes from the camera.mstar.address system property when it is set, else from the
     * built-in default. It is read once, when the class loads, so setting the property later
     * changes nothing here.
     */
    public static final String ADDRESS = System.getProperty("camera.mstar.address", "192.72.1.1");
    /**
     * Base URL ending in a slash; the request code below appends paths such as cgi-bin/Config.cgi
     * or cammenu.xml directly to it.
     */
    public static final String HTTP_URL = "http://" + ADDRESS + "/";

    private final static String TAG = "LuMstarDataCenter";
    /*当前所有的视频列表*/
    public static ArrayList<SDCardFileEntity> videoList = new ArrayList<>();
    /*当前所有的锁破视频列表*/
    public static ArrayList<SDCardFileEntity> lockVideoList = new ArrayList<>();
    /*当前所有的图片列表*/
    public static ArrayList<SDCardFileEntity> imageList = new ArrayList<>();

    /**
     * While this is true, disconnectDevice sends nothing to the camera.
     */
    private static boolean isDisconnect = false;

    /**
     * Monitor taken by the four-argument serverRequest, so at most one such request is in flight
     * across all threads.
     */
    static final Object g_mstarRequestLock = new Object();
    /**
     * True while a locked serverRequest is running and reset to false on each exit path of that
     * method; it is package-visible, so classes in this package can read it.
     */
    static boolean g_mstarRequestDoing = false;

    /******************************************************************************
     * 读取支持的功能列表
     ******************************************************************************
     */

    public static HashMap<String, ArrayList<String>> readSupportCommandMenu() {
        // Fetches cammenu.xml with a two-second connect timeout and hands the body to ParseXml. An
        // IOException returns an empty map rather than null, so callers can iterate the result
        // without a null check on that path.
        try {
            Request request = new Request.Builder().url(HTTP_URL + "cammenu.xml").get().build();
            LuLog.d("LuMstarDataCenter", "will send request to url " + request.url());
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(2, TimeUnit.SECONDS).build();

            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            String result = response.body().string();
            LuLog.d("LuMstarDataCenter", "=====result: " + result);
            if (result != null) {
                //解析XML数据
                ParseXml parseXml = new ParseXml();
                return parseXml.readMstarSettingStrFromXml(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    /******************************************************************************
     * 读取设备固件版本信息
     ******************************************************************************
     */
    public static String readDeviceVersionInfo(Map<String, String> resultMap) {
        // A map the caller already holds, such as one from getAllMenuValue, is read as it is, so
        // one reply can serve several getters; only null triggers a new request.
        if (resultMap == null) {
            resultMap = serverRequest("get", "Camera.Menu.FWversion", null);
        }
        // The check needs a result key in the map, which buildResultDictionary adds only when a
        // reply line is exactly OK; a failed request or a result other than ok returns null.
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return resultMap.get("Camera.Menu.FWversion");
        }
        return null;
    }

    /******************************************************************************
     * 断开与设备的连接
     ******************************************************************************
     */

    public static void disconnectDevice() {
        // Sends APPInterface=app_exit and ignores the reply, so the caller learns nothing about
        // whether the camera accepted it.
        if (!isDisconnect) {
            serverRequest("set", "APPInterface", "app_exit");
        }
    }

    /******************************************************************************
     * 获取设备的SSID
     ******************************************************************************
     */

    public static String getDeviceSSID() {
        // Returns an empty string, not null, when the request fails or the result is not ok.
        Map<String, String> map = serverRequest("get", "Net.WIFI_AP.SSID", null);
        if (map != null && map.get("result").equals("ok")) {
            return map.get("Net.WIFI_AP.SSID");
        }
        return "";
    }

    /******************************************************************************
     * 设置wifi密码
     ******************************************************************************
     */

    public static int setWiFiPassword(String password) {
        // The password goes out as the value parameter, so serverRequest URL-encodes it and masks
        // it in the log line.
        Map<String, String> resultMap = serverRequest("set", "Net.WIFI_AP.CryptoKey", password);
        // This second request runs even if the first one failed. It uses the raw-URL overload, so
        // the lock is not taken and its reply is not checked; only the CryptoKey reply decides the
        // return value.
        serverRequest(HTTP_URL + "cgi-bin/Config.cgi?action=set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset", 3);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取录像状态
     ******************************************************************************
     */

    public static int readRecordState() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Record.Total", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String valueRecord = resultMap.get("Camera.Record.Total");
            // Parses the reply as an int and divides it by 1000 with integer division, so 125400
            // becomes 125. A non-numeric value throws NumberFormatException, and this method does
            // not catch it.
            int recordTime = Integer.valueOf(valueRecord);
            return (recordTime / 1000);
        }
        return -1;
    }

    /******************************************************************************
     * 获取空闲的SD状态
     ******************************************************************************
     */

    public static LuSDInfoModel readSDInfo() {
        Map<String, String> resultMap = serverRequest("get", "Camera.NormalDBSize", null);
        // Starts at 0, so a failed request produces a model with 0 in both arguments.
        int freeSizeGb = 0;
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String freeSize = resultMap.get("Camera.NormalDBSize");
            freeSizeGb = Integer.valueOf(freeSize);

        }

        // Both constructor arguments get the same Camera.NormalDBSize number.
        int totalSize = freeSizeGb;
        return new LuSDInfoModel(freeSizeGb, totalSize);
    }


    /******************************************************************************
     * 获取剩余可拍照数量
     ******************************************************************************
     */

    public static int getFreePhotoNum() {
        // A failed request returns 0, which callers cannot tell apart from a camera that truly has
        // no photos remaining.
        Map<String, String> resultMap = serverRequest("get", "Camera.Capture.Remaining", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String freeNum = resultMap.get("Camera.Capture.Remaining");
            return Integer.valueOf(freeNum);
        }
        return 0;
    }

    /******************************************************************************
     * 获取剩余可录像时长
     ******************************************************************************
     */

    public static int getFreeVideoDuration() {
        // As with getFreePhotoNum, 0 means either a real zero or a failed request.
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.CameraRecTime", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String duration = resultMap.get("Camera.Menu.CameraRecTime");
            return Integer.valueOf(duration);
        }
        return 0;
    }

    /**
     * The reply is discarded; the method only makes the camera handle the get.
     */
    public static void getDefMode() {
        serverRequest("get", "Camera.Menu.DefMode", null);
    }

    /**
     * A single wildcard request for all menu keys. The returned map, or null on failure, can be
     * passed to the getters that accept a map, which saves one request per setting.
     */
    public static Map<String, String> getAllMenuValue() {
        return serverRequest("get", "Camera.Menu.*", null);
    }

    /******************************************************************************
     * 开始录像/停止录像
     ******************************************************************************
     */

    public static void startRecord(boolean start) {
        serverRequest("set", "Video", "record");
    }

    /**
     * capture
     */
    public static void doCapture() {
        // The reply is not checked, so a capture the camera rejects goes unnoticed by the caller.
        serverRequest("set", "Video", "capture");
    }

    /**
     * 获取循环录像时间长度等级
     */

    public static int getCycleRecordLevel(Map<String, String> resultMap) {
        // 0 is the result when the request fails or when no item matches the device string.
        int Level = 0;
        if (resultMap == null) {
            resultMap = serverRequest("get", "Camera.Menu.LoopingVideo", null);
        }

        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.LoopingVideo");
            // Finds the GraphicItem whose name equals the device string, then parses its id as an
            // int. The first match wins because of the break, and a non-numeric id throws
            // NumberFormatException.
            for (GraphicItem item : Commend.cycleRecord) {
                if (item.getName().equals(result)) {
                    Level = Integer.valueOf(item.getId());
                    break;
                }
            }
        }
        return Level;
    }

    public static int changeCycleRecord(int level) {
        String l = "Off";
        // Maps the level back to a name by comparing each item's id with the level's decimal text,
        // so level 2 matches an id of 2. There is no break, so with duplicate ids the last match
        // wins; if nothing matches, Off is sent.
        for (GraphicItem item : Commend.cycleRecord) {
            if (item.getId().equals(Integer.valueOf(level).toString())) {
                l = item.getName();
            }
        }
        // The write goes to property VideoClipTime, while the read above uses key
        // Camera.Menu.LoopingVideo.
        Map<String, String> resultMap = serverRequest("set", "VideoClipTime", l);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 设置重力感应灵敏度
     ******************************************************************************
     */

    public static int getGSensorLevel(Map<String, String> resultMap) {
        int Level = 0;
        if (resultMap == null) {
            resultMap = serverRequest("get", "Camera.Menu.GSensor", null);
        }
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.GSensor");
            // Same name-to-id lookup as getCycleRecordLevel, but over Commend.HS_Gsensor; an
            // unmatched string or a failed request gives 0.
            for (GraphicItem item : Commend.HS_Gsensor) {
                if (item.getName().equals(result)) {
                    Level = Integer.valueOf(item.getId());
                    break;
                }
            }
        }
        return Level;
    }

    public static int changeGSensorLevel(int level) {
        String l = "Off";
        // An unmatched level sends Off, and with duplicate ids the last match wins.
        for (GraphicItem item : Commend.HS_Gsensor) {
            if (item.getId().equals(Integer.valueOf(level).toString())) {
                l = item.getName();
            }
        }
        Map<String, String> resultMap = serverRequest("set", "GSensor", l);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 自动关机设置
     ******************************************************************************
     */

    public static int getAutoPoweroffLevel(Map<String, String> resultMap) {
        int Level = 0;
        if (resultMap == null) {
            resultMap = serverRequest("get", "Camera.Menu.PowerSaving", null);
        }
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.PowerSaving");
            // Lookup over Commend.autoPowerOff; the first item whose name matches supplies the
            // level.
            for (GraphicItem item : Commend.autoPowerOff) {
                if (item.getName().equals(result)) {
                    Level = Integer.valueOf(item.getId());
                    break;
                }
            }
        }
        return Level;
    }

    public static int changeAutoPoweroffLevel(int level) {
        // The fallback here is upper-case OFF, unlike the Off used by the cycle-record and
        // G-sensor setters; it is sent when no id matches the level.
        String l = "OFF";
        for (GraphicItem item : Commend.autoPowerOff) {
            if (item.getId().equals(Integer.valueOf(level).toString())) {
                l = item.getName();
            }
        }
        Map<String, String> resultMap = serverRequest("set", "PowerSaving", l);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 设置录像尺寸
     ******************************************************************************
     */

    public static int getMovieSize() {
        int Level = 0;
        // Unlike the other list-backed getters, this one takes no map and always makes its own
        // request.
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.VideoRes", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.VideoRes");
            for (GraphicItem item : Commend.recordResolutiondatalist) {
                if (item.getName().equals(result)) {
                    Level = Integer.valueOf(item.getId());
                    break;
                }
            }
        }
        return Level;
    }

    public static int changeMovieSize(int level) {
        // 1080P30 is sent when no item in Commend.recordResolutiondatalist has an id equal to the
        // level.
        String l = "1080P30";
        for (GraphicItem item : Commend.recordResolutiondatalist) {

            if (item.getId().equals(Integer.valueOf(level).toString())) {
                l = item.getName();

            }
        }
        Map<String, String> resultMap = serverRequest("set", "Videores", l);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 设置图片尺寸
     ******************************************************************************
     */

    public static int getPhotoSize(Map<String, String> resultMap) {
        int Level = 0;
        // A supplied map is read without a request; a null map fetches Camera.Menu.ImageRes.
        if (resultMap == null) {
            resultMap = serverRequest("get", "Camera.Menu.ImageRes", null);
        }
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.ImageRes");
            for (GraphicItem item : Commend.photoResolutiondataList) {
                if (item.getName().equals(result)) {
                    Level = Integer.valueOf(item.getId());
                    break;
                }
            }
        }
        return Level;
    }

    public static int changePhotoSize(int level) {
        // 2MP is sent when no item's id matches the level; otherwise the last matching item's name
        // is sent.
        String l = "2MP";
        for (GraphicItem item : Commend.photoResolutiondataList) {
            if (item.getId().equals(Integer.valueOf(level).toString())) {
                l = item.getName();
            }
        }
        Map<String, String> resultMap = serverRequest("set", "Imageres", l);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 设置WDR
     ******************************************************************************
     */

    public static boolean getWDRState() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.HDR", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String state = resultMap.get("Camera.Menu.HDR");
            // Only the exact text ON counts as enabled. Any other value, a failed request or a
            // result other than ok gives false.
            return state.equals("ON");
        }
        return false;
    }

    public static int setWDRState(boolean state) {
        String value = "OFF";
        if (state) {
            value = "ON";
        }
        // Writes the short property name HDR, while the getter reads Camera.Menu.HDR.
        Map<String, String> resultMap = serverRequest("set", "HDR", value);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 设置移动侦测
     ******************************************************************************
     */

    public static boolean getMotionState() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.MTD", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String state = resultMap.get("Camera.Menu.MTD");
            return state.equals("ON");
        }
        return false;
    }

    public static int setMotionState(boolean state) {
        String value = "OFF";
        if (state) {
            value = "ON";
        }
        // Writes property MTD; setMotionPower writes Camera.Menu.MTD, and both getters read the
        // key Camera.Menu.MTD.
        Map<String, String> resultMap = serverRequest("set", "MTD", value);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 麦克风录音状态
     ******************************************************************************
     */

    public static boolean getMicroPhoneState(Map<String, String> resultMap) {
        // Reuses a caller's map when one is given, as the other map-taking getters do.
        if (resultMap == null) {
            resultMap = serverRequest("get", "Camera.Menu.SoundRecord", null);
        }
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String state = resultMap.get("Camera.Menu.SoundRecord");
            return state.equals("ON");
        }
        return false;
    }

    public static int openMicroPhone(boolean state) {
        String value = "OFF";
        if (state) {
            value = "ON";
        }
        Map<String, String> resultMap = serverRequest("set", "SoundRecord", value);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取时间水印状态
     ******************************************************************************
     */


    public static boolean getTimeStampState() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.TimeStamp", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String state = resultMap.get("Camera.Menu.TimeStamp");
            // The comparison is case-sensitive, so a reply of on reads as false.
            return state.equals("ON");
        }
        return false;
    }

    /******************************************************************************
     * 开启或关闭时间水印
     ******************************************************************************
     */

    public static int openTimestamp(boolean state) {
        String value = "OFF";
        if (state) {
            value = "ON";
        }
        // Unlike most setters here, which use short property names, this one writes the full
        // Camera.Menu.TimeStamp key.
        Map<String, String> resultMap = serverRequest("set", "Camera.Menu.TimeStamp", value);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 设置音量等级：Low, Middle, High
     ******************************************************************************
     */

    public static int setSoundLevel(int level) {
        List<String> menu = Arrays.asList("Low", "Middle", "High");
        String str = "Low";
        // The level indexes the fixed list: 0 is Low, 1 is Middle and 2 is High. Any other value,
        // including a negative one, makes List.get throw IndexOutOfBoundsException before any
        // request is made.
        String value = menu.get(level);
        if (value != null) {
            str = value;
        }
        Map<String, String> resultMap = serverRequest("set", "Camera.Menu.Volume", str);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取音量等级：
     ******************************************************************************
     */

    public static int getSoundLevel() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.Volume", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.Volume");
            // Inverse of setSoundLevel. An unknown string or a failed request returns 0, the same
            // as Low.
            if (result.equals("Low")) {
                return 0;
            } else if (result.equals("Middle")) {
                return 1;
            } else if (result.equals("High")) {
                return 2;
            }

        }
        return 0;
    }

    /******************************************************************************
     * 打开停车模式：
     ******************************************************************************
     */

    public static int setParkingMode(boolean state) {
        String str = "ON";
        if (!state) {
            str = "OFF";
        }
        Map<String, String> resultMap = serverRequest("set", "Camera.Menu.ParkingMode", str);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取停车模式状态
     ******************************************************************************
     */

    public static boolean getParkingMode() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.ParkingMode", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.ParkingMode");
            // ON gives true; anything else, or a failed request, gives false.
            return result.equals("ON");

        }
        return false;
    }

    /******************************************************************************
     * 设置提示音
     ******************************************************************************
     */

    public static int setSoundIndicator(boolean state) {
        String str = "ON";
        if (!state) {
            str = "OFF";
        }
        // The reply decides the return value: 0 for ok, -1 otherwise.
        Map<String, String> resultMap = serverRequest("set", "Camera.Menu.SoundIndicator", str);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取提示音状态
     ******************************************************************************
     */

    public static boolean getSoundIndicator() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.SoundIndicator", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.SoundIndicator");
            return result.equals("ON");

        }
        return false;
    }

    /******************************************************************************
     * 设置GSENSOR开机
     ******************************************************************************
     */


    public static int setGsensorPower(boolean state) {
        String str = "ON";
        if (!state) {
            str = "OFF";
        }
        // Same ON/OFF pattern as setParkingMode, applied to the property Camera.Menu.GsensorPwrOn.
        Map<String, String> resultMap = serverRequest("set", "Camera.Menu.GsensorPwrOn", str);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取GSENSOR开机状态
     ******************************************************************************
     */

    public static boolean getGsensorPower() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.GsensorPwrOn", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.GsensorPwrOn");
            return result.equals("ON");

        }
        return false;
    }

    /******************************************************************************
     * 设置移动侦测开机
     ******************************************************************************
     */

    public static int setMotionPower(boolean state) {
        String str = "ON";
        if (!state) {
            str = "OFF";
        }
        // Writes the same Camera.Menu.MTD key that getMotionState reads, so the power-on and
        // motion-detection getters report one device value.
        Map<String, String> resultMap = serverRequest("set", "Camera.Menu.MTD", str);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取移动侦测开机状态
     ******************************************************************************
     */

    public static boolean getMotionPower() {
        Map<String, String> resultMap = serverRequest("get", "Camera.Menu.MTD", null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            String result = resultMap.get("Camera.Menu.MTD");
            return result.equals("ON");

        }
        return false;
    }

    /******************************************************************************
     * 语言设置
     ******************************************************************************
     */

    public static int setSoundLanguage(int level) {
        List<String> menu = Arrays.asList("English", "Russia");
        String str = "English";
        // 0 selects English and 1 selects Russia; any other level throws IndexOutOfBoundsException
        // from List.get.
        String value = menu.get(level);
        if (value != null) {
            str = value;
        }
        Map<String, String> resultMap = serverRequest("set", "Camera.Menu.LANGUAGE", str);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取语言设置
     ******************************************************************************
     */

    public static int getSoundLanguage() {
        Map<String, String> map = serverRequest("get", "Camera.Menu.LANGUAGE", null);
        if (map != null && map.get("result").equals("ok")) {
            String result = map.get("Camera.Menu.LANGUAGE");
            // Inverse of setSoundLanguage. An unknown value or a failed request falls back to 0,
            // the same as English.
            if (result.equals("English")) {
                return 0;
            } else if (result.equals("Russia")) {
                return 1;
            }
        }
        return 0;
    }

    /******************************************************************************
     * 设置停车录像时长：6H,12H,24H,48H
     ******************************************************************************
     */

    public static int setParkingDuration(int level) {
        List<String> menu = Arrays.asList("6H", "12H", "24H", "48H");
        String str = "6H";
        // Levels 0 to 3 map to 6H, 12H, 24H and 48H; a level outside 0 to 3 throws
        // IndexOutOfBoundsException.
        String value = menu.get(level);
        if (value != null) {
            str = value;
        }
        Map<String, String> resultMap = serverRequest("set", "Camera.Menu.ParkingDuration", str);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取停车录像时长
     ******************************************************************************
     */

    public static int getParkingDuration() {
        Map<String, String> map = serverRequest("get", "Camera.Menu.ParkingDuration", null);
            if (map != null && map.get("result").equals("ok")) {
                String result = map.get("Camera.Menu.ParkingDuration");
                // Inverse of setParkingDuration; an unrecognised string or a failed request
                // returns 0, the same as 6H.
                if (result.equals("6H")) {
                    return 0;
                } else if (result.equals("12H")) {
                    return 1;
                } else if (result.equals("24H")) {
                    return 2;
                } else if ( result.equals("48H")) {
                    return 3;
                }
            }
        return 0;
    }

    /******************************************************************************
     * 格式化SD卡
     ******************************************************************************
     */

    public static int formatSDCard() {
        // Uses a six-second connect timeout instead of the default three. That timeout bounds only
        // the connection phase; OkHttp's own read timeout still governs how long the reply may
        // take.
        Map<String, String> resultMap = serverRequest("set", "SD0", "format",6);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 恢复出厂设置
     ******************************************************************************
     */

    public static int restoreDefault() {
        // Sends FactoryReset=Camera and returns 0 only when the reply's result is ok.
        Map<String, String> resultMap = serverRequest("set", "FactoryReset", "Camera");
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static void enterSettingMode(boolean enter) {
        // Sends setting when enter is true and normal otherwise, without checking the reply.
        serverRequest("set", "APPInterface", enter ? "setting" : "normal");
    }

    /******************************************************************************
     * 进入实时预览模式
     ******************************************************************************
     */


    public static void enterLiveingMode(boolean enter) {
        // Sends the same APPInterface values as enterSettingMode: setting when enter is true,
        // normal otherwise.
        serverRequest("set", "APPInterface", enter ? "setting" : "normal");
    }

    /******************************************************************************
     * 进入/退出回放模式
     ******************************************************************************
     */

    public static void enterPlaybackMode(boolean enter) {
        // Playback=enter or Playback=exit; the reply is ignored.
        serverRequest("set", "Playback", enter ? "enter" : "exit");
    }

    /*
    * 加载视频列表
    * */
    public static void loadFileList() {
        // The static lists are emptied first, so another thread reading them during a load sees
        // them partly filled.
        videoList.clear();
        lockVideoList.clear();
        imageList.clear();
        List<String> fileEventList = new ArrayList<>();
        List<String> fileTypeList = new ArrayList<>();
        // The two directory actions times the three file types give six listings per load, each
        // paged on its own.
        fileEventList.add("dir");
        fileEventList.add("reardir");
        fileTypeList.add("Normal");
        fileTypeList.add("Event");
        fileTypeList.add("Photo");
        for (String type : fileTypeList) {
            for (String event : fileEventList) {
                List<SDCardFileEntity> deviceVideos = new ArrayList<>();
                int count = 0;
                // Reads in pages of g_mstar_max_page_file_count, where "from" is the number of
                // entries already collected. For example, 120 files take pages of 50, 50 and 20,
                // and the loop stops after the short page. Exactly 100 files take three requests,
                // the last of which returns 0 entries. A page that fails ends the loop.
                do {
                    count = 0;
                    int from = deviceVideos.size();
                    String url = String.format("%s&format=all&count=%d&from=%d", type, g_mstar_max_page_file_count, from);
                    Map<String, ArrayList<SDCardFileEntity>> dictionary = deviceFilesRequest(event, type, from, g_mstar_max_page_file_count);
                    // A null dictionary from a failed request leaves count at 0 and ends paging
                    // for this type and directory pair.
                    if (dictionary != null) {
                        List<SDCardFileEntity> videoList;
                        // Photo listings are read under the imageList key of the parsed map, and
                        // the other types under videoList.
                        if (type.equals("Photo")) {
                            videoList = dictionary.get("imageList");
                        } else {
                            videoList = dictionary.get("videoList");
                        }
                        if (videoList != null) {
                            deviceVideos.addAll(videoList);
                            count = videoList.size();
                        }
                    }
                } while (count >= g_mstar_max_page_file_count); //分页读取，直到最后一页不满
                if (deviceVideos.size() > 0) { //如果有文件列表
                    // Event files go to lockVideoList, Photo files to imageList, and Normal files
                    // to the static videoList, which this name refers to again here because the
                    // local of the same name exists only inside the do loop.
                    if (type.equals("Event")) {
                        lockVideoList.addAll(deviceVideos); //存放锁破视频列表
                    } else if (type.equals("Photo")) {
                        imageList.addAll(deviceVideos); //存放图片列表
                    } else {
                        videoList.addAll(deviceVideos);
                    }
                }
            }
        }
    }

    /******************************************************************************
     * 删除文件
     ******************************************************************************
     */

    public static int deleteDeviceFile(String fileName) {
        // Each slash in the path becomes a dollar sign, so a/b.MP4 is sent as a$b.MP4. The name
        // goes out as the property with action del and no value.
        String value = fileName.replace("/", "$");
        Map<String, String> resultMap = serverRequest("del", value, null);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 设置画中画
     ******************************************************************************
     */


    public static int changePipView(boolean pipView) {
        // true selects front and false selects rear, sent with the action setcamid instead of set.
        String pip = "rear";
        if (pipView) {
            pip = "front";
        }
        Map<String, String> map = serverRequest("setcamid", "Camera.Preview.Source.1.Camid", pip);
        if (map != null) {
            String ret = map.get("result");
            // A reply without a result key makes ret null, and equals then throws
            // NullPointerException.
            if (ret.equals("ok"))
                return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取前景摄像
     ******************************************************************************
     */

    public static boolean isFrontPipe() {
        Map<String, String> map = serverRequest("get", "Camera.Preview.Source.1.Camid", null);
        // containsKey guards the lookup, so a reply that lacks the key returns false instead of
        // failing on equals.
        if (map != null && map.get("result").equals("ok") && map.containsKey("Camera.Preview.Source.1.Camid")) {
            String value = map.get("Camera.Preview.Source.1.Camid");
            return value.equals("front");
        }
        return false;
    }

    /******************************************************************************
     * 同步日期时间信息至设备端
     ******************************************************************************
     */

    public static int synchroDateTimeToDevice(GregorianCalendar date) {
        // Calendar months count from 0, hence the +1, so month 0 is sent as 01. The fields are
        // joined by dollar signs, which serverRequest then URL-encodes as %24.
        String value = String.format(Locale.US, "%04d$%02d$%02d$%02d$%02d$%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1
                , date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
        Map<String, String> resultMap = serverRequest("set", "TimeSettings", value);
        if (resultMap != null && resultMap.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /******************************************************************************
     * 获取电池信息
     ******************************************************************************
     */


    public static int getDeviceBattery() {
        Map<String, String> map = serverRequest("get", "Camera.Battery.Level", null);
        if (map != null && map.get("result").equals("ok")) {
            String state = map.get("Camera.Battery.Level");
            // Parses the level as an int; a non-numeric reply throws NumberFormatException, and a
            // failed request returns 0.
            return Integer.valueOf(state);
        }
        return 0;
    }

    /******************************************************************************
     * 获取RTSP地址
     ******************************************************************************
     */

    public static String httpPlayURL() {
        Map<String, String> map = serverRequest("get", "Camera.Preview.RTSP.av", null);
        if (map != null && map.get("result").equals("ok")) {
            String result = map.get("Camera.Preview.RTSP.av");
            int rtspFmt = Integer.valueOf(result);
            // Reply values 1, 2 and 3 choose the av1, v1 and av2 paths. Any other number, a failed
            // request or a result other than ok falls through to av4.
            if (rtspFmt == 1) {
                return "rtsp://" + ADDRESS + "/liveRTSP/av1";
            } else if (rtspFmt == 2) {
                return "rtsp://" + ADDRESS + "/liveRTSP/v1";
            } else if (rtspFmt == 3) {
                return "rtsp://" + ADDRESS + "/liveRTSP/av2";
            }
        }
        return "rtsp://" + ADDRESS + "/liveRTSP/av4";
    }

    /******************************************************************************
     * 固件更新操作
     ******************************************************************************
     */

    public static int updateFirmware() {
        // Sends FWUpdate=SUCCESS and checks only the result field of the reply.
        Map<String, String> map = serverRequest("set", "FWUpdate", "SUCCESS");
        if (map != null) {
            String ret = map.get("result");
            if (ret.equals("ok"))
                return 0;
        }
        return -1;
    }


    /**
     * Defaults the connect timeout to three seconds.
     */
    public static Map<String, String> serverRequest(String action, String property, String value) {
        return serverRequest(action, property, value, 3);
    }

    /******************************************************************************
     * request
     ******************************************************************************
     */

    public static Map<String, String> serverRequest(String action, String property, String value, int timeout) {
        // Everything, including the network call, runs inside the lock, so a slow camera blocks
        // other callers of this method until it answers or times out.
        synchronized (g_mstarRequestLock) {
            g_mstarRequestDoing = true;
            String url = HTTP_URL + "cgi-bin/Config.cgi?";
            // Each present parameter is appended with a trailing ampersand. If both action and
            // property are null, the URL still ends in a question mark, because only a trailing
            // ampersand is trimmed.
            if (action != null) {
                url += String.format("action=%s&", action);
            }
            if (property != null) {
                url += String.format("property=%s&", property);
            }
            // value may carry secrets such as the Wi-Fi password, keep it out of the log
            String logUrl = url;
            // logUrl was copied before the value is added, and Java strings are immutable, so the
            // += on url below never reaches logUrl.
            if (value != null) {
                // The value is URL-encoded, so "&", "#" or "%" in it reach the device as given.
                url += String.format("value=%s&", URLEncoder.encode(value).replace("+", "%20"));
                // The log shows only the masked placeholder. URLEncoder writes spaces as plus
                // signs, and the replace turns them into %20; a literal plus is already %2B by
                // then, so "a b&c" becomes a%20b%26c.
                logUrl += "value=***";
            }
            // Removes the last ampersand, so action=get&property=X& becomes action=get&property=X.
            if (url.endsWith("&")) {
                url = url.substring(0, url.length() - 1);
            }
            try {
                Request request = new Request.Builder().url(url).get().build();
                LuLog.d("LuMstarDataCenter", "will send request to url " + logUrl);
                // A new client is built for each call with the given connect timeout.
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .connectTimeout(timeout, TimeUnit.SECONDS).build();

                Call call = okHttpClient.newCall(request);
                Response response = call.execute();
                // Reads the whole body as a string; the HTTP status is not checked, so the body of
                // an error page is parsed like any other reply.
                String result = response.body().string();
                LuLog.d("LuMstarDataCenter", "=====result: " + result);
                if (result != null) {
                    // The flag is cleared before returning on success and again below on every
                    // other path.
                    g_mstarRequestDoing = false;
                    return buildResultDictionary(result);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            g_mstarRequestDoing = false;
            return null;
        }
    }

    /*********************************************************************************
     *重载上面加载得到实际URL网址
     **********************************************************************************
     */

    public static Map<String, String> serverRequest(String url, int timeout) {

        // Sends a complete URL as it is given, without g_mstarRequestLock, without touching
        // g_mstarRequestDoing and without masking the URL in the log.
        try {
            Request request = new Request.Builder().url(url).get().build();
            LuLog.d("LuMstarDataCenter", "will send request to url " + request.url());
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(timeout, TimeUnit.SECONDS).build();

            Call call = okHttpClient.newCall(request);

            Response response = call.execute();
            String result = response.body().string();
            LuLog.d("LuMstarDataCenter", "=====result: " + result);
            if (result != null) {

                return buildResultDictionary(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Page size for deviceFilesRequest, also used by loadFileList as its stop test; a page shorter
     * than this ends the paging.
     */
    public static final int g_mstar_max_page_file_count = 50;

    /*********************************************************************************
     * 加载设备中文件列表，key 当前活动所属的文件类型，对应的相关联的文件列表
     **********************************************************************************
     */

    public static Map<String, ArrayList<SDCardFileEntity>> deviceFilesRequest(String action, String property, int from, int count) {

        // Locale.US keeps count and from in ASCII digits whatever the default locale. Here action
        // is the directory name and property is the file type, as passed by loadFileList.
        String url = String.format(Locale.US, HTTP_URL + "cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%d&from=%d", action, property, count, from);
        try {
            Request request = new Request.Builder().url(url).get().build();
            LuLog.d(TAG, "will send request to url " + request.url());
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS).build();

            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            String result = response.body().string();
            LuLog.d(TAG, "result: " + result);
            if (result != null) {
                //解析XML数据
                ParseXml parseXml = new ParseXml();
                // The parsed map is returned unchanged; loadFileList reads its imageList or
                // videoList entry.
                return parseXml.parseMSTARDeviceFilesXML(result, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null means the request failed, which loadFileList treats as an empty final page.
        return null;
    }
     /******************************************************************************
     * 构造返回数据的解析,返回的数据是key=value格式
     ******************************************************************************
     */

    private static Map<String, String> buildResultDictionary(String result) {
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // Splits only on newline, so a trailing carriage return stays in the last token of each
        // line.
        String[] parts = result.split("\n");
        if (parts == null) {
            LuLog.i(TAG, "buildResultDictionary is null");
            return null;
        }
        for (String part : parts) {
            // Lines with exactly one equals sign and text after it become key-value pairs. A line
            // such as key= splits to one part because trailing empty strings are dropped, so it is
            // skipped, as is a=b=c.
            String[] mstar = part.split("=");
            if (mstar.length != 2) {
                // A bare OK line is recorded as result=ok; the setters and getters test that
                // entry.
                if (part.equals("OK")) {
                    keys.add("result");
                    values.add("ok");
                }
            } else {
                keys.add(mstar[0]);
                values.add(mstar[1]);
            }
        }
        // A reply with no usable line yields null, the same signal callers get from a failed
        // request.
        if (keys.size() == 0) {
            return null;
        }
        Map<String, String> buildResult = new HashMap<>();
        // HashMap.put overwrites, so for a repeated key the later line's value wins. For a reply
        // of 0, OK and Camera.Menu.HDR=ON the map holds result=ok and Camera.Menu.HDR=ON.
        for (int i = 0; i < keys.size(); i++) {
            buildResult.put(keys.get(i), values.get(i));
        }
        LuLog.i(TAG, "buildResultDictionary is " + buildResult);
        return buildResult;
    }

}

package com.solbetro.roprocam.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.exception.MainApplication;
import com.garretro.campalviper.BuildConfig;

import java.io.File;
import java.util.List;

/**
 * Build flavour, the connected camera's globals, preferences and layout helpers.
 */
public class Utils {

    public static final int g_oem_ringdc = 1;
    public static final int g_oem_myhdc = 2;
    public static final int g_oem_dashgo = 3;
    public static final int g_oem_neoline = 4;
    public static final int g_oem_viper = 5;
    public static int g_current_oem = BuildConfig.g_current_oem;

    public static final int LuDeviceType_none = 0;
    public static final int LuDeviceType_nvt = 1;
    public static final int LuDeviceType_jieli = 2;
    public static final int LuDeviceType_mstar = 3;
    public static int g_deviceType = LuDeviceType_none;
    /** Model code of the connected camera, 0 when unknown; set by the main menu's probe. */
    public static int g_deviceModel = 0;
    public static boolean g_bSupportCarNumber = false;
    public static boolean g_bNeedEnterPlayback = false;
    /** SSID of the connected camera; "" once it is gone. */
    public static String connectSSID = "";

    public static final String lastNeolineLayoutPrefence = "lastNeolineLayout";
    public static final String curDeviceSSIDPrefence = "curDeviceSSID";
    public static final String curDeviceVersionPrefence = "curDeviceVersion";
    public static final String lastDeviceTypePrefence = "lastDeviceType";
    public static final String lastMediaTypePrefence = "lastMediaType";
    public static final String pushIdPrefence = "pushId";
    public static final String pushTokenPrefence = "pushToken";

    private static final String PREFS_NAME = "config";

    /** The saved value, or "" when the key is missing. */
    public static String getValueFromPrefrence(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void setValueToPrefrence(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /** Old storage root, relative to external storage. */
    public static String getFileRootPath() {
        return "/" + BuildConfig.g_appname;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static Uri getFileUriForPath(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String name = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(name)) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Binds the process to the camera's Wi-Fi, which has no internet. */
    public static void rebindNetwork() {
        rebindNetwork(false);
    }

    /**
     * true binds the process to a network with internet other than Wi-Fi (the maker's server),
     * false to the Wi-Fi (the camera). Without such a network the default network is used.
     */
    public static void rebindNetwork(boolean internet) {
        Context context = MainApplication.context;
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        Network target = null;
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc == null) {
                continue;
            }
            boolean wifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            if (internet ? (!wifi && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) : wifi) {
                target = network;
                break;
            }
        }
        LuLog.d("Utils", "rebindNetwork internet=" + internet + " network=" + target);
        cm.bindProcessToNetwork(target);
    }

    /** Leaving a camera page: keeps the process on the camera's Wi-Fi. */
    public static void reConnectBack(Context context) {
        rebindNetwork(false);
    }

    /** Hands a camera video URL to the system's video player. */
    public static void playOnlineVideoBySystem(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Full screen width in px, bars included. */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /** Full screen height in px, bars included. */
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** Places a child of a FrameLayout at (x, y) with size w x h, in px. */
    public static void setViewFLayout(float x, float y, float w, float h, View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, (int) h);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        view.setLayoutParams(lp);
    }

    /** Gives the view a rounded background: fill colour, stroke and corner radius in px. */
    public static void setRadius(int fillColor, int strokeWidth, int strokeColor, int radius, View view) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setStroke(strokeWidth, strokeColor);
        gd.setCornerRadius(radius);
        view.setBackground(gd);
    }
}

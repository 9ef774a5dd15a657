package com.exception;

import android.app.Application;
import android.content.Context;

import com.solbetro.roprocam.util.FileUtil;

/**
 * Holds the application context under the three names the code uses, and sets the local folders
 * under the app's external files dir.
 */
public class MainApplication extends Application {

    public static Context context;
    public static Application g_application;

    public static Context getContextObject() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        g_application = this;

        String root = getExternalFilesDir(null).getAbsolutePath() + "/";
        FileUtil.IMAGE_FILE_PATH = root + "Images/";
        FileUtil.VIDEO_FILE_PATH = root + "Videos/";
        FileUtil.LOCAL_FILE_PATH = root + "lock/";
        FileUtil.APP_LOG_PATH = root + "Log/";
        FileUtil.THUMB_FILE_PATH = root + "Thumbnail/";
        FileUtil.GPS_FILE_PATH = root + "GPSInfo/";
        FileUtil.TRADE_GPS_PATH = root + "TradeGPS/";
        FileUtil.FW_UPDATE_PATH = root + "FWUpdate/";
    }
}

/*
 * Keeps one process-wide list of activities, which each screen adds itself to when created, so
 * that closeAllActivitys can finish them in one call. Every method locks the single instance.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's activities so that quitting can finish them all.
 */
public class SysApplication {

    private static SysApplication instance;
    private final List<Activity> activityList = new LinkedList<Activity>();

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // No duplicate check; entries stay until closeAllActivitys clears the list.
        activityList.add(activity);
    }

    public synchronized void closeAllActivitys() {
        for (Activity activity : activityList) {
            // Skips screens already finishing; the list is cleared afterwards, so later adds start
            // fresh.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}

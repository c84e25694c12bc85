/*
 * Holds one process-wide list of activities that callers register, so that exit() can finish all
 * of them in one call.
 */
package com.seldavik.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，退出程序时全部关闭
 */
public class ExitApplication {

    private static ExitApplication instance;
    private List<Activity> activityList = new LinkedList<Activity>();

    private ExitApplication() {
    }

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭所有加入的Activity
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Emptying the list after finishing means a second exit() finishes nothing. An activity
        // added twice is finished twice.
        activityList.clear();
    }
}

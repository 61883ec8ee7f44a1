/*
 * Holds SDK state for the whole process in static fields: the application context, app id, debug
 * flag and current environment, which starts as "1". ConfigLoader may change the environment
 * through applyEnvCondition, and config and stat URLs read it through getEnv.
 */
package com.elvatix.adunion.core;

import android.content.Context;

import java.io.File;

public class SdkSettings {
    private static Context curContext;
    private static String appId;
    private static boolean isDebug;
    private static String env = "1";

    /**
     * 获得全局Context
     */
    public static Context getContext() {
        return curContext;
    }

    /**
     * 初始化，设置全局Context
     */
    public static void setContext(Context context) {
        SdkSettings.curContext =context;
    }

    public static void setAppId(String appId) {
        SdkSettings.appId = appId;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 应用files目录下存在condition文件时，切换到对应的env
     */
    public static boolean applyEnvCondition(String condition, String env) {
        // Needs setContext to have run first, because curContext is used without a null check;
        // condition is a file name resolved under the app's files directory.
        if (new File(curContext.getFilesDir(), condition).exists()) {
            SdkSettings.env = env;
            return true;
        }
        return false;
    }

    /**
     * 获取应用包名
     */
    public static String getPackageName() {
        // Returns "" when no context is set, so the home URL can still be formatted.
        if (curContext == null)
            return "";
        return curContext.getPackageName();
    }

    /**
     * 获取SDK版本
     */
    public static String getSdkVersion() {
        // 程序版本
        return "1.4.2";
    }

    /**
     * 获取是否开启debug模式
     */
    public static boolean isDebug() {
        return isDebug;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getEnv() {
        return env;
    }
}

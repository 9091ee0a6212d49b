/*
 * Writes the analysis module's debug messages to Logcat under one fixed tag.
 */
package com.velvonex.sdk.analysis.util;

/**
 * 统计模块日志
 */
public class Log {

    private static final String TAG = "analysis";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }
}

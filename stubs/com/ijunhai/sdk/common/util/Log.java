package com.ijunhai.sdk.common.util;

/**
 * Stand-in for the channel host's log helper: writes to the Android log and to standard output,
 * so a host example shows the plug-in's steps.
 */
public class Log {

    public static void d(String msg) {
        android.util.Log.d("channel", msg);
        System.out.println("[channel] " + msg);
    }
}

package com.belberex.utils;

import android.util.Log;

/**
 * Debug logging under the app's tag. BookStore sets logName to APP_NAME and LEVEL to 6.
 */
public class MyLog {

    public static String logName = "MyLog";
    public static int LEVEL = 0;

    public static void d(String message) {
        Log.d(logName, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}

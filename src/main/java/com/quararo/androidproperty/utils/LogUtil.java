package com.quararo.androidproperty.utils;

import zuo.biao.library.util.Log;

/**
 * Error log with a fixed tag; the message may be null.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

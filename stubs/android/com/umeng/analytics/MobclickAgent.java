// Stands in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (usage statistics),
// which can't run under Robolectric: it only logs the page and event calls the screens make.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics service: records page resumes and pauses, named events and process exit in the log.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess " + context.getClass().getSimpleName());
    }
}

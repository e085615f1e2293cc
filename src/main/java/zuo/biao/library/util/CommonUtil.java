package zuo.biao.library.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Screen start helpers.
 */
public class CommonUtil {

    /**
     * Starts intent from activity; a null activity is ignored.
     */
    public static void toActivity(Activity activity, Intent intent, boolean showAnimation) {
        toActivity(activity, intent, -1, showAnimation);
    }

    /**
     * Starts intent for a result when requestCode is 0 or more; a null activity is ignored.
     */
    public static void toActivity(Activity activity, Intent intent, int requestCode, boolean showAnimation) {
        if (activity == null || intent == null) {
            return;
        }
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        if (showAnimation) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

}

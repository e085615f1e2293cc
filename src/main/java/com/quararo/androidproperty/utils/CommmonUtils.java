package com.quararo.androidproperty.utils;

import android.content.Context;

/**
 * dp to pixel conversion, context first.
 */
public class CommmonUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

package com.quararo.androidproperty.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Compares the server's version with the installed versionName and offers the download page.
 */
public class UpdateUtils {

    /**
     * Shows the update dialog when showDialog is set and newVersion is above the installed one.
     */
    public static void checkUpdate(Activity activity, boolean showDialog, double newVersion, String content, String url) {
        if (showDialog && checkUpdate(activity, newVersion)) {
            chooseUpdate(activity, content, url);
        }
    }

    /**
     * Whether newVersion is above the installed versionName; false when that is no number.
     */
    public static boolean checkUpdate(Context context, double newVersion) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return newVersion > Double.parseDouble(versionName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The update dialog: 更新 opens url in the browser, 取消 closes it.
     */
    public static void chooseUpdate(final Activity activity, String content, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(url)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

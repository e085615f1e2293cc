package com.quararo.androidproperty.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

/**
 * Dials a phone number: calls it at once when CALL_PHONE is granted, otherwise opens the dialer
 * with the number filled in.
 */
public class CallPhone {

    public void CallPhoneS(String number, Activity activity) {
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }
}

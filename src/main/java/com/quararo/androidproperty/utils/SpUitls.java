package com.quararo.androidproperty.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own stored values (the secret key "PROPERTY_SAFE_KEY", "USER_INFO", "IS_REMEMBER",
 * the login type and status) in one SharedPreferences file, whatever Context is given.
 */
public class SpUitls {

    private static final String NAME = "property_sp";
    private static final String LOGIN_TYPE = "LOGIN_TYPE";
    private static final String LOGIN_STATUS = "LOGIN_STATUS";

    private static SharedPreferences getSp(Context context) {
        Context app = context.getApplicationContext();
        return (app == null ? context : app).getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or "" when there is none; never null.
     */
    public static String getStringStatic(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void setStringStatic(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static void setLoginType(Context context, int type) {
        getSp(context).edit().putInt(LOGIN_TYPE, type).apply();
    }

    public static void setLoginStatus(Context context, boolean status) {
        getSp(context).edit().putBoolean(LOGIN_STATUS, status).apply();
    }
}

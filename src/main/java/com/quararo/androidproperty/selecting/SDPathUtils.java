package com.quararo.androidproperty.selecting;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zuo.biao.library.util.Log;

/**
 * Picture folders on external storage: the app's cache folder (also served by the camera
 * FileProvider) and the camera album.
 */
public class SDPathUtils {

    private static final String TAG = "SDPathUtils";

    /**
     * The cache folder, created if missing, with a trailing separator.
     */
    public static String getCachePath() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/property/cache/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Writes the bitmap as a JPEG to getCachePath() + fileName.
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        save(bitmap, new File(getCachePath(), fileName));
    }

    /**
     * Writes the bitmap as a JPEG into the camera album, DCIM/Camera/fileName.
     */
    public static void saveBitmapToAlbum(Bitmap bitmap, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        save(bitmap, new File(dir, fileName));
    }

    private static void save(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "save " + file + " failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close " + file + " failed: " + e.getMessage());
                }
            }
        }
    }
}

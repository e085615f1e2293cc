package com.quararo.androidproperty.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.util.Log;

/**
 * Shrinks a local picture for upload: at most 1280 px on its longer side and about 200 KB, written
 * as a JPEG to a new file in the app's cache folder. Also decodes
 * the pictures the screens show and read (picture pages and strip, rotate step, QR codes).
 */
public class ImageCompressUtil {

    private static final String TAG = "ImageCompressUtil";
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * The compressed copy of the picture at path. Throws when the path is no readable picture.
     */
    public static File getimage(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片：" + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File file = File.createTempFile("img_", ".jpg", BaseApplication.getInstance().getCacheDir());
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return file;
    }

    /**
     * The picture at path decoded by powers of two to no less than about width x height (whole when
     * either is 0), or null when the file can't be read.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeFile(path, options);
    }

    /**
     * Decodes the picture at path through a FileInputStream (decodeFile fails on some graphics back
     * ends); null when the file can't be read.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return decodeStream(new FileInputStream(path), options);
        } catch (IOException e) {
            Log.e(TAG, "decode " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Decodes in and closes it; null when in is null or holds no picture.
     */
    public static Bitmap decodeStream(InputStream in, BitmapFactory.Options options) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}

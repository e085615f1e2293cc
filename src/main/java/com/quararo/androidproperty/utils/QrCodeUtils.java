package com.quararo.androidproperty.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quararo.androidproperty.selecting.SDPathUtils;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import zuo.biao.library.util.Log;

/**
 * 二维码识别：读出一张照片（相机拍下的 temp.jpg）里的二维码文字，供识别页和设备房扫码页共用。
 */
public class QrCodeUtils {

    private static final String TAG = "QrCodeUtils";

    /**
     * The camera Intent that saves its photo as temp.jpg in the cache folder, to decode afterwards.
     */
    public static Intent cameraIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = FileProvider.getUriForFile(context, "com.zhihui_camera_photos.fileprovider", new File(SDPathUtils.getCachePath(), "temp.jpg"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }

    /**
     * The text of the QR code in the picture at path, or null when the file can't be read or holds
     * no readable code. A large photo is read at a smaller size first.
     */
    public static String decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageCompressUtil.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = ImageCompressUtil.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            Log.e(TAG, "no QR code in " + path);
            return null;
        }
    }
}

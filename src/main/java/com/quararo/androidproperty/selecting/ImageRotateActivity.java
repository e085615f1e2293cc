package com.quararo.androidproperty.selecting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.utils.ImageCompressUtil;

import java.io.ByteArrayOutputStream;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.Log;

/**
 * Rotate step after the camera or the album: shows the picture of the intent's Uri, turns it a
 * quarter at a time, and on 确定 returns its JPEG bytes as "bitmap", with "position" (an Integer)
 * echoed when it was given. Cancel, or a picture that can't be read, returns no Intent.
 */
public class ImageRotateActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ImageRotateActivity";

    /**
     * The longer side of the returned picture is at most this many pixels.
     */
    private static final int MAX_SIZE = 1024;

    private ImageView iv_picture;
    private TextView tv_rotate, tv_sure;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_rotate);
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("旋转图片");
        iv_picture = $(R.id.iv_picture);
        tv_rotate = $(R.id.tv_rotate);
        tv_sure = $(R.id.tv_sure);
    }

    @Override
    public void initData() {
        intent = getIntent();
        bitmap = decode(intent.getData());
        if (bitmap == null) {
            showShortToast("图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        iv_picture.setImageBitmap(bitmap);
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        tv_rotate.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_rotate:
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                iv_picture.setImageBitmap(bitmap);
                break;
            case R.id.tv_sure:
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                Intent data = new Intent();
                data.putExtra("bitmap", out.toByteArray());
                if (intent.hasExtra("position")) {
                    data.putExtra("position", intent.getIntExtra("position", 0));
                }
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The picture at uri, decoded by powers of two and scaled so its longer side is at most
     * MAX_SIZE; null when it is missing or unreadable.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = decodeStream(uri, options);
        if (decoded == null) {
            return null;
        }
        int longer = Math.max(decoded.getWidth(), decoded.getHeight());
        if (longer > MAX_SIZE) {
            decoded = Bitmap.createScaledBitmap(decoded, decoded.getWidth() * MAX_SIZE / longer,
                    decoded.getHeight() * MAX_SIZE / longer, true);
        }
        return decoded;
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) {
        try {
            return ImageCompressUtil.decodeStream(getContentResolver().openInputStream(uri), options);
        } catch (Exception e) {
            // A missing file (a cancelled camera) or a Uri no one serves.
            Log.e(TAG, "decode " + uri + " failed: " + e.getMessage());
            return null;
        }
    }
}

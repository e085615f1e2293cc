package com.quararo.androidproperty.selecting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Log;

/**
 * Full-screen picture pages, built in code, shared by ImagePagerActivity and PhotoviewActivity.
 * A picture is an http(s) URL (loaded by ImageLoaderUtil) or a local path (decoded down to about
 * the given size).
 */
public class ImagePagerAdapter extends PagerAdapter {

    private static final String TAG = "ImagePagerAdapter";

    private Context context;
    private List<String> pics;
    private int maxWidth;
    private int maxHeight;

    public ImagePagerAdapter(Context context, List<String> pics, int maxWidth, int maxHeight) {
        this.context = context;
        this.pics = pics;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Sets this adapter on pager, opens it at position and keeps indicator at "i/n".
     */
    public void attach(ViewPager pager, final TextView indicator, int position) {
        pager.setAdapter(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + getCount());
            }
        });
        if (position < 0 || position >= getCount()) {
            position = 0;
        }
        pager.setCurrentItem(position, false);
        indicator.setText((getCount() == 0 ? 0 : position + 1) + "/" + getCount());
    }

    @Override
    public int getCount() {
        return pics == null ? 0 : pics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        String pic = pics.get(position);
        if (pic != null && (pic.startsWith("http://") || pic.startsWith("https://"))) {
            ImageLoaderUtil.loadImage(imageView, pic);
        } else if (pic != null) {
            imageView.setImageBitmap(decodeFile(pic, maxWidth, maxHeight));
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A local picture decoded by powers of two to no less than about width x height, or null
     * when the file can't be read.
     */
    private static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.e(TAG, "decode " + path + " failed: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}

package zuo.biao.library.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image loading through the Universal Image Loader set up in BaseApplication.
 */
public class ImageLoaderUtil {

    /**
     * Shows the image at url in iv.
     */
    public static void loadImage(ImageView iv, String url) {
        ImageLoader.getInstance().displayImage(url, iv);
    }

}

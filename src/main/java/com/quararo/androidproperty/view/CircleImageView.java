package com.quararo.androidproperty.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar used by the app's own layouts; the library's CircleImageView under the app's name.
 */
public class CircleImageView extends zuo.biao.library.ui.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

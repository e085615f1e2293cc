package com.quararo.androidproperty.utils;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row view holder shared by the simple list adapters; each adapter fills only the views it has.
 */
public class HolderUtils {

    public TextView tvFinish;
    public TextView tvStatus;
    public TextView tvRed;
    public TextView tvGreed;
    public LinearLayout llMsgShow;
    public TextView tvMsgContent;
    public TextView tvMsgTime;
    public LinearLayout llMsItem;
}

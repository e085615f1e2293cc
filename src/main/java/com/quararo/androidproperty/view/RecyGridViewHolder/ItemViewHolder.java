package com.quararo.androidproperty.view.RecyGridViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quararo.androidproperty.R;

/**
 * Holds one grid item: its name, its check mark and the clickable item area.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    protected final View rl_item;
    protected final TextView tv_name;
    protected final View iv_checked;

    public ItemViewHolder(View view) {
        super(view);
        rl_item = view.findViewById(R.id.rl_item);
        tv_name = view.findViewById(R.id.tv_name);
        iv_checked = view.findViewById(R.id.iv_checked);
    }
}

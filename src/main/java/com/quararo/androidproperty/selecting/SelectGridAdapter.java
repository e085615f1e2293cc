package com.quararo.androidproperty.selecting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.utils.ImageCompressUtil;

import java.util.List;

import zuo.biao.library.config.ConfigConstants;
import zuo.biao.library.util.ImageLoaderUtil;

/**
 * One-row picture strip. Each picture (an http(s) URL or a local path) gets a thumbnail and a
 * delete badge whose tag is the picture's index; while there are fewer than 9 pictures the last
 * cell, at index pics.size(), is the add cell.
 */
public class SelectGridAdapter extends BaseAdapter {

    /**
     * Local pictures are decoded down by powers of two to about this many pixels a side.
     */
    private static final int THUMB_SIZE = 240;

    private Context context;
    private List<String> pics;
    private int selectedPosition = -1;
    private View.OnClickListener delOnClickListener;

    /**
     * @param pics the caller's picture list, shared, not copied
     * @param type kept for the callers, which always pass 2; it changes nothing
     */
    public SelectGridAdapter(Context context, List<String> pics, int type) {
        this.context = context;
        this.pics = pics;
    }

    public void setDelOnClickListener(View.OnClickListener delOnClickListener) {
        this.delOnClickListener = delOnClickListener;
    }

    /**
     * Callers always pass 0. The strip marks no cell, so the value is only kept.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return pics.size() < ConfigConstants.SELECT_IMG_NUM ? pics.size() + 1 : pics.size();
    }

    @Override
    public String getItem(int position) {
        return position < pics.size() ? pics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_select_grid_item, parent, false);
            holder = new ViewHolder();
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.view_iv_pic);
            holder.tv_add = (TextView) convertView.findViewById(R.id.view_tv_add);
            holder.tv_del = (TextView) convertView.findViewById(R.id.view_tv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == pics.size()) {
            // The add cell: a "+" and no badge.
            holder.iv_pic.setImageDrawable(null);
            holder.iv_pic.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.VISIBLE);
            holder.tv_del.setVisibility(View.GONE);
        } else {
            holder.tv_add.setVisibility(View.GONE);
            holder.iv_pic.setVisibility(View.VISIBLE);
            String pic = pics.get(position);
            if (pic.startsWith("http://") || pic.startsWith("https://")) {
                ImageLoaderUtil.loadImage(holder.iv_pic, pic);
            } else {
                holder.iv_pic.setImageBitmap(ImageCompressUtil.decodeFile(pic, THUMB_SIZE, THUMB_SIZE));
            }
            holder.tv_del.setVisibility(View.VISIBLE);
            holder.tv_del.setTag(position);
            holder.tv_del.setOnClickListener(delOnClickListener);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_pic;
        TextView tv_add;
        TextView tv_del;
    }
}

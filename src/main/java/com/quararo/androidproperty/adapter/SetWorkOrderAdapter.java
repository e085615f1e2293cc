package com.quararo.androidproperty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.bean.IsChecked;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the staff × 7-day grid. Cell i shows whether list.get(i) is checked. The list is shared
 * with the caller, so its later changes show after notifyDataSetChanged.
 */
public class SetWorkOrderAdapter extends BaseAdapter {

    private Context context;
    private List<IsChecked> list = new ArrayList<IsChecked>();

    public SetWorkOrderAdapter(Context context) {
        this.context = context;
    }

    public void setListData(List<IsChecked> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public IsChecked getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_set_work_order_item, parent, false);
            holder = new ViewHolder();
            holder.tv_cell = (TextView) convertView.findViewById(R.id.view_tv_cell);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A checked cell is green with a tick; an unchecked one is plain grey.
        boolean checked = list.get(position).isChecked();
        holder.tv_cell.setBackgroundResource(checked ? R.color.view_cell_checked : R.color.view_cell_unchecked);
        holder.tv_cell.setText(checked ? "✓" : "");
        return convertView;
    }

    public static class ViewHolder {
        TextView tv_cell;
    }
}

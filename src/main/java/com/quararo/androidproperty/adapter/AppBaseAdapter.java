/*
 * Backs a list view with a list supplied by the caller: the count and items read that list
 * directly, item ids are positions, and each row is built by a subclass's getChildView.
 */
package com.quararo.androidproperty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类. Holds the list and the context; subclasses build each row in getChildView.
 */
public abstract class AppBaseAdapter<T> extends BaseAdapter {

    private List<T> list;
    private Context context;
    private LayoutInflater inflater;

    public AppBaseAdapter(List<T> list, Context context) {
        // Kept by reference, not copied, so a caller's changes show after notifyDataSetChanged; it
        // must not be null, since getCount calls size on it.
        this.list = list;
        this.context = context;
        // Made once here and shared with subclasses through getBaseInflater.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getChildView(position, convertView, parent);
    }

    public abstract View getChildView(int position, View convertView, ViewGroup parent);

    protected LayoutInflater getBaseInflater() {
        return inflater;
    }

    public List<T> getList() {
        return list;
    }

    public Context getContext() {
        return context;
    }
}

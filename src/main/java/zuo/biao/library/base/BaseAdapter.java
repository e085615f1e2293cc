package zuo.biao.library.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An adapter over a list of items. Subclasses build and bind the rows; getView here only hands
 * back the row it is given.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Activity context;
    protected LayoutInflater inflater;
    protected List<T> list;

    public BaseAdapter(Activity context, List<T> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

}

package com.quararo.androidproperty.adapter.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row helper of QuickAdapter. It lives in the row view's tag, caches the row's child views by id
 * and knows which position the row shows now.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<View>();
    private final Context context;
    private final View convertView;
    private int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * Returns the helper of a reused row view, moved to the new position, or a new row.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        }
        BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
        helper.position = position;
        return helper;
    }

    /**
     * The row view itself.
     */
    public View getView() {
        return convertView;
    }

    /**
     * A child view of the row, looked up once and then cached.
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public int getPosition() {
        return position;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = (TextView) getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = (TextView) getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    @SuppressWarnings("deprecation")
    public BaseAdapterHelper setTextColorRes(int viewId, int textColorRes) {
        TextView view = (TextView) getView(viewId);
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * true shows the view; false hides it with GONE, so it takes no room.
     */
    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Puts the tag on the child view, where click handlers read it back with v.getTag().
     */
    public BaseAdapterHelper setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    /**
     * The child view's tag, which callers always set to a row position.
     */
    public Integer getTag(int viewId) {
        return (Integer) getView(viewId).getTag();
    }

    /**
     * Replaces the children of a LinearLayout with the given views at once, since callers reuse
     * and clear their list right after. A view still held by an old parent is taken off it first.
     */
    public BaseAdapterHelper setLinearAddView(int viewId, List<View> childViews) {
        LinearLayout layout = (LinearLayout) getView(viewId);
        layout.removeAllViews();
        for (View child : childViews) {
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            layout.addView(child);
        }
        return this;
    }

    public BaseAdapterHelper clearLinearAddView(int viewId) {
        ((LinearLayout) getView(viewId)).removeAllViews();
        return this;
    }
}

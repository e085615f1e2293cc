package zuo.biao.library.base;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One list row: builds its view once, then binds an item to it on every use.
 */
public abstract class BaseView<T> {

    /**
     * Builds the row's view for the given view type.
     */
    public abstract View createView(LayoutInflater inflater, int viewType);

    /**
     * Shows data in the view built by createView.
     */
    public abstract void setView(T data, int position, int viewType);

}

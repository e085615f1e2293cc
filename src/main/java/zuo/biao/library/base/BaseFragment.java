package zuo.biao.library.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import zuo.biao.library.util.SimpleHUD;

/**
 * Base of every fragment: toast and progress helpers. Subclasses inflate their own view and call
 * initView, initData and initListener themselves.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The host, set in onAttach.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    /**
     * Shows a short toast; may be called from any thread.
     */
    public void showShortToast(final String string) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * true shows the loading HUD, false hides it.
     */
    public void showProgress(boolean show) {
        if (show) {
            SimpleHUD.showLoadingMessage(context, "加载中...", true);
        } else {
            SimpleHUD.dismiss();
        }
    }

}

package zuo.biao.library.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

/**
 * Base of every screen: view lookup, toast, progress and start helpers. Subclasses call
 * initView, initData and initListener themselves, in their own order.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * This activity, set in onCreate.
     */
    protected Activity context;
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * The view with this id.
     */
    public <V extends View> V $(int id) {
        return findViewById(id);
    }

    /**
     * The view with this id, with l set as its click listener.
     */
    public <V extends View> V $(int id, View.OnClickListener l) {
        V v = findViewById(id);
        v.setOnClickListener(l);
        return v;
    }

    /**
     * Shows a short toast; may be called from any thread.
     */
    public void showShortToast(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
            }
        });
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

    public void toActivity(Intent intent, boolean showAnimation) {
        CommonUtil.toActivity(context, intent, showAnimation);
    }

}

/*
 * Hosts a screen with three bottom tabs that show fragments in one container, and keeps some data
 * fresh in the background. On creation it binds the views and asks for the work badge and a
 * version check. It then selects the work tab by a simulated click, starts a five-second badge
 * poll, schedules refreshes of two stored keys and asks for storage permission. Every request goes
 * through HttpJsonResult with a request code (100 badge, 200 and 201 keys, 300 work tab, 400
 * version), and onHttpRequestSuccess branches on that code. The badge poll shares one Timer and
 * TimerTask pair, which is cancelled in onStop and rebuilt in onRestart.
 */
package com.quararo.androidproperty.actvity.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.service.VisitationListActivity;
import com.quararo.androidproperty.bean.VersionUpdateBean;
import com.quararo.androidproperty.bean.WorkBadge;
import com.quararo.androidproperty.fragment.safe.MineFragment;
import com.quararo.androidproperty.fragment.service.ServiceMsgFragment;
import com.quararo.androidproperty.fragment.service.WorkFragment;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.GsonUtil;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.SpUitls;
import com.quararo.androidproperty.utils.UpdateUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.PreferenceUtils;

/**
 * Serves as its own click listener and HTTP listener, so every request made here reports back to
 * this class's onHttpRequestSuccess.
 */
public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {
    /**
     * Transaction of the latest tab switch; it is reassigned and committed in each
     * onBottomNavClick.
     */
    FragmentTransaction ft;
    private FragmentManager manager;
    private TextView tvMsg, tvCount, tvCenter;//底部的消息、工作大厅和我
    private BaseFragment msgFragment;//消息
    private BaseFragment workFragment;//工作大厅
    private BaseFragment mineFragment;//我
    private FrameLayout flVisitationContainer;

    private TextView tvShowNum;//显示徽标
    private TextView tvShowMsgNum;//微邻微信数量
    private TextView tvReceptionNum;//接待处徽标
    /**
     * Login id read in initData; it stays empty if none is stored, and it is sent with the code
     * 300 request whenever the work tab is selected.
     */
    String property_id = "";

    /**
     * The timer and its task are created together in startTimerTask and nulled together in
     * cancleTimerTask.
     */
    private TimerTask mTimerTask;
    private Timer mTimer;
    private ImageButton ibAdd;   //悬浮按钮

    /**
     * Static handle set in initView to the newest instance; this class never clears it.
     */
    public static CustomerServiceActivity customerServiceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_fu);
        // initView must run first, because initListener attaches listeners to the views it finds
        // and the badge reply updates tvReceptionNum.
        initView();
        initData();
        initListener();
        isRefresh();
        initPremission();
    }

    /**
     * Keeps two stored keys no older than a day. For each key, if more than 86400 seconds have
     * passed since the stored time, it requests a new key at once. The default of 0, used when
     * nothing is stored, always makes the gap large enough. Otherwise it waits out the rest of the
     * day with a CountDownTimer. Example: a stored time of 1000 and a current time of 50000 give a
     * gap of 49000, so the request fires after 86400 - 49000 = 37400 seconds.
     */
    private void isRefresh() {
        Long nowSeconds = System.currentTimeMillis() / 1000;
        //业主密码 regenerate  大于一天重新获取    小于一天更新
        Long Owner_time = PreferenceUtils.getPrefLong(context, "Owner_time", 0L);
        if ((nowSeconds - Owner_time) > 24 * 3600) {
            // Code 200 sends the reply to the owner branch, which stores the new time and key.
            HttpJsonResult.httpOwnerSecretKey(context, 200, this);
        } else {
            Long secondsLeft = 24 * 3600 - (nowSeconds - Owner_time);
            // onTick does nothing; only onFinish matters, so the one-second interval has no effect
            // beyond driving the countdown.
            new CountDownTimer(secondsLeft * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    HttpJsonResult.httpOwnerSecretKey(context, 200, CustomerServiceActivity.this);
                }
            }.start();
        }

        //物业密码 regenerate  大于一天重新获取    小于一天更新
        Long Property_time = PreferenceUtils.getPrefLong(context, "Property_time", 0L);
        if ((nowSeconds - Property_time) > 24 * 3600) {
            // Code 201 sends the reply to the property branch, which stores its key through
            // SpUitls rather than PreferenceUtils.
            HttpJsonResult.httpPropertySecret_Key(context, 201, this);
        } else {
            Long secondsLeft = 24 * 3600 - (nowSeconds - Property_time);
            new CountDownTimer(secondsLeft * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    HttpJsonResult.httpPropertySecret_Key(context, 201, CustomerServiceActivity.this);
                }
            }.start();
        }

    }


    @Override
    public void initView() {
        customerServiceActivity = this;
        // This registration is matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        manager = getSupportFragmentManager();
        tvMsg = (TextView) findViewById(R.id.tv_ke_msg_notice);
        tvCount = (TextView) findViewById(R.id.tv_ke_mine_count);
        tvCenter = (TextView) findViewById(R.id.tv_ke_mine_center);
        //新添显示徽标
        tvShowNum = (TextView) findViewById(R.id.tv_order_show_num);
        tvShowMsgNum = (TextView) findViewById(R.id.tv_order_show_msgnum);
        tvReceptionNum = (TextView) findViewById(R.id.tv_reception_badge);

        ibAdd = (ImageButton) findViewById(R.id.ib_add);
        ibAdd.setVisibility(View.VISIBLE);
        flVisitationContainer = (FrameLayout) findViewById(R.id.fl_visitation_container);
    }


    @Override
    public void initData() {
        // Read before initListener makes the first tab click, because the work tab's request uses
        // this id.
        property_id = PreferenceUtils.getPrefString(this, "login_id", "");

        getWorkBadge();

        requestUpdateVersion();
    }

    //请求检测更新
    private void requestUpdateVersion() {
        HttpJsonResult.httpPropertyEdition(this, 400, this);
    }


    private void getWorkBadge() {

        // Code 100 request; it runs once from initData and then every five seconds on the timer's
        // thread.
        HttpJsonResult.getWorkBadge(100, this);

    }


    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultMsg, String JStr) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(JStr);
            if (jObject.has("status") && jObject.getString("status").equals("1101")) {
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            } else {
                Gson gson = new Gson();
                if (requestCode == 100) {
                    Log.e("result+100", JStr);
                    // The badge is read from resultMsg, not JStr, so an empty resultMsg ends the
                    // handling here.
                    if (TextUtils.isEmpty(resultMsg)) {
                        return;
                    }

                    // Reads the "message" part of resultMsg as a WorkBadge.
                    WorkBadge workBadge= GsonUtil.gsonToBean(resultMsg,"message",WorkBadge.class);
                    postWorkBadge(workBadge);
                } else if (requestCode == 200) {
                    JSONObject jData = jObject.getJSONObject("data");
                    Long time = jData.getLong("time");
                    String key = jData.getString("key");
                    zuo.biao.library.util.Log.e("result+200", "--" + time);
                    // The time stored here is the one isRefresh later subtracts from the current
                    // seconds to decide between fetching now and counting down.
                    PreferenceUtils.setPrefLong(context, "Owner_time", time);
                    PreferenceUtils.setPrefString(context, "Owner_key", key);
                } else if (requestCode == 201) {
                    JSONObject jData = jObject.getJSONObject("data");
                    Long time = jData.getLong("time");
                    String key = jData.getString("key");
                    zuo.biao.library.util.Log.e("result+201", "--" + time);
                    PreferenceUtils.setPrefLong(context, "Property_time", time);
                    SpUitls.setStringStatic(context, "PROPERTY_SAFE_KEY", key);
                } else if (requestCode == 300) {
                    Log.e("result+300", JStr);
                    String status = jObject.getString("status");
                    // Only status "200" posts the is_read event, which asks subscribers to reload
                    // unread counts.
                    if (status.equals("200")) {
                        EventBus.getDefault().post(new Event("is_read", "重新请求未读消息数量"));
                    }
                } else if (requestCode == 400) {     //检测更新
                    Log.e("result+400", JStr);
                    VersionUpdateBean vBean = gson.fromJson(JStr, VersionUpdateBean.class);
                    // With no data in the reply, no update check runs.
                    if (vBean.getData() != null) {
                        // Stays 0 if the title does not parse as a number; in that case a toast is
                        // shown and checkUpdate still runs with 0.
                        double newVersion = 0;
                        try {
                            newVersion = Double.parseDouble(vBean.getData().getTitle());
                        } catch (Exception e) {
                            Dialog.toast("请检查后台版本号设置信息", this);
                        }
                        String versionContent = vBean.getData().getContent();
                        String downUrl = vBean.getData().getUrl();
                        UpdateUtils.checkUpdate(getActivity(), true, newVersion, versionContent, downUrl);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHttpRequestError(int requestCode, Exception e) {

    }

    private void postWorkBadge(WorkBadge workBadge) {
        // The reception badge shows only for a positive count; the WorkBadge is then posted on the
        // EventBus for any subscriber.
        tvReceptionNum.setVisibility(workBadge.getReceptionNum() > 0 ? View.VISIBLE : View.GONE);
        EventBus.getDefault().post(workBadge);
    }

    @Override
    public void initListener() {
        tvMsg.setOnClickListener(this);
        tvCount.setOnClickListener(this);
        tvCenter.setOnClickListener(this);
        ibAdd.setOnClickListener(this);
        // The simulated click selects the work tab on start through the same path as a user tap,
        // so its request and icon changes run too.
        tvCount.performClick();

        // Polling starts here on creation; later starts come from onRestart.
        startTimerTask();
    }

    private void startTimerTask() {
        // The timer and the task are each created only when absent.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    getWorkBadge();
                }
            };
        }
        // The first run is immediate, then every 5000 ms on the Timer's own thread.
        mTimer.schedule(mTimerTask, 0, 5000);
    }


    /**
     * A cancelled TimerTask cannot be scheduled again, so both fields are nulled to make
     * startTimerTask build new ones.
     */
    private void cancleTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Together with onStop, this keeps the badge poll running only between restart and stop.
        startTimerTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancleTimerTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ke_msg_notice:
            case R.id.tv_ke_mine_count:
            case R.id.tv_ke_mine_center:
                onBottomNavClick(v);
                break;
            case R.id.ib_add:
                // The floating button opens the visitation list.
                startActivity(new Intent(this, VisitationListActivity.class));
                break;
            default:
                break;
        }
    }

    //底部导航点击
    private void onBottomNavClick(View currentView) {
        // hideFragment adds any missing fragment and hides all three in this transaction, so the
        // tab shown below is the only visible one after commit.
        ft = manager.beginTransaction();
        hideFragment(ft);
        // The mine tab uses position 3; handView knows 0, 1 and 3, and -1 leaves all tabs
        // unselected.
        int bottomNavPosition = 0;
        switch (currentView.getId()) {
            case R.id.tv_ke_msg_notice:

                showFloatButton(true);
                MobclickAgent.onEvent(getActivity(), "Message");
                bottomNavPosition = 0;
                if (msgFragment == null) {
                    msgFragment = new ServiceMsgFragment();
                    ft.add(R.id.fl_key_fragment_view, msgFragment);
                } else {
                    ft.show(msgFragment);
                }
                break;
            case R.id.tv_ke_mine_count:
                showFloatButton(true);
                MobclickAgent.onEvent(getActivity(), "Worksheet");
                bottomNavPosition = 1;
                if (workFragment == null) {
                    workFragment = new WorkFragment();
                    ft.add(R.id.fl_key_fragment_view, workFragment);
                } else {
                    ft.show(workFragment);
                }
                break;
            case R.id.tv_ke_mine_center:

                // The floating container is hidden only on the mine tab.
                showFloatButton(false);
                MobclickAgent.onEvent(getActivity(), "Mine");
                bottomNavPosition = 3;
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.fl_key_fragment_view, mineFragment);
                } else {
                    ft.show(mineFragment);
                }
                break;
            default:
                bottomNavPosition = -1;
                break;
        }

        // The icons and the fragment change are both applied during the same click, with the
        // commit last.
        handView(bottomNavPosition);
        ft.commit();
    }

    private void showFloatButton(boolean isShow) {
        flVisitationContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    //改变当前的背景、图片
    private void handView(int position) {
        //重置三个底部按钮的图标和文字颜色
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_main_information);
        // setCompoundDrawables draws nothing without bounds, so each drawable is sized to its
        // minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvMsg.setCompoundDrawables(null, drawable, null, null);
        tvMsg.setTextColor(getResources().getColor(R.color.black_light));
        drawable = getResources().getDrawable(R.mipmap.ic_main_work);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCount.setCompoundDrawables(null, drawable, null, null);
        tvCount.setTextColor(getResources().getColor(R.color.black_light));
        drawable = getResources().getDrawable(R.mipmap.ic_main_mine);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCenter.setCompoundDrawables(null, drawable, null, null);
        tvCenter.setTextColor(getResources().getColor(R.color.black_light));

        switch (position) {
            case 0:
                // is_choose is "true" only while the work tab is selected, and empty otherwise.
                PreferenceUtils.setPrefString(getActivity(), "is_choose", "");
                drawable = getResources().getDrawable(R.mipmap.ic_main_information_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvMsg.setCompoundDrawables(null, drawable, null, null);
                tvMsg.setTextColor(getResources().getColor(R.color.black_normal));
                break;
            case 1:
                PreferenceUtils.setPrefString(getActivity(), "is_choose", "true");
                // Every work-tab selection, including the first simulated click, sends the code
                // 300 request with the login id and "4".
                HttpJsonResult.httpPropertyWeiLin(getActivity(), property_id, "4", 300, this);


                drawable = getResources().getDrawable(R.mipmap.ic_main_work_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvCount.setCompoundDrawables(null, drawable, null, null);
                tvCount.setTextColor(getResources().getColor(R.color.black_normal));
                break;
            case 3:
                PreferenceUtils.setPrefString(getActivity(), "is_choose", "");
                drawable = getResources().getDrawable(R.mipmap.ic_main_mine_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvCenter.setCompoundDrawables(null, drawable, null, null);
                tvCenter.setTextColor(getResources().getColor(R.color.black_normal));
                break;
            default:
                break;
        }
    }


    /**
     * Called at the start of every tab switch. Adding any missing fragment here means each of the
     * three is created at most once per activity instance.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (null == msgFragment) {
            msgFragment = new ServiceMsgFragment();
            ft.add(R.id.fl_key_fragment_view, msgFragment);
        }
        if (null == workFragment) {
            workFragment = new WorkFragment();
            ft.add(R.id.fl_key_fragment_view, workFragment);
        }

        if (null == mineFragment) {
            mineFragment = new MineFragment();
            ft.add(R.id.fl_key_fragment_view, mineFragment);
        }

        if (null != msgFragment) {
            ft.hide(msgFragment);
        }
        if (null != workFragment) {
            ft.hide(workFragment);
        }

        if (null != mineFragment) {
            ft.hide(mineFragment);
        }

    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }


    // 接收事件
    public void onEvent(Event event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("ActionBar", "OnKey事件");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // A second back press within 2000 ms exits; otherwise it shows the hint and starts
                // a new window. Example: presses at 10000 and 11500 ms are 1500 apart, so the app
                // exits.
                if (secondTime - firstTime > 2000) {
                    showShortToast("再按一次退出");
                    firstTime = secondTime;
                } else {
                    // Exits by moving the task back and ending the process, without finishing the
                    // activity.
                    MobclickAgent.onKillProcess(this); //退出
                    CustomerServiceActivity.this.moveTaskToBack(false);
                    System.exit(0);
                }
                // Back is always consumed here; other keys go to the base class.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("rsume--->", "onResume");
        // Every resume asks subscribers to reload unread counts.
        EventBus.getDefault().post(new Event("is_read", "重新请求未读消息数量"));
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 存储权限
    private void initPremission() {
        // 判断存储权限
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 已授权，无需处理
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(
                    context,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    223);
        }
    }

    // 申请权限结果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 223, the storage request made in initPremission, is handled.
        switch (requestCode) {
            case 223:
                // Only the first result, write access, is checked; an empty array counts as
                // denied, as when the request is cancelled.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(),
                            "获取存取权限失败，请手动开启",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

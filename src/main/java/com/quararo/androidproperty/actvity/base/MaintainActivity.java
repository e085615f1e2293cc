/*
 * Runs the home screen for service staff: five tab fragments share one container, each created on
 * first show and kept, and every switch hides all created tabs before showing the chosen one. On
 * create it reads the logged-in id and position from preferences. It then requests badge counts
 * and the version check, plus the two secret keys when they are older than a day. All answers
 * return to onHttpRequestSuccess, split by request code. EventBus events refresh the badges and
 * the bench dot or switch to the order tab, and onResume posts "is_read", so each return to the
 * screen re-fetches the counts.
 */
package com.quararo.androidproperty.actvity.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.bean.VersionUpdateBean;
import com.quararo.androidproperty.bean.WeiduBean;
import com.quararo.androidproperty.bean.WorkBenchRedPointBean;
import com.quararo.androidproperty.fragment.maintain.MaintainCountFragment;
import com.quararo.androidproperty.fragment.maintain.MeterReadFragment;
import com.quararo.androidproperty.fragment.safe.MineFragment;
import com.quararo.androidproperty.fragment.safe.MsgFragment;
import com.quararo.androidproperty.fragment.safe.WorkBenchFragment;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.SpUitls;
import com.quararo.androidproperty.utils.UpdateUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PreferenceUtils;

/**
 * 维修、保洁、巡检和抄表人员的主界面。Bottom tabs by index: 0 消息 (MsgFragment "weixiu"), 1 工作台
 * (WorkBenchFragment, the default), 2 工单 (MaintainCountFragment), 3 我 (MineFragment), 4 抄表
 * (MeterReadFragment). The extra int "showFragment" 4 opens the meter tab, on its history page when
 * the boolean "isHistory" is set. Request codes: 100 badges, 200 owner key, 201 property key, 300
 * read state, 400 update.
 */
public class MaintainActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener,
        WorkBenchFragment.OnWorkSheetClickListener {
    private TextView tvMsg, tvBench, tvCount, tvCenter, tvMeter;//底部的消息、工作台、工单、我和抄表
    private TextView tvShowNum, tvShowMsgNum;//工单和消息的徽标
    private View vBenchDot;//工作台小红点
    /**
     * Each is null until its tab is first shown, then kept, so a hidden tab keeps its view and
     * state.
     */
    private BaseFragment msgFragment, benchFragment, countFragment, mineFragment, meterFragment;
    private FragmentManager manager;
    /**
     * Rebuilt by every showFragment call and only used within that call.
     */
    FragmentTransaction ft;
    /**
     * The last parsed answer of request 100, overwritten on each badge refresh.
     */
    WeiduBean weiduBean;
    /**
     * The logged-in id from "login_id", empty until initData runs; it is sent with the badge and
     * read requests.
     */
    String property_id = "";
    /**
     * The role code from "login_type"; handView matches it to choose which orders to mark read.
     */
    String position = "";
    /**
     * It only reaches MeterReadFragment through the arguments of a newly created fragment, so it
     * must be set before showFragment(4).
     */
    private int meterType = 0;//抄表页面 0待处理 1历史
    /**
     * Set in initView and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older instance cannot clear a newer one.
     */
    public static MaintainActivity maintainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain);
        // Must come first: it registers for EventBus and finds the tab views that initListener
        // uses.
        initView();
        // initData reads property_id and position, which the tab opened by initListener uses.
        initData();
        // Shows the first tab, so it needs the views and fragment manager from initView.
        initListener();
        isRefresh();
        initPremission();
    }

    //判断钥匙是否失效
    private void isRefresh() {
        // Stored key times are Unix seconds, so the current time is taken in seconds too. A
        // missing time reads as 0, which is always more than a day old and forces a fetch.
        Long unix = System.currentTimeMillis() / 1000L;
        Long Owner_time = PreferenceUtils.getPrefLong(context, "Owner_time", 0);//业主钥匙的时间（秒）
        // Example: stored 1000 s, now 50000 s gives an age of 49000 s, under 86400, so a timer
        // runs for 86400 − 49000 = 37400 s before fetching.
        if ((unix - Owner_time) > 24 * 60 * 60L) {
            HttpJsonResult.httpOwnerSecretKey(context, 200, this);
        } else {//未失效
            Long nextTime = 24 * 60 * 60 - (unix - Owner_time);//获取失效剩余秒数
            // The timer takes milliseconds, hence ×1000; only onFinish does work. The fetch it
            // starts saves a new time through request 200 but starts no new timer.
            new CountDownTimer(nextTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    HttpJsonResult.httpOwnerSecretKey(context, 200, MaintainActivity.this);
                }
            }.start();
        }

        // The property key follows the same one-day rule, answered under request 201.
        Long Property_time = PreferenceUtils.getPrefLong(context, "Property_time", 0);//物业钥匙的时间（秒）
        if ((unix - Property_time) > 24 * 60 * 60L) {
            HttpJsonResult.httpPropertySecret_Key(context, 201, this);
        } else {//未失效
            Long nextTime = 24 * 60 * 60 - (unix - Property_time);//获取失效剩余秒数
            new CountDownTimer(nextTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    HttpJsonResult.httpPropertySecret_Key(context, 201, MaintainActivity.this);
                }
            }.start();
        }
    }

    @Override
    public void initView() {
        maintainActivity = this;
        // greenrobot EventBus calls the public onEvent methods below; the unregister in onDestroy
        // pairs with this.
        EventBus.getDefault().register(this);
        manager = getSupportFragmentManager();
        tvMsg = $(R.id.tv_maintain_msg_notice);
        tvBench = $(R.id.tv_maintain_work_bench);
        tvCount = $(R.id.tv_maintain_mine_count);
        tvMeter = $(R.id.tv_maintain_meter_read);
        tvCenter = $(R.id.tv_maintain_mine_center);
        tvShowNum = $(R.id.tv_maintain_order_num);
        tvShowMsgNum = $(R.id.tv_maintain_msg_num);
        vBenchDot = $(R.id.tv_maintain_bench_dot);
    }

    @Override
    public void initData() {
        property_id = PreferenceUtils.getPrefString(this, "login_id", "");
        position = PreferenceUtils.getPrefString(this, "login_type", "");
        // The answer comes back as request 100 and fills the order and message badges.
        HttpJsonResult.httpPropertyProperty_Weidu(this, property_id, 100, this);
        requestUpdateVersion();
    }

    /*
    检测版本更新
    */
    private void requestUpdateVersion() {
        HttpJsonResult.httpPropertyEdition(this, 400, this);
    }

    @Override
    public void initListener() {
        tvMsg.setOnClickListener(this);
        tvBench.setOnClickListener(this);
        tvCount.setOnClickListener(this);
        tvMeter.setOnClickListener(this);
        tvCenter.setOnClickListener(this);
        // A meter push (showFragment 4) opens the meter tab; otherwise the work bench is shown.
        if (getIntent().getIntExtra("showFragment", -1) == 4) {
            showMeterRead(getIntent().getBooleanExtra("isHistory", false));
        } else {
            // performClick goes through onClick, so the default tab also logs the "Workbench"
            // analytics event.
            tvBench.performClick();//默认选中工作台
        }
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultDesc, String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            // This check comes before the request code, so an answer to any of the requests can
            // send the user to TuichuLogin.
            if (jobj.has("status") && jobj.getString("status").equals("1101")) {//是否异地登录
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            } else {
                Gson gson = new Gson();
                if (requestCode == 100) {//获取代办数量
                    Log.e("result+100", result);
                    weiduBean = gson.fromJson(result, WeiduBean.class);
                    // The counts arrive as strings and are parsed to ints here.
                    int baox_num = Integer.parseInt(weiduBean.getData().getBaox_num());
                    int hjbaojie_num = Integer.parseInt(weiduBean.getData().getHjbaojie_num());
                    int meaasge_num = Integer.parseInt(weiduBean.getData().getMeaasge_num());
                    // The order badge shows the repair and cleaning counts together.
                    int num = baox_num + hjbaojie_num;
                    // Example: baox_num 2 and hjbaojie_num 3 show "5"; both 0 hide the badge.
                    if (num > 0) {
                        tvShowNum.setVisibility(View.VISIBLE);
                        tvShowNum.setText(num + "");
                    } else {
                        tvShowNum.setVisibility(View.GONE);
                    }
                    if (meaasge_num > 0) {
                        tvShowMsgNum.setVisibility(View.VISIBLE);
                        tvShowMsgNum.setText(meaasge_num + "");
                    } else {
                        tvShowMsgNum.setVisibility(View.GONE);
                    }
                } else if (requestCode == 200) {//获取钥匙
                    JSONObject jsonObject = jobj.getJSONObject("data");
                    Long time = jsonObject.getLong("time");
                    String key = jsonObject.getString("key");
                    Log.e("result+200", "--" + time);
                    // The saved server time is what isRefresh compares against on the next start.
                    PreferenceUtils.setPrefLong(context, "Owner_time", time);
                    PreferenceUtils.setPrefString(context, "Owner_key", key);
                } else if (requestCode == 201) {//获取钥匙
                    JSONObject jsonObject = jobj.getJSONObject("data");
                    Long time = jsonObject.getLong("time");
                    String key = jsonObject.getString("key");
                    Log.e("result+201", "--" + time);
                    PreferenceUtils.setPrefLong(context, "Property_time", time);
                    // Unlike the owner key, this key is stored through SpUitls under
                    // "PROPERTY_SAFE_KEY", while its time stays in PreferenceUtils.
                    SpUitls.setStringStatic(context, "PROPERTY_SAFE_KEY", key);
                } else if (requestCode == 300) {//微链
                    Log.e("result+300", result);
                    // On status "200" it posts "is_read", which onEvent turns into a new badge
                    // request.
                    if (jobj.getString("status").equals("200")) {
                        EventBus.getDefault().post(new Event("is_read", "重新请求未读消息数量"));
                    }
                } else if (requestCode == 400) {//检查更新
                    Log.e("result+400", result);
                    VersionUpdateBean versionChooseBean = gson.fromJson(result, VersionUpdateBean.class);
                    // Without data no update check runs. If the title does not parse as a number,
                    // the toast shows and newVersion stays 0, which is still passed to
                    // checkUpdate.
                    if (versionChooseBean.getData() != null) {
                        double newVersion = 0;
                        try {
                            newVersion = Double.parseDouble(versionChooseBean.getData().getTitle());
                        } catch (Exception e) {
                            Dialog.toast("请检查后台版本号设置信息", MaintainActivity.this);
                        }
                        String content = versionChooseBean.getData().getContent();
                        String url = versionChooseBean.getData().getUrl();
                        UpdateUtils.checkUpdate(getActivity(), true, newVersion, content, url);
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

    @Override
    public void onClick(View v) {
        // Each tab logs a MobclickAgent event before switching; a plain click on the meter tab
        // keeps the last meterType.
        switch (v.getId()) {
            case R.id.tv_maintain_msg_notice:
                MobclickAgent.onEvent(getActivity(), "Message");
                showFragment(0);
                break;
            case R.id.tv_maintain_work_bench:
                MobclickAgent.onEvent(getActivity(), "Workbench");
                showFragment(1);
                break;
            case R.id.tv_maintain_mine_count:
                MobclickAgent.onEvent(getActivity(), "Worksheet");
                showFragment(2);
                break;
            case R.id.tv_maintain_mine_center:
                MobclickAgent.onEvent(getActivity(), "Mine");
                showFragment(3);
                break;
            case R.id.tv_maintain_meter_read:
                MobclickAgent.onEvent(getActivity(), "MeterRead");
                showFragment(4);
                break;
        }
    }

    /**
     * 工作台的抄表按钮：待抄表 shows the meter tab on its pending page, 已完成 on its history page.
     */
    @Override
    public void onWorkSheetClick(View view) {
        if (view.getId() == R.id.tv_cb_todo_finish) {
            showMeterRead(false);
        } else if (view.getId() == R.id.tv_cb_has_finish) {
            showMeterRead(true);
        }
    }

    /**
     * Shows the meter tab. A new MeterReadFragment opens on the page given by its "type" argument;
     * one that exists already switches page on the "meter_history_show" / "meter_need_handle_show"
     * events.
     */
    private void showMeterRead(boolean isHistory) {
        // An existing fragment ignores new arguments, so it is told the page by event; a new one
        // reads meterType when it is created below and gets no event.
        if (meterFragment != null) {
            EventBus.getDefault().post(new Event(isHistory ? "meter_history_show" : "meter_need_handle_show", "展示抄表界面"));
        }
        // Must be set before showFragment(4), which may create the fragment from it.
        meterType = isHistory ? 1 : 0;
        showFragment(4);
    }

    /**
     * Hides every tab, then shows (or adds, the first time) the one at index and highlights it.
     */
    private void showFragment(int index) {
        // A new transaction each call: first every created tab is hidden, then only the chosen one
        // is added or shown.
        ft = manager.beginTransaction();
        hideFragment(ft);
        switch (index) {
            case 0:
                // The first show adds the fragment to the container; later shows only unhide it.
                if (msgFragment == null) {
                    msgFragment = new MsgFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "weixiu");
                    msgFragment.setArguments(args);
                    ft.add(R.id.fl_maintain_fragment_view, msgFragment);
                } else {
                    ft.show(msgFragment);
                }
                break;
            case 1:
                if (benchFragment == null) {
                    benchFragment = new WorkBenchFragment();
                    ft.add(R.id.fl_maintain_fragment_view, benchFragment);
                } else {
                    ft.show(benchFragment);
                }
                break;
            case 2:
                if (countFragment == null) {
                    countFragment = MaintainCountFragment.createInstance(true);
                    ft.add(R.id.fl_maintain_fragment_view, countFragment);
                } else {
                    ft.show(countFragment);
                }
                break;
            case 3:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.fl_maintain_fragment_view, mineFragment);
                } else {
                    ft.show(mineFragment);
                }
                break;
            case 4:
                if (meterFragment == null) {
                    meterFragment = new MeterReadFragment();
                    Bundle args = new Bundle();
                    args.putInt("type", meterType);
                    meterFragment.setArguments(args);
                    ft.add(R.id.fl_maintain_fragment_view, meterFragment);
                } else {
                    ft.show(meterFragment);
                }
                break;
        }
        // Tab colours and the read request change right away, while the fragment change takes
        // effect when the transaction commits.
        handView(index);
        // The "new_order" switch may run before a push has resumed the home.
        ft.commitAllowingStateLoss();
    }

    /**
     * Only fragments already created are hidden; hiding one that is already hidden changes
     * nothing.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (msgFragment != null) {
            transaction.hide(msgFragment);
        }
        if (benchFragment != null) {
            transaction.hide(benchFragment);
        }
        if (countFragment != null) {
            transaction.hide(countFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (meterFragment != null) {
            transaction.hide(meterFragment);
        }
    }

    /**
     * Resets the five tabs to the grey icon and colour, then highlights the one at index. Only the
     * order tab stores "true" in is_choose and marks its orders read (request 300).
     */
    private void handView(int index) {
        // All five tabs are reset every time, so only the chosen tab ends up highlighted.
        setTab(tvMsg, R.mipmap.icon5, R.color.bg_hui);
        setTab(tvBench, R.mipmap.ic_main_work, R.color.bg_hui);
        setTab(tvCount, R.mipmap.icon6, R.color.bg_hui);
        setTab(tvCenter, R.mipmap.icon8, R.color.bg_hui);
        setTab(tvMeter, R.mipmap.icon7, R.color.bg_hui);
        // Written on every switch, so leaving the order tab clears it.
        PreferenceUtils.setPrefString(getActivity(), "is_choose", index == 2 ? "true" : "");
        switch (index) {
            case 0:
                setTab(tvMsg, R.mipmap.icon55, R.color.appThemeColor);
                break;
            case 1:
                setTab(tvBench, R.mipmap.ic_main_work_select, R.color.appThemeColor);
                break;
            case 2:
                // Repair staff (6, 7 and the manager 41) read type 1, cleaning staff (8, 9) type 3.
                if (position.equals("6") || position.equals("7") || position.equals("41")) {
                    HttpJsonResult.httpPropertyWeiLin(getActivity(), property_id, "1", 300, this);
                } else if (position.equals("8") || position.equals("9")) {
                    HttpJsonResult.httpPropertyWeiLin(getActivity(), property_id, "3", 300, this);
                }
                setTab(tvCount, R.mipmap.icon66, R.color.appThemeColor);
                break;
            case 3:
                setTab(tvCenter, R.mipmap.icon88, R.color.appThemeColor);
                break;
            case 4:
                setTab(tvMeter, R.mipmap.icon77, R.color.appThemeColor);
                break;
        }
    }

    private void setTab(TextView tab, int icon, int color) {
        // Compound drawables need bounds before they are drawn, so they are set to the icon's own
        // size; the icon goes above the text.
        Drawable drawable = getResources().getDrawable(icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tab.setCompoundDrawables(null, drawable, null, null);
        tab.setTextColor(getResources().getColor(color));
    }

    /**
     * Handles "new_order" (badges, then the order tab) and "is_read" (badges) posted on EventBus.
     */
    public void onEvent(Event event) {
        Log.e("lumen", "onEventMainThread收到了消息：" + event.getMsg());
        // Badges are re-requested at once, while the switch to the order tab waits 300 ms on a
        // Handler of the current thread's looper.
        if (event.getMsg().equals("new_order")) {
            HttpJsonResult.httpPropertyProperty_Weidu(this, property_id, 100, this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFragment(2);
                }
            }, 300);
        } else if (event.getMsg().equals("is_read")) {
            HttpJsonResult.httpPropertyProperty_Weidu(this, property_id, 100, this);
        }
    }

    /**
     * 工作台的巡检小红点，posted by WorkBenchFragment: any count lights the dot on the bench tab.
     */
    public void onEvent(WorkBenchRedPointBean benchBean) {
        // Example: counts 0, 2, 0 and 1 add up to 3, so the dot shows; all zero hides it.
        int num = benchBean.getIcon1() + benchBean.getIcon2() + benchBean.getIcon3() + benchBean.getIcon4();
        vBenchDot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // JpushReceiver starts this screen only when none is alive.
        if (maintainActivity == this) {
            maintainActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("rsume--->", "onResume");
        // Goes to this screen's own onEvent and to any other subscriber, so the badges refresh
        // each time the screen returns to the front.
        EventBus.getDefault().post(new Event("is_read", "重新请求未读消息数量"));
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private long firstTime = 0;//退出程序

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: presses at 9000 ms and 10000 ms are 1000 ms apart and exit; a second
                // press at 12500 ms only shows the toast again and restarts the window. firstTime
                // starts at 0, so the first press never exits.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                    showShortToast("再按一次退出");
                    firstTime = secondTime;
                } else { // 两次按键小于2秒时，退出应用
                    // Analytics are told the process is ending before the task is sent back and
                    // the process exits.
                    MobclickAgent.onKillProcess(this);
                    moveTaskToBack(false);
                    System.exit(0);
                }
                return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    // 存储权限
    private void initPremission() {
        // Both storage permissions are requested together when either one is missing; the answer
        // returns under code 223.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 223);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 223:
                // Only the first result, the write permission in request order, is checked; an
                // empty array means the request was interrupted.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "获取存取权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

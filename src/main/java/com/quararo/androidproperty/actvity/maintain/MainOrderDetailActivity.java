/*
 * Shows one work order to staff and lets them act on it. The gid from the intent drives a detail
 * request, and the detail reply fills the screen, chooses panels and button labels from the
 * order's status and the login type, and starts loading the order's chat. Every server call goes
 * through HttpJsonResult with this activity as listener, and onHttpRequestSuccess tells replies
 * apart by request code: 100 detail, 200 take/grab/return outcome, 300 sent message, 400 a chat
 * page, 500 an allot that is then followed by an accept. Chat pages are merged into mF2List and
 * mirrored into mList and the adapter, while page records how far back the loaded history reaches.
 * Activity results under request code 100 either close this screen, passing their result code on,
 * or trigger a chat reload from page 1, and an EventBus message can trigger the same reload.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.actvity.safe.count.AllotOrderAcitvity;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.LiaotianBean;
import com.quararo.androidproperty.bean.OrderDetailBean;
import com.quararo.androidproperty.bean.OrderRecordBean;
import com.quararo.androidproperty.selecting.ImagePagerActivity;
import com.quararo.androidproperty.utils.CallPhone;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.Gone_input;
import com.quararo.androidproperty.utils.GsonUtil;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.OrderHelper;
import com.quararo.androidproperty.utils.WorkHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.ui.CircleImageView;
import zuo.biao.library.ui.XListView;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

/**
 * Acts as its own click and HTTP listener, so both callbacks switch on a view id or a request code
 * instead of using one handler per view or per request.
 */
public class MainOrderDetailActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {
    String id = "";
    /**
     * Read from the intent extra "gid" and sent with the detail, take, grab, return and allot
     * calls; it is also forwarded to the finish and allot screens.
     */
    String gid = "";//工单id
    String state = "";//工单状态
    /**
     * Filled from the detail reply and compared against "1", "2", "4", "5" and "8" to choose
     * panels and what the two handler buttons do; it stays empty until the code 100 reply arrives.
     */
    String status = "";//工单状态化
    /**
     * Login type read from preferences; the values "4", "6" and "8" change who may open the chat.
     */
    String position = "";//登录类型
    /**
     * Staff id read from the "login_id" preference and sent when taking, grabbing or returning an
     * order.
     */
    String pid = "";//人员ID
    String owner_id = "";
    /**
     * Set from the order's id in the detail data and used as the order key in every chat call.
     */
    String call_security_id = "";
    /**
     * Set in setBean from the same "login_id" preference as pid, so both hold the same value; it
     * is used in chat calls and when grabbing or allotting to oneself.
     */
    String property_id = "";
    /**
     * Property id stored on the order; comparing it with property_id tells whether the order
     * belongs to the logged-in staff member.
     */
    String is_property_id = "";
    /**
     * Null until the code 100 reply is parsed; click branches that read it depend on that reply
     * having arrived.
     */
    OrderDetailBean orderDetailBean;
    private FrameLayout frame;
    private XListView xlvShow;
    private TextView work_number, type, desc, ctime, name, phone, address, pl_con;
    private ScrollView scrollView;
    /**
     * Chat page last requested, where 1 is the newest; each pull-down raises it to fetch older
     * messages, and every full reload sets it back to 1.
     */
    int page = 1;
    private LinearLayout img_linear, al_linear, ql_linear;
    private EditText pinglun;
    private LinearLayout mLlOrderRecordContainer;
    private View mOrderRecordRoot;
    private View mImgContainer;
    private TextView tv_handler_self;
    private TextView tv_handler_allot;
    private TextView wanchenggongdan;
    private TextView fasong;
    private TextView tvStatus;
    //聊天的
    SimpleDateFormat format;
    /**
     * Messages in display order, kept equal to the adapter's contents; its size serves as the
     * scroll target for the last row.
     */
    private List<LiaotianBean.DataBean> mList;
    /**
     * Scratch list used only during a code 400 merge to build the fetched page followed by the
     * held messages.
     */
    private List<LiaotianBean.DataBean> mF1List;
    /**
     * All held messages, oldest first; the next fetched page is merged in front of them.
     */
    private List<LiaotianBean.DataBean> mF2List;
    private QuickAdapter<LiaotianBean.DataBean> mAdapter;
    private TextView mTvSatisfied;

    LiaotianBean liaotianBean;
    /**
     * From the intent extra; when true, statuses "2" and "4" show the order without action
     * buttons.
     */
    private boolean isFromReception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing the window when the keyboard opens keeps the input field and chat list visible
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_order_detail);
        // initView has to run first because initListener attaches to the views it finds; initData
        // runs last because it builds the adapter and sends the detail request.
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        // Registration lets onEvent receive posted messages and is matched by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("工单详情");
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);

        frame = $(R.id.frame);
        // Stays hidden until the code 100 reply makes it visible, so an empty form is never shown.
        frame.setVisibility(View.GONE);
        tvStatus = (TextView) findViewById(R.id.tv_order_status);
        work_number = $(R.id.order_detail_work_number);
        type = $(R.id.order_detail_type);
        desc = $(R.id.order_detail_desc);
        img_linear = $(R.id.order_detail_img_linear);
        ctime = $(R.id.order_detail_ctime);
        // Views fetched with this as the second argument are the ones whose ids onClick handles,
        // apart from the two wired directly in initListener.
        name = $(R.id.order_detail_name, this);
        phone = $(R.id.order_detail_phone, this);
        address = $(R.id.order_detail_address);
        pl_con = $(R.id.order_detail_con);
        ql_linear = $(R.id.wuye_jilu_zl_img);
        al_linear = $(R.id.wuye_jilu_td_img);
        tv_handler_allot = $(R.id.tv_handler_allot, this);
        tv_handler_self = $(R.id.tv_handler_self, this);
        scrollView = $(R.id.wuye_jilu_scroll);
        xlvShow = $(R.id.liaotian_xlistview);
        pinglun = $(R.id.pinglun_edittext);
        fasong = $(R.id.faqitoupiao_queren, this);
        mOrderRecordRoot = $(R.id.ll_record_root);
        mLlOrderRecordContainer = $(R.id.ll_record_container);
        mTvSatisfied = $(R.id.tv_satisfied);
        mImgContainer = $(R.id.ll_img_container);
        xlvShow.setFooterGone();
    }

    @Override
    public void initData() {
        isFromReception = getIntent().getBooleanExtra("isFromReception", false);
        //聊天列表
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mList = new ArrayList<>();
        mF1List = new ArrayList<>();
        mF2List = new ArrayList<>();
        // The adapter is created before any chat reply can arrive, because the code 300 and 400
        // handlers add rows to it.
        xinwen();
        pid = PreferenceUtils.getPrefString(this, "login_id", "");
        gid = getIntent().getStringExtra("gid");
        position = PreferenceUtils.getPrefString(this, "login_type", "");
        // Detail request under code 100; its reply calls setBean, which also requests the first
        // chat page.
        HttpJsonResult.httpPropertyGorder_Detail(this, gid, 100, this);

        // These views are looked up after the request is sent, and only setBean, running from the
        // code 100 reply, reads them.
        chatView = findViewById(R.id.ll_chat_for_order_view);
        optionView = findViewById(R.id.ll_order_option_view);
        wanchenggongdan = (TextView) findViewById(R.id.tv_complete_order);

        assessView = findViewById(R.id.ll_assess_view_for_order);
    }


    @Override
    public void initListener() {
        pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 200 ms delay lets the window finish resizing for the keyboard before the
                // list jumps to its last row; scrolling immediately would happen before the
                // resize.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        xlvShow.setSelection(mList.size());
                    }

                }, 200);
            }
        });
        xlvShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the list closes the keyboard.
                Gone_input.jianpan(MainOrderDetailActivity.this);
                // While a finger is down or moving on the list, the ScrollView is told not to take
                // over the gesture, so the nested list can scroll by itself; lifting the finger
                // gives control back. Returning false keeps the list's own touch handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching anywhere in the ScrollView also closes the keyboard, and returning
                // false still lets it scroll.
                Gone_input.jianpan(MainOrderDetailActivity.this);
                return false;
            }
        });
        xlvShow.setPullRefreshEnable(true);
// 允许上拉加载
        xlvShow.setPullLoadEnable(true);
        xlvShow.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-up loading is switched back on with every refresh.
                xlvShow.setPullLoadEnable(true);
                // Pull-down asks for the next older page. Example: after the first load page is 1,
                // so the first pull-down requests page 2 with five rows, and the code 400 handler
                // puts those rows in front of the held ones.
                page++;
                HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
                        MainOrderDetailActivity.this,
                        owner_id,//业主ID
                        call_security_id,//工单ID
                        property_id,//物业ID
                        page + "",//页
                        "5", 400,//条
                        MainOrderDetailActivity.this
                );
                // onLoadEnd runs right after the request is sent, not when the reply comes back,
                // so the indicator stops at once.
                onLoadEnd();
            }

            @Override
            public void onLoadMore() {
                // Pull-up reloads the newest page alone, dropping the older pages held.
                page = 1;
                mF2List.clear();
                HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
                        MainOrderDetailActivity.this,
                        owner_id,//业主ID
                        call_security_id,//工单ID
                        property_id,//物业ID
                        page + "",//页
                        "5", 400,//条
                        MainOrderDetailActivity.this
                );
                onLoadEnd();
            }
        });

        xlvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The back arrow and the complete button were not fetched with this as listener, so they
        // are wired here.
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        findViewById(R.id.tv_complete_order).setOnClickListener(this);
    }

    /**
     * Stops both pull indicators and sets the refresh-time label.
     */
    private void onLoadEnd() {
        xlvShow.stopRefresh();
        xlvShow.stopLoadMore();
        xlvShow.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faqitoupiao_queren:
                // Empty input only shows a toast. Otherwise the text goes out as Base64 with
                // NO_WRAP and type "2" under code 300, and the reply handler then adds it to the
                // list.
                if (pinglun.getText().toString().equals("")) {
                    Dialog.toast("请输入回复内容", this);
                } else {
                    HttpJsonResult.httpOwnerCall_Security_Interaction_Add(
                            this,
                            owner_id,
                            call_security_id,
                            property_id,
                            "2",
                            Base64.encodeToString(pinglun.getText().toString().getBytes(), Base64.NO_WRAP),//base64编码内容
                            300, this
                    );
                }
                break;
            case R.id.order_detail_name:
                // Chat checks run in this order: owner not registered, order belonging to another
                // staff member under login type "4", status "1", then the combined login-type and
                // status test. Every path here reads orderDetailBean, so the detail has to be
                // loaded.
                if (orderDetailBean.getData().getOwner_id().equals("0")) {
                    Dialog.toast("用户未注册APP，请拨打电话沟通。", this);
                } else {
                    if (position.equals("4") && !is_property_id.equals(property_id)) {
                        Dialog.toast("该订单不是您接的工单,不能聊天", this);
                    } else {
                        if (status.equals("1")) {
                            Dialog.toast("工单处于未分配状态，不能聊天，请分配后沟通", this);
                        } else {
                            // Login types "6", "8" and "4" pass for any status that reached this
                            // point; other types are refused only at status "2". Example: type "3"
                            // with status "2" gets the toast below, while type "3" with status "4"
                            // opens the chat.
                            if (position.equals("6") || position.equals("8") || position.equals("4") || (!status.equals("2"))) {
                                if (orderDetailBean.getData().getIs_ban() == 2) {
                                    Dialog.toast("该用户已解绑当前小区,不能聊天", this);
                                } else {
                                    // Jiaoliu opens under request code 100, so any result it
                                    // returns goes to onActivityResult.
                                    CommonUtil.toActivity(this, new Intent(this, Jiaoliu.class).putExtra("call_security_id", call_security_id).putExtra("property_id", property_id).putExtra("owner_id", owner_id).putExtra("name", orderDetailBean.getData().getName()), 100, true);
                                }
                            } else {
                                Dialog.toast("工单处于未分配状态，不能聊天，请分配后沟通", this);
                            }
                        }
                    }
                }
                break;
            case R.id.order_detail_phone:
                // Dials whatever number the phone view currently shows, which setBean copied from
                // the order's mobile field.
                String number = phone.getText().toString();
                CallPhone callPhone = new CallPhone();
                callPhone.CallPhoneS(number, this);
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.tv_complete_order:
                // start_time comes from the detail reply and is still "" if the detail has not
                // loaded; request code 100 sends the outcome to onActivityResult.
                startActivityForResult(new Intent(this, FinishOrderActivity.class)
                                .putExtra("gid", gid)
                                .putExtra("sign", "0")
                                .putExtra("start_time", mStartTime),
                        100
                );
                break;
            case R.id.tv_handler_self:
                // At status "2" the order is grabbed if is_qian is "1" and accepted otherwise,
                // both with pid under code 200, so success finishes this screen.
                if (status.equals("2")) {
                    //派单给自己
                    if (orderDetailBean.getData().getIs_qian().equals("1")) {
                        HttpJsonResult.httpPropertyQiangDan(getActivity(), gid, pid, 200, this);
                    } else {
                        HttpJsonResult.httpPropertyJiedan(getActivity(), gid, pid, 200, this);
                    }
                } else if (status.equals("1") || status.equals("8")) {
                    // At status "1" or "8" a grabbable order is grabbed directly; otherwise it is
                    // allotted to oneself under code 500, and on success that reply sends an
                    // accept under code 200.
                    if (orderDetailBean.getData().getIs_qian().equals("1")) {
                        HttpJsonResult.httpPropertyQiangDan(getActivity(), gid, property_id, 200, this);
                    } else {
                        HttpJsonResult.httpPropertyAllot(getActivity(), gid, property_id, 500, this);
                    }
                }
                break;
            case R.id.tv_handler_allot:
                if (status.equals("2")) {
                    // Returning the order also uses code 200, so success posts the same event and
                    // closes the screen just as taking does.
                    HttpJsonResult.httpPropertyTuihui(getActivity(), gid, pid, 200, this);
                } else if (status.equals("1") || status.equals("8")) {
                    String type = orderDetailBean.getData().getType();
                    String pos = "";
                    // Maps the order type to the role passed to the allot screen: types "1" and
                    // "2" give "3", type "4" gives "4", and any other type leaves pos empty.
                    if (type.equals("1")) {
                        pos = "3";
                    }
                    if (type.equals("2")) {
                        pos = "3";
                    }
                    if (type.equals("4")) {
                        pos = "4";
                    }
                    // The allot screen opens under request code 100, so its result code is handled
                    // by onActivityResult.
                    startActivityForResult(new Intent(this, AllotOrderAcitvity.class)
                                    .putExtra("gid", gid).putExtra("type", "fpl").putExtra("pos", pos),
                            100);
                }
                break;
        }
    }


    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("status")) {
                // A status of "1101" goes to TuichuLogin for every request code and skips the
                // branches below.
                if (obj.getString("status").equals("1101")) {
                    CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
                    return;
                }
            }
            if (requestCode == 100) {
                // The form is shown and the progress HUD closed only once the detail has arrived.
                frame.setVisibility(View.VISIBLE);
                SimpleHUD.dismiss();
                Log.e("result+100", result);
                Gson gson = new Gson();
                orderDetailBean = gson.fromJson(result, OrderDetailBean.class);
                // setBean fills the views from the parsed bean and also starts the first chat
                // request.
                setBean();
                mStartTime = orderDetailBean.getData().getStart_time();

                {
                    // 工单记录处理
                    if (GsonUtil.containsKey(resultData, "record")) {
                        List<OrderRecordBean> recordList =
                                GsonUtil.gsonToArray(resultData, "record", OrderRecordBean[].class);
                        if (recordList != null && !recordList.isEmpty()) {
                            showOrderRecord(recordList);
                        }
                    }
                }
            } else if (requestCode == 200) {
                SimpleHUD.dismiss();
                Log.e("result+200", result);
                // On success, listeners of the "chuli_order" event are notified and result 200
                // goes back to the caller before this screen closes.
                if (obj.getString("status").equals("200")) {
                    EventBus.getDefault().post(new Event("chuli_order", "处理该订单"));
                    setResult(200, new Intent());
                    finish();
                }
            } else if (requestCode == 300) {
                SimpleHUD.dismiss();
                Log.e("result+200", result);
                if (obj.getString("status").equals("200")) {
                    LiaotianBean.DataBean dataBean = new LiaotianBean.DataBean();
                    // The local copy is built again from the input field, which is cleared only
                    // afterwards. ctime is in seconds because the adapter multiplies by 1000 when
                    // it renders.
                    dataBean.setContent(Base64.encodeToString(pinglun.getText().toString().getBytes(), Base64.NO_WRAP));
                    dataBean.setType("2");
                    dataBean.setCtime(System.currentTimeMillis() / 1000 + "");
                    dataBean.setProperty_img(PreferenceUtils.getPrefString(this, "login_img", ""));
                    // Adding the row to mF2List keeps it through the next code 400 merge, while
                    // mList and the adapter show it now.
                    mF2List.add(dataBean);
                    mList.add(dataBean);
                    mAdapter.add(dataBean);
                    pinglun.setText("");
                    xlvShow.setSelection(mList.size());
                }
            } else if (requestCode == 400) {
                SimpleHUD.dismiss();
                Gson gson = new Gson();
                android.util.Log.e("result+300", result);
                liaotianBean = gson.fromJson(result, LiaotianBean.class);
                // Merge: the fetched page goes in front of the held messages. Example: held [c,
                // d], fetched [a, b] gives [a, b, c, d]. Callers that want a fresh list must clear
                // mF2List first, or page 1 would be added again in front of itself.
                mF1List.clear();
                mF1List.addAll(liaotianBean.getData());
                mF1List.addAll(mF2List);
                mF2List.clear();
                mF2List.addAll(mF1List);
                mAdapter.clear();
                mList.clear();
                mAdapter.addAll(mF2List);
                mList.addAll(mF2List);
                // A page 1 load jumps to the newest message at the bottom; an older page jumps to
                // the top, where its rows were inserted.
                if (page == 1) {
                    xlvShow.setSelection(mList.size());
                } else {
                    xlvShow.setSelection(0);
                }
            } else if (requestCode == 500) {
                SimpleHUD.dismiss();
                Log.e("result+200", result);
                if (obj.getString("status").equals("200")) {
                    // Once the self-allot succeeds, the order is accepted with pid under code 200,
                    // which closes the screen on success.
                    HttpJsonResult.httpPropertyJiedan(getActivity(), gid, pid, 200, this);
                } else {
                    showShortToast("error:" + result);
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the screen stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Clears the container before adding rows, so a repeated detail reply never shows duplicate
     * records.
     */
    private void showOrderRecord(List<OrderRecordBean> recordList) {
        mOrderRecordRoot.setVisibility(View.VISIBLE);
        mLlOrderRecordContainer.removeAllViews();
        for (OrderRecordBean orderRecordBean : recordList) {
            View itemView = getItemRecordView(orderRecordBean);
            mLlOrderRecordContainer.addView(itemView);
        }
    }

    private View getItemRecordView(OrderRecordBean orderRecordBean) {
        // Inflating with the container as parent but without attaching gives the row layout params
        // for that container; the caller adds it.
        RelativeLayout recordItem = (RelativeLayout) LayoutInflater.from(this).
                inflate(R.layout.item_order_record, mLlOrderRecordContainer, false);
        TextView content = (TextView) recordItem.findViewById(R.id.tv_content);
        TextView time = (TextView) recordItem.findViewById(R.id.tv_time);
        content.setText(orderRecordBean.getContent());
        time.setText(orderRecordBean.getTime());
        return recordItem;
    }

    //加载网络信息，详情页的回复信息
    private void xinwen() {
        mAdapter = new QuickAdapter<LiaotianBean.DataBean>(getActivity(), R.layout.liaotian_listview_item, mList) {
            @Override
            protected void convert(BaseAdapterHelper helper, LiaotianBean.DataBean bean) {
                // Type "1" rows are shown on the other party's side with their avatar; every other
                // type, including the "2" used for sent messages, appears on the user's own side
                // with the property image.
                if (bean.getType().equals("1")) {
                    helper.setVisible(R.id.shangjia_relat, true);
                    helper.setVisible(R.id.mine_relat, false);
                    // ctime is in seconds and is multiplied by 1000 for the date format. Example:
                    // "90" becomes 90000 ms.
                    Long time = Long.parseLong(bean.getCtime()) * 1000;
                    helper.setText(R.id.shangjia_time, format.format(time));
                    CircleImageView shangjia = (CircleImageView) helper.getView().findViewById(R.id.shangjia_img);
                    ImageLoaderUtil.loadImage(shangjia, bean.getAvatar());
                    // Content is stored as Base64 and decoded here with the platform charset, the
                    // same charset used when the text was sent.
                    helper.setText(R.id.shangjia_speak, new String(Base64.decode(bean.getContent(), Base64.NO_WRAP)));
                } else {
                    helper.setVisible(R.id.mine_relat, true);
                    helper.setVisible(R.id.shangjia_relat, false);
                    Long time = Long.parseLong(bean.getCtime()) * 1000;
                    helper.setText(R.id.mine_time, format.format(time));
                    CircleImageView mine = (CircleImageView) helper.getView().findViewById(R.id.mine_img);
                    ImageLoaderUtil.loadImage(mine, bean.getProperty_img());
                    helper.setText(R.id.mine_speak, new String(Base64.decode(bean.getContent(), Base64.NO_WRAP)));
                }
            }
        };
        xlvShow.setAdapter(mAdapter);
        xlvShow.setSelection(mList.size());
    }

    /***
     * 设置订单处理前后页面中信息
     */
    View chatView, optionView;//交流与处理前的
    /**
     * Start time from the detail reply, passed to the finish screen.
     */
    private String mStartTime = "";
    View assessView;

    /**
     * Copies the ids the chat calls need, requests the current chat page, sets panels and button
     * labels by status and login type, then fills the text fields, images and ratings.
     */
    private void setBean() {
        is_property_id = orderDetailBean.getData().getProperty_id();
        owner_id = orderDetailBean.getData().getOwner_id();
        call_security_id = orderDetailBean.getData().getId();
        // Read again from the login preference on each detail reply.
        property_id = PreferenceUtils.getPrefString(this, "login_id", "");

        // Uses the current page, which is 1 on the first detail load, under code 400.
        HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
                this,
                owner_id,//业主ID
                call_security_id,//工单ID
                property_id,//物业ID
                page + "",//页
                "5", 400,//条
                this
        );
        status = orderDetailBean.getData().getStatus();
        // Statuses "1" and "8" are the allot/grab stage: a grabbable order gets one grab button,
        // and any other order gets allot plus handle-it-myself; chat and assessment stay hidden.
        if (status.equals("1") || status.equals("8")) {
            if (orderDetailBean.getData().getIs_qian().equals("1")) {
                tv_handler_allot.setVisibility(View.GONE);
                tv_handler_self.setText("抢单");
            } else {
                tv_handler_allot.setText(state.equals("8") ? "再分配" : "分配");
                tv_handler_self.setText("本人处理");
            }

            assessView.setVisibility(View.GONE);
            chatView.setVisibility(View.GONE);
        } else if (status.equals("2") || status.equals("4")) {
            Log.e("postion-->", position + "--" + status);
            // When opened from reception, every action bar is hidden and the scroll view's margins
            // drop to zero so it fills the freed space.
            if (isFromReception) {
                wanchenggongdan.setVisibility(View.GONE);
                optionView.setVisibility(View.GONE);
                assessView.setVisibility(View.GONE);
                FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                para.setMargins(0, 0, 0, 0);	//设置margins
                scrollView.setLayoutParams(para);//应用margins
            } else {
                // Status "2" shows accept/return or grab; status "4" shows only the complete
                // button.
                if (status.equals("2")) {
                    wanchenggongdan.setVisibility(View.GONE);
                    optionView.setVisibility(View.VISIBLE);
                    chatView.setVisibility(View.GONE);

                    if (orderDetailBean.getData().getIs_qian().equals("1")) {
                        tv_handler_allot.setVisibility(View.GONE);
                        tv_handler_self.setText("抢单");
                    } else {
                        tv_handler_allot.setText("退回");
                        tv_handler_self.setText("接单");
                    }
                } else {
                    wanchenggongdan.setVisibility(View.VISIBLE);
                    optionView.setVisibility(View.GONE);
                }
                assessView.setVisibility(View.GONE);
            }
        } else {
            // All other statuses show the chat, hide the action bar and reset margins; status "5"
            // also shows the assessment panel.
            chatView.setVisibility(View.VISIBLE);
            optionView.setVisibility(View.GONE);
            assessView.setVisibility(View.GONE);
            FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            para.setMargins(0, 0, 0, 0);	//设置margins
            scrollView.setLayoutParams(para);//应用margins
            if (status.equals("5")) {
                assessView.setVisibility(View.VISIBLE);
            } else if ("6".equals(state)) {
            } else if ("7".equals(state)) {
            }
        }
        // OrderHelper writes the status label from the same status value.
        OrderHelper.setOrderStatus(tvStatus, status);

        // Runs after the status block and overrides its chat visibility. For login type "4" on an
        // order belonging to another property id, the chat shows for every status except "1" and
        // "2".
        if (position.equals("4")) {
            if (!is_property_id.equals(property_id)) {
                chatView.setVisibility(View.VISIBLE);
                if (status.equals("1")) {
                    chatView.setVisibility(View.GONE);
                } else if (status.equals("2")) {
                    if (status.equals("2")) {

                        chatView.setVisibility(View.GONE);
                    } else {
                        chatView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        work_number.setText("工单号：" + orderDetailBean.getData().getWork_number());
        String type = orderDetailBean.getData().getType();
        this.type.setText(WorkHelper.getWorkName(type));
        desc.setText(orderDetailBean.getData().getDetail_desc());
        ctime.setText(orderDetailBean.getData().getCtime());
        // An empty name or mobile hides that view, but its text is still set.
        if (orderDetailBean.getData().getName().equals("")) {
            name.setVisibility(View.GONE);
        }
        name.setText(orderDetailBean.getData().getName());
        if (orderDetailBean.getData().getMobile().equals("")) {
            phone.setVisibility(View.GONE);
        }
        phone.setText(orderDetailBean.getData().getMobile());
        address.setText(orderDetailBean.getData().getAddress());
        setImg();

        // An empty satisfied value leaves the view's existing text in place.
        if (!TextUtils.isEmpty(orderDetailBean.getData().getSatisfied())) {
            mTvSatisfied.setText(orderDetailBean.getData().getSatisfied());
        }

        // Ratings are drawn only when the con field is present.
        if (orderDetailBean.getData().getCon() != null) {
            pl_con.setText(orderDetailBean.getData().getCon());
            setXing();
        }
    }

    //回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled: results 100 and 200 are passed to this screen's caller
        // and close it, while 300 reloads the chat.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 100) {
                setResult(100, new Intent());
                finish();
            } else if (resultCode == 200) {
                setResult(200, new Intent());
                finish();
            } else if (resultCode == 300) {
                // All three lists and the adapter are cleared, so the code 400 merge does not put
                // page 1 in front of old copies of itself.
                page = 1;
                mF1List.clear();
                mF2List.clear();
                mList.clear();
                mAdapter.clear();
                HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
                        this,
                        owner_id,//业主ID
                        call_security_id,//工单ID
                        property_id,//物业ID
                        page + "",//页
                        "5", 400,//条
                        this
                );
            }
        }
    }

    /***
     * 工单处理前后页面中图片信息
     */
    private void setImg() {
        // Old thumbnails are removed first, so each detail reply redraws the images from scratch.
        img_linear.removeAllViews();
        final String img = orderDetailBean.getData().getImages();
        // The split runs before the emptiness check, but its result is used only for a non-empty
        // string; in Java an empty string splits into one empty element, so the check is what
        // keeps a blank thumbnail out. Example: "a.jpg,b.jpg" gives two thumbnails, and tapping
        // the second opens the pager at index 1.
        String[] imgs = img.split(",");
        final List<String> list = new ArrayList<>();
        if (!orderDetailBean.getData().getImages().equals("")) {
            mImgContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgs.length; i++) {
                View view = View.inflate(this, R.layout.wuyekuailai_lishi_item_img, null);
                ImageView img_view = (ImageView) view.findViewById(R.id.tbchck_img);
                // Each click listener captures its own index, while all of them share one list
                // that is complete by the time a tap can happen.
                final int finalI = i;
                img_view.setTag(i);
                int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Log.e("img_load", imgs[i]);
                ImageLoaderUtil.loadImage(img_view, imgs[i]);
                list.add(imgs[i]);
                img_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePagerActivity.ImageSize mImageSize = new ImagePagerActivity.ImageSize(getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity()
                                .getWindowManager().getDefaultDisplay().getHeight());
                        ImagePagerActivity.startImagePagerActivity(context, list, finalI, mImageSize);
                    }
                });
                img_linear.addView(view);
            }
        } else {
            mImgContainer.setVisibility(View.GONE);
        }
    }

    /***
     * 工单处理前后页面中星级信息
     */
    private void setXing() {
        // Both star rows are cleared first, so redrawing does not add to old stars.
        ql_linear.removeAllViews();
        al_linear.removeAllViews();
        // A null or "0" attitude rating skips both rows, including quality.
        if (orderDetailBean.getData().getAttitude_xing() != null && !orderDetailBean.getData().getAttitude_xing().equals("0")) {
            int attitudeStars = Integer.parseInt(orderDetailBean.getData().getAttitude_xing());
            for (int i = 0; i < 5; i++) {
                View view = View.inflate(this, R.layout.xing_num_linear, null);
                ImageView img_view = (ImageView) view.findViewById(R.id.tbchck_img);
                img_view.setTag(i);
                int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The first N of five stars are filled. Example: "3" gives three filled and two
                // empty; values above 5 fill all five.
                if (i < attitudeStars) {
                    img_view.setImageResource(R.mipmap.xing_y);
                } else {
                    img_view.setImageResource(R.mipmap.xing_n);
                }
                al_linear.addView(view);
            }
            // Quality is parsed inside the same guard and drawn the same way into ql_linear.
            int qualityStars = Integer.parseInt(orderDetailBean.getData().getQuality_xing());
            for (int i = 0; i < 5; i++) {
                View view = View.inflate(this, R.layout.xing_num_linear, null);
                ImageView img_view = (ImageView) view.findViewById(R.id.tbchck_img);
                img_view.setTag(i);
                int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (i < qualityStars) {
                    img_view.setImageResource(R.mipmap.xing_y);
                } else {
                    img_view.setImageResource(R.mipmap.xing_n);
                }
                ql_linear.addView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so no events reach this screen after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * In this EventBus version, a method named onEvent runs on the posting thread. Only the
     * "liaotian_shangjia" message matters here: it resets page and every list, then requests page
     * 1 again.
     */
    public void onEvent(Event msg) {
//对于消息的处理，根据接收对象的不同，可以在不同的线程进行处理
        android.util.Log.d("harvic", "onEventMainThread收到了消息：" + msg.getMsg());
        if (msg.getMsg().equals("liaotian_shangjia")) {
            page = 1;
            mF1List.clear();
            mF2List.clear();
            mList.clear();
            mAdapter.clear();
            HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
                    this,
                    owner_id,//业主ID
                    call_security_id,//工单ID
                    property_id,//物业ID
                    page + "",//页
                    "5", 400,//条
                    this
            );
        }
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        // Every failed request shows the same toast and closes the HUD, whatever its code.
        Dialog.toast("请求失败", getActivity());
        SimpleHUD.dismiss();
        // An older chat page that failed is asked for again on the next pull-down.
        if (requestCode == 400 && page > 1) {
            // Example: a failed request for page 3 sets page back to 2, so the next pull-down
            // raises it to 3 again.
            page--;
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

}

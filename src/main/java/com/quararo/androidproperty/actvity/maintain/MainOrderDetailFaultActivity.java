/*
 * Shows one work order to property staff and lets them grab, take, return, allot or finish it and
 * chat with the owner. initData asks for the detail with request code 100, and its reply drives
 * setBean, which fills the views, picks buttons by status and login role, and asks for the chat
 * list with code 400. Every network reply comes back through onHttpRequestSuccess keyed by request
 * code: 100 detail, 200 grab/take/return, 300 send chat, 400 chat page, 500 allot-to-self. Chat
 * messages are held in mF2List across pages, merged through mF1List and mirrored into mList and
 * the adapter. Child activity results and EventBus events reset that chat state and reload page 1.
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

public class MainOrderDetailFaultActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    /**
     * gid comes from the intent, status and owner_id/call_security_id from the detail reply,
     * position from the "login_type" preference, and pid and property_id both from the "login_id"
     * preference. The empty defaults let the equals checks in onClick run before the detail reply
     * fills them in.
     */
    String gid = "", state = "", status = "",
            position = "",
            pid = "", //物业在物业角色中的id
            owner_id = "", call_security_id = "", property_id = "";

    private TextView type;
    private TextView ctime;
    private TextView name;
    private TextView phone;
    private TextView address;
    private TextView desc;
    private TextView pl_con;
    private LinearLayout img_linear;
    private LinearLayout ql_linear;
    private LinearLayout al_linear;
    private TextView tvStatus;
    private TextView work_number;
    private TextView tv_handler_allot;
    private TextView tv_handler_self;
    private FrameLayout frame;
    private View mOrderRecordRoot;
    private LinearLayout mLlOrderRecordContainer;
    private TextView mTvSatisfied;
    private View mImgContainer;
    /**
     * Formats chat timestamps, which arrive as seconds and are multiplied by 1000 before
     * formatting.
     */
    SimpleDateFormat format;
    private XListView xlvShow;
    /**
     * Stays null until the code 100 reply arrives; the onClick cases that read it assume the
     * detail has loaded.
     */
    OrderDetailBean orderDetailBean;
    LiaotianBean liaotianBean;

    /**
     * Passed to the adapter and changed in step with every adapter add or clear, so its size is
     * the row index setSelection uses to scroll to the last message.
     */
    private List<LiaotianBean.DataBean> mList;
    private EditText pinglun;
    private TextView fasong;
    private QuickAdapter<LiaotianBean.DataBean> mAdapter;
    /**
     * Scratch list that the code 400 handler uses to put a fetched page in front of the held
     * messages.
     */
    private List<LiaotianBean.DataBean> mF1List;
    /**
     * Every chat message held on screen, in display order, across pages fetched and messages sent
     * locally.
     */
    private List<LiaotianBean.DataBean> mF2List;
    private ScrollView scrollView;

    /**
     * Chat page number sent with each list request. onRefresh raises it, onLoadMore, onEvent and
     * result 300 reset it to 1, and a failed code 400 request steps it back.
     */
    int page = 1;
    String id = "";
    /**
     * Property id of whoever took the order, from the detail; it is compared with property_id to
     * tell whether a grid worker (position "4") owns this order.
     */
    String is_property_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the chat input stays on
        // screen.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_order_detail_fault);
        // The order matters: initListener and initData both use views found by initView, and
        // initData sends the first request.
        initView();
        initListener();
        initData();
    }


    @Override
    public void initView() {
        // Pairs with the unregister in onDestroy; events posted elsewhere reach onEvent.
        EventBus.getDefault().register(this);//注册
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("工单详情");
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);

        frame = $(R.id.frame);
        // Stays hidden until the code 100 reply makes it visible, so a half-filled detail is never
        // shown.
        frame.setVisibility(View.GONE);

        tvStatus = (TextView) findViewById(R.id.tv_order_status);
        work_number = $(R.id.order_detail_work_number);
        type = $(R.id.order_detail_type);
        desc = $(R.id.order_detail_desc);
        img_linear = $(R.id.order_detail_img_linear);
        ctime = $(R.id.order_detail_ctime);
        // Views passed with this get this activity as their click listener, and their clicks are
        // handled in onClick.
        name = $(R.id.order_detail_name, this);
        phone = $(R.id.order_detail_phone, this);
        address = $(R.id.order_detail_address);
        pl_con = $(R.id.order_detail_con);
        ql_linear = $(R.id.wuye_jilu_zl_img);
        al_linear = $(R.id.wuye_jilu_td_img);
        tv_handler_allot = $(R.id.tv_handler_allot, this);
        tv_handler_self = $(R.id.tv_handler_self, this);
        scrollView = $(R.id.wuye_jilu_scroll);

        //聊天
        xlvShow = $(R.id.liaotian_xlistview);
        pinglun = $(R.id.pinglun_edittext);//评论
        fasong = $(R.id.faqitoupiao_queren, this);//发布评论

        mOrderRecordRoot = $(R.id.ll_record_root);
        mLlOrderRecordContainer = $(R.id.ll_record_container);
        mTvSatisfied = $(R.id.tv_satisfied);

        mImgContainer = $(R.id.ll_img_container);

        xlvShow.setFooterGone();

    }

    @Override
    public void initData() {
        // Must be read before the detail reply arrives, because setBean reads it to choose the
        // layout.
        isFromReception = getIntent().getBooleanExtra("isFromReception", false);
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mList = new ArrayList<>();
        mF1List = new ArrayList<>();
        mF2List = new ArrayList<>();
        // Builds the chat adapter before any reply can add rows to it.
        xinwen();
        pid = PreferenceUtils.getPrefString(this, "login_id", "");
        gid = getIntent().getStringExtra("gid");
        position = PreferenceUtils.getPrefString(this, "login_type", "");

        // The reply to this detail request is handled under code 100 and calls setBean.
        HttpJsonResult.httpPropertyGorder_Detail(this, gid, 100, this);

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
                // The 200 ms delay lets the keyboard open and the layout resize before the list
                // jumps to its last row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xlvShow.setSelection(mList.size());
                    }
                }, 200);
            }
        });
        xlvShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard.
                Gone_input.jianpan(MainOrderDetailFaultActivity.this);
                // While a gesture on the list is in progress the outer ScrollView is told not to
                // intercept, so the nested list scrolls itself; on ACTION_UP interception is
                // allowed again. Returning false leaves the event to the list.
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
                Gone_input.jianpan(MainOrderDetailFaultActivity.this);
                return false;
            }
        });

        xlvShow.setPullRefreshEnable(true);
        xlvShow.setPullLoadEnable(true);
        xlvShow.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                xlvShow.setPullLoadEnable(true);
                // A pull-down asks for the next page number; the code 400 handler puts that page
                // in front of the messages already held.
                page++;
                HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(MainOrderDetailFaultActivity.this, owner_id, call_security_id, property_id, page + "", "5", 400, MainOrderDetailFaultActivity.this);
                // Stops the refresh indicators as soon as the request is sent, not when its reply
                // arrives.
                onLoadEnd();
            }

            // Pulling up reloads the newest page alone, dropping the older pages held.
            @Override
            public void onLoadMore() {
                page = 1;
                mF2List.clear();
                HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(MainOrderDetailFaultActivity.this, owner_id, call_security_id, property_id, page + "", "5", 400, MainOrderDetailFaultActivity.this);
                onLoadEnd();
            }
        });

        xlvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });

        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        findViewById(R.id.tv_complete_order).setOnClickListener(this); // 完成工单
    }

    /**
     * Ends both list indicators and labels the refresh time "刚刚".
     */
    private void onLoadEnd() {
        xlvShow.stopRefresh();
        xlvShow.stopLoadMore();
        xlvShow.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_name:  // jump to talk
                // The checks run in order and the first that fails shows a toast and returns:
                // owner not registered (owner_id "0"), a grid worker on someone else's order,
                // status "1", status "2" for roles other than 4, 6 and 8, and an unbound owner
                // (is_ban 2). For example, a grid worker on their own order with status "2"
                // passes, because role 4 is exempt from the fourth check.
                if (orderDetailBean.getData().getOwner_id().equals("0")) {
                    Dialog.toast("用户未注册APP，请拨打电话沟通。", MainOrderDetailFaultActivity.this);
                    return;
                }
                if (position.equals("4") && !is_property_id.equals(property_id)) {//网格员不能跟除自己以外的聊天
                    Dialog.toast("该订单不是您接的工单,不能聊天", MainOrderDetailFaultActivity.this);
                    return;
                }
                if (status.equals("1")) {//未分配
                    Dialog.toast("工单处于未分配状态，不能聊天，请分配后沟通", MainOrderDetailFaultActivity.this);
                    return;
                }
                if (!position.equals("6") && !position.equals("8") && !position.equals("4") && status.equals("2")) {//(未接单)
                    Dialog.toast("工单处于未分配状态，不能聊天，请分配后沟通", MainOrderDetailFaultActivity.this);
                    return;
                }
                if (orderDetailBean.getData().getIs_ban() == 2) {//已解绑
                    Dialog.toast("该用户已解绑当前小区,不能聊天", MainOrderDetailFaultActivity.this);
                    return;
                }
                // Opens the chat screen with request code 100; its result is handled in
                // onActivityResult.
                CommonUtil.toActivity(MainOrderDetailFaultActivity.this,
                        new Intent(MainOrderDetailFaultActivity.this, Jiaoliu.class)
                                .putExtra("call_security_id", call_security_id)
                                .putExtra("property_id", property_id)//物业ID
                                .putExtra("owner_id", owner_id)
                                .putExtra("name", orderDetailBean.getData().getName()),
                        100,
                        true);
                break;
            case R.id.order_detail_phone:
                CallPhone callPhone = new CallPhone();
                // Dials whatever number the phone view currently shows.
                callPhone.CallPhoneS(phone.getText().toString(), MainOrderDetailFaultActivity.this);
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.tv_handler_allot: // 处理
                // With status "2" this button is labelled "退回" by setBean and returns the order
                // with code 200.
                if (status.equals("2")) {   // 接单时点击
                    HttpJsonResult.httpPropertyTuihui(getActivity(), gid, pid, 200, this);
                } else if (status.equals("1") || status.equals("8")) {    // 待分配时点击
                    // The pos extra comes from the order type: types "1" and "2" give "3", type
                    // "4" gives "4", and any other type leaves it empty.
                    String type = orderDetailBean.getData().getType();
                    String pos = "";
                    if (type.equals("1") || type.equals("2")) {
                        pos = "3";
                    } else if (type.equals("4")) {
                        pos = "4";
                    }
                    startActivityForResult(new Intent(this, AllotOrderAcitvity.class).putExtra("gid", gid).putExtra("type", "fpl").putExtra("pos", pos), 100);
                }
                break;
            case R.id.tv_handler_self:
                if (status.equals("2")) {   // 接单时点击
                    // With status "2" the order is grabbed when is_qian is "1" and taken
                    // otherwise, both with code 200.
                    if (orderDetailBean.getData().getIs_qian().equals("1")) {
                        HttpJsonResult.httpPropertyQiangDan(getActivity(), gid, pid, 200, this);
                    } else {
                        HttpJsonResult.httpPropertyJiedan(getActivity(), gid, pid, 200, this);
                    }

                } else if (status.equals("1") || status.equals("8")) {
                    if (orderDetailBean.getData().getIs_qian().equals("1")) {
                        // With status "1" or "8" a grabbable order is grabbed directly. Otherwise
                        // the order is allotted to the current user with code 500, and the 500
                        // handler then sends the take request.
                        HttpJsonResult.httpPropertyQiangDan(getActivity(), gid, property_id, 200, this);
                    } else {
                        HttpJsonResult.httpPropertyAllot(getActivity(), gid, property_id, 500, this);
                    }
                }

                break;
            case R.id.tv_complete_order: {
                // Passes the start time saved from the detail reply; the result comes back under
                // request code 100.
                startActivityForResult(
                        new Intent(this, FinishOrderActivity.class)
                                .putExtra("gid", gid)
                                .putExtra("sign", "0")
                                .putExtra("start_time", mStartTime),
                        100
                );
                break;
            }
            case R.id.faqitoupiao_queren:
                // An empty box only shows a toast. Otherwise the text is sent Base64-encoded
                // without line breaks, with side "2" (staff), under code 300. The code 300 handler
                // re-encodes the box text, so the box must keep the text until the reply arrives.
                if (pinglun.getText().toString().equals("")) {
                    Dialog.toast("请输入回复内容", this);
                } else {
                    HttpJsonResult.httpOwnerCall_Security_Interaction_Add(this, owner_id, call_security_id, property_id, "2", Base64.encodeToString(pinglun.getText().toString().getBytes(), Base64.NO_WRAP), 300, this);
                }
                break;
        }
    }


    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        // Every failure shows the same toast, whatever the request code.
        Dialog.toast("请求失败", getActivity());
        SimpleHUD.dismiss();
        // An older chat page that failed is asked for again on the next pull-down.
        if (requestCode == 400 && page > 1) {
            page--;
        }
    }

    /**
     * The response body is read from resultJson, not resultData, except for the record list.
     * Status "1101" in any response sends the user to the login screen before any request code
     * is handled.
     */
    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultJson) {
        JSONObject jsonObject;
        try {
            // A reply that is not valid JSON lands in the JSONException catch, which only prints
            // it; no handler runs and the HUD is left as it was.
            jsonObject = new JSONObject(resultJson);
            //status判断登陆状态
            if (jsonObject.has("status") && jsonObject.getString("status").equals("1101")) {
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            } else {
                if (requestCode == 100) {
                    // Makes the detail visible, parses it and calls setBean, which also starts the
                    // chat request; the start time and the record list are read afterwards.
                    frame.setVisibility(View.VISIBLE);
                    SimpleHUD.dismiss();
                    Log.e("result+100", resultJson);
                    Gson gson = new Gson();
                    orderDetailBean = gson.fromJson(resultJson, OrderDetailBean.class);
                    setBean();
                    mStartTime = orderDetailBean.getData().getStart_time();
                    if (GsonUtil.containsKey(resultData, "record")) {
                        List<OrderRecordBean> list = GsonUtil.gsonToArray(resultData, "record", OrderRecordBean[].class);
                        // The record section stays hidden unless the reply carries a non-empty
                        // "record" array.
                        if (list != null && !list.isEmpty()) {
                            showOrderRecord(list);
                        }
                    }
                } else if (requestCode == 200) {
                    SimpleHUD.dismiss();
                    Log.e("result+200", resultJson);
                    // On status "200" other screens get the "chuli_order" event, and this screen
                    // closes with result 200. Any other status only dismisses the HUD.
                    if (jsonObject.getString("status").equals("200")) {
                        EventBus.getDefault().post(new com.quararo.androidproperty.utils.Event("chuli_order", "处理该订单"));
                        setResult(200, new Intent());
                        finish();
                    }
                } else if (requestCode == 300) {
                    SimpleHUD.dismiss();
                    Log.e("result+200", resultJson);
                    if (jsonObject.getString("status").equals("200")) {// 发布留言是否成功
                        // The sent message is added locally instead of being fetched again. Its
                        // ctime is now in seconds, type "2" puts it on the staff side, and the
                        // avatar comes from the "login_img" preference.
                        LiaotianBean.DataBean dataBean = new LiaotianBean.DataBean();
                        dataBean.setContent(Base64.encodeToString(pinglun.getText().toString().getBytes(), Base64.NO_WRAP));//编码成字节数组并用base64转码
                        dataBean.setType("2");
                        dataBean.setCtime(System.currentTimeMillis() / 1000 + "");
                        dataBean.setProperty_img(PreferenceUtils.getPrefString(this, "login_img", ""));
                        // Adding it to mF2List keeps it when the next code 400 reply merges a page
                        // in front of the held messages.
                        mF2List.add(dataBean);
                        mList.add(dataBean);
                        mAdapter.add(dataBean);
                        pinglun.setText("");
                        xlvShow.setSelection(mList.size());
                    }
                } else if (requestCode == 400) {
                    SimpleHUD.dismiss();
                    Gson gson = new Gson();
                    String json = resultJson;
                    android.util.Log.e("result+300", json);
                    liaotianBean = gson.fromJson(json, LiaotianBean.class);
                    // Merges the fetched page in front of the held ones: with held [c, d] and a
                    // reply of [a, b], mF1List and then mF2List become [a, b, c, d]. The adapter
                    // and mList are then rebuilt from that list.
                    mF1List.clear();
                    mF1List.addAll(liaotianBean.getData());
                    mF1List.addAll(mF2List);
                    mF2List.clear();
                    mF2List.addAll(mF1List);
                    mAdapter.clear();
                    mList.clear();
                    mAdapter.addAll(mF2List);
                    mList.addAll(mF2List);
                    // On page 1 the list jumps to the newest message at the bottom; on later pages
                    // it jumps to the top, where the older page was added.
                    if (page == 1) {
                        xlvShow.setSelection(mList.size());
                    } else {
                        xlvShow.setSelection(0);
                    }
                } else if (requestCode == 500) {
                    SimpleHUD.dismiss();
                    Log.e("result+200", resultJson);
                    if (jsonObject.getString("status").equals("200")) {
                        // Once the allot to self succeeds, the order is taken with code 200, so
                        // the 200 handler finishes the screen.
                        HttpJsonResult.httpPropertyJiedan(getActivity(), gid, pid, 200, MainOrderDetailFaultActivity.this);
                    } else {
                        showShortToast("error:" + resultJson);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showOrderRecord(List<OrderRecordBean> list) {
        // Clearing the container first keeps a repeated detail reply from duplicating rows; one
        // row is added per record, in list order.
        mOrderRecordRoot.setVisibility(View.VISIBLE);
        mLlOrderRecordContainer.removeAllViews();
        for (OrderRecordBean orderRecordBean : list) {
            mLlOrderRecordContainer.addView(getItemRecordView(orderRecordBean));
        }
    }

    private View getItemRecordView(OrderRecordBean item) {
        // Inflates against the container so layout params resolve, but does not attach;
        // showOrderRecord adds the row.
        RelativeLayout recordLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_order_record, mLlOrderRecordContainer, false);
        TextView tvContent = (TextView) recordLayout.findViewById(R.id.tv_content);
        TextView tvTime = (TextView) recordLayout.findViewById(R.id.tv_time);
        tvContent.setText(item.getContent());
        tvTime.setText(item.getTime());
        return recordLayout;
    }


    private void xinwen() {
        mAdapter = new QuickAdapter<LiaotianBean.DataBean>(getActivity(), R.layout.liaotian_listview_item, mList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final LiaotianBean.DataBean item) {
                // Type "1" messages use the owner-side views with the owner avatar; every other
                // type uses the staff side with property_img.
                if (item.getType().equals("1")) {
                    helper.setVisible(R.id.shangjia_relat, true);
                    helper.setVisible(R.id.mine_relat, false);
                    // ctime holds seconds, so "60" becomes 60000 ms before formatting. A
                    // non-numeric ctime throws NumberFormatException while the row is being bound.
                    final Long timeL = Long.parseLong(item.getCtime()) * 1000;
                    helper.setText(R.id.shangjia_time, format.format(timeL));
                    ImageLoaderUtil.loadImage((CircleImageView) helper.getView().findViewById(R.id.shangjia_img), item.getAvatar());
                    // Decodes the Base64 content with the same NO_WRAP flag used when sending.
                    helper.setText(R.id.shangjia_speak, new String(Base64.decode(item.getContent(), Base64.NO_WRAP)));
                } else {
                    helper.setVisible(R.id.mine_relat, true);
                    helper.setVisible(R.id.shangjia_relat, false);
                    final Long timeL = Long.parseLong(item.getCtime()) * 1000;
                    helper.setText(R.id.mine_time, format.format(timeL));
                    ImageLoaderUtil.loadImage((CircleImageView) helper.getView().findViewById(R.id.mine_img), item.getProperty_img());
                    helper.setText(R.id.mine_speak, new String(Base64.decode(item.getContent(), Base64.NO_WRAP)));
                }
            }
        };
        xlvShow.setAdapter(mAdapter);
        // Scrolls to the end, although the list is still empty at this point.
        xlvShow.setSelection(mList.size());
    }

    private View chatView;
    private View optionView;
    private TextView wanchenggongdan;
    private View assessView;
    /**
     * Filled from the detail reply and passed to FinishOrderActivity.
     */
    private String mStartTime = "";
    /**
     * Set from the intent in initData; in setBean it changes the layout for orders with status "2"
     * or "4".
     */
    private boolean isFromReception; // 是否来自服务大厅

    // 设置按钮
    private void setBean() {
        // These ids feed every chat request and the chat checks in onClick; property_id reads the
        // same preference as pid.
        is_property_id = orderDetailBean.getData().getProperty_id();//获取接单人ID
        owner_id = orderDetailBean.getData().getOwner_id();
        call_security_id = orderDetailBean.getData().getId();
        property_id = PreferenceUtils.getPrefString(this, "login_id", "");
        HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(this, owner_id, call_security_id, property_id, page + "", "5", 400, this);


        //工单按钮显示；
        status = orderDetailBean.getData().getStatus();
        // Status "1" or "8": a grabbable order shows only "抢单". Otherwise the allot button reads
        // "再分配" for "8" and "分配" for "1", next to "本人处理". Chat and rating stay hidden.
        if (status.equals("1") || status.equals("8")) {
            if (orderDetailBean.getData().getIs_qian().equals("1")) {//可以抢单
                tv_handler_allot.setVisibility(View.GONE);
                tv_handler_self.setText("抢单");
            } else {
                tv_handler_allot.setText(status.equals("8") ? "再分配" : "分配");
                tv_handler_self.setText("本人处理");
            }
            assessView.setVisibility(View.GONE);
            chatView.setVisibility(View.GONE);
        } else if (status.equals("2") || status.equals("4")) {
            Log.e("postion-->", position + "--" + status);
            if (isFromReception) {// 服务大厅
                assessView.setVisibility(View.GONE);
                // These params replace the scroll view's layout params with zero margins and
                // wrap-content size.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(layoutParams);
            } else {
                // Status "2" outside the service hall hides chat and shows "抢单" alone, or "退回" and
                // "接单". Status "4" only hides the rating view.
                if (status.equals("2")) {
                    chatView.setVisibility(View.GONE);
                    if (orderDetailBean.getData().getIs_qian().equals("1")) {//可以抢单
                        tv_handler_allot.setVisibility(View.GONE);
                        tv_handler_self.setText("抢单");
                    } else {
                        tv_handler_allot.setText("退回");
                        tv_handler_self.setText("接单");
                    }
                }
                assessView.setVisibility(View.GONE);
            }
        } else {
            // Any other status shows chat with zero scroll margins, and status "5" also shows the
            // rating view.
            chatView.setVisibility(View.VISIBLE);
            assessView.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            scrollView.setLayoutParams(layoutParams);
            if (status.equals("5")) {
                assessView.setVisibility(View.VISIBLE);
            } else if ("6".equals(state)) {
            } else if ("7".equals(state)) {
            }
        }

        OrderHelper.setOrderStatus(tvStatus, status);
        // A grid worker viewing someone else's order gets chat visibility set again here,
        // overriding the branches above: shown, except hidden for status "1" and "2".
        if (position.equals("4") && !is_property_id.equals(property_id)) {
            chatView.setVisibility(View.VISIBLE);
            if (status.equals("1")) {
                chatView.setVisibility(View.GONE);
            } else if (status.equals("2")) {// 待定
                if (status.equals("2")) {
                    chatView.setVisibility(View.GONE);
                }
            }
        }

        work_number.setText("工单号：" + orderDetailBean.getData().getWork_number());//工单编号
        String type = orderDetailBean.getData().getType();
        this.type.setText(WorkHelper.getWorkName(type));
        desc.setText(orderDetailBean.getData().getDetail_desc());//详情
        ctime.setText(orderDetailBean.getData().getCtime());//时间
        // An empty name or mobile hides its view; the text is still set.
        if (orderDetailBean.getData().getName().equals("")) {
            name.setVisibility(View.GONE);
        }
        name.setText(orderDetailBean.getData().getName());
        if (orderDetailBean.getData().getMobile().equals("")) {
            phone.setVisibility(View.GONE);
        }
        phone.setText(orderDetailBean.getData().getMobile());
        address.setText(orderDetailBean.getData().getAddress());//地址
        //工单图片
        setImg();
        // Satisfaction text is set only when non-empty, otherwise the layout's text stays.
        if (!TextUtils.isEmpty(orderDetailBean.getData().getSatisfied())) {
            mTvSatisfied.setText(orderDetailBean.getData().getSatisfied());
        }
        // Stars are drawn only when a comment exists.
        if (orderDetailBean.getData().getCon() != null) {
            pl_con.setText(orderDetailBean.getData().getCon());
            setXing();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Every child screen opened here uses request code 100. Results 100 and 200 are passed
            // on to this screen's caller, which then closes. Result 300 clears all chat state and
            // reloads page 1.
            case 100:
                if (resultCode == 100) {
                    setResult(100, new Intent());
                    finish();
                } else if (resultCode == 200) {
                    setResult(200, new Intent());
                    finish();
                } else if (resultCode == 300) {
                    page = 1;
                    mF1List.clear();
                    mF2List.clear();
                    mList.clear();
                    mAdapter.clear();
                    HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(this, owner_id, call_security_id, property_id, page + "", "5", 400, this);
                }
                break;
        }
    }

    private void setImg() {
        img_linear.removeAllViews();
        // Images arrive as one comma-separated string; an empty string hides the image container.
        final String[] img_nge = orderDetailBean.getData().getImages().split(",");
        final List<String> imagePathList = new ArrayList<String>();
        if (!orderDetailBean.getData().getImages().equals("")) {
            mImgContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < img_nge.length; i++) {
                View view_nge = View.inflate(this, R.layout.wuyekuailai_lishi_item_img, null);
                final ImageView tbchck_img = (ImageView) view_nge.findViewById(R.id.tbchck_img);
                final int j = i;
                tbchck_img.setTag(i);// 给一个tag判断是第几个imgview
                int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                view_nge.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Log.e("img_load", img_nge[i]);
                ImageLoaderUtil.loadImage(tbchck_img, img_nge[i]);
                // The path list is filled inside the loop before any tap can happen, so each
                // thumbnail opens the pager on the full list at its own index j.
                imagePathList.add(img_nge[i]);
                tbchck_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                                getActivity().getWindowManager().getDefaultDisplay().getHeight());
                        ImagePagerActivity.startImagePagerActivity(MainOrderDetailFaultActivity.this, imagePathList, j,
                                imageSize);
                    }
                });
                img_linear.addView(view_nge);
            }
        } else {

            mImgContainer.setVisibility(View.GONE);
        }
    }

    private void setXing() {
        // Both rows are cleared first. A null or "0" attitude score skips both rows, quality
        // included.
        ql_linear.removeAllViews();
        al_linear.removeAllViews();
        if (orderDetailBean.getData().getAttitude_xing() != null && !orderDetailBean.getData().getAttitude_xing().equals("0")) {
            int xing_num = Integer.parseInt(orderDetailBean.getData().getAttitude_xing());
            for (int i = 0; i < 5; i++) {
                View view_nge = View.inflate(this, R.layout.xing_num_linear, null);
                ImageView tbchck_img = (ImageView) view_nge.findViewById(R.id.tbchck_img);
                tbchck_img.setTag(i);// 给一个tag判断是第几个imgview
                int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                view_nge.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Each row always has five stars, with the first n filled: an attitude of "3"
                // gives three xing_y stars and two xing_n.
                if (i < xing_num) {
                    tbchck_img.setImageResource(R.mipmap.xing_y);
                } else {
                    tbchck_img.setImageResource(R.mipmap.xing_n);
                }
                // Attitude stars go into al_linear and quality stars into ql_linear.
                al_linear.addView(view_nge);
            }
            int xing_num2 = Integer.parseInt(orderDetailBean.getData().getQuality_xing());
            for (int i = 0; i < 5; i++) {
                View view_nge = View.inflate(this, R.layout.xing_num_linear, null);
                ImageView tbchck_img = (ImageView) view_nge.findViewById(R.id.tbchck_img);
                tbchck_img.setTag(i);// 给一个tag判断是第几个imgview
                int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                view_nge.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (i < xing_num2) {
                    tbchck_img.setImageResource(R.mipmap.xing_y);
                } else {
                    tbchck_img.setImageResource(R.mipmap.xing_n);
                }
                ql_linear.addView(view_nge);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);   //反注册EventBus
    }

    /**
     * A "liaotian_shangjia" event clears all chat state and reloads page 1, the same reset as
     * child result 300; other events are only logged.
     */
    public void onEvent(com.quararo.androidproperty.utils.Event event) {
        android.util.Log.d("harvic", "onEventMainThread收到了消息：" + event.getMsg());
        if (event.getMsg().equals("liaotian_shangjia")) {
            page = 1;
            mF1List.clear();
            mF2List.clear();
            mList.clear();
            mAdapter.clear();
            HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(this, owner_id, call_security_id, property_id, page + "", "5", 400, this);
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

/*
 * Lets the user pick one staff member and assign a work order to them. initData reads the order id
 * and type from the intent, requests the staff list (request code 100) and then builds the
 * adapter; the response handler fills both the adapter and mList, so it relies on xinwen having
 * run. Row taps record the choice in map, keyed by list position, and the confirm button turns
 * that position back into a staff id through mList before sending the assignment (request code
 * 200). A successful assignment posts a "chuli_order" event on EventBus and closes the screen.
 */
package com.quararo.androidproperty.actvity.safe.count;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.AllotOrderBean;
import com.quararo.androidproperty.bean.StaffBean;
import com.quararo.androidproperty.utils.CallPhone;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.GsonUtil;
import com.quararo.androidproperty.utils.HttpJsonResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.ui.XListView;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

public class AllotOrderAcitvity extends BaseActivity implements HttpManager.OnHttpResponseListener {
    private XListView lv;
    String property_admin_id = "";
    private QuickAdapter<StaffBean> mAdapter;
    private List<StaffBean> mList=new ArrayList<>();
    /**
     * Selection state keyed by list position, not by staff id; a true entry marks the chosen row.
     * It is kept outside the row views so that recycled rows redraw the right state.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    String position="";
    /**
     * Only the pull listeners change this; onHttpRequestSuccess shows the "no staff" toast only
     * while it is 1.
     */
    int page=1;
    String gid="";
    /**
     * Intent extra that picks the assignment call: "pl" and "fpl" go to different endpoints, and
     * any other value sends nothing.
     */
    String type="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allot_order_acitvity);
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        lv = findViewById(R.id.lv_allot_order);
        ((TextView)findViewById(R.id.fragment_title)).setText("分配工单");
        findViewById(R.id.fragment_left_btn).setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        gid=getIntent().getStringExtra("gid");
        type=getIntent().getStringExtra("type");
        property_admin_id = PreferenceUtils.getPrefString(getActivity(), "login_property_admin_id", "");
        position=PreferenceUtils.getPrefString(getActivity(),"login_type","");
        getStaffList();
        xinwen();
    }

    /**
     * Builds the adapter over mList. Each bind shows the name and phone, reflects the row's
     * selection from map, and wires the row tap (select) and the phone tap (call).
     */
    private void xinwen() {
        mAdapter = new QuickAdapter<StaffBean>(getActivity(), R.layout.allot_order_adapter_view, mList) {


            @Override
            protected void convert(final BaseAdapterHelper helper, final StaffBean item) {
                helper.setText(R.id.allot_order_name, item.getStaffName());
                helper.setText(R.id.allot_order_phone, item.getStaffPhone());
                CheckBox checkBox =(CheckBox) helper.getView().findViewById(R.id.allot_order_check);
                checkBox.setTag(item.getId());
                // The checkbox cannot take taps itself, so its state changes only through the row
                // click handler below and is redrawn from map on each bind; a missing entry counts
                // as unchecked.
                checkBox.setClickable(false);
                checkBox.setChecked(map.get(helper.getPosition())!=null?map.get(helper.getPosition()):false);
                // The row's tag is its position, so the click handler's "row" is a position, not a
                // staff id.
                helper.setTag(R.id.allot_order_linear,helper.getPosition());
                helper.setOnClickListener(R.id.allot_order_linear,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int row=(int) v.getTag();
                        boolean checked=map.get(row)!=null&&map.get(row);
                        // single selection: only the tapped row stays checked; tapping it again
                        // unchecks it
                        map.clear();
                        if (!checked){
                            map.put(row,true);
                        } else {
                            map.remove(row);

                        }
                        notifyDataSetChanged();
                    }
                });
                helper.setTag(R.id.allot_order_phone,helper.getPosition());
                helper.setOnClickListener(R.id.allot_order_phone, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // The tag set just above is the position at bind time; the call is placed
                       // only when it still equals the helper's current position.
                       if (Integer.parseInt(v.getTag()+"")==helper.getPosition()){
                           new CallPhone().CallPhoneS(item.getStaffPhone(), AllotOrderAcitvity.this);
                       }
                    }
                });
            }
        };
        lv.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        findViewById(R.id.tv_comfirm_allot_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String staff="";
                // After any row tap map holds at most one true entry, so this loop yields that
                // row's staff id.
                for (int i=0;i<mList.size();i++){
                    if (map.get(i)!=null&&map.get(i)){
                        staff=""+mList.get(i).getId();
                    }
                }
                // Example: if no row was tapped, staff stays "" and only a toast is shown; nothing
                // is sent.
                if (staff.equals("")){
                    Dialog.toast("请选择员工",AllotOrderAcitvity.this);
                }else {
                    // Both branches use request code 200, so the same success branch handles
                    // either endpoint.
                    if (type.equals("pl")){
                        HttpJsonResult.httpPropertyPl_allot(AllotOrderAcitvity.this,gid,staff,200,AllotOrderAcitvity.this);
                    }else if (type.equals("fpl")){
                        HttpJsonResult.httpPropertyAllot(AllotOrderAcitvity.this,gid,staff,200,AllotOrderAcitvity.this);
                    }
                }
            }
        });
        findViewById(R.id.fragment_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pull gestures are disabled. If they fire, the listeners only adjust page and end the
        // animations through onLoadEnd; no request is made.
        lv.setPullRefreshEnable(false);
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                lv.setPullLoadEnable(true);
                page = 1;
                onLoadEnd();
            }

            @Override
            public void onLoadMore() {
                page++;
                onLoadEnd();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Ends both the refresh and the load-more animations and stamps the refresh time.
     */
    private void onLoadEnd() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");
    }

    private void getStaffList() {
        HttpJsonResult.getStaffList(100, this);
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String json, String resultJson) {
        try {
            // The status is parsed from resultJson. A status of "1101" sends the user to TuichuLogin
            // whatever the request code.
            JSONObject jsonObject=new JSONObject(resultJson);
            if (jsonObject.has("status")&&jsonObject.getString("status").equals("1101")){
                Intent intent = new Intent(getActivity(), TuichuLogin.class);
                CommonUtil.toActivity(getActivity(), intent, true);
            }else {
                // Staff entries are parsed from json, not from resultJson.
                if (requestCode==100){
                    SimpleHUD.dismiss();
                    Log.e("result+100",resultJson);
                    List<StaffBean> staffBeanList= GsonUtil.gsonToArray(json,StaffBean[].class);
                    if (page==1&& staffBeanList.size()==0){
                        Dialog.toastCenter("目前无在岗员工可分配",this);
                    }
                    // mList is filled alongside the adapter because the confirm handler looks up
                    // staff ids in it by position, so both must keep the same order.
                    mAdapter.addAll(staffBeanList);
                    mList.addAll(staffBeanList);
                }else if (requestCode==200){
                    SimpleHUD.dismiss();
                    Log.e("reult+200",resultJson);
                    // Only a "200" status counts as success; any other status leaves the screen
                    // open with no message.
                    if (jsonObject.getString("status").equals("200")){
                        EventBus.getDefault().post(new Event("chuli_order","处理该订单"));
                        // For "fpl" the caller also gets result code 100 with an empty intent
                        // before finish; "pl" finishes without setting a result.
                        if (type.equals("fpl")){
                            setResult(100,new Intent());
                            finish();
                        }else {
                            finish();
                        }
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
    AllotOrderBean allotOrderBean ;
    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

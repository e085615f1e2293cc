/*
 * Lets the user tick several orders in a paged list and send their ids together to
 * AllotOrderAcitvity. Pages of ten come from httpPropertyPl_Order using login ids read from
 * preferences. Replies with code 100 are parsed with Gson into MoreAllotBean and appended to both
 * mList and the adapter. Ticks are kept in map, keyed by list position: convert reads the map to
 * set each checkbox, and a tap on iv_order_relat toggles the entry and redraws. A tap on
 * rl_allot_to_some turns the ticked positions into comma-joined ids, or shows a toast when none
 * are ticked.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.actvity.safe.count.AllotOrderAcitvity;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.MoreAllotBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;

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

public class MoreAllotActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    private XListView lv;
    private QuickAdapter<MoreAllotBean.DataBean> mAdapter;
    /**
     * Backing rows; the send step reads ids from this list by the positions stored in map.
     */
    private List<MoreAllotBean.DataBean> mList = new ArrayList<>();
    // list position -> selected
    private Map<Integer, Boolean> map = new HashMap<>();

    /**
     * Read once in initData and sent with every page request.
     */
    String property_admin_id = "";
    String shequ_id = "";
    String position = "";
    MoreAllotBean moreAllotBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_more_allot);

        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        lv = (XListView) findViewById(R.id.lv_more_allot);
        findViewById(R.id.fragment_left_btn).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.fragment_title)).setText("批量派单");
    }

    /**
     * 1-based page number; refresh resets it, load-more raises it, and a failed request 100 lowers
     * it again.
     */
    int page = 1;

    @Override
    public void initData() {
        property_admin_id = PreferenceUtils.getPrefString(getActivity(), "login_property_admin_id", "");
        shequ_id = PreferenceUtils.getPrefString(getActivity(), "login_shequ_id", "");
        position = PreferenceUtils.getPrefString(getActivity(), "login_type", "");
        // Asks for page "1" with a page size of "10" under request code 100.
        HttpJsonResult.httpPropertyPl_Order(MoreAllotActivity.this, property_admin_id, shequ_id, position, page + "", "10", 100, this);
        xinwen();
    }

    private void xinwen() {
        mAdapter = new QuickAdapter<MoreAllotBean.DataBean>(getActivity(), R.layout.more_allot_adapter_view, mList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, MoreAllotBean.DataBean item) {
                helper.setText(R.id.more_allot_desc, item.getDetail_desc());
                String type = item.getType();
                // Only types "1", "2" and "4" set a label text; any other value sets none.
                if (type.equals("1")) {
                    helper.setText(R.id.more_allot_type, "户内报修");
                } else if (type.equals("2")) {
                    helper.setText(R.id.more_allot_type, "公区报修");
                } else if (type.equals("4")) {
                    helper.setText(R.id.more_allot_type, "呼叫保洁");
                }
                // Only the first ten characters of ctime are shown.
                helper.setText(R.id.more_allot_time, item.getCtime().substring(0, 10));
                helper.setText(R.id.more_allot_address, item.getAddress());
                CheckBox checkBox = (CheckBox) helper.getView().findViewById(R.id.iv_order_select);
                checkBox.setTag(item.getId());
                // The box itself ignores taps, so selection changes only through iv_order_relat,
                // and map remains the single record of ticks.
                checkBox.setClickable(false);
                // A position with no map entry shows unchecked.
                checkBox.setChecked(map.get(helper.getPosition()) != null ? map.get(helper.getPosition()) : false);
                helper.setTag(R.id.iv_order_relat, helper.getPosition());
                helper.setOnClickListener(R.id.iv_order_relat, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tagPosition = (int) v.getTag();
                        if (map.get(helper.getPosition()) != null && map.get(helper.getPosition())) {
                            map.remove(tagPosition);
                        } else {
                            map.put(tagPosition, true);
                        }
                        // Rebinding every visible row makes each checkbox show the map again.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        lv.setAdapter(mAdapter);

    }

    @Override
    public void initListener() {
        findViewById(R.id.fragment_left_btn).setOnClickListener(this);
        findViewById(R.id.rl_allot_to_some).setOnClickListener(this);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                lv.setPullLoadEnable(true);
                page = 1;
                mAdapter.clear();
                mList.clear();
                // Ticks belong to the rows shown before; the new rows start unticked.
                map.clear();
                HttpJsonResult.httpPropertyPl_Order(MoreAllotActivity.this, property_admin_id, shequ_id, position, page + "", "10", 100, MoreAllotActivity.this);
                onLoadEnd();
            }

            // Asks for the next page; the new rows are appended after the existing ones, so
            // earlier positions and their ticks stay valid.
            @Override
            public void onLoadMore() {
                page++;

                HttpJsonResult.httpPropertyPl_Order(MoreAllotActivity.this, property_admin_id, shequ_id, position, page + "", "10", 100, MoreAllotActivity.this);
                // The pull indicators stop right after the request is sent, not when its reply
                // arrives.
                onLoadEnd();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void onLoadEnd() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_left_btn:
                finish();
                break;
            case R.id.rl_allot_to_some:
                // choose collects the ids, and selected records whether any row is ticked, which
                // also decides if a comma is needed; ticked positions 0 and 2 with ids "7" and "9"
                // give "7,9".
                String choose = "";
                String selected = "";
                for (int i = 0; i < mList.size(); i++) {
                    if (map.get(i) != null && map.get(i)) {
                        if (selected.equals("")) {
                            choose += mList.get(i).getId();
                        } else {
                            choose += "," + mList.get(i).getId();
                        }
                        selected = "1";
                    }
                }

                // With nothing ticked, the screen stays open and only a toast is shown.
                if (selected.equals("")) {
                    Dialog.toast("请选择工单", MoreAllotActivity.this);
                } else {

                    Log.e("choose-->", choose);
                    // Sends the joined ids as "gid" with type "pl", then closes this screen, so
                    // going back does not return to the old selection.
                    startActivity(new Intent(MoreAllotActivity.this, AllotOrderAcitvity.class).putExtra("gid", choose).putExtra("type", "pl"));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultJson) {
        try {
            JSONObject json = new JSONObject(resultJson);
            // Status "1101" hands over to TuichuLogin before any reply is parsed.
            if (json.has("status")) {
                if (json.getString("status").equals("1101")) {
                    Intent intent = new Intent(getActivity(), TuichuLogin.class);
                    CommonUtil.toActivity(getActivity(), intent, true);
                    return;
                }
            }
            Log.e("result+100", resultJson);
            switch (requestCode) {
                case 100:
                    SimpleHUD.dismiss();
                    // The whole reply is parsed with Gson; each item's ischeck is then set to "",
                    // since ticks are tracked in map and not on the items.
                    moreAllotBean = new Gson().fromJson(resultJson, MoreAllotBean.class);
                    for (int i = 0; i < moreAllotBean.getData().size(); i++) {
                        moreAllotBean.getData().get(i).setIscheck("");
                    }
                    mAdapter.addAll(moreAllotBean.getData());
                    mList.addAll(moreAllotBean.getData());
                    break;
                default:
                    break;


            }
        } catch (JSONException e) {
            // Only a malformed reply string reaches this catch; no rows are added then.
            e.printStackTrace();
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        // Shows a toast and closes the HUD whatever the request code.
        Dialog.toast("请求失败", getActivity());
        SimpleHUD.dismiss();
        // A page that failed to load is asked for again on the next load-more.
        if (requestCode == 100 && page > 1) {
            page--;
        }
    }
}

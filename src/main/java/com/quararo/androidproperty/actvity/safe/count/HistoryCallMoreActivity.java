/*
 * Shows the detail of one past call and the evaluations made on it. initView inflates a header for
 * the call's description, owner, phone, address and photos, and adds it to the list hidden.
 * initData then sends the detail request (code 100) and creates mList and the adapter, which the
 * response handler relies on. The response makes the header visible and parses the whole reply
 * into historyCallMoreBean. It then feeds the evaluation list to the adapter and fills the header
 * through setBean and setImg. Tapping the owner's phone places a call, and tapping a photo opens a
 * pager over all photos.
 */
package com.quararo.androidproperty.actvity.safe.count;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.HistoryCallMoreBean;
import com.quararo.androidproperty.selecting.ImagePagerActivity;
import com.quararo.androidproperty.utils.CallPhone;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.ui.XListView;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

public class HistoryCallMoreActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {
    private XListView xListView;
    private ImageView back;
    private View view;
    private TextView desc;
    private TextView name;
    private TextView phone;
    private TextView address;
    private LinearLayout img_linear;
    private QuickAdapter<HistoryCallMoreBean.DataBean.PlBean> mAdapter;
    HistoryCallMoreBean historyCallMoreBean;
    private List<HistoryCallMoreBean.DataBean.PlBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historycall_more_main_activity);
        initView();
        initData();
        initListener();

    }

    @Override
    public void initView() {
        xListView = $(R.id.xlv_show);
        // The back button is routed to this activity's onClick, as is the owner phone view.
        back = $(R.id.fragment_left_btn, this);
        // Guards against adding the header twice if initView runs again.
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.historycall_more_hear_item, null);
            view.setVisibility(View.GONE);
            // Adding the header with selectable set to false keeps it from acting as a list item;
            // it stays GONE until the detail response arrives.
            xListView.addHeaderView(view, null, false);
        }
        desc = view.findViewById(R.id.call_desc);
        name = view.findViewById(R.id.call_owner_name);
        phone = view.findViewById(R.id.call_owner_phone);
        phone.setOnClickListener(this);
        address = view.findViewById(R.id.call_address);
        img_linear = view.findViewById(R.id.call_img_linear);
    }

    String shequ_id = "";
    String property_admin_id = "";
    String id = "";

    @Override
    public void initData() {
        // The call id comes from the intent, while the community and admin ids come from the
        // preferences saved at login; all three are sent with the request.
        id = getIntent().getStringExtra("id");
        shequ_id = PreferenceUtils.getPrefString(getActivity(), "login_shequ_id", "");
        property_admin_id = PreferenceUtils.getPrefString(getActivity(), "login_property_admin_id", "");
        HttpJsonResult.httpPropertyHj_Baoan_Detail(this, property_admin_id, shequ_id, id, 100, this);
        mList = new ArrayList<>();
        xinwen();
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String json, String resultJson) {
        try {
            JSONObject jsonObjec = new JSONObject(resultJson);
            if (jsonObjec.has("status") && jsonObjec.getString("status").equals("1101")) {
                Intent intent = new Intent(getActivity(), TuichuLogin.class);
                CommonUtil.toActivity(getActivity(), intent, true);
            } else {
                if (requestCode == 100) {
                    SimpleHUD.dismiss();
                    // The header is shown as soon as a non-1101 reply to request 100 arrives, even
                    // when that reply carries no data and the header fields stay empty.
                    view.setVisibility(View.VISIBLE);
                    Log.e("result+100", resultJson);
                    // The bean is parsed from resultJson, the same string whose status was checked
                    // above.
                    historyCallMoreBean = new Gson().fromJson(resultJson, HistoryCallMoreBean.class);
                    // An error status carries no data.
                    if (historyCallMoreBean.getData() != null) {
                        // The evaluation list is added to both mList and the adapter before the
                        // header is filled.
                        mList.addAll(historyCallMoreBean.getData().getPl());
                        mAdapter.addAll(historyCallMoreBean.getData().getPl());
                        setBean();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the call info into the header views and rebuilds the photo strip; it expects
     * historyCallMoreBean to hold data, which its caller checks.
     */
    private void setBean() {
        desc.setText(historyCallMoreBean.getData().getInfo().getDetail_desc());
        name.setText(historyCallMoreBean.getData().getInfo().getOwner_name());
        phone.setText(historyCallMoreBean.getData().getInfo().getOwner_phone());
        address.setText(historyCallMoreBean.getData().getInfo().getAddress());
        setImg();

    }

    /**
     * Shared scratch list for star views. Each rating group refills it, so it is cleared before
     * each group and is never kept between binds.
     */
    private List<View> views = new ArrayList<>();

    /**
     * Builds the adapter over mList. Each bind sets the time and text and, for rated rows,
     * rebuilds the two five-star rows.
     */
    private void xinwen() {
        mAdapter = new QuickAdapter<HistoryCallMoreBean.DataBean.PlBean>(getActivity(), R.layout.historycall_more_pingjia_item, mList) {

            @Override
            protected void convert(BaseAdapterHelper helper, HistoryCallMoreBean.DataBean.PlBean item) {
                helper.setText(R.id.call_pl_time, item.getCtime());
                helper.setText(R.id.call_pl_desc, item.getCon());
                views.clear();
                int num_1, num_2;
                // A null quality rating hides the whole completion block; a rated row shows it
                // again, as rows are recycled. When quality is present, the attitude rating is
                // parsed as well.
                if (item.getQuality_xing() != null) {
                    helper.setVisible(R.id.wuye_lishi_wancheng_linear, true);
                    // star ratings: quality first, then attitude
                    num_1 = Integer.parseInt(item.getQuality_xing());
                    // Each rating gets five stars: indices below the rating get xing_y and the
                    // rest get xing_n. Example: a quality of "3" fills stars 0, 1 and 2 and leaves
                    // 3 and 4 empty, and any value of 5 or more fills all five.
                    for (int i = 0; i < 5; i++) {
                        View view = View.inflate(HistoryCallMoreActivity.this, R.layout.xing_num_linear, null);
                        ImageView img_bang = view.findViewById(R.id.tbchck_img);
                        img_bang.setTag(i);
                        getWindow().getWindowManager().getDefaultDisplay().getWidth();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(layoutParams);
                        if (i < num_1) {
                            img_bang.setImageResource(R.mipmap.xing_y);
                        } else {
                            img_bang.setImageResource(R.mipmap.xing_n);
                        }
                        views.add(view);
                    }
                    if (views.size() != 0) {
                        helper.setLinearAddView(R.id.wuye_lishi_zl_img, views);
                    }
                    views.clear();
                    num_2 = Integer.parseInt(item.getAttitude_xing());
                    for (int i = 0; i < 5; i++) {
                        View view = View.inflate(HistoryCallMoreActivity.this, R.layout.xing_num_linear, null);
                        ImageView img_bang = view.findViewById(R.id.tbchck_img);
                        img_bang.setTag(i);
                        getWindow().getWindowManager().getDefaultDisplay().getWidth();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(layoutParams);
                        if (i < num_2) {
                            img_bang.setImageResource(R.mipmap.xing_y);
                        } else {
                            img_bang.setImageResource(R.mipmap.xing_n);
                        }
                        views.add(view);
                    }
                    if (views.size() != 0) {
                        helper.setLinearAddView(R.id.wuye_lishi_td_img, views);
                    }
                } else {
                    helper.setVisible(R.id.wuye_lishi_wancheng_linear, false);
                }

            }
        };
        xListView.setAdapter(mAdapter);
    }

    private void setImg() {
        // The strip is cleared first so that a repeated call rebuilds it instead of appending to
        // it.
        img_linear.removeAllViews();
        // An empty images string leaves the strip empty. Otherwise the string is split on commas
        // with one thumbnail per entry: "a.jpg,b.jpg" gives two thumbnails, and tapping the second
        // opens the pager on both URLs at index 1.
        if (!historyCallMoreBean.getData().getInfo().getImages().equals("")) {
            final List<String> list = new ArrayList<>();
            String[] img_url = historyCallMoreBean.getData().getInfo().getImages().split(",");
            for (int i = 0; i < img_url.length; i++) {
                View view = View.inflate(getActivity(), R.layout.wuyekuailai_lishi_item_img, null);
                ImageView img_bang = view.findViewById(R.id.tbchck_img);
                img_bang.setTag(i);
                getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);

                Log.e("img_load", img_url[i]);
                ImageLoaderUtil.loadImage(img_bang, img_url[i]);
                list.add(img_url[i]);
                // The index is copied into a final local so that each click listener opens the
                // pager at its own photo. The list is shared by all listeners and is complete by
                // the time any tap can happen.
                final int finalI = i;
                img_bang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pager gets the screen width and height as its image size.
                        ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight());
                        ImagePagerActivity.startImagePagerActivity(context, list, finalI, imageSize);
                    }
                });
                img_linear.addView(view);
            }
        }

    }

    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        // Any failed request shows a toast and dismisses the progress HUD.
        Dialog.toast("请求失败", getActivity());
        SimpleHUD.dismiss();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_left_btn:
                finish();
                break;
            case R.id.call_owner_phone:
                // Reads the phone from historyCallMoreBean. This view lives in the header, which
                // becomes visible only in the success branch that then parses the bean.
                new CallPhone().CallPhoneS(historyCallMoreBean.getData().getInfo().getOwner_phone(), this);
                break;
            default:
                break;
        }

    }

    @Override
    public void initListener() {
        // Pull gestures are off. If they fire, both handlers only stop the refresh and load
        // animations; no request is made.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                xListView.setPullLoadEnable(true);
                onLoadEnd();
            }

            @Override
            public void onLoadMore() {
                onLoadEnd();
            }
        });
    }

    /**
     * Ends both animations and stamps the refresh time.
     */
    private void onLoadEnd() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }
}

/*
 * Shows a pull-to-refresh list of fault-tracking orders fetched page by page, where each row
 * carries a strip of tappable images that open a full-screen pager. initView must run before
 * initListener and initData, because both use xListView. Replies are routed by request code: 100
 * appends a page of rows, 200 reloads from page one when its status is "200", and 300 posts an
 * "is_read" event on EventBus. Request 300 is sent only after page one loads, for some login_type
 * values and state values. Returning from the detail screen with result 100 or 200 also reloads
 * from page one.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.FaultTrackBeanData;
import com.quararo.androidproperty.selecting.ImagePagerActivity;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.view.ExpandTextView;

import de.greenrobot.event.EventBus;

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

/**
 * 维修部故障跟踪界面
 */
public class MaintainCountFaultActivity extends BaseActivity implements View.OnClickListener,
        HttpManager.OnHttpResponseListener {

    private XListView xListView;
    /**
     * Backing rows handed to the adapter; every reload clears mList and the adapter together, and
     * every page reply fills both.
     */
    private List<FaultTrackBeanData> mList = new ArrayList<>();
    private QuickAdapter<FaultTrackBeanData> mAdapter;

    String property_admin_id = "";
    String property_id = "";
    String shequ_id = "";
    /**
     * Holds the login_type preference, which picks the branch that may send request 300 after a
     * page loads.
     */
    String position = "";
    /**
     * Stays "0" in this class; it is forwarded to the detail screen and also gates request 300.
     */
    String state = "0";

    FaultTrackBeanData faultTrackBeanData;
    private RelativeLayout rlToolbar;
    private TextView tvRight;
    private View view;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintain_count_activity_view);

        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        xListView = (XListView) $(R.id.xlv_show);
        TextView tv_title = (TextView) findViewById(R.id.tv_toolbar_title);
        tv_title.setText("故障跟踪");

        View tv_back = findViewById(R.id.iv_toolbar_left);
        tv_back.setVisibility(View.VISIBLE);
    }

    /**
     * 1-based page number sent as text; reloads reset it to 1, load-more raises it, and a failed
     * list request lowers it again.
     */
    int page = 1;

    @Override
    public void initData() {
        // Missing preferences come back as empty strings; an empty position matches none of the
        // "6" to "9" branches, so request 300 is then never sent.
        property_admin_id = PreferenceUtils.getPrefString(getActivity(), "login_property_admin_id", "");
        property_id = PreferenceUtils.getPrefString(getActivity(), "login_id", "");
        shequ_id = PreferenceUtils.getPrefString(getActivity(), "login_shequ_id", "");
        position = PreferenceUtils.getPrefString(getActivity(), "login_type", "");

        // Request code 100 sends the reply to the list case; page is still 1 here, so the first
        // call asks for page "1".
        HttpJsonResult.getFaultTaskList(page + "", 100, this);
        xinwen();
    }

    /**
     * Image views for the row being bound; it is cleared at the start of each convert call and
     * then handed to that row's image container.
     */
    private List<View> views = new ArrayList<>();

    private void xinwen() {
        // convert runs for each row as it is drawn and may get a recycled row view, so every field
        // and the image strip are set again each time.
        mAdapter = new QuickAdapter<FaultTrackBeanData>(getActivity(), R.layout.maintain_count_fragment_list_item, mList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final FaultTrackBeanData item) {

                ExpandTextView textView = (ExpandTextView) helper.getView().findViewById(R.id.tv_maintain_order_desc);
                textView.setText(item.getDetail_desc());

                helper.setText(R.id.tv_maintain_order_no, item.getId());
                helper.setText(R.id.tv_maintain_order_address, item.getAddress());
                helper.setText(R.id.tv_maintain_order_no, item.getWork_number());
                helper.setText(R.id.tv_maintain_order_time, item.getCtime());
                helper.setText(R.id.tv_maintain_order_status, item.getStatus());

                String faultShow_img = item.getImages();//获取照片;

                // The container is tagged with this row's position and emptied, so a recycled view
                // does not keep another order's images.
                views.clear();
                helper.setTag(R.id.tv_maintain_order_img_linear, helper.getPosition());
                helper.clearLinearAddView(R.id.tv_maintain_order_img_linear);
                // "".equals(null) is false, so a null image string reaches the second test and the
                // whole strip is skipped; an empty string is skipped too.
                if (!"".equals(faultShow_img) && faultShow_img != null) {
                    String[] imgs = faultShow_img.split(",");
                    // Every url loaded for this row; each click listener captures this same list,
                    // so the pager always gets the full set of the row's images.
                    final List<String> list = new ArrayList<>();
                    for (int i = 0; i < imgs.length; i++) {
                        // strip the surrounding quotes and escape characters of each image url
                        final String img = imgs[i].substring(1, imgs[i].length() - 1).replace("\\", "");
                        View faultShowView = View.inflate(getActivity(), R.layout.wuyekuailai_lishi_item_img, null);
                        ImageView imgView = (ImageView) faultShowView.findViewById(R.id.tbchck_img);
                        imgView.setTag(i);
                        getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
                        faultShowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        Log.e("img_load", img);
                        if ((Integer) imgView.getTag() == i) {
                            ImageLoaderUtil.loadImage(imgView , img);
                            list.add(img);
                            // Copy of the loop index for the anonymous listener; tapping the third
                            // image opens the pager at index 2.
                            final int finalI = i;
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The pager gets the screen width and height as read at the
                                    // moment of the tap.
                                    ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity()
                                            .getWindowManager().getDefaultDisplay().getHeight());
                                    ImagePagerActivity.startImagePagerActivity(context, list, finalI, imageSize);
                                }
                            });
                            views.add(faultShowView);
                        }
                    }
                    if (helper.getPosition() == helper.getTag(R.id.tv_maintain_order_img_linear)) {
                        helper.setLinearAddView(R.id.tv_maintain_order_img_linear, views);
                    }
                }
                helper.setOnClickListener(R.id.ll_maintain_first_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets the order id as "gid" and this screen's state;
                        // its result comes back under request code 100 and reloads the list.
                        startActivityForResult(new Intent(MaintainCountFaultActivity.this, MainOrderDetailActivity.class)
                                .putExtra("gid", item.getId()).putExtra("state", state), 100);
                    }
                });
            }
        };
        xListView.setAdapter(mAdapter);

    }

    /**
     * Request 100 is the detail screen; results 100 and 200 both reset to page 1, clear the rows
     * and fetch again, and any other result leaves the list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 100) {
                page = 1;
                mAdapter.clear();
                mList.clear();
                getOrderList();
            } else if (resultCode == 200) {
                page = 1;
                mAdapter.clear();
                mList.clear();
                getOrderList();
            }
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh turns load-more back on before reloading page 1.
                xListView.setPullLoadEnable(true);
                page = 1;
                mAdapter.clear();
                mList.clear();
                getOrderList();
                // The pull indicators stop as soon as the request is sent, not when its reply
                // arrives.
                onLoadEnd();
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request; onHttpRequestError lowers it again.
                page++;
                getOrderList();
                onLoadEnd();
            }
        });

        // Row taps are handled by the ll_maintain_first_order listener set in convert; this
        // listener does nothing.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });
    }

    private void onLoadEnd() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            // Both ids open FinishOrderActivity with no extras.
            case R.id.tv_count_btn_allot:
            case R.id.tv_count_handler_self:
                startActivity(new Intent(MaintainCountFaultActivity.this, FinishOrderActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultJson) {
        try {
            JSONObject json = new JSONObject(resultJson);
            // Checked for every request code before dispatch: status "1101" hands over to
            // TuichuLogin and returns without touching the list.
            if (json.has("status")) {
                if (json.getString("status").equals("1101")) {
                    Intent intent = new Intent(getActivity(), TuichuLogin.class);
                    CommonUtil.toActivity(getActivity(), intent, true);
                    return;
                }
            }
            switch (requestCode) {
                case 100:

                    // On page 1, positions "6" and "7" send request 300 with "1", and "8" and "9"
                    // send it with "3"; "6" and "8" require state "0", while "7" and "9" require
                    // "1". With state left at "0", only "6" and "8" send it.
                    if (position.equals("6")) {
                        if (state.equals("0") && page == 1) {
                            HttpJsonResult.httpPropertyWeiLin(getActivity(), property_id, "1", 300, this);
                        }
                    } else if (position.equals("7")) {
                        if (state.equals("1") && page == 1) {
                            HttpJsonResult.httpPropertyWeiLin(getActivity(), property_id, "1", 300, this);
                        }
                    } else if (position.equals("8")) {
                        if (state.equals("0") && page == 1) {
                            HttpJsonResult.httpPropertyWeiLin(getActivity(), property_id, "3", 300, this);
                        }
                    } else if (position.equals("9")) {
                        if (state.equals("1") && page == 1) {
                            HttpJsonResult.httpPropertyWeiLin(getActivity(), property_id, "3", 300, this);
                        }
                    }

                    SimpleHUD.dismiss();
                    Log.e("reuslt+100", resultJson);
                    // A missing or non-object "data" throws JSONException; the catch below only
                    // prints it, so the rows stay as they were.
                    JSONObject data = json.getJSONObject("data");
                    mList.addAll(FaultTrackBeanData.getListFromJsonObject(data));
                    mAdapter.addAll(FaultTrackBeanData.getListFromJsonObject(data));

                    break;
                case 200:
                    SimpleHUD.dismiss();
                    Log.e("reuslt+200", resultJson);
                    // Only status "200" reloads the list; any other status just closes the HUD.
                    if (json.getString("status").equals("200"))
                        shuaxin();
                    break;
                case 300:
                    // Posted for any reply to request 300, whatever its content.
                    EventBus.getDefault().post(new Event("is_read", "重新请求未读消息数量"));
                    break;
                default:
                    break;


            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and no rows are added.
            e.printStackTrace();
        }
    }

    /**
     * Performs the same page-1 reset and refetch as a pull-to-refresh.
     */
    private void shuaxin() {
        page = 1;
        mAdapter.clear();
        mList.clear();
        getOrderList();
    }

    /**
     * Always uses request code 100, so the reply lands in the list case, with page at its current
     * value.
     */
    private void getOrderList() {
        HttpJsonResult.getFaultTaskList(page + "", 100, this);
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * A network error is shown, and the list keeps its current rows. A page that failed to load is
     * asked for again on the next load-more.
     */
    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        showShortToast("请求失败");
        SimpleHUD.dismiss();
        // For example, if load-more raises page from 1 to 2 and that request fails, page returns
        // to 1, so the next load-more asks for 2 again.
        if (requestCode == 100 && page > 1) {
            page--;
        }
    }
}

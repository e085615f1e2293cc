/*
 * Shows a paged list of maintenance work orders for the logged-in staff member and lets them act
 * on each one. initData reads the login fields from preferences once and copies the intent's
 * "type" into state. state picks the list the server returns and the buttons each row shows. List
 * pages go out under listCode, row actions under 200 and an unread-count request under 300, and
 * onHttpRequestSuccess tells the replies apart by that code. A successful action, a pull to
 * refresh, or a result of 100 or 200 from a screen started under code 100 clears the list and
 * reloads page 1 through getOrderList.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.actvity.safe.count.AllotOrderAcitvity;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.MaintainCount_DaifenpeiBean;
import com.quararo.androidproperty.selecting.ImagePagerActivity;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.OrderHelper;
import com.quararo.androidproperty.utils.WorkHelper;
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
 * 维修工单列表
 */

public class MaintainCountActivity extends BaseActivity implements
		OnClickListener, HttpManager.OnHttpResponseListener {

    private XListView xListView;
    /**
     * Orders shown so far, across all loaded pages. It is appended together with mAdapter and
     * cleared with it on every reload, so the two stay in step.
     */
    private List<MaintainCount_DaifenpeiBean.DataBean> mList=new ArrayList<>();
	private QuickAdapter<MaintainCount_DaifenpeiBean.DataBean> mAdapter;
    private RelativeLayout rlToolbar;
    private TextView tvRight;
    /**
     * Holds the last parsed list reply; each list page replaces it.
     */
    MaintainCount_DaifenpeiBean maintainCount_daifenpeiBean;
	String property_admin_id="";
	String property_id="";
	String shequ_id="";
	/**
	 * Login type read from preferences. "6" and "41" choose the captain list endpoint, and "6" to
	 * "9" decide whether the unread-count request follows a first page.
	 */
	String position="";
	private String type;
	/**
	 * initData overwrites this with the intent's "type", so the "0" default holds only until then.
	 */
	String state="0";

	/**
	 * Next page number to request. It is reset to 1 on every reload and raised by load-more.
	 */
	int page=1;
	/**
	 * Request code of the list load in flight. Every reload (page 1) gets a new one, so a reply to
	 * a list sent before a refresh is dropped, not appended to the new list. The first load in
	 * initData goes out under the initial 100.
	 */
	int listCode=100;
	private View view;
	/**
	 * Image views built for the row being bound. It is shared by all rows and cleared at the start
	 * of each convert.
	 */
	private List<View> views = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_count_activity_view);
		// initView must run first, because initListener and xinwen both use xListView.
		initView();
		initListener();
		initData();
	}

	public void initView() {
		xListView = ((XListView)$(R.id.xlv_show));
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("工单列表");
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);
	}

	public void initData() {
		property_admin_id = PreferenceUtils.getPrefString(getActivity(), "login_property_admin_id", "");
		property_id =PreferenceUtils.getPrefString(getActivity(), "login_id", "");
		shequ_id = PreferenceUtils.getPrefString(getActivity(), "login_shequ_id","");
		position = PreferenceUtils.getPrefString(getActivity(), "login_type", "");
		if (getIntent().getExtras().containsKey("type")) {
			type = getIntent().getExtras().getString("type");
		}
		// state follows the caller's type, so one activity serves several order lists.
		state=type;
		// Positions "6" and "41" load through the captain endpoint and all others through the
		// teamer endpoint. getOrderList repeats this branch, so the two must change together. The
		// trailing 100 is the first listCode, the request code onHttpRequestSuccess treats as a
		// list page.
		if (position.equals("6")||position.equals("41")) {
			HttpJsonResult.httpPropertyCaptain(this, property_admin_id,
                    shequ_id, property_id, position, state, page+"", "100", 100,this);
		}else {
			HttpJsonResult.httpPropertyTeamer(this, property_admin_id,
					shequ_id, property_id, position, state, page+"", "100", 100,this);
		}
        // Builds the adapter after the first list request is sent; the reply fills it through
        // onHttpRequestSuccess.
        xinwen();
	}

	private void xinwen() {
        // Binds one order per row over mList. Each bind sets texts, button visibility, images and
        // click handlers again, so a recycled row shows only the current order.
        mAdapter=new QuickAdapter<MaintainCount_DaifenpeiBean.DataBean>(this,R.layout.maintain_count_fragment_list_item,mList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final MaintainCount_DaifenpeiBean.DataBean item) {


				helper.setText(R.id.tv_maintain_order_no, item.getWork_number());
				helper.setText(R.id.tv_maintain_order_type, WorkHelper.getWorkName(item.getType()));

				// In states "0" and "8", an order with is_qian "1" shows only the grab button.
				// Other orders show allot, labelled for re-allot in "8", plus handle-myself.
				if(state.equals("0")||state.equals("8")) {

					if(item.getIs_qian().equals("1")){
						helper.setText(R.id.tv_count_handler_self, "抢单");
						helper.setVisible(R.id.tv_count_handler_self,true);
						helper.setVisible(R.id.tv_count_btn_allot,false);
						helper.setVisible(R.id.tv_count_check_assess,false);
					}else {
						helper.setText(R.id.tv_count_btn_allot, state.equals("8") ? "再分配" : "分配");
						helper.setText(R.id.tv_count_handler_self, "本人处理");
						helper.setVisible(R.id.tv_count_handler_self,true);
						helper.setVisible(R.id.tv_count_btn_allot,true);
						helper.setVisible(R.id.tv_count_check_assess,false);
					}
				}else if(state.equals("1")){
					// In state "1" the buttons follow the order status: "4" finish, "2" accept or
					// return, and "1" with is_qian "1" grab.
					if (item.getStatus().equals("4")){
						helper.setVisible(R.id.tv_count_btn_allot,false);
						helper.setVisible(R.id.tv_count_handler_self,true);
						helper.setText(R.id.tv_count_handler_self,"完成");
					}else if(item.getStatus().equals("2")){
						helper.setText(R.id.tv_count_handler_self, "接单");
						helper.setText(R.id.tv_count_btn_allot, "退回");
						helper.setVisible(R.id.tv_count_btn_allot,true);
						helper.setVisible(R.id.tv_count_handler_self,true);

					} else if(item.getStatus().equals("1")&&item.getIs_qian().equals("1")){
						helper.setText(R.id.tv_count_handler_self, "抢单");
						helper.setVisible(R.id.tv_count_handler_self,true);
						helper.setVisible(R.id.tv_count_btn_allot,false);
						helper.setVisible(R.id.tv_count_check_assess,false);
					}else {
						// A recycled row must not keep another order's buttons.
						helper.setVisible(R.id.tv_count_btn_allot,false);
						helper.setVisible(R.id.tv_count_handler_self,false);
					}
					helper.setVisible(R.id.tv_count_check_assess,false);

				}else if(state.equals("2")){

					helper.setVisible(R.id.tv_count_btn_allot, false);
					helper.setVisible(R.id.tv_count_handler_self, false);
					// In state "2" only the assessment button can show, and only for status "5".
					helper.setVisible(R.id.tv_count_check_assess, "5".equals(item.getStatus()));
				}

				TextView tvStatus = (TextView) helper.getView(R.id.tv_maintain_order_status);
				OrderHelper.setOrderStatus(tvStatus,item.getStatus());

				helper.setText(R.id.tv_maintain_order_time, item.getCtime());
				ExpandTextView tvContent = (ExpandTextView) helper.getView().findViewById(R.id.tv_maintain_order_desc);
				tvContent.setText(item.getDetail_desc());


				views.clear();
				// Stores the row position as a tag on the image strip, so the add below can check
				// it still matches this row.
				helper.setTag(R.id.tv_maintain_order_img_linear, helper.getPosition());
				// Old thumbnails are removed first, so an order without images shows none.
				helper.clearLinearAddView(R.id.tv_maintain_order_img_linear);

				// Images is a comma-separated list of URLs. For example, "a,b" gives two
				// thumbnails, and tapping the second opens the pager at index 1 over both.
				if (!item.getImages().equals("")){
					final List<String> list=new ArrayList<String>();

					String [] imageStr=item.getImages().split(",");
					for (int i = 0; i < imageStr.length; i++) {
						View view = View.inflate(getActivity(), R.layout.wuyekuailai_lishi_item_img, null);
						ImageView im_icon = (ImageView) view.findViewById(R.id.tbchck_img);
						im_icon.setTag(i);
						int screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
						view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						Log.e("img_load",imageStr[i]);
						if ((Integer) im_icon.getTag() == i) {

							ImageLoaderUtil.loadImage(im_icon, imageStr[i]);
							list.add(imageStr[i]);
							// Copied into a final for the click listener. By the time of a tap,
							// list holds every URL of this order, so the pager can move between
							// them.
							final int finalI = i;
							im_icon.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ImagePagerActivity.ImageSize imgSize = new ImagePagerActivity.ImageSize(getActivity().getWindowManager().getDefaultDisplay().getWidth(),
											getActivity().getWindowManager().getDefaultDisplay().getHeight());
									ImagePagerActivity.startImagePagerActivity(context, list, finalI, imgSize);
								}
							});
							views.add(view);


						}
					}
					// Thumbnails are added only while the tag set above still matches the row's
					// position.
					if (helper.getPosition() == helper.getTag(R.id.tv_maintain_order_img_linear)) {
						helper.setLinearAddView(R.id.tv_maintain_order_img_linear, views);
					}
				}

                helper.setText(R.id.tv_maintain_order_address, item.getAddress());

                // The order summary opens the detail screen for a result under code 100;
                // onActivityResult reloads the list on result 100 or 200.
                helper.setOnClickListener(R.id.ll_maintain_first_linear, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(MaintainCountActivity.this, MainOrderDetailActivity.class)
								.putExtra("gid",item.getId()).putExtra("state",state).putExtra("status",item.getStatus()),100);
					}
				});

				// Click handlers are attached per state. The same buttons start different actions
				// in states "0" and "8" (allot or grab) and in state "1" (return, accept, finish or
				// grab).
				if (state.equals("0")||state.equals("8")){
					helper.setOnClickListener(R.id.tv_count_btn_allot, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("state-->",state);
							if (state.equals("0")||state.equals("8")){
								startActivityForResult(new Intent(MaintainCountActivity.this,AllotOrderAcitvity.class).putExtra("gid",item.getId()).
										putExtra("type","fpl"),100);
							}
						}
					});

					helper.setOnClickListener(R.id.tv_count_handler_self, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (state.equals("0")||state.equals("8")) {
								if (item.getIs_qian().equals("1")){
									// Request code 200 marks an order action; a reply with status
									// "200" reloads page 1 through shuaxin.
									HttpJsonResult.httpPropertyQiangDan(getActivity(),item.getId(),property_id,200,MaintainCountActivity.this);
								}else {
									HttpJsonResult.httpPropertyAllot(getActivity(),item.getId(),property_id,200,MaintainCountActivity.this);
								}
							}
						}
					});
				}else if (state.equals("1")){
					helper.setOnClickListener(R.id.tv_count_btn_allot, new OnClickListener() {
						@Override
						public void onClick(View v) {
							HttpJsonResult.httpPropertyTuihui(getActivity(),item.getId(),property_id,200,MaintainCountActivity.this);
						}
					});

					helper.setOnClickListener(R.id.tv_count_handler_self, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (item.getStatus().equals("4")){
								// Finishing opens FinishOrderActivity for a result under code 100
								// with sign "0"; it does not call the server here.
								startActivityForResult(new Intent(MaintainCountActivity.this,FinishOrderActivity.class).putExtra("gid",item.getId()).putExtra("sign","0"),100);

							}else if(item.getStatus().equals("2")){
								HttpJsonResult.httpPropertyJiedan(getActivity(),item.getId(),property_id,200,MaintainCountActivity.this);

							} else if(item.getStatus().equals("1")&&item.getIs_qian().equals("1")){
								HttpJsonResult.httpPropertyQiangDan(getActivity(),item.getId(),property_id,200,MaintainCountActivity.this);
							}
						}
					});
				}else if (state.equals("2")){
					helper.setOnClickListener(R.id.tv_count_check_assess,new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("state-->",state);
							if (state.equals("2")){
								startActivity(new Intent(MaintainCountActivity.this,MainOrderDetailActivity.class)
										.putExtra("gid",item.getId()).putExtra("state",state));
							}
						}
					});
				}

            }
		};
        xListView.setAdapter(mAdapter);
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode,  resultCode,  data);

		// Only screens started with request code 100 trigger a reload, and only for result codes
		// 100 and 200. Any other result, such as a plain back press, leaves the list as it is.
		if(requestCode ==100){
			if(resultCode==100){
				page=1;
				// Clearing before getOrderList keeps the new page 1 from being appended after
				// stale rows.
				mAdapter.clear();
				mList.clear();
				getOrderList();

			}else if(resultCode ==200){
				page=1;
				mAdapter.clear();
				mList.clear();
				getOrderList();
			}
		}
	}



    public void initListener() {
		findViewById(R.id.iv_toolbar_left).setOnClickListener(this);

        // Pull-to-refresh restarts at page 1, and load-more asks for the next page and appends it.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                xListView.setPullLoadEnable(true);
                page = 1;
                mAdapter.clear();
                mList.clear();
                getOrderList();
                // The indicators stop right after the request is sent, not when its reply arrives.
                onLoadEnd();
            }

            @Override
            public void onLoadMore() {
                // page rises before the request is sent; if that page fails, onHttpRequestError
                // lowers it again.
                page++;
                getOrderList();
                onLoadEnd();
            }
        });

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
			// The toolbar's back arrow closes the screen.
			finish();
			break;
		case R.id.tv_count_btn_allot: // 分配
		case R.id.tv_count_handler_self: // 本人处理
			startActivity(new Intent(this, FinishOrderActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpRequestError(int requestCode, Exception e) {
		showShortToast("请求失败");
		SimpleHUD.dismiss();
		// A page that failed to load is asked for again on the next load-more.
		if (requestCode == listCode && page > 1) {
			page--;
		}
	}

	@Override
	public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String json) {
		try {
            JSONObject jsonObject=new JSONObject(json);
            // Status "1101" in any reply sends the user to TuichuLogin instead of handling the
            // result.
            if (jsonObject.has("status") && jsonObject.getString("status").equals("1101")){
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class),true);
            }else {
                // For example, after two refreshes listCode is 2100. A late reply to an earlier
                // 1100 request matches no branch and is dropped.
                if (requestCode==listCode){
                    // On the first page only, positions "6" and "8" in state "0" and positions "7"
                    // and "9" in state "1" also request the unread count. They pass "1" for 6 and
                    // 7 and "3" for 8 and 9, and the reply comes back as code 300.
                    if (position.equals("6")){
                        if (state.equals("0")) {
                            if (page==1){
                                HttpJsonResult.httpPropertyWeiLin(this,property_id,
                                        "1",300,this);
                            }
                        }
                    }else if (position.equals("7")){
                        if (state.equals("1")) {
                            if (page==1){
                                HttpJsonResult.httpPropertyWeiLin(this,property_id,
                                        "1",300,this);
                            }
                        }
                    }else if (position.equals("8")){
                        if (state.equals("0")) {
                            if (page==1){
                                HttpJsonResult.httpPropertyWeiLin(this,property_id,
                                        "3",300,this);
                            }
                        }
                    }else if (position.equals("9")){
                        if (state.equals("1")) {
                            if (page==1){
                                HttpJsonResult.httpPropertyWeiLin(this,property_id,
                                        "3",300,this);
                            }
                        }
                    }
                    SimpleHUD.dismiss();
                    Log.e("reuslt+100", json);
                    maintainCount_daifenpeiBean = new Gson().fromJson(json,  MaintainCount_DaifenpeiBean.class);
                    // New rows go to both mList and the adapter, so later pages appear after
                    // earlier ones.
                    mList.addAll(maintainCount_daifenpeiBean.getData());
                    mAdapter.addAll(maintainCount_daifenpeiBean.getData());
                } else if (requestCode==200){

                    SimpleHUD.dismiss();
                    Log.e("reuslt+200", json);
                    // Only status "200" counts as success; any other reply just closes the HUD.
                    if (jsonObject.getString("status").equals("200")){
                        //成功
                        shuaxin();
                    }
                }else if (requestCode==300){
                    // Posts an "is_read" Event on EventBus for its subscribers to request the
                    // unread count again.
                    EventBus.getDefault().post(new Event("is_read","重新请求未读消息数量"));

                }
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



    /**
     * Reload after a successful order action, with the same reset as pull-to-refresh.
     */
    private void shuaxin() {
        page = 1;
        mAdapter.clear();
        mList.clear();
        getOrderList();
    }


    private void getOrderList() {
        // Only a page-1 reload gets a new listCode. Load-more pages reuse the current code, so
        // their replies still match.
        if (page==1) {
            listCode+=1000;
        }
        // This must choose the same endpoint as initData for the same position.
        if (position.equals("6")||position.equals("41")) {
            HttpJsonResult.httpPropertyCaptain(this, property_admin_id,
                    shequ_id, property_id, position, state, page+"", "100", listCode,this);
        }else {
            HttpJsonResult.httpPropertyTeamer(this, property_admin_id,
                    shequ_id, property_id, position, state, page+"", "100", listCode,this);
        }
    }

    @Override
	public BaseActivity getActivity() {
		return this;
	}

}

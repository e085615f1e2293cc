/*
 * Shows a paged list of past meter-reading records for one task, filtered by area and by typed
 * room text. onCreate needs a "taskId" extra, then runs initView, initListener (which builds the
 * adapter) and initData. Every fetch goes through the same HTTP call with request code 101 and the
 * current pageIndex, selectArea and inputRoom fields: the first load, search, refresh, load-more
 * and area pick. onHttpRequestSuccess appends the "record" array to the list and rebuilds the area
 * choices from "community". initPicker turns those choices into picker options, and picking one
 * sets selectArea and runs search again.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.AreaBuildingBean;
import com.quararo.androidproperty.bean.MeterReadHistoryBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.Gone_input;
import com.quararo.androidproperty.utils.HttpJsonResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.ui.XListView;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

/**
 * 历史抄表数据列表
 */
public class TaskReadMeterHistoryActivity extends BaseActivity
		implements View.OnClickListener, HttpManager.OnHttpResponseListener {


	/**
	 * Built anew in initPicker on each area tap, so it stays null until the first tap.
	 */
	OptionsPickerView pvOptions;

	private ImageView iv_toolbar_left;
	private LinearLayout ll_select_area;
	private TextView tv_area_name;

	private EditText et_search_text;
	private ImageView iv_search;

	private XListView xlv_show;
	/**
	 * Picker labels, kept index-aligned with areaData so a picked index maps to an area id.
	 */
	private ArrayList<String> provinceItems = new ArrayList<>();
	private QuickAdapter<MeterReadHistoryBean.DataBean> mAdapter;
	private List<MeterReadHistoryBean.DataBean> mList=new ArrayList<>();
	/**
	 * Area choices from the last reply that had a non-empty community array. Index 0 then holds
	 * "全部区域" with an empty id.
	 */
	List<AreaBuildingBean.Area> areaData = new ArrayList<AreaBuildingBean.Area>();

	/**任务ID*/
	private String taskId="";
	/**当前选中的区域ID*/
	private String selectArea="";
	/**输入的房间号*/
	private String inputRoom="";
	/**
	 * 1-based page number, sent as a string. search and refresh reset it to 1, and load-more
	 * increments it.
	 */
	private int pageIndex = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_read_meter_history);
		// A missing or empty extra finishes the screen before any view is bound or any request is
		// sent.
		taskId = getIntent().getStringExtra("taskId");
		if(TextUtils.isEmpty(taskId)){
			Dialog.toast("缺少必要参数", TaskReadMeterHistoryActivity.this);
			finish();
			return;
		}

		// initListener must run before initData, since the reply handler and search both use
		// mAdapter, which initListener creates.
		initView();
		initListener();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_toolbar_left:
				finish();
				break;
			case R.id.ll_select_area:
				initPicker();
				pvOptions.show();
				break;
			case R.id.iv_search:
				search();
				break;
		}
	}

	/**
	 * Clears both lists and restarts at page 1, so new results replace the old ones instead of
	 * being appended to them.
	 */
	private void search(){
		pageIndex=1;
		mList.clear();
		mAdapter.clear();
		inputRoom = et_search_text.getText().toString();

		SimpleHUD.showLoadingMessage(getActivity(), "搜索中...", true);
		HttpJsonResult.getHistoryReadMeterTaskDetail(taskId,""+pageIndex,selectArea, inputRoom, 101, this);

	}
	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_toolbar_title)).setText("任务详情");
		iv_toolbar_left = (ImageView) findViewById(R.id.iv_toolbar_left);
		iv_toolbar_left.setVisibility(View.VISIBLE);
		ll_select_area= (LinearLayout) findViewById(R.id.ll_select_area);
		tv_area_name= (TextView) findViewById(R.id.tv_area_name);
		et_search_text= (EditText) findViewById(R.id.et_search_text);
		iv_search= (ImageView) findViewById(R.id.iv_search);
		xlv_show= (XListView) findViewById(R.id.xlv_show);

	}

	@Override
	public void initData() {
		SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);
		HttpJsonResult.getHistoryReadMeterTaskDetail(taskId,""+pageIndex,selectArea, inputRoom, 101, this);

	}

	@Override
	public void initListener() {
		iv_toolbar_left.setOnClickListener(this);
		ll_select_area.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		et_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					Gone_input.jianpan(getActivity());
					return true;
				}
				return false;
			}
		});
		// Each row binds four text fields of one record: area, house, history reading and current
		// reading.
		mAdapter = new QuickAdapter<MeterReadHistoryBean.DataBean>(this,R.layout.item_meter_read_history,mList) {
			@Override
			protected void convert(BaseAdapterHelper helper, MeterReadHistoryBean.DataBean item) {
				helper.setText(R.id.tv_area_name,item.getAreaName());
				helper.setText(R.id.tv_house_name,item.getHouseName());
				helper.setText(R.id.tv_history_num,item.getHistoryNum());
				helper.setText(R.id.tv_cur_num,item.getCurNum());
			}


		};
		xlv_show.setAdapter(mAdapter);
		xlv_show.setPullRefreshEnable(true);
		xlv_show.setPullLoadEnable(true);
		xlv_show.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Re-enables paging, which a fresh page-1 query needs before more pages can load.
				xlv_show.setPullLoadEnable(true);
				pageIndex = 1;
				mAdapter.clear();
				mList.clear();
				HttpJsonResult.getHistoryReadMeterTaskDetail(taskId,""+pageIndex,selectArea, inputRoom, 101, TaskReadMeterHistoryActivity.this);
				// Called right after the request is sent, so the refresh header stops before the
				// reply arrives.
				onLoadEnd();
			}

			@Override
			public void onLoadMore() {
				// For example, after page 1 this sends "2", and the reply's records are appended
				// below the existing rows.
				pageIndex++;
				HttpJsonResult.getHistoryReadMeterTaskDetail(taskId,""+pageIndex,selectArea, inputRoom, 101, TaskReadMeterHistoryActivity.this);
				onLoadEnd();
			}
		});

	}

	@Override
	public void onHttpRequestSuccess(int requestCode, int resultCode, String resultMessage, String resultData) {
		try {
			JSONObject object = new JSONObject(resultData);
			String status = object.getString("status");
			// getString throws JSONException when "status" is absent, so such a reply goes to the
			// catch block. Status "1101" moves to TuichuLogin.
			if (object.has("status") && object.getString("status").equals("1101")) {
				CommonUtil.toActivity(getActivity(),
						new Intent(getActivity(), TuichuLogin.class), true);
			}else if("200".equals(status)) {//成功

				// "record" and "community" are both read from "data". The area choices are
				// refreshed on every page, not only on the first.
				if (requestCode==101){//获取抄表记录
					JSONArray jsonArray = object.getJSONObject("data").getJSONArray("record");
					JSONArray dataArray = object.getJSONObject("data").getJSONArray("community");
					analysisData(dataArray);
					List<MeterReadHistoryBean.DataBean> list= MeterReadHistoryBean.DataBean.getListByJsonArray(jsonArray);

						mList.addAll(list);
						mAdapter.addAll(list);
					mAdapter.notifyDataSetChanged();

				}

			}else{//失败
				Dialog.toast("操作失败",getActivity());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally {
			// Runs after a parse failure too, so the loading HUD never stays up.
			SimpleHUD.dismiss();
		}

	}

	@Override
	public void onHttpRequestError(int requestCode, Exception e) {

		Dialog.toast("请求失败", getActivity());
		SimpleHUD.dismiss();
	}

	/**
	 * A null or empty array keeps the previous choices. Otherwise the list is rebuilt, skipping
	 * entries that lack a name or id. For example, community [A, B] becomes ["全部区域", A, B], and
	 * picking the first entry sends an empty area filter.
	 */
	private void analysisData(JSONArray all) {
		if (null == all) {// 服务器上无数据
			return;
		}
		if (all.length() == 0) {// 有数据 可是数组长度为0
			return;
		}

		areaData.clear();
		for (int i = 0; i < all.length(); i++) {// 有数据 正常数据
			try {
				JSONObject json = all.getJSONObject(i);
				AreaBuildingBean.Area area = new AreaBuildingBean.Area();
				area.setName(json.getString("name"));
				area.setId(json.getString("id"));
				areaData.add(area);
			} catch (JSONException e) {
				// 跳过格式错误的区域
			}
		}
		AreaBuildingBean.Area area = new AreaBuildingBean.Area();
		area.setName("全部区域");
		area.setId("");
		areaData.add(0,area);
	}

	private void initPicker() {

		// Rebuilt from areaData on each open, so the labels match the latest reply and stay
		// index-aligned.
		provinceItems.clear();
		pvOptions = new OptionsPickerView(this);

		for (int i =0;i<areaData.size();i++){
			provinceItems.add(areaData.get(i).getName());
		}

		pvOptions.setTitle("选择区域");
		pvOptions.setPicker(provinceItems);
		pvOptions.setLabels("");
		pvOptions.setCancelable(true);
		pvOptions.setCyclic(false);
		// Always opens on the first entry, which is "全部区域" once areas have loaded.
		pvOptions.setSelectOptions(0, 0, 0);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int option3) {
				// No areas yet (no reply, or none came): there is nothing to pick.
				if (provinceItems.isEmpty()) {
					return;
				}
				// options1 indexes provinceItems and areaData alike, because both lists were
				// aligned when the picker was built.
				String tx = provinceItems.get(options1);
				selectArea= areaData.get(options1).getId();
				tv_area_name.setText(tx);
				search();

			}
		});
	}


	@Override
	public BaseActivity getActivity() {
		return this;
	}

	/**
	 * Stops both the refresh and the load-more indicators, and labels the last refresh as "刚刚".
	 */
	private void onLoadEnd() {
		xlv_show.stopRefresh();
		xlv_show.stopLoadMore();
		xlv_show.setRefreshTime("刚刚");
	}


}

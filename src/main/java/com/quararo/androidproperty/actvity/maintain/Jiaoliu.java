/*
 * Displays one conversation thread between the property side and an owner, loads it page by page
 * and lets the user send replies. initData reads the owner_id and call_security_id extras and the
 * login id, asks for page 1 with request code 100, and builds the adapter in xinwen;
 * onHttpRequestSuccess merges each page into mF2List, the whole thread held oldest first, and
 * mirrors it into mList and the adapter. Sending uses request code 200 and, on status 200, appends
 * the reply locally instead of reloading. An EventBus Event with message liaotian_shangjia resets
 * every list and reloads page 1, and leaving reports through the result code whether a reply was
 * sent.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.LiaotianBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.Gone_input;
import com.quararo.androidproperty.utils.HttpJsonResult;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.ui.CircleImageView;
import zuo.biao.library.ui.XListView;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

public class Jiaoliu extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {
	private LinearLayout tv_back;
	private TextView tv_city;
	private TextView fasong;

	SimpleDateFormat format;
	/**
	 * 聊天listview
	 */
	private XListView xlvShow;
	private QuickAdapter<LiaotianBean.DataBean> mAdapter;
	/**
	 * Rows currently shown; every handler below keeps it equal to the adapter's contents.
	 */
	private List<LiaotianBean.DataBean> mList;
	/**
	 * Scratch list used to put a newly fetched page in front of the rows already held.
	 */
	private List<LiaotianBean.DataBean> mF1List;
	/**
	 * The whole thread held so far, older pages first and locally appended replies last.
	 */
	private List<LiaotianBean.DataBean> mF2List;
	private LinearLayout ll_topbar;
	private LinearLayout ll_2;
	private EditText pinglun;
	LiaotianBean liaotianBean;

	String call_security_id = "";
	String property_id = "";
	String owner_id = "";
	/**
	 * Page number sent with each thread request; page 1 is loaded first and shown scrolled to the
	 * bottom, higher pages are fetched by pull-down.
	 */
	int page = 1;
	int position;
	/**
	 * Becomes "true" after the first successful send and decides whether leaving sets a result
	 * code.
	 */
	String hasChange = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resize mode lets the window shrink when the keyboard opens, which the delayed scrolls in
		// initListener rely on.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.liaotian_main_activity);
		setTint();
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// Registered here and unregistered in onDestroy, so onEvent receives posts only while the
		// screen exists.
		EventBus.getDefault().register(this);
		ll_topbar = $(R.id.ll_topbar);
		ll_topbar.setBackgroundColor(getResources().getColor(R.color.appThemeColor));
		tv_back =  $(R.id.tv_back, this);
		tv_city = $(R.id.tv_city);
		pinglun = $(R.id.pinglun_edittext);
		fasong = $(R.id.faqitoupiao_queren, this);
		xlvShow = $(R.id.xlv_show);
	}
	@Override
	public void initData() {
		owner_id = getIntent().getStringExtra("owner_id");
		call_security_id = getIntent().getStringExtra("call_security_id");
		property_id = PreferenceUtils.getPrefString(getActivity(),"login_id","");

		if (getIntent().getStringExtra("name")!=null){
			tv_city.setText(getIntent().getStringExtra("name"));
		}
		// The first request is sent before the lists and adapter are created; onHttpRequestSuccess
		// needs mF1List, mF2List and mAdapter, all built further down in this method.
		HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
				this,owner_id,call_security_id,property_id,page+"","8",100,Jiaoliu.this);
		// Used by the adapter to print message times.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		mList = new ArrayList<>();
		mF1List = new ArrayList<>();
		mF2List = new ArrayList<>();
		xinwen();
	}

	@Override
	public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultString) {
		try {

			JSONObject resultJsonObject = new JSONObject(resultString);
			if (resultJsonObject.has("status") && resultJsonObject.getString("status").equals("1101")) {
				Intent intent = new Intent(getActivity(), TuichuLogin.class);
				CommonUtil.toActivity(getActivity(), intent, true);
				return;
			}
			// Thread pages are parsed by Gson straight from resultString, without checking for
			// status 200.
			if (requestCode == 100) {
				SimpleHUD.dismiss();
				Log.e("result+100", resultString);
				liaotianBean = new Gson().fromJson(resultString, LiaotianBean.class);
				// The new page goes in front of what is held: with [c, d] held and a pull-down
				// returning [a, b], mF1List becomes [a, b, c, d], and that becomes the new
				// mF2List.
				mF1List.clear();
				mF1List.addAll(liaotianBean.getData());
				
				mF1List.addAll(mF2List);
				mF2List.clear();
				mF2List.addAll(mF1List);

				// Adapter and mList are rebuilt from mF2List so both show the whole merged thread.
				mAdapter.clear();
				mList.clear();
				mAdapter.addAll(mF2List);
				mList.addAll(mF2List);

				// Page 1 jumps to the newest message at the bottom; an older page leaves the view
				// at the top, where its rows were inserted.
				if (page == 1) {
					xlvShow.setSelection(mList.size());
				} else {
					xlvShow.setSelection(0);
				}

			} else if (requestCode == 200) {
				SimpleHUD.dismiss();
				Log.e("result+200", resultString);
				// The reply is built from the text still in the input box when the answer arrives,
				// encoded the same way as when it was sent, so the box is cleared only after it
				// has been read.
				if (resultJsonObject.getString("status").equals("200")) {
					LiaotianBean.DataBean bean=new LiaotianBean.DataBean();
					bean.setContent(Base64.encodeToString(pinglun.getText().toString().getBytes(), Base64.NO_WRAP));
					// Type "2" makes convert draw it on the own side with property_img; ctime is
					// in seconds to match server rows.
					bean.setType("2");
					bean.setCtime(System.currentTimeMillis()/1000+"");
					bean.setProperty_img( PreferenceUtils.getPrefString(this,"login_img",""));
					// Also added to mF2List, so a later pull-down keeps the reply at the end when
					// an older page is merged in front.
					mF2List.add(bean);
					mList.add(bean);
					mAdapter.add(bean);
					hasChange="true";
					pinglun.setText("");
					xlvShow.setSelection(mList.size());

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onHttpRequestError(int requestCode, Exception e) {
		Dialog.toast("请求失败", getActivity());
		SimpleHUD.dismiss();
		// An older page that failed is asked for again on the next pull-down.
		if (requestCode == 100 && page > 1) {
			page--;
		}
	}

	@Override
	public void initListener() {
		pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input scrolls to the last message after 200 ms, once the keyboard
				// has had time to shrink the window.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						xlvShow.setSelection(mList.size());
					}
				}, 200);

			}
		});
		pinglun.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining or losing focus triggers the same delayed scroll to the end.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						xlvShow.setSelection(mList.size());
					}
				}, 200);
			}
		});

		xlvShow.setPullRefreshEnable(true);
		xlvShow.setPullLoadEnable(true);
		xlvShow.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				xlvShow.setPullLoadEnable(true);
				// Pull-down fetches the next page into the top of the thread. Pull-up reloads the
				// newest page alone, dropping the older pages held.
				page++;
				HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
						Jiaoliu.this,owner_id,call_security_id,property_id,page+"","8",100,Jiaoliu.this);
				// onLoadEnd stops the pull indicators as soon as the request is sent, not when the
				// answer comes back.
				onLoadEnd();
			}

			@Override
			public void onLoadMore() {
				page = 1;
				// Without this clear the page-1 rows would be prepended to the held thread and
				// appear twice.
				mF2List.clear();
				HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
						Jiaoliu.this,owner_id,call_security_id,property_id,page+"","8",100,Jiaoliu.this);
				onLoadEnd();
			}
		});
		xlvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});
		xlvShow.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the list calls Gone_input.jianpan; returning false leaves
				// scrolling and item clicks to the list itself.
				Gone_input.jianpan(Jiaoliu.this);
				return false;
			}

		});


	}

	private void xinwen() {
		mAdapter = new QuickAdapter<LiaotianBean.DataBean>(getActivity(), R.layout.liaotian_listview_item, mList) {

			@Override
			protected void convert(BaseAdapterHelper helper, LiaotianBean.DataBean item) {
				// Type "1" draws the other party's bubble with their avatar; any other type,
				// including the locally added "2", draws the own bubble with property_img.
				if (item.getType().equals("1")) {
					helper.setVisible(R.id.shangjia_relat, true);
					helper.setVisible(R.id.mine_relat, false);
					// ctime holds seconds: "90" becomes 90000 ms before SimpleDateFormat turns it
					// into text.
					Long time = Long.parseLong(item.getCtime()) * 1000;
					helper.setText(R.id.shangjia_time, format.format(time));
					ImageLoaderUtil.loadImage((CircleImageView) helper.getView().findViewById(R.id.shangjia_img), item.getAvatar());

					// Empty content shows four spaces so the bubble keeps its size; other content
					// is Base64-decoded with NO_WRAP, the same flag used when sending.
					if (item.getContent().equals("")) {
						helper.setText(R.id.shangjia_speak, "    ");
					} else {
						helper.setText(R.id.shangjia_speak, new String(Base64.decode(item.getContent(), Base64.NO_WRAP)));

					}
				} else {
					helper.setVisible(R.id.mine_relat, true);
					helper.setVisible(R.id.shangjia_relat, false);
					Long time = Long.parseLong(item.getCtime()) * 1000;
					helper.setText(R.id.mine_time, format.format(time));
					ImageLoaderUtil.loadImage((CircleImageView) helper.getView().findViewById(R.id.mine_img), item.getProperty_img());
					if (item.getContent().equals("")) {
						helper.setText(R.id.mine_speak, "    ");
					} else {
						helper.setText(R.id.mine_speak, new String(Base64.decode(item.getContent(), Base64.NO_WRAP)));

					}
				}


			}
		};
		xlvShow.setAdapter(mAdapter);
		xlvShow.setSelection(mList.size());

	}



	//结束后
	private void onLoadEnd() {
		xlvShow.stopRefresh();
		xlvShow.stopLoadMore();
		xlvShow.setRefreshTime("刚刚");
	}

	/**
	 * 监听点击响应
	 *
	 * @param view
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				// The toolbar back sets result 100 and the hardware back key result 300, each only
				// once a reply has been sent; otherwise no result is set.
				if (hasChange.equals("true")){
					setResult(100);
				}
				finish();
				break;

			case R.id.faqitoupiao_queren:
				// Only a completely empty box is refused; a box holding only spaces is still sent.
				if (pinglun.getText().toString().equals("")) {
					Dialog.toast("请输入回复内容", this);
				} else {
					// Sends type "2" with the text Base64-encoded using NO_WRAP, under request
					// code 200 so that onHttpRequestSuccess appends the reply locally.
					HttpJsonResult.httpOwnerCall_Security_Interaction_Add(this, owner_id, call_security_id, property_id, "2",
							Base64.encodeToString(pinglun.getText().toString().getBytes(), Base64.NO_WRAP), 200, Jiaoliu.this);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		android.util.Log.d("ActionBar", "OnKey事件");
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK: {
				if (hasChange.equals("true")){
					setResult(300);
				}
				finish();
				return true;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}
	/**
	 * eventbus 公共部分
	 */
	// 注册方法
	public void onEvent(Event event) {
		android.util.Log.d("harvic", "onEventMainThread收到了消息：" + event.getMsg());
		// 判断操作从哪发出
		if (event.getMsg().equals("liaotian_shangjia")) {
			// Resets the page, all three lists and the adapter so that the reload shows page 1
			// alone.
			page = 1;
			mF1List.clear();
			mF2List.clear();
			mList.clear();
			mAdapter.clear();
			HttpJsonResult.httpOwnerCall_Security_Interaction_Lst(
					Jiaoliu.this, owner_id, call_security_id, property_id, page + "", "8", 100, Jiaoliu.this);
		}
	}
	//沉浸状态栏和导航栏
	private void setTint() {
		// API 21 and up colours the status bar directly; API 19 and 20 use translucent bars tinted
		// by SystemBarTintManager; older versions keep the default bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

				//需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				//设置状态栏颜色
				getWindow().setStatusBarColor(getResources().getColor(R.color.appThemeColor));
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setTintResource(R.color.appThemeColor);
				//使 Navigation Bar 可染色
				tintManager.setNavigationBarTintEnabled(true);
				tintManager.setNavigationBarTintResource(R.color.transparent);
			}
		}
	}
	@Override
	public BaseActivity getActivity() {
		return this;
	}
}

/*
 * Shows the owner details that match the record passed in the "json" intent extra. initData parses
 * that extra for the owner and property ids and sends them, with the stored admin id, in one
 * request under code 100. onHttpRequestSuccess checks the reply's status in a fixed order: 1101
 * first, then 1264, and only then the owner data. When that data has status 200, setBean reveals
 * the hidden panel and fills in the name, phone, room, address, region, avatar and up to three
 * plate rows. Both the title back button and the hardware back key finish the screen and post an
 * "isCamera" event on EventBus.
 */
package com.quararo.androidproperty.actvity.safe.count;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.bean.KnowMessageBean;
import com.quararo.androidproperty.bean.KnowOwnerMessageBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.Showpopuwindow;
import com.quararo.androidproperty.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

public class KonwMessageActivity extends BaseActivity implements HttpManager.OnHttpResponseListener{
	private TextView chepai1_name;
	private TextView chepai1_number;
	private TextView chepai2_name;
	private TextView chepai2_number;
	private TextView chepai3_name;
	private TextView chepai3_number;
	private LinearLayout chepai1;
	private LinearLayout chepai2;
	private LinearLayout chepai3;
	private TextView name;//名字
	private TextView phone;//电话
	private TextView room;//房间
	private TextView dingwei;//定位
	private TextView address;//地址
	private TextView chepaitext;//有车/无车
	private CircleImageView head;//业主头像
	private View chepai_line;
	/**
	 * Defaults to "", so if parsing fails the request still goes out, carrying empty ids.
	 */
	private String owner_id="";
	KnowMessageBean knowMessageBean;
	KnowOwnerMessageBean knowOwnerMessageBean;
	private RelativeLayout is_showing;
	private String house_property_id="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.knowmessage_main_activity);
		 initView();
		 initListener();
		 initData();
	}
	public void initView() {
		((TextView) findViewById(R.id.fragment_title)).setText("识别结果");
		findViewById(R.id.fragment_left_btn).setVisibility(View.VISIBLE);
		is_showing = (RelativeLayout) $(R.id.is_showing);
		// Stays hidden until a code-100 reply with status 200 arrives.
		is_showing.setVisibility(View.GONE);
		
		chepai1 = (LinearLayout) $(R.id.saomiao_chepai1);
		chepai2 = (LinearLayout) $(R.id.saomiao_chepai2);
		chepai3 = (LinearLayout) $(R.id.saomiao_chepai3);
		
		chepai1_name = (TextView) $(R.id.saomiao_chepai1_name);
		
		chepai1_number = (TextView) $(R.id.saomiao_chepai1_number);

		chepai2_name = (TextView) $(R.id.saomiao_chepai2_name);
		chepai2_number = (TextView) $(R.id.saomiao_chepai2_number);
		chepai3_name = (TextView) $(R.id.saomiao_chepai3_name);
		chepai3_number = (TextView) $(R.id.saomiao_chepai3_number);
		//车牌分割线
		chepai_line = $(R.id.saomiao_chepai1_line);
		name = (TextView) $(R.id.saomiao_name);
		dingwei = (TextView) $(R.id.saomiao_dingwei);
		phone = (TextView) $(R.id.saomiao_phone);
		room = (TextView) $(R.id.saomiao_room);
		address = (TextView) $(R.id.saomiao_address);
		head = (CircleImageView)$(R.id.saomiao_head);
		chepaitext = (TextView)$(R.id.saomao_che);
	}

	public void initData() {
		String json = getIntent().getStringExtra("json");
		Gson gson = new Gson();
		// Any parse failure is swallowed, and so is a missing extra, where fromJson returns null
		// and the getter then throws. The ids keep their "" defaults and the request below is
		// still sent.
		try {
			knowMessageBean = gson.fromJson(json, KnowMessageBean.class);
			owner_id = knowMessageBean.getOwner_id();
			house_property_id = knowMessageBean.getHouse_property_id();
			
		} catch (Exception e) {
		}
		String admin_id=PreferenceUtils.getPrefString(this, "login_property_admin_id", "");
		// Request code 100 is the only code onHttpRequestSuccess handles for data, and this
		// activity receives the reply.
		HttpJsonResult.httpPropertyOwner_Rec(this, owner_id,house_property_id,admin_id, 100, this);

	}
	
	@Override
	public void onHttpRequestSuccess(int requestCode, int resultCode,
			String resultSourceDataString, String resultDecryptDataString) {
		try {
			JSONObject resultjsonObject = new JSONObject(resultDecryptDataString);
			// Status 1101 sends the user to TuichuLogin through CommonUtil.toActivity, whatever
			// the request code.
			if (resultjsonObject.has("status") && resultjsonObject.getString("status").equals("1101")) {//token失效
				CommonUtil.toActivity(getActivity(),
						new Intent(getActivity(), TuichuLogin.class), true);
			} else if (resultjsonObject.getString("status").equals("1264")) {
				SimpleHUD.dismiss();
				new Showpopuwindow().ShowingA(this, 0);
			}else if (requestCode == 100) {
				SimpleHUD.dismiss();
				Log.e("result+100", resultDecryptDataString);
				// The reply is parsed twice: once as a JSONObject for the status checks above, and
				// again here into the bean for display.
				knowOwnerMessageBean = new Gson().fromJson(resultDecryptDataString,KnowOwnerMessageBean.class);
					if (knowOwnerMessageBean.getStatus()==200) {
						is_showing.setVisibility(View.VISIBLE);
						setBean();
					}else{
						Dialog.toast("信息不正确", KonwMessageActivity.this);
					}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void setBean() {
		// An empty avatar URL skips loading, so the image view keeps whatever the layout gives it.
		if(!knowOwnerMessageBean.getData().getOwner().getAvatar().equals("")){
			ImageLoaderUtil.loadImage(head, knowOwnerMessageBean.getData().getOwner().getAvatar());
		}
		name.setText(knowOwnerMessageBean.getData().getOwner().getNickname());
		phone.setText(knowOwnerMessageBean.getData().getOwner().getMobile());
		room.setText("房间号"+knowOwnerMessageBean.getData().getRoom_number());
		address.setText(knowOwnerMessageBean.getData().getAddress());
		int number =knowOwnerMessageBean.getData().getPlate().size();
		// setChepai reads the plate list again itself; the count only selects which branch runs.
		setChepai(number);
		// Province, city and area are joined with no separator, so "A", "B" and "C" become "ABC".
		dingwei.setText(
				knowOwnerMessageBean.getData().getRegion().getProvince() +
				knowOwnerMessageBean.getData().getRegion().getCity() + 
				knowOwnerMessageBean.getData().getRegion().getArea()
				);
	}
	/**
	 * Each plate string is split after its first character, so "X1234" shows "X" in the name view
	 * and "1234" in the number view. Row 1 is never shown or hidden here; only rows 2 and 3 and
	 * the divider are switched on. A count above 3 fills no row.
	 */
	private void setChepai(int plateCount) {
		List<String> chepaiList = knowOwnerMessageBean.getData().getPlate();
		// With no plates plateCount is 0, so only this label changes and no row is filled.
		if (chepaiList.size() == 0) {
			chepaitext.setText("未登记");
		}
		if (plateCount == 1) {
			chepai1_name.setText(chepaiList.get(0).substring(0, 1));
			chepai1_number.setText(chepaiList.get(0).substring(1,chepaiList.get(0).length()));
		} else if (plateCount == 2) {
			chepai2.setVisibility(View.VISIBLE);
			chepai_line.setVisibility(View.VISIBLE);
			chepai1_name.setText(chepaiList.get(0).substring(0, 1));
			chepai1_number.setText(chepaiList.get(0).substring(1,chepaiList.get(0).length()));
			
			chepai2_name.setText(chepaiList.get(1).substring(0, 1));
			chepai2_number.setText(chepaiList.get(1).substring(1,chepaiList.get(1).length()));
		}else if(plateCount==3){
			chepai3.setVisibility(View.VISIBLE);
			chepai2.setVisibility(View.VISIBLE);
			chepai_line.setVisibility(View.VISIBLE);
			chepai1_name.setText(chepaiList.get(0).substring(0, 1));
			chepai1_number.setText(chepaiList.get(0).substring(1,chepaiList.get(0).length()));
			chepai2_name.setText(chepaiList.get(1).substring(0, 1));
			chepai2_number.setText(chepaiList.get(1).substring(1,chepaiList.get(1).length()));
			chepai3_name.setText(chepaiList.get(2).substring(0, 1));
			chepai3_number.setText(chepaiList.get(2).substring(1,chepaiList.get(2).length()));
		}
	
	}
	public void initListener() {
		findViewById(R.id.fragment_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						// The event is posted after finish(), which only schedules the close, so
						// the post still runs and subscribers are told to go back to the camera.
						EventBus.getDefault().post(new Event("isCamera","true"));
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("ActionBar", "OnKey事件");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			EventBus.getDefault().post(new Event("isCamera","true"));
			// Returning true consumes the key, so the default back handling in super never runs;
			// the close happens only through finish() above.
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public BaseActivity getActivity() {
		return this;
	}
	@Override
	public void onHttpRequestError(int requestCode, Exception e) {
		
	}

}

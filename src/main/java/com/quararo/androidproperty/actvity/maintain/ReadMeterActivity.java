/*
 * Goes through the rooms of one building for a meter-reading task, one room at a time, showing the
 * previous reading and meter type and taking a new reading. The launching Intent must supply a
 * non-empty room list, a start room id and a task id; otherwise the activity toasts and finishes
 * before any view is set up. Each room shown triggers a fetch with request code 100 and each
 * submit a post with code 101, and both answers arrive in onHttpRequestSuccess, which branches on
 * that code. Successful submits mark the room done, and the whole list goes back to the caller on
 * leaving.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.bean.FloorRoomBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.NumberUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

/**
 * 抄表
 */
public class ReadMeterActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

	private ImageView iv_toolbar_left;
	private TextView tv_previous, tv_meter_type, tv_submit;
	private ImageView iv_meter_type, iv_left_house, iv_right_house;
	private TextView tv_house_name;
	private EditText et_meter_num;
	private TextView tv_success_alert; // “上次填写已成功”

	private List<FloorRoomBean.Floor.Room> rooms = new ArrayList<>(); // 所有房屋
	private String taskId = ""; // 当前操作对应的任务id
	private String floorId = "";
	/**
	 * Never assigned here, so the type label starts empty and shows the server's meter field once
	 * a fetch returns.
	 */
	private String meterReadType = ""; // 表计类型（水表/电表）
	private String enterRoomId = ""; // 点击抄表列表进来的房屋id

	/**
	 * Kept within 0 to rooms.size() - 1 by the checks on the two arrows.
	 */
	private int curHousePosition = 0; // 正在处理的房屋索引----房屋角标

	/**
	 * Previous reading of the current room and the lower bound for a submit; it is 0 when the
	 * server sends none, and it changes only when a fetch answer arrives.
	 */
	private BigDecimal lastNum = new BigDecimal(0.0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_meter);

		// 抄表的楼栋id
		floorId = getIntent().getStringExtra("curFloorId");
		Serializable serializable = getIntent().getSerializableExtra("rooms");
		// The instanceof test guards only the cast to List; the element type is not checked.
		if (serializable == null || !(serializable instanceof List<?>)) {
			Dialog.toast("缺少必要参数", this);
			finish();
			return;
		}
		rooms = (List<FloorRoomBean.Floor.Room>) serializable;
		if (rooms == null|| rooms.size()<=0) {
			Dialog.toast("缺少必要参数", this);
			finish();
			return;
		}

		// 点击的房屋id,展示对应的房屋
		enterRoomId = getIntent().getStringExtra("curRoomId");
		if (TextUtils.isEmpty(enterRoomId)) {
			Dialog.toast("缺少必要参数", this);
			finish();
			return;
		}

		taskId = getIntent().getStringExtra("taskId");
		if (TextUtils.isEmpty(taskId)) {
			Dialog.toast("缺少必要参数", this);
			finish();
			return;
		}

		// Views must be found before listeners are attached and before initData, which updates
		// them and starts the first fetch.
		initView();
		initListener();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_toolbar_left:
			finishThisActivity();
			break;
		case R.id.iv_left_house:
			// Moves only when not on the first room. The input is cleared first so a number typed
			// for the previous room does not carry over; the fetch refills it if this room already
			// has a reading.
			if (curHousePosition > 0) {
				// 改变
				et_meter_num.setText("");
				curHousePosition--;
				changeCurrentHouse();
				getTaskRoomInfo();
			}
			break;
		case R.id.iv_right_house:
			if (curHousePosition < rooms.size() - 1) {
				// 改变
				et_meter_num.setText("");
				curHousePosition++;
				changeCurrentHouse();
				getTaskRoomInfo();
			}
			break;
		case R.id.tv_submit:
			final String num = et_meter_num.getText().toString();

			// Input that NumberUtils.isNumber rejects is stopped here, before it reaches the
			// BigDecimal constructor.
			if (!NumberUtils.isNumber(num)) {
				Dialog.toast("请输入正确的抄表数据", getActivity());
				return;
			}
			BigDecimal newDecimal = new BigDecimal(num);
			// compareTo compares value and ignores scale: with a previous reading of 12.50, an
			// input of 12.5 passes and 12.4 is refused.
			if (newDecimal.compareTo(lastNum) < 0) {
				Dialog.toast("填写数据小于上期，请核对！", getActivity());
				return;
			}

			String roomId = rooms.get(curHousePosition).getId();
			// Request code 101 marks the answer as a submit; no loading HUD is shown for it, and
			// dismissing in finally then has nothing to close.
			HttpJsonResult.putReadMeterTaskRoomInfo(taskId, roomId, num, 101, this);

			break;
		}
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_toolbar_title)).setText("抄表");
		iv_toolbar_left = (ImageView) findViewById(R.id.iv_toolbar_left);
		iv_toolbar_left.setVisibility(View.VISIBLE);

		tv_previous = (TextView) findViewById(R.id.tv_previous);
		iv_meter_type = (ImageView) findViewById(R.id.iv_meter_type);
		tv_meter_type = (TextView) findViewById(R.id.tv_meter_type);
		iv_left_house = (ImageView) findViewById(R.id.iv_left_house);
		iv_right_house = (ImageView) findViewById(R.id.iv_right_house);
		tv_house_name = (TextView) findViewById(R.id.tv_house_name);
		et_meter_num = (EditText) findViewById(R.id.et_meter_num);
		tv_success_alert = (TextView) findViewById(R.id.tv_success_alert);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	public void initData() {
		// 找到要展示的房屋在数组中的下标
		for (int i = 0; i < rooms.size(); i++) {
			if (rooms.get(i).getId().equals(enterRoomId)) {
				curHousePosition = i;
				changeCurrentHouse();
			}
		}
		tv_meter_type.setText(meterReadType);
		tv_house_name.setText(rooms.get(curHousePosition).getNum());
		getTaskRoomInfo();
	}

	/**
	 * The HUD shown here is dismissed in either callback, and code 100 tells the success handler
	 * to fill in the room's data.
	 */
	private void getTaskRoomInfo() {
		String roomId = rooms.get(curHousePosition).getId();
		SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);
		HttpJsonResult.getReadMeterTaskRoomInfo(taskId, roomId, 100, this);
	}

	@Override
	public void initListener() {
		iv_toolbar_left.setOnClickListener(this);
		iv_left_house.setOnClickListener(this);
		iv_right_house.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	/**
	 * At either end of the list the matching arrow gets its "unto" image. Example: with 3 rooms,
	 * position 0 gets the left one and position 2 the right one; a single room gets both.
	 */
	private void changeCurrentHouse() {
		tv_house_name.setText(rooms.get(curHousePosition).getNum());
		if (curHousePosition <= 0) {
			iv_left_house.setImageDrawable(getResources().getDrawable(R.drawable.previous_house_unto_img));
		} else {
			iv_left_house.setImageDrawable(getResources().getDrawable(R.drawable.previous_house_img));
		}
		if (curHousePosition >= rooms.size() - 1) {
			iv_right_house.setImageDrawable(getResources().getDrawable(R.drawable.next_house_unto_img));
		} else {
			iv_right_house.setImageDrawable(getResources().getDrawable(R.drawable.next_house_img));
		}
	}

	@Override
	public void onHttpRequestSuccess(int requestCode, int resultCode, String resultMessage, String resultData) {
		JSONObject obj;
		try {
			obj = new JSONObject(resultData);
			// Status "1101" sends the user to TuichuLogin, "200" is handled by request code, and
			// any other status shows a failure toast.
			final String status = obj.getString("status");
			if (obj.has("status") && obj.getString("status").equals("1101")) {
				Intent i = new Intent(getActivity(), TuichuLogin.class);
				CommonUtil.toActivity(getActivity(), i, true);
			} else if ("200".equals(status)) {
				if (requestCode == 100) {
					JSONObject data = obj.getJSONObject("data");
					String reading = data.getString("reading");
					String lastReading = data.getString("last_reading");
					String meter = data.getString("meter");
					
					// An empty value or the text "null" both mean no previous reading: the bound
					// becomes 0 and the label shows a placeholder.
					if(TextUtils.isEmpty(lastReading)|| "null".equals(lastReading.trim())){
						lastNum = new BigDecimal(0.0);
					}else{
						lastNum = new BigDecimal(lastReading);
					}
					
					tv_previous.setText(TextUtils.isEmpty(lastReading) || "null".equals(lastReading.trim()) ? "暂无" : lastReading);

					if (meter.trim().equals("水表")) {
						tv_meter_type.setText("水表");
						iv_meter_type.setVisibility(View.VISIBLE);
						iv_meter_type.setImageDrawable(getResources().getDrawable(R.drawable.water_meter_img));
					} else if (meter.trim().equals("电表")) {
						tv_meter_type.setText("电表");
						iv_meter_type.setVisibility(View.VISIBLE);
						iv_meter_type.setImageDrawable(getResources().getDrawable(R.drawable.electricity_meter_img));
					} else {
						tv_meter_type.setText("未知");
						iv_meter_type.setVisibility(View.GONE);
					}

					// An existing reading is put in the input with the cursor at its end, and the
					// success note tells the user it was already submitted.
					if (TextUtils.isEmpty(reading) || "null".equals(reading.trim())) {
						tv_success_alert.setVisibility(View.GONE);
					} else {
						et_meter_num.setText(reading);
						et_meter_num.setSelection(reading.length());
						tv_success_alert.setVisibility(View.VISIBLE);
					}
				} else if (requestCode == 101) {
					Dialog.toast("提交数据成功", getActivity());
					tv_success_alert.setVisibility(View.VISIBLE);
					
					// 当前房屋id的任务完成
					rooms.get(curHousePosition).setDone(1);
				}
			} else {
				Dialog.toast("操作失败", getActivity());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			SimpleHUD.dismiss();
		}
	}

	@Override
	public void onHttpRequestError(int requestCode, Exception e) {
		// Failures only close the HUD and show no message; the input keeps its value so the user
		// can submit again.
		SimpleHUD.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes; super.onKeyDown then still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回时，把房屋的抄表状态返回给抄表列表
	private void finishThisActivity() {
		// The room list with its done flags and the floor id go back with RESULT_OK; the list is
		// the same object that arrived through the Serializable extra.
		Intent intent = new Intent();
		intent.putExtra("curFloorId", floorId);
		intent.putExtra("rooms", (Serializable) rooms);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public BaseActivity getActivity() {
		return this;
	}
}

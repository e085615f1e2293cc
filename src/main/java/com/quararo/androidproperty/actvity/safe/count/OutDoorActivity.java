/*
 * Shows the details of one exit pass and lets the user release or refuse it. initData fetches the
 * pass whose id comes from the "id" extra, using request code 100. setBean parses the reply into
 * OutDoorBean and fills the text fields, photo thumbnails, fee rows, approval timestamps and
 * status labels, and the reply reveals the scroll view. The agree button sends the pass id and the
 * stored "login_id" under code 200, and a reply with status "200" closes the screen with result
 * code 100. The refuse button hands the id to NoticeDialog instead, and the call buttons dial
 * numbers read from the loaded bean.
 */
package com.quararo.androidproperty.actvity.safe.count;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.bean.OutDoorBean;
import com.quararo.androidproperty.selecting.ImagePagerActivity;
import com.quararo.androidproperty.utils.CallPhone;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.NoticeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

/**
 * 出门条详情
 *
 */
public class OutDoorActivity extends BaseActivity implements
		View.OnClickListener, HttpManager.OnHttpResponseListener {
	private TextView name;
	private TextView address;
	private TextView status;
	private TextView danhao;
	private TextView cheipai;
	private TextView tongxingcar;
	private TextView goods;
	private TextView chumentime;
	private TextView faqitime;
	private TextView fangxingtime;
	private TextView yezhu_name;
	private TextView yezhu_phone;
	private TextView feiyezhu_time;
	private TextView feiyezhu_call;
	private TextView yezhu_call;
	private TextView kefu_call;
	private TextView yezhu_time;
	private TextView kefu_time;
	private TextView baoan_time;
	private ImageView baoan_img;
	private LinearLayout qianfei_linaer;
	private LinearLayout img_linear;
	OutDoorBean outDoorBean;
	private ScrollView is_showing;
	private View feiyezhu_line;
	private TextView baoan;
	
	private RelativeLayout feiyezhu;
	private LinearLayout agree_linaer;
	/**
	 * Filled in initData and reused by the agree request and by the refuse dialog.
	 */
	String id="";
	String user_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_door);
		initView();
		initListener();
		initData();

	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.fragment_title)).setText("出门条");
		findViewById(R.id.fragment_left_btn).setVisibility(View.VISIBLE);
		is_showing = (ScrollView) $(R.id.is_showing);
		// Hidden until the code-100 reply is handled.
		is_showing.setVisibility(View.GONE);
		name = (TextView) $(R.id.outdoor_name);
		address = (TextView) $(R.id.outdoor_address);
		status = (TextView) $(R.id.outdoor_status);
		danhao = (TextView) $(R.id.outdoor_danhao);
		cheipai = (TextView) $(R.id.outdoor_chepai);
		tongxingcar = (TextView) $(R.id.outdoor_tongxingcar);
		goods = (TextView) $(R.id.outdoor_goods);
		chumentime = (TextView) $(R.id.outdoor_chumentime);
		faqitime = (TextView) $(R.id.outdoor_faqitime);
		fangxingtime = (TextView) $(R.id.outdoor_fangxingtime);
		yezhu_name = (TextView) $(R.id.outdoor_yezhu_name);
		// Passing this as the second argument routes clicks to onClick; the three call buttons
		// below are wired the same way.
		yezhu_phone = (TextView) $(R.id.outdoor_yezhu_phone, this);
		img_linear = (LinearLayout) $(R.id.outdoor_img_linear);
		qianfei_linaer = (LinearLayout) $(R.id.chumen_xiangqing_qianfei_linear);
		baoan_img = (ImageView) $(R.id.outdoor_line);
		feiyezhu = (RelativeLayout) $(R.id.outdoor_feiyezhu_relat);
		feiyezhu_line = $(R.id.outdoor_line_view);
		feiyezhu_time = (TextView) $(R.id.outdoor_shenpi_feiyezhutime);
		feiyezhu_call = (TextView) $(R.id.outdoor_feiyezhu_call, this);
		yezhu_call = (TextView) $(R.id.outdoor_yezhu_call, this);
		kefu_call = (TextView) $(R.id.outdoor_kefu_call, this);
		yezhu_time = (TextView) $(R.id.outdoor_shenpi_yezhutime);
		kefu_time = (TextView) $(R.id.outdoor_shenpi_kefutime);
		baoan = (TextView) $(R.id.outdoor_baoan);
		baoan_time = (TextView) $(R.id.outdoor_shenpi_baoantime);
		agree_linaer = (LinearLayout)$(R.id.outdoor_agree_linear);
	}

	@Override
	public void initData() {
		user_id = PreferenceUtils.getPrefString(this, "login_id", "");
		id = getIntent().getStringExtra("id");
		// Request code 100 selects the detail branch in onHttpRequestSuccess.
		HttpJsonResult.httpPropertyChumen_Detail(this, id, 100, this);
	}

	@Override
	public void onHttpRequestSuccess(int requestCode, int resultCode,
			String resultSourceDataString, String resultDecryptDataString) {
		try {
			JSONObject resultjsonObject = new JSONObject(
					resultDecryptDataString);
			// Status 1101 sends the user to TuichuLogin, whatever the request code.
			if (resultjsonObject.has("status") && resultjsonObject.getString("status").equals("1101")) {// token失效
				CommonUtil.toActivity(getActivity(), new Intent(
						getActivity(), TuichuLogin.class), true);
			} else if (requestCode == 100) {
				// The panel is shown before parsing and without checking the reply's status.
				is_showing.setVisibility(View.VISIBLE);
				SimpleHUD.dismiss();
				Log.e("result+100", resultDecryptDataString);
				outDoorBean = new Gson().fromJson(
						resultDecryptDataString, OutDoorBean.class);
				setBean();
			} else if (requestCode == 200) {
				SimpleHUD.dismiss();
				Log.e("result+200", resultDecryptDataString);
				// Code 200 comes from the agree button. Only status "200" closes the screen; any
				// other status just dismisses the HUD and leaves the screen open.
				String status= resultjsonObject.getString("status");
				if (status.equals("200")) {
					// Result code 100 tells the launching activity that the pass was released.
					setResult(100, new Intent());
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setBean() {
		name.setText(outDoorBean.getData().getResident_name());
		address.setText(outDoorBean.getData().getAddress());
		danhao.setText(outDoorBean.getData().getWork_number());
		cheipai.setText(outDoorBean.getData().getVehicle_grade());
		tongxingcar.setText(outDoorBean.getData().getVehicles_number());
		goods.setText(outDoorBean.getData().getCarry_goods());
		chumentime.setText(outDoorBean.getData().getApplication_time());
		faqitime.setText(outDoorBean.getData().getInitating_time());
		// A release time of "0" means not yet released, so the field is left blank.
		if (outDoorBean.getData().getRelease_time().equals("0")) {
			fangxingtime.setText("");
		} else {
			fangxingtime.setText(outDoorBean.getData().getRelease_time());
		}
		setImg();
		setQianfei();
		yezhu_name.setText(outDoorBean.getData().getOwner_name());
		yezhu_phone.setText(outDoorBean.getData().getOwners_phone());
		String resident_type = outDoorBean.getData().getResident_type();
		// For types 1 and 2 the non-owner approval row and its line are hidden and line image 2 is
		// used. Types 3 to 5 keep that row and use image 1. Any other type changes neither.
		if (resident_type.equals("1")||resident_type.equals("2")) {
			baoan_img.setImageResource(R.mipmap.baoan_line2);
			feiyezhu_line.setVisibility(View.GONE);
			feiyezhu.setVisibility(View.GONE);
			
		} else if (resident_type.equals("3")||resident_type.equals("4")||resident_type.equals("5")) {
			baoan_img.setImageResource(R.mipmap.baoan_line1);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss");// 设置日期格式
		// The server sends seconds, and multiplying by 1000 gives the milliseconds Date expects:
		// "1500000000" becomes 1500000000000 ms. The result is formatted in the device's time
		// zone.
		feiyezhu_time.setText(sdf.format(new Date(Long.parseLong(outDoorBean
				.getData().getF_time()) * 1000l)));
		yezhu_time.setText(sdf.format(new Date(Long.parseLong(outDoorBean
				.getData().getYezhu_time()) * 1000l)));
		kefu_time.setText(sdf.format(new Date(Long.parseLong(outDoorBean
				.getData().getKefu_time()) * 1000l)));
		// Uses the same "0"-means-none rule as the release time field above.
		if (outDoorBean.getData().getRelease_time().equals("0")) {
			baoan_time.setText("");
		} else {
			baoan_time.setText(outDoorBean.getData()
					.getRelease_time());
		}
		String work_order_status =  outDoorBean.getData().getWork_order_status();
		// Only status 1 shows the agree/refuse area. A value outside 1 to 3 leaves both the label
		// and the area as the layout sets them.
		if (work_order_status.equals("1")) {//未放行
			status.setText("待放行");
			agree_linaer.setVisibility(View.VISIBLE);
		}else if (work_order_status.equals("2")) {//驳回
			agree_linaer.setVisibility(View.GONE);
			status.setText("已拒绝");
		}else if (work_order_status.equals("3")) {//放行
			agree_linaer.setVisibility(View.GONE);
			status.setText("已放行");
		}
		setStatus(outDoorBean.getData().getApproval_status());
	}

	/**
	 * Only approval states "4" (released) and "7" (refused) change the guard label and colour it
	 * with the theme colour. Every other value leaves the label as it is.
	 */
	private void setStatus(String approval_status) {
		if (approval_status.equals("4")) {
			baoan.setText("保安已放行");
			baoan.setTextColor(getResources().getColor(R.color.appThemeColor));
		}else if (approval_status.equals("7")) {
			baoan.setText("保安已拒绝");
			baoan.setTextColor(getResources().getColor(R.color.appThemeColor));
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.outdoor_agree).setOnClickListener(this);

		findViewById(R.id.outdoor_refuse).setOnClickListener(
				this);

		findViewById(R.id.fragment_left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outdoor_agree:
			// Its reply arrives under code 200 and is handled in the code-200 branch of
			// onHttpRequestSuccess.
			HttpJsonResult.httpPropertyBaoan_Fangxing(this, id,user_id,200, this);
			break;
		case R.id.outdoor_refuse:// 拒绝
			// Refusing goes through NoticeDialog with 0 and the pass id; no reply from it is
			// handled in this class.
			new NoticeDialog(this, 0, id).show();
			break;
		case R.id.fragment_left_btn:
			finish();
			break;
		case R.id.outdoor_feiyezhu_call:
			new CallPhone().CallPhoneS(outDoorBean.getData()
					.getResident_phone(), this);
			break;
		case R.id.outdoor_kefu_call:
			new CallPhone().CallPhoneS(outDoorBean.getData().getKefu_phone(),
					this);
			break;
		case R.id.outdoor_yezhu_call:
			new CallPhone().CallPhoneS(outDoorBean.getData()
					.getOwners_phone(), this);
			break;
		// Tapping the owner's phone text dials the same number as the owner call button.
		case R.id.outdoor_yezhu_phone:
			new CallPhone().CallPhoneS(outDoorBean.getData()
					.getOwners_phone(), this);
			break;
		}
	}

	/**
	 * Splits the comma-separated image string and adds one thumbnail per entry. Each thumbnail
	 * opens a full-screen pager over all the images, starting at its own index.
	 */
	private void setImg() {
		// Clearing first makes a repeat call replace the thumbnails instead of appending them.
		img_linear.removeAllViews();
		// An empty string means no photos, so the container stays empty.
		if (!outDoorBean.getData().getImages().equals("")) {
			final List<String> uris = new ArrayList<>();// 图片列表
			String[] img = (outDoorBean.getData().getImages()).split(",");
			for (int i = 0; i < img.length; i++) {
				View view = View.inflate(this,
						R.layout.wuyekuailai_lishi_item_img, null);
				ImageView tbchck_img = (ImageView) view
						.findViewById(R.id.tbchck_img);
				tbchck_img.setTag(i);
				int screenwidth = getWindow().getWindowManager()
						.getDefaultDisplay().getWidth();
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				Log.e("img_load", img[i]);
				ImageLoaderUtil.loadImage(tbchck_img, img[i]);
				uris.add(img[i]);
				// Each listener needs its own final copy of the loop index to remember which image
				// it opens.
				final int position = i;
				tbchck_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(
								getActivity().getWindowManager()
										.getDefaultDisplay().getWidth(),
										getActivity().getWindowManager()
												.getDefaultDisplay().getHeight());
						// uris is filled by the loop before any tap can happen, so it holds every
						// image. With "a.jpg,b.jpg", tapping the second thumbnail opens the pager
						// at index 1 over both images.
						ImagePagerActivity.startImagePagerActivity(context, uris, position,
								imageSize);
					}

				});
				img_linear.addView(view);
			}

		}

	}

	/**
	 * Adds one row per unpaid fee entry, as "service:    ¥amount". A service "S" with amount "120"
	 * shows "S:    ¥120". Clearing first keeps a repeat call from duplicating rows.
	 */
	private void setQianfei() {
		qianfei_linaer.removeAllViews();
		for (int i = 0; i < outDoorBean.getData().getB().size(); i++) {
			View view = View.inflate(this,
					R.layout.chumen_xiangqing_qianfei_item, null);
			TextView text = (TextView) view
					.findViewById(R.id.chumen_xiangqing_qianfei_text);
			int screenwidth = getWindow().getWindowManager().getDefaultDisplay()
					.getWidth();
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			text.setText(outDoorBean.getData().getB().get(i).getPay_service()+":    ¥"+outDoorBean.getData().getB().get(i).getAmount_payable());
			qianfei_linaer.addView(view);
		}
	}

	@Override
	public BaseActivity getActivity() {
		return this;
	}

	@Override
	public void onHttpRequestError(int requestCode, Exception e) {
		// The same toast is shown for both request codes, and the HUD is dismissed so the screen
		// is not left blocked.
		Dialog.toast("请求失败", getActivity());
		SimpleHUD.dismiss();
	}

}

/*
 * Shows one exit-pass work order fetched by id and lets the user approve it, reject it, or phone
 * the people on it. onCreate binds the views and click handlers, then initData sends the detail
 * request. The response arrives in onHttpRequestSuccess, which tells requests apart by code: 100
 * for the detail load and 200 for the approve call. A detail response is parsed into outDoorBean,
 * and setBean fills the page from it. setBean calls setImg, setQianfei and setStatus for the
 * images, the arrears rows and the approval labels.
 */
package com.quararo.androidproperty.actvity.service;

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

public class OutOrderDetailActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    /**
     * Views bound once in initView; setBean and its helpers only change their text, images and
     * visibility.
     */
    private TextView name, address, status, danhao, cheipai, tongxingcar, goods, chumentime, faqitime, fangxingtime, yezhu_name, yezhu_phone, feiyezhu_time, yezhu_time,
            kefu_time, baoan_time, feiyezhu_call, yezhu_call, kefu, baoan;

    private ImageView baoan_img;

    private LinearLayout img_linear, agree_linaer, qianfei_linaer;

    private RelativeLayout feiyezhu;

    private View feiyezhu_line;

    /**
     * Work order id from the launching Intent's "id" extra, sent with both the detail request and
     * the approve request.
     */
    String id = "";
    /**
     * Logged-in user's id from the "login_id" preference, or "" when it is absent; only the
     * approve request uses it.
     */
    String user_id = "";

    /**
     * Holds the detail content; it stays GONE until a detail response arrives, so the empty layout
     * is never shown.
     */
    private ScrollView is_showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_order_detail);
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.fragment_title)).setText("出门条");
        findViewById(R.id.fragment_left_btn).setVisibility(View.VISIBLE);

        is_showing = $(R.id.is_showing);
        is_showing.setVisibility(View.GONE);

        name = $(R.id.outdoor_name);
        address = $(R.id.outdoor_address);
        status = $(R.id.outdoor_status);
        danhao = $(R.id.outdoor_danhao);
        cheipai = $(R.id.outdoor_chepai);
        tongxingcar = $(R.id.outdoor_tongxingcar);
        goods = $(R.id.outdoor_goods);
        chumentime = $(R.id.outdoor_chumentime);
        faqitime = $(R.id.outdoor_faqitime);
        fangxingtime = $(R.id.outdoor_fangxingtime);
        yezhu_name = $(R.id.outdoor_yezhu_name);
        yezhu_phone = $(R.id.outdoor_yezhu_phone, this);
        img_linear = $(R.id.outdoor_img_linear);
        qianfei_linaer = $(R.id.chumen_xiangqing_qianfei_linear);
        baoan_img = $(R.id.outdoor_line);

        feiyezhu = $(R.id.outdoor_feiyezhu_relat);
        feiyezhu_line = $(R.id.outdoor_line_view);
        feiyezhu_time = $(R.id.outdoor_shenpi_feiyezhutime);
        feiyezhu_call = $(R.id.outdoor_feiyezhu_call, this);
        yezhu_call = $(R.id.outdoor_yezhu_call, this);
        yezhu_time = $(R.id.outdoor_shenpi_yezhutime);
        kefu_time = $(R.id.outdoor_shenpi_kefutime);
        kefu = $(R.id.outdoor_kefu);
        baoan = $(R.id.outdoor_baoan);
        baoan_time = $(R.id.outdoor_shenpi_baoantime);

        agree_linaer = $(R.id.outdoor_agree_linear);

    }

    @Override
    public void initData() {
        user_id = PreferenceUtils.getPrefString(this, "login_id", "");
        id = getIntent().getStringExtra("id");
        // Request code 100 marks this as the detail load, so its response goes to the requestCode
        // == 100 branch of onHttpRequestSuccess.
        HttpJsonResult.httpPropertyChumen_Detail(this, id, 100, this);
    }

    @Override
    public void initListener() {

        findViewById(R.id.outdoor_agree).setOnClickListener(this);
        findViewById(R.id.fragment_left_btn).setOnClickListener(this);
        findViewById(R.id.outdoor_refuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_left_btn:
                finish();
                break;
            case R.id.outdoor_agree:
                // Request code 200 routes the reply to the branch that closes this screen when the
                // returned status is "200".
                HttpJsonResult.httpPropertyKefu_Fangxing(this, id, user_id, "1", "", 200, this);
                break;
            case R.id.outdoor_refuse:
                new NoticeDialog(this, 2, id).show();
                break;
            case R.id.outdoor_yezhu_call:
                // The call handlers read outDoorBean, which is null until the request-100 response
                // has been parsed.
                new CallPhone().CallPhoneS(outDoorBean.getData().getOwners_phone(), this);
                break;
            case R.id.outdoor_feiyezhu_call:
                new CallPhone().CallPhoneS(outDoorBean.getData().getResident_phone(), this);
                break;
            case R.id.outdoor_yezhu_phone:
                new CallPhone().CallPhoneS(outDoorBean.getData().getOwners_phone(), this);
                break;

        }
    }

    /**
     * Set only from a request-100 response; setBean and every helper it calls read from it.
     */
    OutDoorBean outDoorBean;

    @Override
    public void onHttpRequestError(int requestCode, Exception e) {

    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String jsonResult) {

        try {
            JSONObject object = new JSONObject(jsonResult);
            // A "1101" status is checked before the request code, so it leads to TuichuLogin for
            // either request.
            if (object.has("status") && object.getString("status").equals("1101")) {
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            } else {
                if (requestCode == 100) {
                    is_showing.setVisibility(View.VISIBLE);
                    SimpleHUD.dismiss();
                    Log.e("result+100", jsonResult);
                    // The whole response body is mapped onto OutDoorBean by Gson before any view
                    // is filled.
                    outDoorBean = new Gson().fromJson(jsonResult, OutDoorBean.class);
                    setBean();
                } else if (requestCode == 200) {
                    SimpleHUD.dismiss();
                    Log.e("result+200", jsonResult);
                    if (object.getString("status").equals("200")) {
                        // Result code 100 tells the launching screen that the order was approved;
                        // any other status leaves this screen open.
                        OutOrderDetailActivity.this.setResult(100, new Intent());
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON parse failures are caught here; an exception thrown inside setBean is not
            // handled.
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
        // A release time of "0" means no time is recorded, so the field is left empty instead of
        // showing "0".
        if (outDoorBean.getData().getRelease_time().equals("0")) {
            fangxingtime.setText("");
        } else {
            fangxingtime.setText(outDoorBean.getData().getRelease_time());
        }
        setImg();
        setQianfei();
        yezhu_name.setText(outDoorBean.getData().getOwner_name());
        yezhu_phone.setText(outDoorBean.getData().getOwners_phone());

        String residentType = outDoorBean.getData().getResident_type();
        // Resident types "1" and "2" hide the non-owner row and its divider. setStatus may still
        // replace the progress image chosen here when the approval status is "4" or "7".
        if (residentType.equals("1") || residentType.equals("2")) {
            baoan_img.setImageResource(R.mipmap.baoan_line4);
            feiyezhu_line.setVisibility(View.GONE);
            feiyezhu.setVisibility(View.GONE);
        } else if (residentType.equals("3") || residentType.equals("4") || residentType.equals("5")) {
            baoan_img.setImageResource(R.mipmap.baoan_line3);
        }

        // The pattern puts a non-breaking space between date and time, so the value does not wrap
        // inside a TextView.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss");
        // The server gives seconds, so they are multiplied by 1000 to get milliseconds;
        // "1500000000" becomes 1500000000000 ms. A non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        feiyezhu_time.setText(format.format(new Date(Long.parseLong(outDoorBean.getData().getF_time()) * 1000)));
        yezhu_time.setText(format.format(new Date(Long.parseLong(outDoorBean.getData().getYezhu_time()) * 1000)));
        kefu_time.setText(format.format(new Date(Long.parseLong(outDoorBean.getData().getKefu_time()) * 1000)));
        if (outDoorBean.getData().getRelease_time().equals("0")) {
            baoan_time.setText("");
        } else {
            baoan_time.setText(outDoorBean.getData().getRelease_time());
        }

        String workOrderStatus = outDoorBean.getData().getWork_order_status();
        // Only status "1" shows the approve/reject bar. Statuses other than "1", "2" and "3" leave
        // the label and the bar as they were.
        if (workOrderStatus.equals("1")) {
            status.setText("待放行");
            agree_linaer.setVisibility(View.VISIBLE);
        } else if (workOrderStatus.equals("2")) {
            agree_linaer.setVisibility(View.GONE);
            status.setText("已驳回");
        } else if (workOrderStatus.equals("3")) {
            agree_linaer.setVisibility(View.GONE);
            status.setText("已放行");
        }
        // Runs last so its visibility and image choices override those made above.
        setStatus(outDoorBean.getData().getApproval_status(), outDoorBean.getData().getResident_type());


    }

    /**
     * Approval statuses "3", "4", "6" and "7" each hide the approve/reject bar and color the
     * labels they change. Statuses "4" and "7" also pick the progress image by resident type. Any
     * other value leaves the views as setBean set them.
     */
    private void setStatus(String approval_status, String resident_type) {

        if (approval_status.equals("3")) {
            agree_linaer.setVisibility(View.GONE);
            kefu.setText("客服已确认");
            kefu.setTextColor(getResources().getColor(R.color.appThemeColor));
        } else if (approval_status.equals("4")) {
            agree_linaer.setVisibility(View.GONE);
            if (resident_type.equals("1") || resident_type.equals("2")) {

                baoan_img.setImageResource(R.mipmap.baoan_line2);
            } else {
                baoan_img.setImageResource(R.mipmap.baoan_line1);
            }
            kefu.setText("客服已确认");
            kefu.setTextColor(getResources().getColor(R.color.appThemeColor));
            baoan.setText("保安已放行");
            baoan.setTextColor(getResources().getColor(R.color.appThemeColor));
        } else if (approval_status.equals("6")) {
            agree_linaer.setVisibility(View.GONE);
            kefu.setText("客服已拒绝");
            kefu.setTextColor(getResources().getColor(R.color.appThemeColor));
        } else if (approval_status.equals("7")) {
            agree_linaer.setVisibility(View.GONE);

            if (resident_type.equals("1") || resident_type.equals("2")) {

                baoan_img.setImageResource(R.mipmap.baoan_line2);
            } else {
                baoan_img.setImageResource(R.mipmap.baoan_line1);
            }
            kefu.setText("客服已确认");
            kefu.setTextColor(getResources().getColor(R.color.appThemeColor));
            baoan.setText("保安已拒绝");
            baoan.setTextColor(getResources().getColor(R.color.appThemeColor));
        }
    }

    private void setImg() {
        // Clearing first means a second call rebuilds the thumbnails instead of adding them again.
        img_linear.removeAllViews();
        // Images come as one comma-separated string, so "a.jpg,b.jpg" gives two thumbnails and an
        // empty string gives none.
        if (!outDoorBean.getData().getImages().equals("")) {
            // Collects every URL in order, so the pager gets the full set and can page between
            // them.
            final List list = new ArrayList();
            String images[] = outDoorBean.getData().getImages().split(",");
            for (int i = 0; i < images.length; i++) {
                View v = View.inflate(OutOrderDetailActivity.this, R.layout.wuyekuailai_lishi_item_img, null);
                ImageView img = (ImageView) v.findViewById(R.id.tbchck_img);
                img.setTag(i);
                int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(params);
                Log.e("img_load", images[i]);
                ImageLoaderUtil.loadImage(img, images[i]);
                list.add(images[i]);
                img_linear.addView(v);
                // Copy of the loop index for the click listener. Tapping the second thumbnail
                // opens the pager at index 1.
                final int finalI = i;
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                        // 图片资源
                        List urls = list;
                        // 开启图片浏览器
                        ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(width, height);
                        ImagePagerActivity.startImagePagerActivity(context, urls, finalI, imageSize);
                    }

                });
            }
        }
    }

    /**
     * Builds one row for each entry in the bean's B list. An entry with service "water" and amount
     * "30" reads "water:    ¥30". An empty list leaves the container empty.
     */
    private void setQianfei() {
        qianfei_linaer.removeAllViews();
        for (int i = 0; i < outDoorBean.getData().getB().size(); i++) {
            View v = View.inflate(OutOrderDetailActivity.this, R.layout.chumen_xiangqing_qianfei_item, null);
            TextView t = (TextView) v.findViewById(R.id.chumen_xiangqing_qianfei_text);
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
            t.setText(outDoorBean.getData().getB().get(i).getPay_service() + ":    \u00a5" + outDoorBean.getData().getB().get(i).getAmount_payable());
            qianfei_linaer.addView(v);
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

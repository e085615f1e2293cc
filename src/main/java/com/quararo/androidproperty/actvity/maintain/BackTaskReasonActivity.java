/*
 * Collects a typed reason and sends it to return an inspection task. The task id from the
 * launching intent goes out with the fixed value "2" and the reason text, under request code 100.
 * A status 1101 reply hands off to TuichuLogin; status 200 shows a success toast and closes the
 * screen; any other status, or a request error, shows a failure toast.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

public class BackTaskReasonActivity extends BaseActivity  implements View.OnClickListener,HttpManager.OnHttpResponseListener {

    private TextView tv_submit;
    private EditText et_back_reason;
    /**
     * Null when the launching intent has no task_id extra; it is still passed to the request as it
     * is.
     */
    private String taskId;
    private String verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_task_reason);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("退回原因");

        // task_id and verify are optional extras and stay null when absent, as do both when the
        // intent carries no extras at all.
        intent = getIntent();
        if(intent.getExtras() != null && intent.getExtras().containsKey("task_id")){
            taskId = intent.getExtras().getString("task_id");
        }
        if(intent.getExtras() != null && intent.getExtras().containsKey("verify")){
            verify = intent.getExtras().getString("verify");
        }


        initView();
        initListener();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                BackTask(taskId,verify);
                break;
            default:
                break;
        }

    }

    public void BackTask(String taskId,String verify) {
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);
        // The reason is sent exactly as typed, even when empty, together with "2" and request code
        // 100.
        HttpJsonResult.CheckInspectTask(taskId, "2", et_back_reason.getText().toString(), 100, this);
    }



    @Override
    public void initView() {
        et_back_reason = (EditText) findViewById(R.id.et_back_reason);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultMsg, String resultData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(resultData);
            // A reply without a status throws here and skips to the catch, so nothing but
            // dismissing the HUD happens.
            String status = jsonObject.getString("status");
            if (jsonObject.has("status") && jsonObject.getString("status").equals("1101")) {
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            }else {
                if ("200".equals(status)) {
                    if (requestCode == 100) {
                        SimpleHUD.dismiss();
                        Dialog.toast("退回成功！",getActivity());
                        finish();

                    }

                }else {
                    Dialog.toast("操作失败", getActivity());
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Dismisses the HUD on every path, including JSON failures.
            SimpleHUD.dismiss();
        }
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception exception) {
        // Any transport failure gives the same generic toast, whatever the request code.
        Dialog.toast("请求失败", getActivity());
        SimpleHUD.dismiss();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

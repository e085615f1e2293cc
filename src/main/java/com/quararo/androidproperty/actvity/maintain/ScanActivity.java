/*
 * Confirms that the user is at the task's equipment room. It opens the camera at once and decodes
 * a QR code from the saved photo. When the code matches r_id, it opens that task's detail for
 * task_id and closes itself. An unreadable photo or a mismatch only shows a toast, and the scan
 * button takes a new photo.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.selecting.SDPathUtils;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.QrCodeUtils;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.Log;

/**
 * 巡检扫码：拍下设备房的二维码，内容须是任务的 r_id（设备房 id），核对通过后打开任务详情。
 * Extras r_id, task_id and task_type: "1" opens InspectTaskDetailActivity, "4" (已退回)
 * BackTaskDetailActivity.
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener {
    public static final int TAKE_PICTURE = 1;
    String r_id = "";
    String task_id = "";
    String task_type = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Set before initData, which reads the extras from it.
        intent = getIntent();
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // Missing keys fall back to empty, and task_type falls back to "1".
        r_id = intent.getExtras().getString("r_id", "");
        task_id = intent.getExtras().getString("task_id", "");
        task_type = intent.getExtras().getString("task_type", "1");
        // The camera opens as soon as the screen starts, with no tap needed.
        photoCamera();
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        findViewById(R.id.btn_scan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.btn_scan:
                photoCamera();
                break;
        }
    }

    private void photoCamera() {
        startActivityForResult(QrCodeUtils.cameraIntent(getActivity()), TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or a result for another request leaves the screen open with no toast.
        if (requestCode != TAKE_PICTURE || resultCode != RESULT_OK) {
            return;
        }
        // Decodes the photo stored as temp.jpg in the cache path; a null result means no code was
        // read.
        String code = QrCodeUtils.decode(SDPathUtils.getCachePath() + "temp.jpg");
        Log.e("scan-->", r_id + " / " + code);
        if (code == null) {
            Dialog.toast("未识别到二维码，请重新拍照", getActivity());
        } else if (!r_id.equals(code.trim())) {
            Dialog.toast("设备房不匹配，请扫描任务所在设备房的二维码", getActivity());
        } else {
            // Any task_type other than "4" opens the inspect detail; finish keeps the scan screen
            // off the back stack.
            Intent detail = new Intent(getActivity(), "4".equals(task_type) ? BackTaskDetailActivity.class : InspectTaskDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("task_id", task_id);
            detail.putExtras(bundle);
            startActivity(detail);
            finish();
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

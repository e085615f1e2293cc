/*
 * Activity for finishing an order: it collects feedback text, a start time, an optional charge
 * amount and up to nine grid photos, then posts them all as one multipart form. onCreate runs
 * initView, initListener and initData in that order, and initData asks the server for the start
 * time (request code 400) when the intent carries none. Photos reach picList from the camera
 * (after a crop in ImageRotateActivity) or from SelectPicActivity, and SelectInit rebuilds the
 * grid after every change. Submitting validates the inputs and calls commit. The server status is
 * then turned into a toast or a mHandler message that either finishes the activity or opens
 * TuichuLogin.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.selecting.ImageRotateActivity;
import com.quararo.androidproperty.selecting.SDPathUtils;
import com.quararo.androidproperty.selecting.SelectGridAdapter;
import com.quararo.androidproperty.selecting.SelectPicActivity;
import com.quararo.androidproperty.selecting.photo.PhotoviewActivity;
import com.quararo.androidproperty.utils.CodeUtils;
import com.quararo.androidproperty.utils.DateFormatUtil;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.GsonUtil;
import com.quararo.androidproperty.utils.ImageCompressUtil;
import com.quararo.androidproperty.utils.SpUitls;
import com.quararo.androidproperty.utils.UrlString;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.bean.Parameter;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.LogCatUtils;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

public class FinishOrderActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    private EditText con;
    /**
     * Start as empty strings and are replaced in initData; getStringExtra yields null when the
     * intent lacks the extra.
     */
    String property_id = "", sign = "", gid = "";
    //    拍照相关
    private HorizontalScrollView hsvPics;
    private GridView gvPics;
    /**
     * Local file paths of the chosen pictures, in grid order; commit uploads every entry and
     * SelectInit sizes the grid from its length.
     */
    private List<String> picList;//图片路径列表
    private SelectGridAdapter picAdapter;
    //拍照上传
    /* 用来标识请求照相功能的activity */
    public static final int CUT_PHOTO_REQUEST = 3;// 裁剪
    /**
     * Request code for SelectPicActivity; its result is a path list handled by data() without
     * cropping.
     */
    public static final int SELECT_ALBUM = 4;
    /**
     * Request code for the system camera, which writes into the shared cache file temp.jpg.
     */
    public static final int TAKE_PICTURE = 1;
    /**
     * Handled in onActivityResult by sending the returned Uri to the crop screen.
     */
    public static final int RESULT_LOAD_IMAGE = 2;// 打开相册后返回
    private TextView mTvStartTime;
    private EditText mEtMoney;
    private CheckBox mCbPay;
    private TimePickerView mTimePickerView; // 时间选择器
    /**
     * Start time from the intent or from request 400; it is the lower bound that picked times must
     * exceed.
     */
    private String mStartTime;
    /**
     * Time picked by the user; it stays null until a pick passes checkIfAfterStartTime, and commit
     * prefers it over mStartTime.
     */
    private String mNewStartTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_order);
        // initView must run first because initListener uses mEtMoney and mCbPay, and initData
        // writes to mTvStartTime.
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.fragment_title)).setText("完成工单");
        findViewById(R.id.fragment_left_btn).setVisibility(View.VISIBLE);

        con = (EditText) $(R.id.finish_order_con);
        queding = (TextView) $(R.id.finish_order_queding, this);

        mTvStartTime = (TextView) $(R.id.tv_start_time, this);
        mEtMoney = (EditText) $(R.id.et_money, this);
        mCbPay = (CheckBox) $(R.id.cb_pay, this);
        //拍照相关
        hsvPics = (HorizontalScrollView) $(R.id.hsv_pics);
        gvPics = (GridView) $(R.id.gv_pics);
        // Assigned before SelectInit runs, because SelectInit reads the list size to lay out the
        // grid.
        picList = new ArrayList<String>();
        SelectInit();
    }

    TextView queding;

    @Override
    public void initData() {
        property_id = PreferenceUtils.getPrefString(getActivity(), "login_id", "");
        gid = getIntent().getStringExtra("gid");
        sign = getIntent().getStringExtra("sign");
        mStartTime = getIntent().getStringExtra("start_time");
        // The placeholder text doubles as the "no time yet" marker that onClick checks before
        // allowing a submit.
        mTvStartTime.setText(TextUtils.isEmpty(mStartTime) ? "请选择时间" : mStartTime);
        if (TextUtils.isEmpty(mStartTime)) {
            // A HUD with an empty message covers the request; onHttpRequestSuccess and
            // onHttpRequestError both dismiss it.
            SimpleHUD.showInfoMessage(this, "");
            getOrderStartTime();
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.fragment_left_btn).setOnClickListener(this);

        // The amount field is only editable while the pay box is checked. Checking clears it so
        // the empty check in onClick forces an entry. Unchecking refills it with label text, which
        // commit never sends because charge is only added while checked.
        mEtMoney.setEnabled(false);
        mCbPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtMoney.setEnabled(true);
                    mEtMoney.setText("");
                } else {
                    mEtMoney.setEnabled(false);
                    mEtMoney.setText("收费金额");
                }
            }
        });
    }

    /**
     * 响应各种点击
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.fragment_left_btn:
                finish();
                break;

            case R.id.finish_order_queding:
                // Checks run in order (feedback, then start time, then charge) and stop at the
                // first failure, so only one toast shows.
                if (con.getText().toString().equals("")) {
                    Dialog.toast("请输入反馈内容", this);
                    return;
                }
                // The label shows the placeholder until a start time is known or picked.
                if (mTvStartTime.getText().toString().equals("") || mTvStartTime.getText().toString().equals("请选择时间")) {
                    Dialog.toast("选择工单开始时间", this);
                    return;
                }
                // For example, a checked box with an empty amount is rejected, while an unchecked
                // box passes even though the field holds its label text.
                if (mCbPay.isChecked() && TextUtils.isEmpty(mEtMoney.getText().toString())) {
                    Dialog.toast("请输入收费金额", this);
                    return;
                }
                commit();

                break;

            case R.id.tv_start_time:
                if (mTimePickerView == null) {
                    initTimePickerView();
                }
                mTimePickerView.show();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化选择器
     */
    private void initTimePickerView() {
        // Picker for month, day, hour and minute; setRange(year, year) pins the year to the
        // current one.
        mTimePickerView = new TimePickerView(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        mTimePickerView.setRange(year, year);
        if (!TextUtils.isEmpty(mStartTime)) {
            // When a start time is known, the wheel opens on it; the string is parsed by
            // DateFormatUtil.format into a Date.
            mTimePickerView.setTime(DateFormatUtil.format(mStartTime));
        }
        mTimePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A selection is accepted only if it is strictly later than the order's start
                // time; otherwise the dialog shows and mNewStartTime keeps its previous value.
                // commit sends mNewStartTime as start_time, or the shown mStartTime when none was
                // picked.
                if (checkIfAfterStartTime(date)) {
                    mNewStartTime = DateFormatUtil.format(date);
                    mTvStartTime.setText(mNewStartTime);
                } else
                    showAlertDialog();
            }
        });
    }

    /**
     * Tells the user that a picked time was rejected and names mStartTime, the bound it must
     * exceed.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(this).setMessage("开始时间必须晚于接单时间：" + mStartTime)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 检查选中的时间是否大于开始时间
     */
    private boolean checkIfAfterStartTime(Date date) {
        // With no known start time, any pick is accepted. Otherwise the comparison is strict: with
        // a start of 10:00, a pick of 10:00 is rejected and 10:01 is accepted.
        if (TextUtils.isEmpty(mStartTime))
            return true;
        return date.getTime() > DateFormatUtil.format(mStartTime).getTime();
    }

    /**
     * 获取工单的开始时间
     */
    private void getOrderStartTime() {
        // Request code 400 routes the reply to the case 400 branch of onHttpRequestSuccess.
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("gid", gid));
        HttpManager.getInstance().postWithHex(parameters, UrlString.getUrl(49), 400, this);
    }

    /**
     * Builds a multipart form with every picture compressed by ImageCompressUtil.getimage under
     * the repeated field "file[]". Text fields go through StringToHexString, except secret_key,
     * which is sent as stored. The call is enqueued asynchronously, so the result arrives later on
     * an OkHttp thread.
     */
    private void commit() {
        // Each outcome dismisses this HUD: either callback, or the catch block when building the
        // request throws.
        SimpleHUD.showLoadingMessage(context, "等待", true);
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        String url = UrlString.getUrl(22);
        OkHttpClient client = new OkHttpClient();
        try {
            MultipartBody.Builder builder = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
            for (String path : picList) {
                File file = ImageCompressUtil.getimage(path);
                builder.addFormDataPart("file[]", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
            }


            builder.addFormDataPart("gid", CodeUtils.StringToHexString(gid));
            builder.addFormDataPart("pid", CodeUtils.StringToHexString(property_id));
            builder.addFormDataPart("sign", CodeUtils.StringToHexString(sign));
            builder.addFormDataPart("con", CodeUtils.StringToHexString(con.getText().toString()));
            builder.addFormDataPart("property_id", zuo.biao.library.util.CodeUtils.StringToHexString(PreferenceUtils.getPrefString(context, "login_id", "")));
            builder.addFormDataPart("login_key", zuo.biao.library.util.CodeUtils.StringToHexString(PreferenceUtils.getPrefString(context, "login_key", "")));
            // Sends the picked time when there is one; otherwise the fetched or passed-in start
            // time.
            builder.addFormDataPart("start_time", zuo.biao.library.util.CodeUtils.StringToHexString(TextUtils.isEmpty(mNewStartTime) ? mStartTime : mNewStartTime));
            builder.addFormDataPart("secret_key", SpUitls.getStringStatic(context, "PROPERTY_SAFE_KEY"));
            // The charge field is sent only while the box is checked, so the label text in the
            // disabled field is never uploaded.
            if (mCbPay.isChecked())
                builder.addFormDataPart("charge", zuo.biao.library.util.CodeUtils.StringToHexString(mEtMoney.getText().toString()));

            Log.e("qingqiu-->", CodeUtils.StringToHexString(gid) + "--" + CodeUtils.StringToHexString(property_id) + "--" + CodeUtils.StringToHexString(sign) + "--" + CodeUtils.StringToHexString(con.getText().toString()));
            RequestBody requestBody = builder.build();
            Request request = new Request.Builder().url(url).post(requestBody).build();
            // These callbacks run off the main thread, so UI work below goes through runOnUiThread
            // or mHandler.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                public void onFailure(Call call, IOException e) {
                    SimpleHUD.dismiss();
                    showShortToast("请求失败");
                }

                public void onResponse(Call call, Response response) throws
                        IOException {
                    try {
                        SimpleHUD.dismiss();
                        // The status is compared as a string. "200" means success, "503" means the
                        // order is already completed and "1101" sends the user to login; any other
                        // value shows the upload-failed toast. A parse exception is only printed,
                        // and the HUD is already dismissed by then.
                        JSONObject jsonObject = new JSONObject("" + response.body().string());
                        if (jsonObject.getString("status").equals("200")) {
                            // After a 100 ms sleep, message 100 goes to mHandler, which was
                            // created with the activity on the main thread, so setResult and
                            // finish run there.
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                        mHandler.sendEmptyMessageDelayed(100, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                ;
                            }.start();
                        } else if (jsonObject.getString("status").equals("503")) {
                            // 回调不在主线程，提示需切回主线程
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "该工单已经完成", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (jsonObject.getString("status").equals("1101")) {
                            // Same pattern as success, but message 200 opens the login screen.
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                        mHandler.sendEmptyMessageDelayed(200, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                ;
                            }.start();
                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            SimpleHUD.dismiss();
            Dialog.toast("图片上传失败", this);
        }
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultJson) {
        SimpleHUD.dismiss();
        switch (requestCode) {
            case 400:
                if (GsonUtil.getInt(resultJson, "status") == 200) {
                    mStartTime = GsonUtil.getString(resultData, "start_time");
                    if (TextUtils.isEmpty(mStartTime))
                        mTvStartTime.setText("请选择时间");
                    else
                        mTvStartTime.setText(mStartTime);
                }
                break;
        }
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        SimpleHUD.dismiss();
    }

    /**
     * 拍照上传相关
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same cache file that photoCamera gives the camera as its output target.
        File picture = new File(SDPathUtils.getCachePath(), "temp.jpg");
        // The camera branch requires RESULT_OK because the photo lands in temp.jpg and data is not
        // used. The other branches check data for null instead.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {//拍照
            try {
                // Registers the captured file in the media store and triggers a media scan before
                // it goes to the crop screen.
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        picture.getAbsolutePath(), picture.getName(), null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picture.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            startPhotoZoomCut(Uri.fromFile(picture));
        } else if (requestCode == RESULT_LOAD_IMAGE) {//从相册中获取
            if (data != null) {
                startPhotoZoomCut(data.getData());
            }
        } else if (requestCode == SELECT_ALBUM) {
            if (data != null) {
                // Album picks are added as they come back, without cropping.
                data(data);
            }
        } else if (requestCode == CUT_PHOTO_REQUEST) {//裁剪
            if (data != null) {
                // setPicToView already calls SelectInit when it adds a picture; this call
                // refreshes the grid again.
                setPicToView(data);
                SelectInit();
            }
        }
    }

    private void data(Intent data) {
        // Expects a serializable List<String> under "imagelist"; empty entries and the literal
        // string "null" are skipped.
        List<String> list = (List<String>) data.getSerializableExtra("imagelist");
        for (String path : list) {
            if (!TextUtils.isEmpty(path) && !"null".equals(path))
                picList.add(path);
        }
        SelectInit();
    }

    /**
     * Recreates the adapter and the grid geometry from picList on every call. Below nine pictures,
     * one extra column holds the add tile; at nine or more it disappears. Example: dimen 10 px and
     * 3 pictures give count 4, a column of (int)(10*9.4) = 94 and a width of 376.
     */
    private void SelectInit() {
        float dimen=getResources().getDimension(R.dimen.float_dp);
        picAdapter = new SelectGridAdapter(this,picList,2);
        picAdapter.setDelOnClickListener(new picDelOnClickListener());
        picAdapter.setSelectedPosition(0);

        int count;
        if (picList.size() < 9) {//九张以内
            count = picList.size() + 1;
        } else {//超出限制
            count = picList.size();
        }
        int width=(int) (dimen*9.4f)*count;
        ViewGroup.LayoutParams layoutParams = gvPics.getLayoutParams();
        layoutParams.width = width;
        gvPics.setLayoutParams(layoutParams);
        gvPics.setColumnWidth((int) (dimen*9.4f));
        gvPics.setStretchMode(GridView.NO_STRETCH);
        gvPics.setNumColumns(count);
        gvPics.setAdapter(picAdapter);

        gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,final View view, final int position, long id) {
                try {
                    // The index equal to picList.size() is the add tile, which exists only below
                    // nine pictures. Any other index opens the viewer with the whole list and that
                    // index.
                    if(position == picList.size()){
                        String status = Environment.getExternalStorageState();
                        // A photo source is offered only when external storage is mounted, since
                        // both paths save files there.
                        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
                            showSheetDialog();
                        }else {
                            Toast.makeText(getApplicationContext(), "SD卡已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Intent intent=new Intent(getActivity(),PhotoviewActivity.class);
                        intent.putExtra("index",position);
                        intent.putExtra("datalist",(Serializable)picList);
                        startActivity(intent);
                    }
                }catch (Exception e){

                }
            }
        });
        // Before the next frame, scrolls to the grid width so the newest picture and the add tile
        // are visible. The listener removes itself so it runs once, and returning false skips
        // drawing that frame.
        hsvPics.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        hsvPics.scrollTo(width, 0);
                        hsvPics.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });

    }

    /* 照片相关接口 */
    private void showSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.activity_app_photo_choose_dialog, null);
        final android.app.Dialog dialog = new android.app.Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置显示位置
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示宽高
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button camera = (Button) view.findViewById(R.id.btn_to_camera);
        Button photo = (Button) view.findViewById(R.id.btn_to_photo);
        Button cancel = (Button) view.findViewById(R.id.btn_to_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The camera needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is
                    // missing, it asks with code 222 and returns without closing the sheet, and
                    // onRequestPermissionsResult resumes the flow.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, 222);
                        return;
                    } else {
                        photoCamera();
                    }
                } catch (Exception e) {
                    showShortToast("打开摄像头失败");
                }
                dialog.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The album needs only storage permission and uses code 223.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 223);
                        return;
                    } else {
                        photoAlbum();
                    }
                } catch (Exception e) {
                    showShortToast("打开相册失败");
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 222) {//照相权限
            // Only the first grant result is read, which is CAMERA for code 222 and storage for
            // code 223.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoCamera();
            } else {
                Toast.makeText(getActivity(), "获取相机权限失败，请手动开启", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 223) {//相册权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoAlbum();
            } else {
                Toast.makeText(getActivity(), "获取相册权限失败，请手动开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both branches point the camera at cache/temp.jpg, which onActivityResult reads back. Below
     * Android N a file Uri is passed. From N on, a FileProvider Uri is passed with a read-grant
     * flag.
     */
    private void photoCamera() {
        // 调用相机拍照
        Intent origintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            origintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDPathUtils.getCachePath(), "temp.jpg")));//指定图片存放位置，指定后，在onActivityResult里得到的Data将为null
            startActivityForResult(origintent, TAKE_PICTURE);
        } else {
            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.zhihui_camera_photos.fileprovider", new File(SDPathUtils.getCachePath(), "temp.jpg"));
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            origintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //设置系统相机拍摄照片完成后图片文件的存放地址
            origintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(origintent, TAKE_PICTURE);
        }
    }

    private void photoAlbum() {
        Intent intent = new Intent(getActivity(), SelectPicActivity.class);
        intent.putExtra("requestCode", SELECT_ALBUM);
        // Sends the current picture count to SelectPicActivity along with the request code.
        intent.putExtra("listSize", picList.size());
        startActivityForResult(intent, SELECT_ALBUM);
    }

    // 图片裁剪
    public void startPhotoZoomCut(Uri uri) {
        // The crop screen returns its result as a byte array extra named "bitmap", which
        // setPicToView decodes.
        Intent intent = new Intent(getActivity(), ImageRotateActivity.class);
        intent.setDataAndType(uri, "image/*");
        startActivityForResult(intent, CUT_PHOTO_REQUEST);
    }

    /**
     * File name of the most recently saved crop.
     */
    private String localImg;

    /**
     * Decodes the cropped bytes, and if decoding fails (null bitmap) nothing is added. Otherwise
     * it saves the image under a millisecond-stamped .JPEG name, so each crop gets its own file.
     * It also saves a copy to the album, registers the DCIM/Camera path with the media store, then
     * appends the cache path to picList.
     */
    private void setPicToView(Intent picdata) {
        byte[] buffer = picdata.getByteArrayExtra("bitmap");
        Bitmap photo = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        localImg = System.currentTimeMillis() + ".JPEG";
        if (photo != null) {
            SDPathUtils.saveBitmap(photo, localImg);
            LogCatUtils.i("本地图片绑定", SDPathUtils.getCachePath() + localImg);
            try {
                SDPathUtils.saveBitmapToAlbum(photo, localImg);
            } catch (Exception e) {

            }
            File picture = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + localImg);
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        picture.getAbsolutePath(), picture.getName(), null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picture.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            picList.add(SDPathUtils.getCachePath() + localImg);
            SelectInit();
        }
    }

    /**
     * Removes the picture whose index is stored as the view tag. The int from parseInt selects
     * List.remove(int), so the entry is removed by position and not by value.
     */
    private class picDelOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            picList.remove(Integer.parseInt(view.getTag().toString()));
            SelectInit();
        }
    }

    /**
     * Runs on the main thread. Message 100 (status "200") posts the "chuli_order" event, sets
     * result code 200 and finishes. Message 200 (status "1101") opens TuichuLogin.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    EventBus.getDefault().post(new Event("chuli_order", "处理该订单"));
                    Intent intent = new Intent();
                    setResult(200, intent);
                    finish();
                    break;
                case 200:
                    CommonUtil.toActivity(FinishOrderActivity.this.getActivity(), new Intent(FinishOrderActivity.this.getActivity(), TuichuLogin.class), true); //跳转到登录页面
                    break;

            }
        }
    };

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

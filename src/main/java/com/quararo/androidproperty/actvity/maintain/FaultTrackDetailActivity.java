/*
 * Shows one inspection task fetched by its task_id, lets staff attach photos and submit the
 * checked points, and lets a reviewer pass or return the task. onCreate sets up views, then
 * listeners, then data. The detail request (code 100) comes back through onHttpRequestSuccess into
 * analysisData, which fills the point list, the process list and the header fields. From the task
 * status and the stored login type it also picks the labels on the two action buttons, and onClick
 * dispatches on those labels: submit goes through commit, a multipart OkHttp upload whose callback
 * reaches the main thread through mHandler; pass goes through checkInspectTask (code 101); return
 * hands off to BackTaskReasonActivity. Photos from the camera, the cropper or the multi-picker all
 * land in picList, and each change to it is followed by SelectInit, which rebuilds the thumbnail
 * strip.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.Manifest;
import android.app.Dialog;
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
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.adapter.InspectTaskDetailAdapter;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.InspectPointBean;
import com.quararo.androidproperty.bean.TaskProcessBean;
import com.quararo.androidproperty.selecting.ImageRotateActivity;
import com.quararo.androidproperty.selecting.SDPathUtils;
import com.quararo.androidproperty.selecting.SelectGridAdapter;
import com.quararo.androidproperty.selecting.SelectPicActivity;
import com.quararo.androidproperty.selecting.photo.PhotoviewActivity;
import com.quararo.androidproperty.utils.CodeUtils;
import com.quararo.androidproperty.utils.Event;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.ImageCompressUtil;
import com.quararo.androidproperty.utils.UrlString;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.LogCatUtils;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

/**
 * 故障跟踪
 */
public class FaultTrackDetailActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    /**
     * Shows the inspection points held in mList through mAdapter. The same mList is what
     * checkHasFinishTask checks and commit uploads, so the bean values held there when a button is
     * tapped are what gets checked and submitted.
     */
    private ListView xListView;
    private TextView tv_create_gz_desc;
    private LinearLayout ll_create_gz_desc;
    private CheckBox cbx_create_gd;
    private InspectTaskDetailAdapter mAdapter;
    private List<InspectPointBean> mList = new ArrayList<>();
    String property_admin_id = "";
    /**
     * Read from the login_id preference in initData and sent, hex-encoded, as the pid part of the
     * commit upload.
     */
    String property_id = "";
    /**
     * The login_type preference. analysisData treats the value "41" as the reviewer role, which
     * gets pass/return buttons on tasks awaiting review, while any other value gets the submit
     * button on tasks awaiting completion.
     */
    String position = "";
    String state = "0";
    /**
     * Taken from the launching intent's task_id extra and kept empty if that extra is absent. It
     * keys the detail request, the pass request and the upload, and is forwarded to
     * BackTaskReasonActivity on return.
     */
    String task_id = "";

    /**
     * tv_save and tv_submit double as state: analysisData writes their labels and onClick decides
     * what to do by comparing those labels, so changing a label text means changing the matching
     * string in onClick too.
     */
    private TextView tv_action_person, tv_save, tv_submit;
    private TextView tv_task_status;
    private TextView tv_name, tv_plan_time;
    private TextView tv_location;

    private TextView tv_start_time, tv_finish_time;
    private TextView tv_task_remark;

    private ListView lv_process;
    private LinearLayout ll_action_button;
    private RelativeLayout rl_save, rl_submit;


    private int pageIndex = 1;

    /**
     * Rebuilt from the process array on each detail response and then passed to
     * processAdapter.addAll; processAdapter is created over this list in initListener.
     */
    private List<TaskProcessBean> processList = new ArrayList<>();
    private QuickAdapter<TaskProcessBean> processAdapter;

    //是否是只读模式
    private Boolean isReadOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_track_detail);
        intent = getIntent();
        initView();
        // The order matters: initListener creates processAdapter, which initData then attaches and
        // clears, so swapping these two calls would hit a null adapter.
        initListener();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("巡检任务");
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_plan_time = (TextView) findViewById(R.id.tv_plan_time);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_task_status = (TextView) findViewById(R.id.tv_task_status);
        tv_action_person = (TextView) findViewById(R.id.tv_action_person);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        tv_task_remark = (TextView) findViewById(R.id.tv_task_remark);
        tv_create_gz_desc = (TextView) findViewById(R.id.tv_create_gz_desc);
        xListView = (ListView) findViewById(R.id.xlv_show);
        lv_process = (ListView) findViewById(R.id.lv_process);
        ll_create_gz_desc = (LinearLayout) findViewById(R.id.ll_create_gz_desc);
        ll_action_button = (LinearLayout) findViewById(R.id.ll_action_button);

        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);


        hsvPics = (HorizontalScrollView) $(R.id.hsv_pics);
        gvPics = (GridView) $(R.id.gv_pics);
        // picList must exist before SelectInit builds the grid and before analysisData appends
        // server image URLs to it; with an empty list SelectInit lays out a single column, the add
        // cell.
        picList = new ArrayList<>();
        SelectInit();
    }

    @Override
    public void initData() {
        // Html.fromHtml renders the big tag, so the first words show larger than the explanation
        // that follows them.
        tv_create_gz_desc.setText(Html.fromHtml("<big>生成工单</big>(勾选此选项，任务审核通过时生成工单，如若无需生成工单，请不要勾选此选项)"));

        if (intent.getExtras().containsKey("task_id")) {
            task_id = intent.getExtras().getString("task_id");
        }
        // The preferences default to empty strings, so with no stored login type, position does
        // not match "41" and analysisData applies the staff layout.
        property_admin_id = PreferenceUtils.getPrefString(getActivity(), "login_property_admin_id", "");
        property_id = PreferenceUtils.getPrefString(getActivity(), "login_id", "");
        position = PreferenceUtils.getPrefString(getActivity(), "login_type", "");


        mAdapter = new InspectTaskDetailAdapter(this, mList);
        xListView.setAdapter(mAdapter);


        pageIndex = 1;
        mList.clear();

        // processAdapter was built in initListener; both the list and the adapter are emptied so
        // the response starts from a blank process list.
        lv_process.setAdapter(processAdapter);
        processList.clear();
        processAdapter.clear();

        getInspectTaskDetail();
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        processAdapter = new QuickAdapter<TaskProcessBean>(getActivity(), R.layout.item_task_process, processList) {
            @Override
            protected void convert(BaseAdapterHelper helper, TaskProcessBean item) {
                helper.setText(R.id.tv_step, item.getProcessName());
                helper.setText(R.id.tv_step_time, item.getProcessTime());
                helper.setText(R.id.tv_staff, item.getStaffName());
            }
        };
        lv_process.setAdapter(processAdapter);


        // Starts the detail load under request code 100; initData, which runs next, starts it
        // again.
        getInspectTaskDetail();
    }

    /**
     * Shows a loading HUD and requests the task detail under code 100. The reply is routed by that
     * code in onHttpRequestSuccess, whose finally block dismisses the HUD.
     */
    public void getInspectTaskDetail() {
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);
        HttpJsonResult.getInspectTaskDetail(task_id, 100, this);
    }

    /**
     * Fills the screen from one detail response: points go into mList, steps into processList,
     * then header text, server pictures and button layout come from task_detail. The three parts
     * nest, so task_detail is applied only when the point array is non-empty and the process array
     * is present.
     */
    private void analysisData(JSONArray jsonArray, JSONArray processArray, JSONObject task_detail) {
        // Process rows and task details are applied only when the point list is non-empty; a new
        // task with no process steps yet still gets its details and buttons. Otherwise the screen
        // keeps its current contents.
        if (jsonArray != null && jsonArray.length() > 0) {
            mList.clear();
            List<InspectPointBean> rows = new ArrayList<>();
            // A point row lacking any of id, option, remark or point throws inside its own try and
            // is dropped without notice, so mList can come out shorter than the server array. The
            // surviving rows are swapped in as a batch after the loop.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
                    InspectPointBean mBean = new InspectPointBean();

                    mBean.setId(item.getString("id"));
                    mBean.setOption(item.getString("option"));
                    mBean.setRemark(item.getString("remark"));
                    mBean.setPoint(item.getString("point"));

                    rows.add(mBean);
                } catch (JSONException e) {

                }
            }
            mList.addAll(rows);
            mAdapter.notifyDataSetChanged();

            if (processArray != null) {
                processList.clear();
                for (int i = 0; i < processArray.length(); i++) {
                    // A process entry missing step, time or staff is logged and skipped, and the
                    // remaining entries are still shown.
                    try {
                        JSONObject item = processArray.getJSONObject(i);
                        TaskProcessBean bean = new TaskProcessBean();
                        bean.setProcessName(item.getString("step"));
                        bean.setProcessTime(item.getString("time"));
                        bean.setStaffName(item.getString("staff"));
                        processList.add(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                processAdapter.addAll(processList);


                // Every header field is read with getString, so a missing key throws and stops
                // this block at that point, skipping the picture list and button setup below.
                if (task_detail != null) {
                    try {
                        tv_name.setText(task_detail.getString("name"));
                        tv_plan_time.setText(task_detail.getString("time"));
                        tv_location.setText(task_detail.getString("location"));
                        tv_task_status.setText(task_detail.getString("status_name"));
                        tv_action_person.setText(task_detail.getString("staff_name"));
                        tv_start_time.setText(task_detail.getString("start_time"));
                        tv_finish_time.setText(task_detail.getString("complete_time"));
                        tv_task_remark.setText(task_detail.getString("remark"));

                        // img is fetched as a string only to test whether it is absent or empty.
                        // The array is then re-read with getJSONArray, which throws if the value
                        // is not a JSON array, and that exception also skips the status handling
                        // below because both share this try.
                        String img = task_detail.getString("img");
                        if (img != null && img != "null" && img.length() > 0) {
                            JSONArray imgArray = task_detail.getJSONArray("img");
                            List<String> strImgs = new ArrayList<String>();
                            for (int i = 0; i < imgArray.length(); i++) {
                                strImgs.add(imgArray.optString(i));
                            }
                            // Server image entries are appended to picList rather than replacing
                            // it, so they sit in the strip alongside any local photos.
                            picList.addAll(strImgs);
                            SelectInit();
                        }


                        if ("41".equals(position)) {

                        }


                        // Pending review (待审核): reviewers (position "41") get the work-order
                        // checkbox and the buttons relabelled 退回 (return) and 通过 (pass); everyone
                        // else loses both the checkbox and the button row.
                        if ("待审核".equals(task_detail.getString("status_name"))) {
                            isReadOnly = true;
                            if (!"41".equals(position)) {
                                ll_create_gz_desc.setVisibility(View.GONE);
                                ll_action_button.setVisibility(View.GONE);
                            } else {
                                ll_create_gz_desc.setVisibility(View.VISIBLE);
                                tv_save.setText("退回");
                                tv_submit.setText("通过");
                            }
                        } else if ("待完成".equals(task_detail.getString("status_name"))) {
                            if (!"41".equals(position)) {
                                ll_action_button.setVisibility(View.VISIBLE);
                                ll_create_gz_desc.setVisibility(View.GONE);
                                tv_save.setText("保存");
                                rl_save.setVisibility(View.GONE);
                                tv_submit.setText("提交");
                            } else {
                                ll_create_gz_desc.setVisibility(View.GONE);
                                ll_action_button.setVisibility(View.GONE);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    //start 系统拍照方案----------------------------------------------------
    // 拍照
    public static final int TAKE_PICTURE = 1;
    // 相册
    public static final int RESULT_LOAD_IMAGE = 2;
    // 裁剪
    public static final int CUT_PHOTO_REQUEST = 3;
    // 选择多张相册
    public static final int SELECT_ALBUM = 4;

    /**
     * Routes picture results by request code. The camera branch checks resultCode because the
     * camera writes to temp.jpg instead of returning data; the album, multi-picker and crop
     * branches rely on data being null when the user backs out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // temp.jpg in the cache path is the same file photoCamera told the camera to write, so the
        // two must agree on directory and name.
        File imgFile = new File(SDPathUtils.getCachePath(), "temp.jpg");
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            try {
                // Registers the shot with the media store and asks the scanner to index it before
                // the photo goes to the cropper; a missing file is only logged, and the crop is
                // still started.
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        imgFile.getAbsolutePath(), imgFile.getName(), null);
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + imgFile.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            startPhotoZoomCut(Uri.fromFile(imgFile));
        } else if (requestCode == RESULT_LOAD_IMAGE) {
            // 从相册中获取图片
            if (data != null) {
                startPhotoZoomCut(data.getData());
            }
        } else if (requestCode == SELECT_ALBUM) {
            if (data != null) {
                data(data);
            }
        } else if (requestCode == CUT_PHOTO_REQUEST) {
            if (data != null) {
                // setPicToView appends the cropped picture and already calls SelectInit when
                // decoding succeeds; this call re-lays the strip either way.
                setPicToView(data);
                SelectInit();
            }
        }
    }

    /**
     * Adds the paths SelectPicActivity returns under imagelist, skipping blank entries and the
     * literal text "null", then rebuilds the strip.
     */
    private void data(Intent data) {
        List<String> dataList = (List<String>) data.getSerializableExtra("imagelist");

        for (String string : dataList) {
            if (!TextUtils.isEmpty(string) && !"null".equals(string)) {
                picList.add(string);
            }
        }


        SelectInit();

    }

    private GridView gvPics;
    private HorizontalScrollView hsvPics;
    /**
     * Holds local file paths and server image URLs in display order; the grid, the photo viewer,
     * the delete listener and the upload all index into this one list.
     */
    private List<String> picList;
    private String localImg;
    private SelectGridAdapter picAdapter;

    /**
     * Rebuilds the thumbnail strip from picList from scratch: a new adapter, a grid exactly as
     * wide as its columns, fresh click handling and a one-shot scroll to the end. Call it after
     * every change to picList, since nothing else refreshes the grid.
     */
    private void SelectInit() {


        float density = getResources().getDimension(R.dimen.float_dp);
        picAdapter = new SelectGridAdapter(this, picList, 2);// 初始化绑定适配器


        picAdapter.setDelOnClickListener(new picDelOnClickListener());
        picAdapter.setSelectedPosition(0);
        int columnCount;
        // Gives one column per picture, plus an add cell while there are fewer than nine; at nine
        // or more the add cell disappears. Example: 3 pictures give 4 columns, and 9 give 9.
        if (picList.size() < 9) {// 总数不够9张,补个加号
            columnCount = (picList.size() + 1);
        } else {
            columnCount = (picList.size());
        }
        ViewGroup.LayoutParams params = gvPics.getLayoutParams();
        // Column width is 9.4 times the float_dp dimension in pixels. If that dimension resolves
        // to 10 px, w is 94 and 4 columns make the grid 376 px wide, which the enclosing
        // HorizontalScrollView then scrolls.
        int w = (int) (9.4f * density);
        final int width = params.width = columnCount * w;
        gvPics.setLayoutParams(params);
        gvPics.setColumnWidth(w);
        // NO_STRETCH with an explicit width and column count keeps every cell at w, so the strip
        // grows sideways instead of wrapping.
        gvPics.setStretchMode(GridView.NO_STRETCH);
        gvPics.setNumColumns(columnCount);
        gvPics.setAdapter(picAdapter);

        gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The cell just past the last picture is the add cell, which exists only while
                    // there are fewer than nine pictures. The chooser opens only while external
                    // storage is mounted; otherwise a toast says the SD card has been removed.
                    if (position == picList.size()) {

                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            showSheetDialog();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "SD卡已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any picture cell opens the full-screen viewer at its index with the
                        // whole list. The list is passed as Serializable, and the ArrayList
                        // created in initView satisfies that cast.
                        Intent intent = new Intent(getActivity(), PhotoviewActivity.class);

                        intent.putExtra("index", position);

                        intent.putExtra("datalist", (Serializable) picList);

                        startActivity(intent);
                    }
                } catch (Exception e) {

                }

            }
        });

        // Just before the next draw, scrolls to the grid's full width so the newest picture and
        // the add cell are in view. Returning false cancels that frame so the unscrolled position
        // is not shown, and the listener removes itself so later draws scroll freely.
        ViewTreeObserver vto = hsvPics.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                hsvPics.scrollTo(width, 0);
                hsvPics.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

    }

    /**
     * 选择图片的提示框
     */
    private void showSheetDialog() {
        //    填充对话框的布局
        View inflate = getLayoutInflater().inflate(R.layout.activity_app_photo_choose_dialog, null);
        //    初始化控件
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        // The sheet sits at the bottom of the screen at full width: y is set to the display
        // height, and the transparent style and menu animation come from resources.
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        //    设置窗口弹出动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        //    设置窗口弹出位置
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        //    设置对话框大小
        wl.width = (ViewGroup.LayoutParams.MATCH_PARENT);
        wl.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.onWindowAttributesChanged(wl);
        //    设置点击外围消失
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        //    控件的点击事件
        Button btn_to_camera = (Button) inflate.findViewById(R.id.btn_to_camera);
        Button btn_to_photo = (Button) inflate.findViewById(R.id.btn_to_photo);
        Button btn_to_cancel = (Button) inflate.findViewById(R.id.btn_to_cancel);
        //    相机
        btn_to_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both camera and storage permission are needed because the camera writes the
                    // photo to a file. When either is missing, the request (code 222) is shown and
                    // the return skips dismiss, leaving the dialog open for a second tap once
                    // permission is granted.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 222);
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
        //    相册
        btn_to_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The album path needs storage permission only, requested under code 223, with
                    // the same leave-open behaviour.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                , 223);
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
        //    取消
        btn_to_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    private class picDelOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each delete icon carries its picture's index as its tag. parseInt yields a primitive
            // int, so List.remove(int) drops by position rather than searching for an equal
            // object, and the strip is then rebuilt from the shortened list.
            picList.remove(Integer.parseInt(v.getTag().toString()));
            SelectInit();
        }
    }

    /**
     * 打开摄像头
     */
    private void photoCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动拍照
        // Below Android N a file URI is handed to the camera. From N on, exposing a file URI to
        // another app throws FileUriExposedException, so a FileProvider content URI with a read
        // grant is used instead, and its authority must match a provider declared in the app
        // manifest. Both variants point at the temp.jpg that onActivityResult reads back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    SDPathUtils.getCachePath(), "temp.jpg")));
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.zhihui_camera_photos.fileprovider", new File(
                    SDPathUtils.getCachePath(), "temp.jpg"));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            startActivityForResult(intent, TAKE_PICTURE);
        }

    }

    /**
     * 打开相册
     */
    private void photoAlbum() {
        // Starts the multi-picker with the current picture count; its result comes back under
        // SELECT_ALBUM and is merged by data().
        Intent intent = new Intent(getActivity(), SelectPicActivity.class);
        intent.putExtra("requestCode", SELECT_ALBUM);
        intent.putExtra("listSize", picList.size());
        startActivityForResult(intent, SELECT_ALBUM);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoomCut(Uri uri) {
        // Sends the image URI to ImageRotateActivity. Its result, a byte array extra named bitmap,
        // is handled by setPicToView through CUT_PHOTO_REQUEST.
        Intent intent = new Intent(getActivity(), ImageRotateActivity.class);
        intent.setDataAndType(uri, "image/*");
        startActivityForResult(intent, CUT_PHOTO_REQUEST);

    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent data) {
        // 获取从动态裁剪界面传送回来的数据
        byte[] bytes = data.getByteArrayExtra("bitmap");
        // Decodes the edited image; if decoding yields null, nothing is saved or added to the
        // strip.
        Bitmap bitmap = BitmapFactory
                .decodeByteArray(bytes, 0, bytes.length);
        // The name is the current time in milliseconds plus .JPEG, so crops made in different
        // milliseconds get distinct files.
        localImg = System.currentTimeMillis() + ".JPEG";
        if (bitmap != null) {
            // 保存图片到sd卡上
            SDPathUtils.saveBitmap(bitmap, localImg);
            LogCatUtils.i("本地图片绑定", SDPathUtils.getCachePath() + localImg);
            try {
                // Saving to the album is best-effort: a failure is swallowed and the cache copy is
                // still added.
                SDPathUtils.saveBitmapToAlbum(bitmap, localImg);
            } catch (Exception e) {
            }

            // Registers DCIM/Camera/<name> under external storage with the media store and the
            // scanner so it shows in the gallery; a missing file is only logged.
            File imgFile = new File(Environment.getExternalStorageDirectory()
                    + "/DCIM/Camera/" + localImg);
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        imgFile.getAbsolutePath(), imgFile.getName(), null);
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + imgFile.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // picList gets the cache-path copy, which is what the upload compresses and sends.
            picList.add(SDPathUtils.getCachePath() + localImg);
            SelectInit();

        }
    }

    //end 系统拍照方案----------------------------------------------------


    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultJson) {
        try {
            JSONObject jsonObj = new JSONObject(resultJson);

            // status is read before has() is checked, so a body without status throws here and
            // falls to the catch. 1101 sends the user to TuichuLogin, 200 is dispatched by request
            // code, and any other status is ignored apart from the HUD being dismissed in finally.
            String code = jsonObj.getString("status");
            if (jsonObj.has("status") && jsonObj.getString("status").equals("1101")) {
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            } else if ("200".equals(code)) {
                // Code 100 is the detail load; a missing point, process or task_detail key throws
                // before analysisData runs, leaving the screen unchanged.
                if (requestCode == 100) {
                    JSONObject dataJson;
                    // The payload is parsed from resultData, not from resultJson; resultJson is only
                    // logged.
                    dataJson = new JSONObject(resultData);
                    SimpleHUD.dismiss();
                    Log.e("reuslt+100", resultJson);
                    JSONArray point = dataJson.getJSONArray("point");
                    JSONArray process = dataJson.getJSONArray("process");
                    JSONObject task_detail = dataJson.getJSONObject("task_detail");
                    analysisData(point, process, task_detail);
                } else if (requestCode == 101) {
                    SimpleHUD.dismiss();
                    Log.e("reuslt+101", resultJson);
                    com.quararo.androidproperty.utils.Dialog.toast("审核通过！", getActivity());
                    this.finish();
                } else {
                    com.quararo.androidproperty.utils.Dialog.toast("操作失败", getActivity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Dismisses the HUD on every path through this method, including parse failures.
            SimpleHUD.dismiss();
        }
    }


    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        // Errors only dismiss the loading HUD; no message is shown and the screen keeps its
        // current contents.
        SimpleHUD.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.tv_save:
                // The save button acts only when analysisData has labelled it 退回 (return): the
                // return-reason screen gets task_id and verify "2", and this screen closes.
                // Labelled 保存, it does nothing.
                if (tv_save.getText().toString().equals("退回")) {
                    intent = new Intent(FaultTrackDetailActivity.this, BackTaskReasonActivity.class);
                    intent.putExtra("task_id", task_id);
                    intent.putExtra("verify", "2");
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.tv_submit:
                // 提交 (submit) requires a non-empty task remark and no point still at option "0"
                // before commit runs; 通过 (pass) sends verify "1" with an empty remark.
                if (tv_submit.getText().toString().equals("提交")) {
                    if (tv_task_remark.getText().toString().equals("")) {
                        com.quararo.androidproperty.utils.Dialog.toast("请输入任务备注内容", this);
                        return;
                    }
                    if (checkHasFinishTask()) {
                        commit();
                    } else {
                        Toast.makeText(context, "请完成所有检查再提交！", Toast.LENGTH_SHORT).show();
                    }
                } else if (tv_submit.getText().toString().equals("通过")) {
                    checkInspectTask("1", "");
                }
                break;
        }
    }

    /**
     * Sends the review decision under request code 101. In this file it is called only with verify
     * "1", the pass case, since return goes through BackTaskReasonActivity.
     */
    private void checkInspectTask(String verify, String reamrk) {
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", false);
        HttpJsonResult.CheckInspectTask(task_id, verify, reamrk, 101, this);
    }

    /**
     * Uploads the finished task as one multipart POST to the address UrlString returns for 71:
     * every picture as an img[] part, plus hex-encoded pid, task_id, remark and res fields. The
     * callback runs on an OkHttp worker thread, so the success and logout paths reach the UI
     * through mHandler.
     */
    private void commit() {
        //执行请求
        //发起异步请求
        //声明一个 RequestBody的对象，传递过去的参数，传递的参数为一个数组类型
        SimpleHUD.showLoadingMessage(context, "等待", true);
        MediaType PNG = MediaType.parse("image/png");
        String url = UrlString.getUrl(71);
        OkHttpClient okHttpClient = new OkHttpClient();


        String jsonStr = "";
        Map<String, Object> params = new HashMap<>();
        List<Map<String, String>> list = new ArrayList<>();
        for (InspectPointBean bean : mList) {
            Map<String, String> temp = new HashMap<>();
            temp.put("id", bean.getId());
            temp.put("option", bean.getOption());
            // The per-point img is always empty; pictures travel only as the img[] parts below.
            temp.put("img", "");
            temp.put("remark", bean.getRemark());
            list.add(temp);
        }

        params.put("list", list);

        try {
            // Wrapping the list in a map and reading back the list key turns it into JSON array
            // text. Example: one point with id 5, option 1 and remark ok becomes
            // [{"id":"5","option":"1","img":"","remark":"ok"}], though HashMap may order the keys
            // differently. A JSONException leaves jsonStr empty.
            jsonStr = new JSONObject(params).getString("list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            MultipartBody.Builder builder =
                    new MultipartBody.Builder().setType(MultipartBody.FORM);

            //遍历picList中的所有图片路径到builder，以“img[]”作为后台接收多张图片的key
            for (String path : picList) {
                // Each path is compressed by ImageCompressUtil before upload and labelled
                // image/png whatever its format. An exception from any picture lands in the outer
                // catch, which cancels the whole upload and shows 图片上传失败 (picture upload failed).
                File file = ImageCompressUtil.getimage(path);
                builder.addFormDataPart("img[]", file.getName(), RequestBody.create(PNG, file));
            }
            builder.addFormDataPart("pid", CodeUtils.StringToHexString(property_id));
            builder.addFormDataPart("task_id", CodeUtils.StringToHexString(task_id));
            String remark = tv_task_remark.getText().toString();
            builder.addFormDataPart("remark", CodeUtils.StringToHexString(tv_task_remark.getText().toString()));
            builder.addFormDataPart("res", CodeUtils.StringToHexString(jsonStr));


            MultipartBody requestBody = builder.build();
            //构建请求
            Request request = new Request.Builder()
                    .url(url)//地址
                    .post(requestBody)//添加请求体
                    .build();
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SimpleHUD.dismiss();
                    showShortToast("请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        SimpleHUD.dismiss();
                        JSONObject jsonResult = new JSONObject("" + response.body().string());
                        // Status 200 closes the screen through mHandler message 100 after a 100 ms
                        // pause on a helper thread; 503 only shows 提交完成 (submission done) and
                        // keeps the screen open; 1101 logs out through message 200; any other
                        // status shows the upload-failed toast.
                        if (jsonResult.getString("status").equals("200")) {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                        mHandler.sendEmptyMessageDelayed(100, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();

                                    }

                                }
                            }.start();
                        } else if (jsonResult.getString("status").equals("503")) {
                            showShortToast("提交完成");
                        } else if (jsonResult.getString("status").equals("1101")) {

                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                        mHandler.sendEmptyMessageDelayed(200, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();

                                    }

                                }
                            }.start();
                        } else {
                            showShortToast("图片上传失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            SimpleHUD.dismiss();
            showShortToast("图片上传失败");
        }
    }

    /**
     * Returns false as soon as any point still has option "0", the value the submit toast treats
     * as an unfinished check; an empty point list passes.
     */
    public boolean checkHasFinishTask() {
        for (InspectPointBean bean : mList) {
            if ("0".equals(bean.getOption())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Created during construction with the no-argument constructor, so it handles messages on the
     * main looper; commit's OkHttp callback uses it to reach the UI.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 100 announces the handled order on EventBus under chuli_order, returns
                // result code 200 to the caller, shows a toast and closes the screen.
                case 100:
                    EventBus.getDefault().post(new Event("chuli_order", "处理该订单"));
                    Intent in = new Intent();
                    setResult(200, in);
                    Toast.makeText(getActivity(), "提交完成", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Message 200 follows status 1101 from the upload and hands off to TuichuLogin.
                case 200:
                    Intent intent_tuichu = new Intent(getActivity(), TuichuLogin.class);
                    CommonUtil.toActivity(getActivity(), intent_tuichu, true);
                    break;
            }
        }

    };
}

/*
 * Shows one inspection task and lets staff record, save, submit, approve or return it. initData
 * reads the task_id extra and login values from preferences, then getInspectTaskDetail sends
 * request code 100; onHttpRequestSuccess hands the parsed arrays to analysisData. analysisData
 * fills the point list (mList), the process list and the detail views, and uses the status name
 * and login_type to set the action buttons' labels and visibility. Task-level photos live in
 * picList and show in the SelectInit grid; per-point photos live in each InspectPointBean's
 * secondPics. Both kinds arrive through camera, album and crop round trips in onActivityResult,
 * and commit uploads them all in one multipart post.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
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
 * Implements the click listener for the toolbar back icon and the two action buttons. Implements
 * HttpManager's response listener so that both HttpJsonResult calls (detail load 100, approval
 * 101) report back to onHttpRequestSuccess or onHttpRequestError.
 */
public class InspectTaskDetailActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener{

    /**
     * Built in initData over mList, so notifyDataSetChanged after any change to mList redraws the
     * point rows.
     */
    private InspectTaskDetailAdapter mAdapter;
    /**
     * Inspection points of the task. commit and checkHasFinishTask read it, and ChildData and
     * setChiidPicToView append photo paths to an entry chosen by index.
     */
    private List<InspectPointBean> mList = new ArrayList<>();

    private ListView xListView;
    private ListView lv_process;
    private TextView tv_name;
    private TextView tv_location;
    private TextView tv_plan_time;
    private TextView tv_start_time;
    private TextView tv_finish_time;
    private TextView tv_task_remark;
    private TextView tv_task_remark_title;

    private TextView tv_task_status;
    private TextView tv_action_person;
    private TextView tv_create_gz_desc;
    private CheckBox cbx_create_gd;
    private LinearLayout ll_create_gz_desc,ll_action_button;
    private TextView tv_remark_title,tv_save,tv_submit;

    private RelativeLayout rl_save,rl_submit;
    /**
     * Set by analysisData from the task status. Being static, the value is shared by every
     * instance of this activity and outlives any one of them.
     */
    public static Boolean isReadOnly = false;

    /**
     * Filled from preferences in initData; property_id becomes the "pid" form field in commit, and
     * position decides which buttons analysisData shows.
     */
    String property_admin_id = "";
    String property_id = "";
    String position = "";
    String state = "0";//任务状态

    String task_id = "";//任务ID

    private int pageIndex = 1;

    /**
     * Created in initListener, which onCreate runs before initData, so initData can clear it and
     * attach it to lv_process.
     */
    private QuickAdapter<TaskProcessBean> processAdapter;
    private List<TaskProcessBean> processList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView finds the views, initListener needs tv_save and tv_submit from
        // it and builds processAdapter, and initData uses both before starting the network load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_detail);

        intent = getIntent();

        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("巡检任务");
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);

        tv_name = findViewById(R.id.tv_name);
        tv_plan_time = findViewById(R.id.tv_plan_time);
        tv_location = findViewById(R.id.tv_location);
        tv_task_status = findViewById(R.id.tv_task_status);

        tv_action_person = findViewById(R.id.tv_action_person);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_finish_time = findViewById(R.id.tv_finish_time);
        tv_task_remark_title = findViewById(R.id.tv_task_remark_title);
        tv_save = findViewById(R.id.tv_save);
        tv_submit = findViewById(R.id.tv_submit);

        tv_task_remark = findViewById(R.id.tv_task_remark);
        tv_create_gz_desc = findViewById(R.id.tv_create_gz_desc);
        tv_remark_title = findViewById(R.id.tv_remark_title);

        xListView = (ListView)findViewById(R.id.xlv_show);
        lv_process = (ListView)findViewById(R.id.lv_process);
        ll_create_gz_desc = (LinearLayout)findViewById(R.id.ll_create_gz_desc);
        ll_action_button = (LinearLayout)findViewById(R.id.ll_action_button);

        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        rl_submit = (RelativeLayout)findViewById(R.id.rl_submit);

        // picList must be created before SelectInit runs, because SelectInit sizes the grid from
        // picList.size().
        hsvPics = $(R.id.hsv_pics);
        gvPics = $(R.id.gv_pics);
        picList = new ArrayList<>();
        // With an empty picList this draws a single add tile, so the user can attach task photos
        // before the detail load finishes.
        SelectInit();

    }

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them. TAKE_PICTURE
     * and TAKE_PICTURE_ITEM both read the same temp.jpg, and only TAKE_PICTURE_ITEM sends the crop
     * result to a point instead of the task.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int TAKE_PICTURE_ITEM = 11;
    public static final int RESULT_LOAD_IMAGE = 2;
    /**
     * Shared by task and point crops; a crop result that carries a "position" extra is treated as
     * a point photo.
     */
    public static final int CUT_PHOTO_REQUEST = 3;
    public static final int SELECT_ALBUM = 4;

    /**
     * Name of the most recently saved cropped image, built as the current millisecond time plus
     * ".JPEG". It is used both under SDPathUtils.getCachePath() and under DCIM/Camera.
     */
    private String localImg;

    @Override
    public void initData() {
        tv_create_gz_desc.setText(Html.fromHtml("<big>生成工单</big>(勾选此选项，任务审核通过时生成工单，如若无需生成工单，请不要勾选此选项)"));

        // If the extra is absent, task_id stays empty and the detail request is still sent with
        // it.
        if(intent.getExtras().containsKey("task_id")){
            task_id = intent.getExtras().getString("task_id");
        }

        // An empty default means a missing login value reaches the request and the "41" checks as
        // "".
        property_admin_id = PreferenceUtils.getPrefString(getActivity(), "login_property_admin_id", "");
        property_id= PreferenceUtils.getPrefString(getActivity(),"login_id","");
        position= PreferenceUtils.getPrefString(getActivity(),"login_type","");


        mAdapter = new InspectTaskDetailAdapter(this, mList);
        xListView.setAdapter(mAdapter);

        // Lists are emptied before the load so that analysisData starts from a blank screen.
        pageIndex = 1;
        mList.clear();
        lv_process.setAdapter(processAdapter);
        processList.clear();
        processAdapter.clear();

        // The answer comes back asynchronously in onHttpRequestSuccess under request code 100.
        getInspectTaskDetail();
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Binds each TaskProcessBean's step name, time and staff name into one item_task_process
        // row.
        processAdapter = new QuickAdapter<TaskProcessBean>(getActivity(),R.layout.item_task_process,processList) {
            @Override
            protected void convert(BaseAdapterHelper helper, TaskProcessBean item) {
                helper.setText(R.id.tv_step,item.getProcessName());
                helper.setText(R.id.tv_step_time,item.getProcessTime());
                helper.setText(R.id.tv_staff,item.getStaffName());
            }
        };
        lv_process.setAdapter(processAdapter);
    }

    /**
     * Shows a cancellable loading HUD and asks for the task detail with request code 100.
     * onHttpRequestSuccess or onHttpRequestError dismisses the HUD.
     */
    public void getInspectTaskDetail(){
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);
        HttpJsonResult.getInspectTaskDetail(task_id, 100, InspectTaskDetailActivity.this);
    }

    /**
     * The three sections are nested. If pointArray is null or empty nothing is updated, and the
     * detail fields and buttons are set only when processArray also has entries. A JSON error in
     * one point or one process entry drops only that entry.
     */
    private void analysisData(JSONArray pointArray, JSONArray processArray, JSONObject detailObject){


        if(pointArray != null && pointArray.length() > 0){
            mList.clear();
            List<InspectPointBean> temp = new ArrayList<>();
            // Each point is parsed inside its own try, so a missing "id", "option", "remark",
            // "point" or a non-array "img" skips just that point.
            for(int i = 0; i < pointArray.length();i++){
                try {
                    JSONObject object = pointArray.getJSONObject(i);
                    InspectPointBean bean = new InspectPointBean();
                    bean.setId(object.getString("id"));
                    bean.setOption(object.getString("option"));
                    bean.setRemark(object.getString("remark"));
                    bean.setPoint(object.getString("point"));
                    // "img" is first read as text to test for emptiness, then read again as a
                    // JSONArray. Each element goes through optString, so a non-string element
                    // becomes its text form.
                    String img = object.getString("img");
                    if(img != null && img != "null"  && img.length() > 0){
                        JSONArray pics;
                        pics = object.getJSONArray("img");

                        List<String> tempPics = new ArrayList<>();

                        for(int index = 0; index < pics.length(); index++){
                            tempPics.add(pics.optString(index));
                        }
                        bean.setSecondPics(tempPics);
                    }
                    temp.add(bean);
                } catch (JSONException e) {
                }
            }
            // Parsed points are gathered in temp and added in one step, so the adapter is notified
            // once.
            mList.addAll(temp);
            mAdapter.notifyDataSetChanged();


            if(processArray != null && processArray.length() > 0){
                processList.clear();

                for(int i = 0; i < processArray.length();i++){
                    try {
                        JSONObject object = processArray.getJSONObject(i);
                        TaskProcessBean taskProcessBean = new TaskProcessBean();
                        taskProcessBean.setProcessName(object.getString("step"));
                        taskProcessBean.setProcessTime(object.getString("time"));
                        taskProcessBean.setStaffName(object.getString("staff"));
                        processList.add(taskProcessBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Rows reach the list through processAdapter.addAll after processList has been
                // rebuilt.
                processAdapter.addAll(processList);

                if(detailObject != null){
                    try {
                        tv_name.setText(detailObject.getString("name"));
                        tv_plan_time.setText(detailObject.getString("time"));
                        tv_location.setText(detailObject.getString("location"));

                        tv_task_status.setText(detailObject.getString("status_name"));
                        tv_action_person.setText(detailObject.getString("staff_name"));
                        tv_start_time.setText(detailObject.getString("start_time"));
                        tv_finish_time.setText(detailObject.getString("complete_time"));
                        tv_task_remark.setText(detailObject.getString("remark"));

                        // Task images from the server are appended to picList, so SelectInit shows
                        // them next to any photos already added locally. commit later sends them
                        // back as URLs instead of files because they match its http pattern.
                        String img = detailObject.getString("img");
                        if(img != null && img != "null"  && img.length() > 0){
                            JSONArray pics;
                            pics = detailObject.getJSONArray("img");

                            List<String> tempPics = new ArrayList<>();

                            for(int index = 0; index < pics.length(); index++){
                                tempPics.add(pics.optString(index));
                            }
                            picList.addAll(tempPics);
                            SelectInit();
                        }


                        // The labels set in these branches pick the action in onClick, which
                        // compares tv_save and tv_submit text. With "待审核" (pending review), the
                        // remark is locked. Login type "41" gets the "退回"/"通过" (return/approve)
                        // pair, and everyone else loses the buttons. A status name matching none
                        // of the branches leaves the layout untouched.
                        if ("待审核".equals(detailObject.getString("status_name"))) {

                            isReadOnly = true;
                            tv_task_remark.setEnabled(false);
                            tv_task_remark.setFocusable(false);
                            // Removing the key listener stops typing even if the view becomes
                            // focusable again.
                            tv_task_remark.setKeyListener(null);

                            if("41".equals(position)){
                                rl_save.setVisibility(View.VISIBLE);
                                ll_create_gz_desc.setVisibility(View.GONE);
                                tv_save.setText("退回");
                                tv_submit.setText("通过");
                            } else{
                                ll_action_button.setVisibility(View.GONE);
                                ll_create_gz_desc.setVisibility(View.GONE);
                            }

                        }else if("待完成".equals(detailObject.getString("status_name")) || "超时待完成".equals(detailObject.getString("status_name"))){

                            // "待完成" or "超时待完成" (pending or overdue pending completion): the remark
                            // is editable. Login type "41" is read-only with no buttons, and other
                            // users get "保存"/"提交" (save/submit).
                            tv_task_remark.setEnabled(true);
                            tv_task_remark.setFocusable(true);

                            if("41".equals(position)){
                                isReadOnly = true;
                                ll_create_gz_desc.setVisibility(View.GONE);
                                ll_action_button.setVisibility(View.GONE);
                            }else{
                                isReadOnly = false;
                                ll_action_button.setVisibility(View.VISIBLE);
                                ll_create_gz_desc.setVisibility(View.GONE);
                                tv_save.setText("保存");
                                tv_submit.setText("提交");
                            }

                        }else if ("已审核".equals(detailObject.getString("status_name"))){
                            // "已审核" (reviewed): everything is locked and both action rows are
                            // hidden.
                            isReadOnly = true;
                            tv_task_remark.setEnabled(false);
                            tv_task_remark.setFocusable(false);
                            tv_task_remark.setKeyListener(null);
                            ll_create_gz_desc.setVisibility(View.GONE);
                            ll_action_button.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same cache file that photoCamera passes as the camera's EXTRA_OUTPUT, so a camera result
        // is read from here rather than from the returned Intent.
        File file = new File(SDPathUtils.getCachePath(), "temp.jpg");

        // A cancelled camera leaves no new picture, so only RESULT_OK goes on to the crop screen.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            try {
                // Registers the shot in the media store and asks the scanner to index it. If the
                // file is missing, the error is only logged and the crop screen still starts.
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Task-level crop: no position extra is sent, so the crop result lands in
            // setPicToView.
            startPhotoZoomCut(Uri.fromFile(file));
        } else if(requestCode == TAKE_PICTURE_ITEM && resultCode == RESULT_OK){
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Point-level crop: startPhotoZoomCutChild attaches a position. If the crop result
            // carries a position, it is routed to setChiidPicToView.
            startPhotoZoomCutChild(Uri.fromFile(file));
        } else if (requestCode == RESULT_LOAD_IMAGE) {
            // This branch ignores resultCode and relies on data being null when nothing was
            // picked.
            if (data != null) startPhotoZoomCut(data.getData());

        } else if (requestCode == SELECT_ALBUM) {
            if (data != null) {
                // Read with a default of 0 before its presence is checked, but it is used only
                // when the key exists.
                int position = data.getIntExtra("position", 0);
                if (data.getExtras().containsKey("position")) {
                    // Returns early, so the point's photos are not also added to the task grid.
                    ChildData(data, position);
                    return;
                } else {
                    data(data);
                }
            }

        } else if (requestCode == CUT_PHOTO_REQUEST) {
            if (data != null) {
                if (data.getExtras().containsKey("position")) {
                    // Crop results carrying a position go to a point; others go to the task photo
                    // list.
                    setChiidPicToView(data);
                    return;
                } else {
                    setPicToView(data);
                    SelectInit();
                }
            }
        }
    }


    /**
     * Appends album paths to the task photos, dropping empty entries and the literal text "null",
     * then rebuilds the grid.
     */
    private void data(final Intent data) {
        // The album screen is expected to return its selection as a serializable List<String>
        // under "imagelist".
        List<String> list = (List<String>) data.getSerializableExtra("imagelist");
        for (String picPath : list) {
            if (!TextUtils.isEmpty(picPath) && !"null".equals(picPath)) {
                picList.add(picPath);
            }
        }
        SelectInit();
    }

    /**
     * Adds album paths to the secondPics of mList at index position, creating the list when it is
     * null. position must be a valid index into mList.
     */
    private void ChildData(final Intent data,int position) {
        List<String> list = (List<String>) data.getSerializableExtra("imagelist");
        List<InspectPointBean> result = new ArrayList<>();
        // Works on a copy and then refills mList, so the adapter's backing list object stays the
        // same.
        result.addAll(mList);
        for (String picPath : list) {
            if (!TextUtils.isEmpty(picPath) && !"null".equals(picPath)) {
                if(result.get(position).getSecondPics() == null){
                    result.get(position).setSecondPics(new ArrayList<String>());
                }
                result.get(position).getSecondPics().add(picPath);
            }
        }
        mList.clear();
        mList.addAll(result);
        mAdapter.notifyDataSetChanged();
        SelectInit();
    }

    private GridView gvPics;
    private SelectGridAdapter picAdapter;
    private HorizontalScrollView hsvPics;
    private List<String> picList;
    /**
     * Removes a task photo when its delete control is tapped. The view's tag holds the index as
     * text. Because Integer.parseInt returns an int, List.remove(int) removes by position rather
     * than by value.
     */
    private class picDelOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            picList.remove(Integer.parseInt(v.getTag().toString()));
            SelectInit();
        }
    }

    /**
     * Rebuilds the task photo grid from picList each time it is called. The grid gets one column
     * per photo plus an add tile while there are fewer than 9 photos. The grid is as wide as all
     * its columns so the HorizontalScrollView can scroll it, and the view then jumps to the right
     * end.
     */
    private void SelectInit() {

        final float d = getResources().getDimension(R.dimen.float_dp);

        picAdapter = new SelectGridAdapter(this, picList, 2);
        picAdapter.setDelOnClickListener(new picDelOnClickListener());
        picAdapter.setSelectedPosition(0);
        //GridView 根据图片数量显示其宽度
        int size = (picList.size() < 9) ? picList.size() + 1 : picList.size();

        // Example: 3 photos give size 4, so the width is 4 × 9.4 × float_dp. With 9 photos, size
        // stays 9 and no add tile is drawn.
        ViewGroup.LayoutParams params = gvPics.getLayoutParams();
        int w = (int) (9.4f * d);
        final int totalWidth = w * size;
        params.width = totalWidth;
        gvPics.setLayoutParams(params);
        gvPics.setColumnWidth(w);
        gvPics.setStretchMode(GridView.NO_STRETCH);
        gvPics.setNumColumns(size);
        gvPics.setAdapter(picAdapter);
        // Rebuilt with each call, so the click handler always sees the current picList.
        gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent;
                    // The tile at index picList.size() is the add tile. It exists only while fewer
                    // than 9 photos are shown, so with 9 photos every tap opens the viewer.
                    if (position == picList.size()) {
                        // Photo choices need mounted external storage; otherwise only a toast is
                        // shown.
                        String state = Environment.getExternalStorageState();
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            showSheetDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), "SD卡已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Opens the full-screen viewer at the tapped index with the whole task
                        // photo list.
                        intent = new Intent(getActivity(), PhotoviewActivity.class);
                        intent.putExtra("index", position);
                        intent.putExtra("datalist", (Serializable) picList);
                        startActivity(intent);
                    }
                } catch (Exception ex) {

                }

            }
        });

        // Scrolls to the end on the next draw, when the new width is known. The listener removes
        // itself so this happens once. Returning false cancels that one draw pass so it is redone
        // at the new scroll position.
        hsvPics.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                hsvPics.scrollTo(totalWidth, 0);
                hsvPics.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Shows a full-width bottom sheet with camera, album and cancel buttons, which start
     * photoCamera or photoAlbum after a permission check.
     */
    private void showSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.activity_app_photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);  //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the window to the bottom of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button btn_camera = (Button) view.findViewById(R.id.btn_to_camera);
        btn_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // The camera needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is
                    // missing, permissions are requested with code 222 and the method returns
                    // without dismissing the sheet, so this tap does not open the camera.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                        return;
                    } else
                        photoCamera();//自定义的打开照相机的方法
                } catch (Exception e) {
                    showShortToast("打开摄像头失败");
                }
                // Reached after a successful start or a caught failure, not after a permission
                // request.
                dialog.dismiss();
            }
        });
        Button btn_photo = (Button) view.findViewById(R.id.btn_to_photo);
        btn_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // The album needs only WRITE_EXTERNAL_STORAGE and uses request code 223 when
                    // asking for it.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 223);
                        return;
                    } else
                        photoAlbum();
                } catch (Exception e) {
                    showShortToast("打开相册失败");
                }
                dialog.dismiss();
            }
        });

        Button btn_cancle = (Button) view.findViewById(R.id.btn_to_cancel);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Starts the system camera writing to temp.jpg in the cache path. The result is handled under
     * TAKE_PICTURE.
     */
    private void photoCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // 低于24
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDPathUtils.getCachePath(), "temp.jpg")));
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.zhihui_camera_photos.fileprovider",
                    new File(SDPathUtils.getCachePath(), "temp.jpg"));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    /**
     * 点击相册图标时触发此方法
     */
    private void photoAlbum() {
        // Opens the app's own picker. listSize passes the current task photo count, and the chosen
        // paths come back to data() under SELECT_ALBUM.
        Intent intent = new Intent(getActivity(), SelectPicActivity.class);
        // 申明请求码
        intent.putExtra("requestCode", SELECT_ALBUM);
        intent.putExtra("listSize",picList.size());
        startActivityForResult(intent, SELECT_ALBUM);
    }

    /**
     * Crop for a point photo. The point index is read from
     * InspectTaskDetailAdapter.mTouchGridViewPosition when the crop starts and is sent as the
     * position extra.
     */
    public void startPhotoZoomCutChild(Uri uri) {
        Intent intent = new Intent(getActivity(), ImageRotateActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("position",InspectTaskDetailAdapter.mTouchGridViewPosition);
        startActivityForResult(intent, CUT_PHOTO_REQUEST);
    }

    /**
     * Crop for a task photo. ImageRotateActivity is expected to return the result under
     * CUT_PHOTO_REQUEST with the image bytes in "bitmap".
     */
    public void startPhotoZoomCut(Uri uri) {
        Intent intent = new Intent(getActivity(), ImageRotateActivity.class);
        //启动自定义裁剪图片控件
        intent.setDataAndType(uri, "image/*");
        startActivityForResult(intent, CUT_PHOTO_REQUEST);
    }

    /**
     * Decodes the cropped bytes and writes them twice: to the cache path, which is the path stored
     * in picList and uploaded later, and to the album. It then registers the DCIM/Camera copy with
     * the media store. If decoding yields null, nothing is saved or added.
     */
    private void setPicToView(Intent picdata) {
        byte[] image = picdata.getByteArrayExtra("bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        localImg = System.currentTimeMillis() + ".JPEG";
        if (bitmap != null) {
            SDPathUtils.saveBitmap(bitmap, localImg);
            LogCatUtils.i("本地图片绑定", SDPathUtils.getCachePath() + localImg);
            try {
                // A failed album copy is ignored; the cache copy is enough for the grid and the
                // upload.
                SDPathUtils.saveBitmapToAlbum(bitmap, localImg);
            } catch (Exception e) {

            }
            File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + localImg);

            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            picList.add(SDPathUtils.getCachePath() + localImg);
            SelectInit();
        }
    }

    /**
     * Same saving steps as setPicToView, but the cache path is appended to the secondPics of the
     * point at the returned position, which defaults to 0. Only the point list is redrawn.
     */
    private void setChiidPicToView(Intent picdata) {
        int position = 0;
        if(picdata.getExtras().containsKey("position")){
            // The extra is read as an Object and cast to Integer, so the crop screen must return
            // it as an int extra.
            position = (Integer)(picdata.getExtras().get("position"));
        }

        byte[] image = picdata.getByteArrayExtra("bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        localImg = System.currentTimeMillis() + ".JPEG";
        if (bitmap != null) {
            SDPathUtils.saveBitmap(bitmap, localImg);
            LogCatUtils.i("本地图片绑定", SDPathUtils.getCachePath() + localImg);
            try {
                SDPathUtils.saveBitmapToAlbum(bitmap, localImg);
            } catch (Exception e) {

            }
            File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + localImg);

            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(mList.get(position).getSecondPics() == null){
                ArrayList<String> temp = new ArrayList<>();
                mList.get(position).setSecondPics(temp);
            }
            mList.get(position).getSecondPics().add(SDPathUtils.getCachePath() + localImg);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles both HttpJsonResult replies. The status in response decides the path: "1101" goes to
     * TuichuLogin; "200" goes on by request code, where 100 is the detail load and 101 the
     * approval. Any other status changes nothing but the HUD. A response of the literal text
     * "null" is treated as success and closes the screen.
     */
    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String json, String response) {
        try {
            if(!response.equals("null") && response != null){
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (jsonObject.has("status") && jsonObject.getString("status").equals("1101")) {
                    CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
                } else if ("200".equals(status)) {
                    if(requestCode == 100){
                        // The detail payload is parsed from json, not from response. A missing
                        // "point", "process" or "task_detail" throws, and the catch below only
                        // logs it.
                        JSONObject obj = new JSONObject(json);
                        SimpleHUD.dismiss();
                        Log.e("reuslt+100", response);
                        JSONArray pointArray = obj.getJSONArray("point");
                        JSONArray processArray = obj.getJSONArray("process");
                        JSONObject detailObject = obj.getJSONObject("task_detail");

                        analysisData(pointArray, processArray, detailObject);
                    }else if(requestCode == 101){
                        // Approval succeeded: a toast is shown and the screen closes.
                        SimpleHUD.dismiss();
                        Log.e("reuslt+101", response);
                        com.quararo.androidproperty.utils.Dialog.toast("审核通过！",getActivity());
                        finish();
                    }else{
                        com.quararo.androidproperty.utils.Dialog.toast("操作失败",getActivity());
                    }
                }
            }else{
                Toast.makeText(InspectTaskDetailActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // Runs on every path, including JSON errors, so the loading HUD never stays up after a
            // reply.
            SimpleHUD.dismiss();
        }
    }

    /**
     * Network or server failure for either request code: a toast is shown and the HUD is removed.
     */
    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        com.quararo.androidproperty.utils.Dialog.toast("请求失败",getActivity());
        SimpleHUD.dismiss();
    }

    /**
     * Actions are chosen by the buttons' current text, as set in analysisData. "退回" opens the
     * return-reason screen, "保存" saves with finish flag "0", "提交" submits with "1", and "通过"
     * approves through request 101.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.tv_save:
                if(tv_save.getText().toString().equals("退回")){
                    // Return goes to BackTaskReasonActivity with verify "2", and this screen
                    // closes at once without waiting for that screen's result.
                    intent = new Intent(this, BackTaskReasonActivity.class);
                    intent.putExtra("task_id",task_id);
                    intent.putExtra("verify", "2");
                    startActivity(intent);
                    finish();
                }else if(tv_save.getText().toString().equals("保存")){
                    commit("0");
                }
                break;
            case R.id.tv_submit:
                if(tv_submit.getText().toString().equals("提交")){
                    // Submitting needs a non-empty remark, at least one task photo and every point
                    // passing checkHasFinishTask. A save skips all three checks.
                    if(tv_task_remark.getText().toString().equals("")){
                        com.quararo.androidproperty.utils.Dialog.toast("请输入任务备注内容",InspectTaskDetailActivity.this);
                        return;
                    }

                    if(picList == null || picList.size()<1){
                        com.quararo.androidproperty.utils.Dialog.toast("请至少上传一张备注图片",InspectTaskDetailActivity.this);
                        return;
                    }


                    if(checkHasFinishTask()){
                        commit("1");
                    }else{
                        Toast.makeText(context, "请完成所有检查再提交！", Toast.LENGTH_SHORT).show();
                    }
                }else if(tv_submit.getText().toString().equals("通过")){
                    checkInspectTask("1", "");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the review decision under request code 101 behind a HUD that cannot be cancelled.
     * onHttpRequestSuccess toasts approval and closes the screen.
     */
    private void checkInspectTask(String verify,String remark) {
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", false);
        HttpJsonResult.CheckInspectTask(task_id, verify, remark,101, InspectTaskDetailActivity.this);
    }

    /**
     * Created during activity construction on the main thread, so it runs UI work handed over from
     * the OkHttp callback thread. Message 100 posts the "chuli_order" event, sets result code 200
     * and closes the screen; message 200 goes to TuichuLogin.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    EventBus.getDefault().post(new Event("chuli_order", "处理该订单"));
                    Intent intent = new Intent();
                    getActivity().setResult(200, intent);
                    Toast.makeText(getActivity(), "提交完成", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 200:
                    CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
                    break;
            }

        }
    };

    /**
     * Uploads the task as one multipart form post to UrlString.getUrl(71). Photos whose text
     * matches the http/https pattern already exist on the server and are sent back as comma-joined
     * URLs. Any other entry is treated as a local path, compressed and attached as a file. Every
     * text field goes through CodeUtils.StringToHexString. completeFlag is "0" for save and "1"
     * for submit.
     */
    private void commit(final String completeFlag) {
        SimpleHUD.showLoadingMessage(context, "等待", true);
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        String url = UrlString.getUrl(71);//获取URl
        //创建一个OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        Pattern pattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            String picUrl = "";
            for (String item : picList) {
                Matcher matcher = pattern.matcher(item);
                if (matcher.matches()) {
                    picUrl += item + ",";
                } else {
                    // Every local file is sent as image/png regardless of its real format.
                    File file = ImageCompressUtil.getimage(item);
                    builder.addFormDataPart("img[]", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                }
            }

            Map<String, Object> params = new HashMap<>();
            List<Map<String, Object>> res = new ArrayList<>();
            // Builds one map per point with id, option and remark. Remote point photos go in
            // "url", and local ones become file parts named after the point id plus "imgItem[]".
            for (InspectPointBean item : mList) {
                String pointUrls = "";
                if(item.getSecondPics() != null){
                    for (String next:item.getSecondPics()) {
                        Matcher matcher = pattern.matcher(next);
                        if (matcher.matches()) {
                            pointUrls += next + ",";
                        } else {
                            File file = ImageCompressUtil.getimage(next);
                            builder.addFormDataPart(item.getId()+"imgItem[]", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                        }
                    }
                }

                Map<String, Object> pointMap = new HashMap<>();
                pointMap.put("id", item.getId());
                pointMap.put("option",item.getOption());
                pointMap.put("remark",item.getRemark());

                int serverSize;
                if(pointUrls.length() > 0){
                    pointUrls = pointUrls.substring(0, pointUrls.length() - 1);
                    serverSize = pointUrls.split(",").length;
                    pointMap.put("url", pointUrls);
                } else {
                    serverSize = 0;
                }
                // "img" tells the server which part name holds new files for this point, or ""
                // when every photo is already remote. With no photo list the key is left out.
                if(item.getSecondPics() != null){
                    if(item.getSecondPics().size() > serverSize) {
                        pointMap.put("img",item.getId() + "imgItem");
                    }else{
                        pointMap.put("img","");
                    }
                }

                res.add(pointMap);
            }
            params.put("list",res);
            String pointsJson = "";
            try {
                // Wrapping the list in a map lets JSONObject convert the nested maps and list.
                // getString("list") then returns the JSON array text that becomes the "res" field.
                JSONObject jsonObject = new JSONObject(params);
                pointsJson = jsonObject.getString("list");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            builder.addFormDataPart("pid", CodeUtils.StringToHexString(property_id));
            builder.addFormDataPart("task_id", CodeUtils.StringToHexString(task_id));

            String remark = tv_task_remark.getText().toString();
            builder.addFormDataPart("remark", CodeUtils.StringToHexString(tv_task_remark.getText().toString()));
            builder.addFormDataPart("res", CodeUtils.StringToHexString(pointsJson));
            builder.addFormDataPart("finish", CodeUtils.StringToHexString(completeFlag));

            // The trailing comma is cut from the URL list; with no remote task photos an empty
            // value is still sent.
            if (picUrl.length() > 0) {
                builder.addFormDataPart("image", CodeUtils.StringToHexString(picUrl.substring(0, picUrl.length() - 1)));
            } else {
                builder.addFormDataPart("image", CodeUtils.StringToHexString(""));
            }
            RequestBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            final Call mcall = okHttpClient.newCall(request);
            // Callbacks run on an OkHttp worker thread, which is why the success and re-login
            // paths go through mHandler.
            mcall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SimpleHUD.dismiss();
                    showShortToast("请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {

                        // Status "200" closes the screen through message 100, "1101" opens
                        // TuichuLogin through message 200, and "503" only shows "提交完成" (submitted)
                        // and keeps the screen open. Any other status shows an upload failure
                        // toast. A body that is not JSON is only logged.
                        SimpleHUD.dismiss();
                        JSONObject json = new JSONObject(response.body().string() + "");
                        String status = json.getString("status");
                        if (status.equals("200")) {

                            // A short thread sleeps 100 ms before posting to mHandler, so the
                            // screen closes slightly after the HUD is dismissed.
                            new Thread() {
                                public void run() {
                                    try {
                                        sleep(100);
                                        mHandler.sendEmptyMessageDelayed(100, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();

                        } else if(status.equals("503")){
                            showShortToast("提交完成");
                        }else if(status.equals("1101")){
                            new Thread() {
                                public void run() {
                                    try {
                                        sleep(100);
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
            // Errors while building the request, such as a failed compression, are only logged,
            // and no request is sent.
            LogCatUtils.e("报错了！", e + "");
        }

    }

    @Override
    public BaseActivity getActivity() {
        // Lets the shared helpers and adapters use this activity as their context.
        return this;
    }

    /**
     * Returns false as soon as any point has option "0", or has option "2" with no photo in
     * secondPics. Points with any other option pass. An empty point list returns true.
     */
    public boolean checkHasFinishTask(){
        for(InspectPointBean task : mList){
            if("0".equals(task.getOption())) {
                return false;
            }else if("2".equals(task.getOption())){
                if(task.getSecondPics() == null || task.getSecondPics().size() < 1){
                    return false;
                }
            }
        }
        return true;
    }
}

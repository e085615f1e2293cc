/*
 * Shows one inspection task that has been sent back, lets the current user record checkpoint
 * photos and remarks, and then save, submit, approve or return it. initView, initListener and
 * initData run in that order from onCreate, and initData fetches the detail with request code 100.
 * analysisData fills the checkpoint list, the process timeline and the header, and uses the status
 * name and the stored login type to set the labels of the two action buttons; onClick then
 * branches on those same labels. Photos from the camera or album pass through ImageRotateActivity
 * and land either in picList for the task or in one checkpoint's secondPics. commit posts
 * everything as one OkHttp multipart form and returns to the main thread through mHandler.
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
import com.quararo.androidproperty.adapter.BackTaskDetailAdapter;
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
import java.util.regex.Pattern;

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
 * 功能：详细信息页面
 */
public class BackTaskDetailActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    /**
     * Holds one row per inspection checkpoint, and each row is drawn by BackTaskDetailAdapter from
     * mList.
     */
    private ListView xListView;

    /**
     * Backing list of checkpoint beans, filled by analysisData and read back by commit. Photo
     * callbacks add local paths to an entry's secondPics by index, so that index must stay in
     * range of this list.
     */
    private List<InspectPointBean> mList = new ArrayList<>();
    private BackTaskDetailAdapter mAdapter;

    /**
     * Process timeline list; its rows come from processAdapter, which is built in initListener.
     */
    private ListView lv_process ;

    /**
     * Filled from preferences in initData. property_id is sent as "pid" by commit, and position is
     * compared with "41" in analysisData to pick which buttons a status shows.
     */
    String property_admin_id = "", property_id = "", position = "";
    String state = "0";
    String task_id = "";
    private int pageIndex = 1;
    /**
     * Backing list of processAdapter; each entry is one step of the task's history, with its name,
     * time and staff.
     */
    private List<TaskProcessBean> processList = new ArrayList<>();
    private QuickAdapter<TaskProcessBean> processAdapter;

    private LinearLayout ll_action_button;

    private TextView tv_name ;

    private TextView tv_plan_time ;

    private TextView tv_location ;

    private TextView tv_task_status ;

    private TextView tv_action_person ;

    private TextView tv_start_time ;

    private TextView tv_finish_time ;

    private TextView tv_save;
    private TextView tv_submit;
    private TextView tv_task_remark ;
    private TextView tv_create_gz_desc;

    private TextView tv_task_remark_title;
    private TextView tv_back_reason;

    private CheckBox cbx_create_gd;

    private RelativeLayout rl_save;
    private RelativeLayout rl_submit;

    private LinearLayout ll_create_gz_desc;
    private HorizontalScrollView hsvPics;
    private GridView gvPics;

    /**
     * Task-level photos, mixing server URLs taken from task_detail "img" with local cache paths
     * added after crop or album pick. commit tells the two kinds apart with its http/https
     * pattern.
     */
    private List<String> picList;
    private SelectGridAdapter picAdapter;
    /**
     * Static, so the value set by analysisData is shared by every instance and can be read from
     * other classes without a reference to this activity.
     */
    public static Boolean isReadOnly = false;

    //////////////////////////////    写入图片//////////////////////////////////////////////
    public final static int TAKE_PICTURE = 1;// 拍照
    /**
     * Request code for a gallery pick. Its branch in onActivityResult does not check resultCode
     * and relies only on data being non-null.
     */
    public final static int RESULT_LOAD_IMAGE = 2;//相册
    /**
     * Request code for a camera shot taken for one checkpoint rather than for the task; its result
     * goes to startPhotoZoomCutChild.
     */
    public final static int TAKE_PICTURE_ITEM = 11;// 拍照
    /**
     * Request code shared by both crop paths. The result is routed to a checkpoint or to picList
     * depending on whether it carries a "position" extra.
     */
    public final static int CUT_PHOTO_REQUEST = 3;//裁剪图片后处理数据
    /**
     * File name of the most recent cropped image, made from the current time in milliseconds plus
     * ".JPEG", and reused for the cache, album and media-scanner copies.
     */
    private String localImg;
    /**
     * Request code for SelectPicActivity; the result carries an "imagelist" of paths.
     */
    public final static int SELECT_ALBUM = 4;

    /**
     * initListener must run before initData, because initData calls processAdapter.clear() and
     * processAdapter is only created in initListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_back_inspect_task_detail);

        // Kept in the inherited intent field so that initData can read the "task_id" extra.
        // onClick later reuses the same field to launch BackTaskReasonActivity.
        intent = getIntent();
        initView();
        initListener();
        initData();
    }

    /**
     * Binds the header, checkpoint and photo views. It ends by drawing the empty photo grid, so
     * before any data arrives the only cell is the add-photo cell.
     */
    @Override
    public void initView() {

        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("退回任务");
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

        tv_back_reason = (TextView) findViewById(R.id.tv_back_reason);

        tv_task_remark_title = (TextView) findViewById(R.id.tv_task_remark_title);

        xListView = (ListView) findViewById(R.id.xlv_show);

        lv_process = (ListView)findViewById(R.id.lv_process)  ;

        ll_create_gz_desc = (LinearLayout) findViewById(R.id.ll_create_gz_desc);

        ll_action_button = (LinearLayout) findViewById(R.id.ll_action_button);

        rl_save = (RelativeLayout) findViewById(R.id.rl_save);

        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);

        /**图片上传*/
        hsvPics = $(R.id.hsv_pics);
        gvPics = $(R.id.gv_pics);

        picList = new ArrayList<>();
        // picList must already exist here, because SelectInit sizes the grid from picList.size().
        SelectInit();
    }


    /**
     * getIntent().getExtras() must be non-null, or the containsKey call throws. task_id stays ""
     * when the extra is absent, and the detail request is still sent.
     */
    @Override
    public void initData() {

        tv_create_gz_desc.setText(Html.fromHtml("<big>生成工单</big>(勾选此选项，任务审核通过时生成工单，如若无需生成工单，请不要勾选此选项)"));


        if (intent.getExtras().containsKey("task_id")) {
            task_id = intent.getExtras().getString("task_id");
        }

        // Login values saved elsewhere under these preference keys, each defaulting to "" when
        // unset.
        property_admin_id = PreferenceUtils.getPrefString(getActivity(), "login_property_admin_id", "");
        property_id = PreferenceUtils.getPrefString(getActivity(), "login_id", "");
        position = PreferenceUtils.getPrefString(getActivity(), "login_type", "");


        mAdapter = new BackTaskDetailAdapter(this, mList);
        xListView.setAdapter(mAdapter);

        // pageIndex is reset here, but nothing else in this class reads it.
        pageIndex = 1;
        mList.clear();
        lv_process.setAdapter(processAdapter);
        //注意：清空数据，记得一定要清空adapter  里面的数据
        processList.clear();
        // Both the backing list and the adapter are cleared so that no rows from an earlier load
        // stay on screen.
        processAdapter.clear();

        getInspectTaskDetail();

    }

    /**
     * Wires the back arrow and the two action buttons to onClick and builds the process adapter.
     * Each timeline row shows step name, time and staff name from a TaskProcessBean.
     */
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
        lv_process.setAdapter(processAdapter) ;

    }

    /**
     * The 100 passed here is the request code that onHttpRequestSuccess matches to route the reply
     * into analysisData; the HUD is shown as cancelable.
     */
    public void getInspectTaskDetail() {
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);
        HttpJsonResult.getInspectTaskDetail(task_id, 100, this);
    }

    /**
     * Does nothing unless the point array has at least one entry, and fills the timeline and
     * header only when the process array is also non-empty. A checkpoint missing any of id,
     * option, remark, point or img throws inside its own try and is left out, while the other
     * checkpoints still load.
     */
    private void analysisData(JSONArray resultArrary, JSONArray process , JSONObject task_detail) {
        if (resultArrary != null && resultArrary.length() > 0) {
            mList.clear();

            try {
                task_detail.getString("status_name") ;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            List<InspectPointBean> list = new ArrayList<>();
            // Beans are collected in a local list first and added to mList in one step, followed
            // by one notifyDataSetChanged.
            for (int i = 0; i < resultArrary.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = resultArrary.getJSONObject(i);
                    InspectPointBean bean = new InspectPointBean();
                    bean.setId(obj.getString("id"));
                    bean.setOption(obj.getString("option"));
                    bean.setRemark(obj.getString("remark"));
                    bean.setPoint(obj.getString("point"));
                    String img = obj.getString("img");
                    // org.json returns the text "null" for a JSON null, so both that text and an
                    // empty string mean the checkpoint has no photos. Any other non-array value
                    // makes getJSONArray throw, and that drops the checkpoint.
                    if (img != null && !"null".equals(img) && img.length() > 0) {
                        JSONArray arry = obj.getJSONArray("img");
                        List<String> picList = new ArrayList<String>();
                        for (int j = 0; j < arry.length(); j++) {
                            picList.add(arry.optString(j));
                        }
                        bean.setSecondPics(picList);
                    }
                    list.add(bean);
                } catch (JSONException e) {
                }
            }
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();

            // A step that fails to parse is logged and skipped, so the timeline can be shorter
            // than the process array.
            if (process!=null && process.length() > 0){
                processList.clear() ;
                for (int i = 0; i < process.length(); i++) {
                    JSONObject obj = null;
                    try {
                        obj = process.getJSONObject(i);
                        TaskProcessBean processBean = new TaskProcessBean();
                        processBean.setProcessName(obj.getString("step"));
                        processBean.setProcessTime(obj.getString("time"));
                        processBean.setStaffName(obj.getString("staff"));
                        processList.add(processBean) ;
                    } catch (Exception e) {
                        e.printStackTrace() ;
                    }
                }
                processAdapter.addAll(processList) ;

                // A missing header key throws JSONException, which aborts the rest of this block,
                // including the button setup below.
                if(task_detail != null){
                    try {
                        tv_name.setText(task_detail.getString("name"));
                        tv_plan_time.setText(task_detail.getString("time"));
                        tv_location.setText(task_detail.getString("location"));
                        tv_task_status.setText(task_detail.getString("status_name"));
                        tv_action_person.setText(task_detail.getString("staff_name"));
                        tv_start_time.setText(task_detail.getString("start_time"));
                        tv_finish_time.setText(task_detail.getString("complete_time"));
                        tv_task_remark.setText(task_detail.getString("remark"));
                        tv_back_reason.setText(task_detail.getString("back_reason"));

                        /**图片*/
                        String img = task_detail.getString("img");
                        // Server photo URLs are appended to picList and the grid is redrawn, so
                        // commit later sends them back as URLs and does not upload them again.
                        if (img != null && !"null".equals(img) && img.length() > 0) {
                            JSONArray arry = task_detail.getJSONArray("img");
                            List<String> liszList = new ArrayList<String>();
                            for (int j = 0; j < arry.length(); j++) {
                                liszList.add(arry.optString(j));
                            }
                            picList.addAll(liszList);
                            SelectInit();
                        }

                        if ("41".equals(position)){
                        }
                        // The status name picks the screen mode. For "待审核" (awaiting review) and
                        // login type "41", the buttons become "退回" (return) and "通过" (approve) and
                        // the work-order option shows. For other users under that status, the
                        // whole button bar is hidden.
                        if ("待审核".equals(task_detail.getString("status_name"))) {
                            isReadOnly = true;
                            if ("41".equals(position)){
                                ll_create_gz_desc .setVisibility(View.VISIBLE);
                                tv_save.setText("退回");
                                tv_submit.setText("通过");
                            }else{
                                ll_action_button.setVisibility(View.GONE);
                                ll_create_gz_desc.setVisibility(View.GONE);
                            }
                        }
                        else if ("待完成".equals(task_detail.getString("status_name"))) {
                            // Under "待完成" (awaiting completion), login type "41" only views the
                            // task. Everyone else gets the save/submit buttons and isReadOnly =
                            // false.
                            if ("41".equals(position)){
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
                        }
                        //退回状态
                        else if ("已退回".equals(task_detail.getString("status_name"))) {
                            // Under "已退回" (returned), login type "41" sees the remark locked
                            // against input. Others get the remark enabled again with save/submit.
                            // A status name matching none of the three branches leaves the
                            // layout's default buttons and labels in place.
                            if ("41".equals(position)){
                                isReadOnly = true;

                                // Clearing the key listener blocks typing even if the view gets
                                // focus back later.
                                tv_task_remark .setEnabled(false);
                                tv_task_remark .setFocusable(false);
                                tv_task_remark .setKeyListener(null);
                                ll_create_gz_desc.setVisibility(View.GONE);
                                ll_action_button.setVisibility(View.GONE);
                            }else{
                                isReadOnly = false;
                                tv_task_remark .setEnabled(true);
                                tv_task_remark .setFocusable(true);
                                ll_action_button.setVisibility(View.VISIBLE);
                                ll_create_gz_desc.setVisibility(View.GONE);
                                tv_save.setText("保存");
                                tv_submit.setText("提交");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The camera branches read temp.jpg from the cache path, which is the file photoCamera told
     * the camera app to write.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File tempFile = new File(SDPathUtils.getCachePath(), "temp.jpg");
        // A cancelled camera leaves no new picture, so only RESULT_OK goes on to the crop screen.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            //拍照
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), tempFile.getAbsolutePath(),
                        tempFile.getName(), null);
                //告知媒体 有新图片
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + tempFile.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The crop screen gets a file Uri for temp.jpg, and its result returns under
            // CUT_PHOTO_REQUEST.
            startPhotoZoomCut(Uri.fromFile(tempFile));
        } else if (requestCode ==TAKE_PICTURE_ITEM && resultCode == RESULT_OK) {

            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), tempFile.getAbsolutePath(),
                        tempFile.getName(), null);
                //告知媒体 有新图片
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + tempFile.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Same as the task camera path, except that the crop request carries the touched
            // checkpoint index.
            startPhotoZoomCutChild(Uri.fromFile(tempFile));


        } else if (requestCode == RESULT_LOAD_IMAGE) {
            //选择图片上传裁剪处理的
            if (data != null) {
                // The picked image's Uri goes to the crop screen as the task-level photo; no
                // position extra is attached.
                startPhotoZoomCut(data.getData());
            }
        } else if (requestCode == SELECT_ALBUM) {
            //选择多个图片后处理
            if (data != null) {
                // The presence of the "position" key decides the target: with it, the images go to
                // that checkpoint; without it, they go to picList.
                int position= data.getIntExtra("position", 0);
                if(data.getExtras().containsKey("position")){
                    ChildData(data,position);
                }else {
                    data(data);
                }
            }
        }
        //裁剪图片后处理数据
        else if (requestCode == CUT_PHOTO_REQUEST) {
            if (data != null) {
                // Crop results that carry "position" go to the checkpoint at that index. All
                // others are added to the task grid.
                if(data.getExtras().containsKey("position")){
                    setChiidPicToView(data);
                }else {
                    setPicToView(data);
                    SelectInit();
                }
            }
        }
    }
    /**
     * 多张图片回调
     *
     * @param data
     */
    private void data(Intent data) {
        // Assumes the result carries "imagelist", since a null list throws in the loop. Empty
        // entries and the text "null" are skipped, and the grid is rebuilt once after all images
        // are added.
        @SuppressWarnings("unchecked")
        List<String> images = (List<String>) data.getSerializableExtra("imagelist");
        for (String image : images) {
            if (!TextUtils.isEmpty(image) && !"null".equals(image)) {
                picList.add(image);
            }
        }
        SelectInit();
    }

    /**
     * position must be a valid index into mList. Each non-empty image is appended to that
     * checkpoint's secondPics, and the list is created on first use.
     */
    private void ChildData(Intent data,int position) {
        @SuppressWarnings("unchecked")
        List<String> images = (List<String>) data.getSerializableExtra("imagelist");
        List<InspectPointBean> list =new ArrayList<>();
        // The copy holds the same bean objects as mList, so the appends below change the beans in
        // mList directly. Clearing and re-adding afterwards only reorders nothing and triggers the
        // refresh.
        list.addAll(mList);
        for (String image : images) {
            if (!TextUtils.isEmpty(image) && !"null".equals(image)) {
                if (list.get(position).getSecondPics()==null){
                    list.get(position).setSecondPics(new ArrayList<String>());
                }
                list.get(position).getSecondPics().add(image);
            }
        }
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        SelectInit();
    }

    /**
     * Rebuilds the task photo grid from scratch on every change: a new adapter, new column count
     * and new width, then scrolls the strip to its end.
     */
    private void SelectInit() {
        // One float_dp converted to pixels for the current screen; a cell is 9.4 of these wide.
        float scale = getResources().getDimension(R.dimen.float_dp);
        picAdapter = new SelectGridAdapter(this, picList, 2);
        picAdapter.setDelOnClickListener(new picDelOnClickListener());
        picAdapter.setSelectedPosition(0);
        int column = 0;
        // Below 9 photos an extra cell holds the add button. For example, 3 photos give 4 columns,
        // while 9 or more give one column per photo and no add cell.
        if (picList.size() < 9) {
            column = picList.size() + 1;
        } else {
            column = picList.size();
        }
        // The result is truncated to whole pixels. If float_dp were 10px, cellWidth would be 94
        // and 4 columns would make the grid 376px wide.
        float column_width = scale * 9.4f ;
        final int cellWidth = (int) column_width;
        // The grid is set wider than the screen and placed inside a HorizontalScrollView, so all
        // cells stay in one scrollable row.
        ViewGroup.LayoutParams params = gvPics.getLayoutParams();
        final int width =cellWidth * column;
        params.width = width;
        gvPics.setLayoutParams(params);
        gvPics.setColumnWidth(cellWidth);
        gvPics.setStretchMode(GridView.NO_STRETCH);
        gvPics.setNumColumns(column);
        gvPics.setAdapter(picAdapter);
        gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int itemPosition, long id) {
                try {
                    // The cell at index picList.size() is the add cell, which exists only when
                    // there are fewer than 9 photos. It opens the source chooser only when
                    // external storage is mounted.
                    if (itemPosition == picList.size()) {
                        String state = Environment.getExternalStorageState();
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            showSheetDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), "SD卡已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other cell opens the full-screen viewer at that index with the whole
                        // list.
                        Intent intent = new Intent(getActivity(), PhotoviewActivity.class);
                        intent.putExtra("index", itemPosition);
                        intent.putExtra("datalist", (Serializable) picList);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Runs once just before the next draw, after the new width is measured. It scrolls to the
        // far right so the newest photo and the add cell are visible, then removes itself.
        // Returning false cancels that one frame.
        hsvPics.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                hsvPics.scrollTo(width, 0);
                hsvPics.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Removes a task photo when its delete control is tapped; the view's tag must hold the photo's
     * index as text.
     */
    private class picDelOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Integer.parseInt yields an int, so this calls List.remove(int index) and removes by
            // position rather than by value.
            picList.remove(Integer.parseInt(v.getTag().toString()));
            SelectInit();
        }
    }

    /**
     * 自定义dialog
     **/
    private void showSheetDialog() {
        // Builds a full-width sheet from the photo-choose layout. Each of its three buttons
        // dismisses it, except when a permission request returns early.
        final View layout = this.getLayoutInflater().inflate(R.layout.activity_app_photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the window to the bottom edge of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button btn_to_camera = (Button) layout.findViewById(R.id.btn_to_camera);
        btn_to_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The camera needs both the camera permission and external-storage write
                    // permission. If either is missing, both are requested with code 222 and the
                    // method returns before dismiss, so the sheet stays open for another tap after
                    // granting.
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            !=PackageManager.PERMISSION_GRANTED ) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                        return;
                    }else {
                        photoCamera();
                    }
                } catch (Exception e) {
                    showShortToast("打开摄像头失败");
                }
                dialog.dismiss();
            }
        });
        Button btn_to_photo = (Button) layout.findViewById(R.id.btn_to_photo);
        btn_to_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            !=PackageManager.PERMISSION_GRANTED ) {
                        // The album path needs only the write permission and requests it with code
                        // 223; it also returns early and leaves the sheet open.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 223);
                        return;
                    }else {
                        photoAlbum();
                    }
                } catch (Exception e) {
                    showShortToast("打开相册失败");
                }
                dialog.dismiss();
            }
        });
        Button btn_to_cancel = (Button) layout.findViewById(R.id.btn_to_cancel);
        btn_to_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }
    /**
     * Both branches tell the camera app to write temp.jpg in the cache path, which is the file the
     * TAKE_PICTURE branch of onActivityResult reads back.
     */
    private void photoCamera() {
        Intent photo = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDPathUtils.getCachePath(), "temp.jpg")));
            startActivityForResult(photo, TAKE_PICTURE);
        }else{
            Uri outputUri = FileProvider.getUriForFile(getActivity(), "com.zhihui_camera_photos.fileprovider", new File(SDPathUtils.getCachePath(), "temp.jpg"));
            photo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photo.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(photo, TAKE_PICTURE);
        }
    }

    /**
     * Passes the current photo count as listSize to SelectPicActivity.
     */
    private void photoAlbum() {
        Intent intent = new Intent(getActivity(), SelectPicActivity.class);
        intent.putExtra("requestCode", SELECT_ALBUM);
        intent.putExtra("listSize", picList.size());
        startActivityForResult(intent, SELECT_ALBUM);
    }

    /**
     * Reads the checkpoint index from BackTaskDetailAdapter.mTouchGridViewPosition and attaches it
     * as "position", which the CUT_PHOTO_REQUEST branch uses to send the result to that
     * checkpoint.
     */
    public void startPhotoZoomCutChild(Uri uri) {
        Intent intent = new Intent(getActivity(), ImageRotateActivity.class);
        intent.setDataAndType(uri, "image/*");
        int callbackid = BackTaskDetailAdapter.mTouchGridViewPosition;
        intent.putExtra("position", callbackid);
        startActivityForResult(intent, CUT_PHOTO_REQUEST);
    }
    public void startPhotoZoomCut(Uri uri) {
        Intent intent = new Intent(getActivity(), ImageRotateActivity.class);
        intent.setDataAndType(uri, "image/*");
        startActivityForResult(intent, CUT_PHOTO_REQUEST);
    }

    private void setPicToView(Intent picdata) {
        // The crop result must carry a "bitmap" byte array. Bytes that do not decode give a null
        // bitmap, and then nothing is saved or added.
        byte[] bis = picdata.getByteArrayExtra("bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        // Millisecond timestamps keep names unique between photos, for example 1700000000000.JPEG.
        localImg = System.currentTimeMillis() + ".JPEG";
        if (bitmap != null) {
            SDPathUtils.saveBitmap(bitmap, localImg);
            LogCatUtils.i("本地图片绑定", SDPathUtils.getCachePath() + localImg);
            //保存到拍照文件夹
            try {
                SDPathUtils.saveBitmapToAlbum(bitmap, localImg);
            } catch (Exception e) {

            }
            // Points at the copy saved to the album folder so the media store and scanner can list
            // it. A FileNotFoundException is only logged.
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", localImg);
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), tempFile.getAbsolutePath(),
                        tempFile.getName(), null);
                //告知媒体 有新图片
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + tempFile.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // picList records the cache copy, not the album copy, and that path is what commit
            // later compresses and uploads.
            picList.add(SDPathUtils.getCachePath() + localImg);
            SelectInit();
        }
    }

    /**
     * Same save sequence as setPicToView, but the new path goes into the secondPics of the
     * checkpoint given by the "position" extra. The index defaults to 0 when the extra is absent
     * and must be in range of mList.
     */
    private void setChiidPicToView(Intent picdata) {
        int childPosition= 0 ;

        if (picdata.getExtras().containsKey("position")) {
            childPosition = (int) picdata.getExtras().get("position");
        }
        byte[] bis = picdata.getByteArrayExtra("bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        localImg = System.currentTimeMillis() + ".JPEG";
        if (bitmap != null) {
            SDPathUtils.saveBitmap(bitmap, localImg);
            LogCatUtils.i("本地图片绑定", SDPathUtils.getCachePath() + localImg);
            //保存到拍照文件夹
            try {
                SDPathUtils.saveBitmapToAlbum(bitmap, localImg);
            } catch (Exception e) {

            }
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", localImg);
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), tempFile.getAbsolutePath(),
                        tempFile.getName(), null);
                //告知媒体 有新图片
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + tempFile.getAbsolutePath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (mList.get(childPosition).getSecondPics()==null){
                List<String> pics = new ArrayList<>();
                mList.get(childPosition).setSecondPics(pics);
            }
            mList.get(childPosition).getSecondPics().add(SDPathUtils.getCachePath() + localImg);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the replies to request codes 100 (task detail) and 101 (approval). Status "1101"
     * sends the user to TuichuLogin for either code, and a status other than "1101" or "200" does
     * nothing beyond dismissing the HUD.
     */
    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultJson) {

        try {
            // The status envelope is parsed from the resultJson argument and the payload from
            // resultData. A missing status key throws here and falls through to the finally block,
            // which always dismisses the loading HUD.
            JSONObject obj = new JSONObject(resultJson);
            String status = obj.getString("status"); //状态
            // status was already read above, so has("status") here is always true. Comparing with
            // "1101" first means that status takes priority over the request code.
            if (obj.has("status") && obj.getString("status").equals("1101")) {
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            } else if ("200".equals(status)) {

                // The payload keys point, process and task_detail must all be present; if any one
                // is missing, JSONException skips analysisData entirely.
                if (requestCode == 100) {
                    JSONObject dataRootObj = new JSONObject(resultData);
                    SimpleHUD.dismiss();
                    Log.e("reuslt+100", resultJson);
                    analysisData(dataRootObj.getJSONArray("point"),dataRootObj.getJSONArray("process") , dataRootObj.getJSONObject("task_detail"));
                } else if (requestCode == 101) {
                    // Approval succeeded, so a toast is shown and the screen closes without
                    // reloading.
                    SimpleHUD.dismiss();
                    Log.e("reuslt+101", resultJson);
                    com.quararo.androidproperty.utils.Dialog.toast("审核通过！",getActivity());
                    finish();
                } else {
                    // Reached only for a "200" reply to a request code this class does not send.
                    com.quararo.androidproperty.utils.Dialog.toast("操作失败",getActivity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            SimpleHUD.dismiss();
        }
    }

    /**
     * Any transport failure shows the same toast; no request is retried.
     */
    @Override
    public void onHttpRequestError(int requestCode, Exception exception) {
        com.quararo.androidproperty.utils.Dialog.toast("请求失败",getActivity());
        SimpleHUD.dismiss();
    }

    /**
     * Buttons are told apart by their current text, so the labels set in analysisData and the
     * strings compared here must match exactly.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            /**
             * 退回或保存
             */
            case R.id.tv_save:
                // "退回" (return) opens BackTaskReasonActivity with verify "2" and this task's id,
                // then closes this screen. "保存" (save) posts the current state with finish "0".
                if (tv_save.getText().toString().equals("退回")){
                    intent = new Intent(this, BackTaskReasonActivity.class);
                    intent.putExtra("task_id", task_id);
                    intent.putExtra("verify", "2");
                    startActivity(intent);
                    finish() ;
                }else if (tv_save.getText().toString().equals("保存")){
                    commit("0");
                }
                break;
            case R.id.tv_submit:

                if (tv_submit.getText().toString().equals("提交")){
                    // Submitting requires a non-empty remark, and also that checkHasFinishTask
                    // finds no checkpoint still at option "0". Only then is commit called with
                    // finish "1".
                    if ( tv_task_remark .getText().toString().equals("") ){
                        com.quararo.androidproperty.utils.Dialog.toast("请输入任务备注内容",this);
                        return;
                    }else if(checkHasFinishTask()){
                        commit("1");
                    }
                    else{
                        Toast.makeText(context, "请完成所有检查再提交！", Toast.LENGTH_SHORT).show();
                    }
                }else if(tv_submit.getText().toString().equals("通过")){
                    // Approve sends status "1" with empty info under request code 101. Whether the
                    // work-order checkbox is ticked is not read here.
                    checkInspectTask("1", "");
                }
                break;
        }
    }

    /**
     * The HUD is shown as non-cancelable, and the reply is matched in onHttpRequestSuccess by code
     * 101.
     */
    private void checkInspectTask(String status, String info) {
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", false);
        HttpJsonResult.CheckInspectTask(task_id, status, info, 101, this);
    }

    //提交
    private void commit(String status) {
    // Builds and posts the whole task as one multipart form. All text fields pass through
    // CodeUtils.StringToHexString, and local photos are attached as files. The call runs
    // asynchronously, so this method returns before any reply arrives.
    SimpleHUD.showLoadingMessage(context, "等待", true);
    MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    String url = UrlString.getUrl(71);
    OkHttpClient client = new OkHttpClient();
    // This is the same list object as mList, not a copy, so the loop below reads the live beans.
    List<InspectPointBean> itemList = mList;
    //regular expression
    Pattern p = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
    try {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //图片上传
        String taskPicUrls = "";
        // Task photos: server URLs are joined with a trailing comma for the "image" field, and
        // local files are compressed and added as repeated "img[]" parts.
        for (String imgPath : picList) {
            if (p.matcher(imgPath).matches()) { //判断是否是URL
                taskPicUrls = taskPicUrls + imgPath + ",";
            } else {
                File file = ImageCompressUtil.getimage(imgPath);
                builder.addFormDataPart("img[]", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
            }
        }

        List<Map<String, Object>> valueParentList = new ArrayList<>();
        String pointPicUrls = "";
        // For each checkpoint, the map holds id, option and remark, plus a comma-joined "url" when
        // it has server photos, and an "img" field naming its upload part when it has local ones.
        for (InspectPointBean item : itemList) {

            List<String> pointPics = item.getSecondPics();

            if (pointPics != null) {
                for (String img : pointPics) {
                    if (p.matcher(img).matches()) { //判断是否是URL
                        pointPicUrls = pointPicUrls + img + ",";
                    } else {
                        File file = ImageCompressUtil.getimage(img);
                        // Each checkpoint's local files share the part name id + "imgItem[]", so
                        // the server can group them by checkpoint id.
                        builder.addFormDataPart(item.getId() + "imgItem[]", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                    }
                }
            }
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put("id", item.getId());
            valueMap.put("option", item.getOption());
            valueMap.put("remark", item.getRemark());
            int urlLenth = 0;
            if (pointPicUrls.length() > 0) {
                /*去掉最后一个逗号*/
                pointPicUrls = pointPicUrls.substring(0, pointPicUrls.length() - 1);
                String[] sourceStrArray = pointPicUrls.split(",");
                valueMap.put("url", pointPicUrls);
                urlLenth = sourceStrArray.length;

            }
            if (pointPics != null) {
                if (pointPics.size() > urlLenth) {
                    valueMap.put("img", item.getId() + "imgItem");
                } else {
                    valueMap.put("img", "");
                }
            }
            valueParentList.add(valueMap);
            // Reset so that the next checkpoint does not inherit this one's URLs.
            pointPicUrls = "";
        }
        // Wrapping the list under "list" and then reading it back as a string turns the checkpoint
        // maps into a JSON array text for the "res" field.
        Map<String, Object> AllMap = new HashMap<String, Object>();
        AllMap.put("list", valueParentList);
        JSONObject jsonObject = null;
        String pointsJson = "";
        try {
            jsonObject = new JSONObject(AllMap);

            pointsJson = jsonObject.getString("list");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Form fields: pid, task_id, remark, res (checkpoint JSON) and finish ("0" saves, "1"
        // submits), plus image below. Each value is hex-encoded.
        builder.addFormDataPart("pid", CodeUtils.StringToHexString(property_id));
        builder.addFormDataPart("task_id", CodeUtils.StringToHexString(task_id));
        tv_task_remark .getText().toString();
        builder.addFormDataPart("remark", CodeUtils.StringToHexString(tv_task_remark .getText().toString()));
        builder.addFormDataPart("res", CodeUtils.StringToHexString(pointsJson));
        builder.addFormDataPart("finish", CodeUtils.StringToHexString(status));
        // The trailing comma is removed before encoding. With no server photos, "image" is still
        // sent, as the encoding of an empty string.
        if (taskPicUrls.length() > 0) {
            //去掉最后一个逗号
            taskPicUrls = taskPicUrls.substring(0, taskPicUrls.length() - 1);
            taskPicUrls = CodeUtils.StringToHexString(taskPicUrls);
            builder.addFormDataPart("image", taskPicUrls);
        } else {
            builder.addFormDataPart("image", CodeUtils.StringToHexString(""));
        }

        // The OkHttpClient is created per call, and the request goes to the address UrlString
        // returns for 71.
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody) //传参数、文件或者混合，改一下就行请求体就行
                .build();
        // Both callbacks run on an OkHttp background thread, not the main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SimpleHUD.dismiss();
                showShortToast("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that is not JSON, or that has no status key, is caught and only logged;
                // the HUD is dismissed first either way.
                try {
                    SimpleHUD.dismiss();
                    JSONObject json = new JSONObject("" + response.body().string());
                    // Success and status "1101" are handed to mHandler after a short background
                    // sleep, so that finish, setResult and the login redirect run on the main
                    // thread. Status "503" only shows a toast, and any other status reports an
                    // upload failure.
                    if (json.getString("status").equals("200")) {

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
                    } else if (json.getString("status").equals("503")) {
                        showShortToast("提交完成");
                    } else if (json.getString("status").equals("1101")) {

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
        LogCatUtils.e("报错了！", e.toString());
    }
}
    //判断是否所有的检查项都已完成
    public boolean checkHasFinishTask(){
        // Returns false as soon as any checkpoint's option is "0". An empty mList counts as
        // finished.
        for(InspectPointBean item : mList){
            if("0".equals(item.getOption())){
                return false ;
            }
        }
        return true ;
    }
/**
 * Created while the activity is constructed on the main thread, so it is bound to the main looper
 * and runs the commit outcomes from the network thread there.
 */
Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // After a successful commit it posts a "chuli_order" event through EventBus, sets
            // result 200 and closes the screen.
            case 100:
                EventBus.getDefault().post(new Event("chuli_order", "处理该订单"));
                Intent intent = new Intent();
                setResult(200, intent);
                finish();
                break;
            // Status "1101" from commit leads to the same TuichuLogin redirect as in
            // onHttpRequestSuccess.
            case 200:
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
                break;

            default:
                break;
        }
    }
};
    /**
     * Returns this activity so that the dialogs, HUD, permission checks and FileProvider calls
     * above all get an activity context.
     */
    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

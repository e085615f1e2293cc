/*
 * Shows a paged list of inspection tasks fetched from the server and lets the user act on each one
 * depending on its status. onCreate picks up an optional task_status filter, then initView finds
 * the list, initListener builds the adapter and pull handlers, and initData reads the login fields
 * and empties the lists; the order matters because initData clears the adapter that initListener
 * creates. Every load goes through getInspectTaskListByStatus with request code 100, and
 * onHttpRequestSuccess hands the returned task array to analysisData, which adds the rows to the
 * adapter. onResume and pull-down restart at page 1, while pull-up asks for the next page.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.adapter.baseadapter.BaseAdapterHelper;
import com.quararo.androidproperty.adapter.baseadapter.QuickAdapter;
import com.quararo.androidproperty.bean.InspectTask_TodoBean;
import com.quararo.androidproperty.bean.building.InspectTaskBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.ui.XListView;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

public class InspectTaskActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    private QuickAdapter<InspectTaskBean> mAdapter;

    private XListView xListView;
    /**
     * Rows parsed from the latest response only; analysisData clears it before each parse, and the
     * adapter is also built over this list.
     */
    private List<InspectTaskBean> mList = new ArrayList<>();
    private List<InspectTaskBean> mListTemp = new ArrayList<>();
    String property_admin_id = "";
    String property_id = "";
    /**
     * Login type read in initData; the value "41" changes each row's default button label from
     * 开始任务 to 查看详情.
     */
    String position = "";
    String state = "0";
    /**
     * 1-based page number sent with every list request; set back to 1 by initData, onResume and
     * onRefresh, and raised by one on each onLoadMore.
     */
    private int pageIndex = 1;
    /**
     * Status filter sent with every list request; stays "1" unless the starting intent carries a
     * task_status extra.
     */
    String taskStatus = "1";

    InspectTask_TodoBean inspectTask_todoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_task);

        intent = getIntent();
        // Only an extra that is actually present replaces the default filter; without it the
        // screen lists status "1".
        if(intent.getExtras().containsKey("task_status")){
            taskStatus = intent.getExtras().getString("task_status");
        }
        // initListener must run after initView, which finds the list view the adapter is attached
        // to, and before initData, which calls mAdapter.clear().
        initView();
        initListener();
        initData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back icon, made visible in initView and wired in initListener, closes
            // the screen.
            case R.id.iv_toolbar_left:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("巡检任务");
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);

        xListView = (XListView) findViewById(R.id.xlv_show);
    }

    @Override
    public void initData() {
        property_admin_id = PreferenceUtils.getPrefString(getActivity(),"login_property_admin_id","");
        property_id = PreferenceUtils.getPrefString(getActivity(), "login_id", "");
        position = PreferenceUtils.getPrefString(getActivity(), "login_type", "");
        // Starts again from page 1 with empty lists; onResume, which follows, sends the first
        // request.
        pageIndex = 1;
        mList.clear();
        mAdapter.clear();
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);

        mAdapter = new QuickAdapter<InspectTaskBean>(getActivity(), R.layout.item_inspect_task,mList) {
            @Override
            protected void convert(BaseAdapterHelper helper,  final InspectTaskBean item) {
                helper.setText(R.id.tv_status,item.getStatus());
                helper.setText(R.id.tv_task_name,item.getTaskType());
                helper.setText(R.id.tv_staff_name,item.getStaffName());
                helper.setText(R.id.tv_task_date,item.getTime());
                // The task's time string fills both the date field and the bottom time field.
                helper.setText(R.id.tv_task_time_bottom,item.getTime());
                helper.setText(R.id.tv_task_number,item.getNumber());
                helper.setText(R.id.tv_location,item.getLocation());

                // The label set here is only a default: the 待审核 branch and the final branch below
                // overwrite it with 查看详情.
                if(!"41".equals(position)){
                    helper.setText(R.id.btn_handle,"开始任务");
                }else{
                    helper.setText(R.id.btn_handle,"查看详情");

                }

                // Open tasks (pending or overdue) and returned tasks go to ScanActivity and differ
                // only in task_type, "1" for open and "4" for returned; tasks under review and
                // every other status open InspectTaskDetailActivity with the task id alone.
                if("待完成".equals(item.getStatus())||"超时待完成".equals(item.getStatus())){
                    helper.setOnClickListener(R.id.btn_handle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without camera permission, the tap asks for it with request code 100
                            // and the scan opens on the next tap.
                            if (ActivityCompat.checkSelfPermission(InspectTaskActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(InspectTaskActivity.this,new String[]{
                                        Manifest.permission.CAMERA               //调用照相机权限
                                },100);
                                return;

                            }
                            Intent intent = new Intent(InspectTaskActivity.this.getActivity(), ScanActivity.class);
                            Bundle bundle = new Bundle();
                            // r_id and task_id come from the row's r_id and id keys, parsed in
                            // analysisData.
                            bundle.putString("r_id",item.getrId());
                            bundle.putString("task_id", item.getId());
                            bundle.putString("task_type","1");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }else if("已退回".equals(item.getStatus())){
                    helper.setOnClickListener(R.id.btn_handle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same camera gate as the open-task branch, using the same request
                            // code 100.
                            if (ActivityCompat.checkSelfPermission(InspectTaskActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(InspectTaskActivity.this,new String[]{
                                        Manifest.permission.CAMERA               //调用照相机权限
                                },100);
                                return;

                            }
                            Intent intent = new Intent(InspectTaskActivity.this.getActivity(), ScanActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("r_id",item.getrId());
                            bundle.putString("task_id", item.getId());
                            bundle.putString("task_type","4");                  //已退回
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }else if("待审核".equals(item.getStatus())){
                    helper.setText(R.id.btn_handle,"查看详情");
                    helper.setOnClickListener(R.id.btn_handle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InspectTaskActivity.this.getActivity(), InspectTaskDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("task_id", item.getId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }else{
                    helper.setText(R.id.btn_handle,"查看详情");
                    helper.setOnClickListener(R.id.btn_handle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InspectTaskActivity.this.getActivity(), InspectTaskDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("task_id", item.getId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }

            }
        };

        xListView.setAdapter(mAdapter);

        // Both pull directions start enabled, and onRefresh switches pull-up back on each time it
        // runs.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                xListView.setPullLoadEnable(true);
                pageIndex = 1;
                mAdapter.clear();
                mList.clear();

                getInspectTaskListByStatus();

                // onLoadEnd runs right after the request is sent rather than when the answer
                // arrives, so the pull indicator closes at once while the SimpleHUD loading dialog
                // stays up until a callback hides it.
                onLoadEnd();
            }

            @Override
            public void onLoadMore() {
                // Pages are asked for in sequence: after a refresh at page 1 the first pull-up
                // requests page 2, the next one page 3, and each answer goes through analysisData.
                pageIndex++;
                getInspectTaskListByStatus();

                onLoadEnd();
            }
        });


    }

    private void getInspectTaskListByStatus() {
        // The loading dialog shown here is hidden again in onHttpRequestSuccess or
        // onHttpRequestError.
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);

        // Request code 100 is the only one this screen sends; onHttpRequestSuccess treats any
        // other code that carries status 200 as a failed operation.
        HttpJsonResult.getInspectTaskList(pageIndex+"",taskStatus,100,InspectTaskActivity.this);
    }

    private void analysisData(JSONArray jsonArray) {
        // A null or empty array leaves the list as it is, so a pull-up past the last page adds
        // nothing.
        if(jsonArray!=null&&jsonArray.length()>0){
            // mList is cleared first so it holds only this page's rows when they are passed to
            // mAdapter.addAll.
            mList.clear();
            for (int i=0;i<jsonArray.length();i++){
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    InspectTaskBean inspectTaskBean = new InspectTaskBean();
                    inspectTaskBean.setId(jsonObject.getString("id"));
                    inspectTaskBean.setLocation(jsonObject.getString("location"));
                    inspectTaskBean.setNumber(jsonObject.getString("number"));
                    inspectTaskBean.setStaffName(jsonObject.getString("staff_name"));
                    inspectTaskBean.setTaskType(jsonObject.getString("name"));
                    inspectTaskBean.setStatus(jsonObject.getString("status"));
                    inspectTaskBean.setTime(jsonObject.getString("time"));
                    inspectTaskBean.setrId(jsonObject.getString("r_id"));
                    // A task missing any of the eight keys throws JSONException and is skipped;
                    // the remaining tasks of the page are still added.
                    mList.add(inspectTaskBean);
                } catch (JSONException e) {

                }

            }
            mAdapter.addAll(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultString) {
        try {
            JSONObject resultJsonObject = new JSONObject(resultString);
            // getString throws when status is absent; the catch below takes that exception and
            // finally still hides the HUD.
            String statusCode = resultJsonObject.getString("status");
            // Status 1101 opens TuichuLogin and returns early; the finally block still dismisses
            // the loading dialog.
            if (resultJsonObject.has("status") && resultJsonObject.getString("status").equals("1101")) {
                Intent intent = new Intent(getActivity(), TuichuLogin.class);
                CommonUtil.toActivity(getActivity(), intent, true);
                return;
            }
            // Any status other than 200 or 1101 does nothing beyond hiding the loading dialog.
            if ("200".equals(statusCode)) {
                if (requestCode == 100) {
                    // The task rows are read from the task array in resultData, while the status
                    // was read from resultString.
                    JSONObject dataJsonObject = new JSONObject(resultData);
                    SimpleHUD.dismiss();
                    Log.e("reuslt+100", resultString);
                    analysisData(dataJsonObject.getJSONArray("task"));
                } else {
                    Dialog.toast("操作失败",getActivity());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            SimpleHUD.dismiss();
        }

    }

    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        // Only the loading dialog is hidden; the list and pageIndex keep their current values.
        SimpleHUD.dismiss();
    }

    private void onLoadEnd() {
        // Stops both pull indicators and labels the last refresh time 刚刚.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    @Override
    protected void onResume() {
        // Runs on first start right after onCreate and on every return to this screen, for example
        // after ScanActivity or InspectTaskDetailActivity closes, so task statuses are reloaded
        // from page 1 each time.
        xListView.setPullLoadEnable(true);
        pageIndex = 1;
        mAdapter.clear();
        mList.clear();

        getInspectTaskListByStatus();

        onLoadEnd();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

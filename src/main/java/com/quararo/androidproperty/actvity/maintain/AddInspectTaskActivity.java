/*
 * Builds a new inspection task: it loads device rooms, inspectors and task types from the server,
 * lets the user pick devices in a multi-choice dialog and a task type in a wheel picker, and gets
 * per-inspector dates back from SetWorkOrderActivity, then posts the task. The load starts from
 * onCreate through initData, and onHttpRequestSuccess parses its JSON into the KeyValueItem lists.
 * The user's picks live in the select* fields and listUserDate, which the assign and submit clicks
 * check before use. Both HTTP requests share one callback and are told apart by request code, 100
 * for the load and 101 for the create; a successful create returns RESULT_OK and closes the
 * screen.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.bean.AreaBuildingBean;
import com.quararo.androidproperty.bean.AssignInspecterTaskBean;
import com.quararo.androidproperty.bean.StaffBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

/**
 * Serves as its own click listener for every tappable row and as the HTTP listener for both
 * requests, so user and network events all arrive in onClick and onHttpRequestSuccess.
 */
public class AddInspectTaskActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    private final int PICK_SELECT_RELATION_EQUIPMENT = 1;
    /**
     * The picker kind that initPicker and the task-type click use.
     */
    private final int PICK_SELECT_TASK_TYPE = 2;
    /**
     * Request code for SetWorkOrderActivity; onActivityResult matches it to read back the
     * assigned-date list.
     */
    private final int PICK_SELECT_ASSIGIN_TASK = 3;

    private LinearLayout rl_relation_equipment;
    private RelativeLayout rl_task_type;
    private LinearLayout rl_task_assign;
    /**
     * Shows the per-inspector day summary built in onActivityResult, or 请选择 when the returned list
     * is empty.
     */
    private TextView tv_meter_read_area;
    private TextView tv_relation_equipment;
    private TextView tv_task_type;
    private TextView tv_submit;

    /**
     * Picker labels, cleared and rebuilt on each initPicker call so that index i always names
     * taskList entry i.
     */
    private ArrayList<String> provinceItems = new ArrayList<>();
    OptionsPickerView pvOptions;
    private List<AreaBuildingBean.Area> areaData = new ArrayList<>();
    private List<AreaBuildingBean.Area> deviceData = new ArrayList<>();
    /**
     * Dates assigned to inspectors. It stays empty until SetWorkOrderActivity returns, is passed
     * back to that screen to prefill it, and is sent as-is in the create request.
     */
    private List<AssignInspecterTaskBean> listUserDate = new ArrayList<>();

    /**
     * Holds the same inspectors as inspecterList, as StaffBean objects, because this list is what
     * goes to SetWorkOrderActivity as a Serializable extra.
     */
    private List<StaffBean> staffData = new ArrayList<>();
    private List<KeyValueItem> taskList = new ArrayList<>();
    private List<KeyValueItem> inspecterList = new ArrayList<>();
    private List<KeyValueItem> deviceList = new ArrayList<>();
    /**
     * An empty string means no task type has been chosen yet; the assign and submit checks test it
     * with TextUtils.isEmpty.
     */
    private String selectTaskId = "";
    private String selectRecorderId = "";
    private String selectTaskName = "";
    /**
     * The chosen device ids and names are kept comma-joined in the same order, for example ids
     * "3,7" with their two names. The names are used to re-tick boxes when the dialog reopens.
     */
    private String selectDeviceIds = "";
    private String selectDeviceNames = "";
    private String inspecterNames = "";
    private String inspecterIds = "";

    /**
     * Request code of the initial data load; onHttpRequestSuccess compares against it to route the
     * reply to analysisKeyValueData.
     */
    private final int SELECT_EQUIPMENT_REQUEST_CODE = 100;

    //生命周期监听<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_inspect_task);

        // initView must run before initListener, which attaches listeners to the views it finds.
        // initData comes last so its reply has views to fill.
        initView();
        initListener();
        initData();
    }
    //生命周期监听>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    //init view
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("创建任务");
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);
        rl_relation_equipment = (LinearLayout) findViewById(R.id.rl_relation_equipment);
        rl_task_type = (RelativeLayout) findViewById(R.id.rl_task_type);
        rl_task_assign = (LinearLayout) findViewById(R.id.rl_task_assign);
        tv_relation_equipment = (TextView) findViewById(R.id.tv_relation_equipment);
        tv_task_type = (TextView) findViewById(R.id.tv_task_type);
        tv_meter_read_area = (TextView) findViewById(R.id.tv_meter_read_area);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    //init data
    @Override
    public void initData() {
        // The HUD cannot be cancelled by the user; both the success and error callbacks dismiss
        // it.
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", false);
        HttpJsonResult.getInspectInfoForCreate(SELECT_EQUIPMENT_REQUEST_CODE, this);
    }

    //init listener
    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        rl_relation_equipment.setOnClickListener(this);
        rl_task_assign.setOnClickListener(this);
        rl_task_type.setOnClickListener(this);
    }

    /**
     * Runs the device, task-type and inspector checks in the same order as the assign and submit
     * handlers, toasting only the first failure.
     */
    private void checkBasicData() {
        if (TextUtils.isEmpty(selectDeviceIds)) {
            Dialog.toast("请选择关联设备", this);
            return;
        }

        if (TextUtils.isEmpty(selectTaskId)) {
            Dialog.toast("请选择任务类型", this);
            return;
        }

        if (inspecterList.size() <= 0) {
            Dialog.toast("该部门没有人员或者部门人员数据获取失败！", this);
            return;
        }
    }

    //处理从服务端返回来的数据
    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String tag, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "status" is absent, which lands in the catch block; the
            // finally block still closes the HUD.
            String status = jsonObject.getString("status");
            // Status 1101 hands control to TuichuLogin and skips every other branch.
            if (jsonObject.has("status") && jsonObject.getString("status").equals("1101")) {
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            } else {
                if ("200".equals(status)) {
                    // Code 100 carries the create-screen data and code 101 confirms the create;
                    // any other code with status 200 does nothing.
                    if (requestCode == SELECT_EQUIPMENT_REQUEST_CODE) {
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray deviceRoom = jsonObject.getJSONArray("device_room");
                        JSONArray inspector = jsonObject.getJSONArray("inspector");
                        JSONArray taskType = jsonObject.getJSONArray("task_type");

                        // All three arrays must be present. If any key is missing, getJSONArray
                        // throws before parsing, so none of the lists is filled.
                        analysisKeyValueData(deviceRoom, inspector, taskType);
                    } else if (requestCode == 101) {
                        Dialog.toast("创建任务成功", getActivity());
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // Covers any non-200 status from either request.
                    Dialog.toast("操作失败", getActivity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the 1101 redirect and JSON failures, so the loading
            // HUD never stays open.
            SimpleHUD.dismiss();
        }
    }

    //网络请求异常
    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        // Only closes the HUD; lists and selections keep whatever they held before.
        SimpleHUD.dismiss();
    }

    /**
     * Id and display-name pair shared by the device, inspector and task-type lists; pickers show
     * the name and requests use the id.
     */
    private class KeyValueItem {
        private String id;
        private String name;

        public KeyValueItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /*deviceData 设备  inspectorArray 巡检员 taskArray 任务类型*/
    private void analysisKeyValueData(JSONArray deviceData, JSONArray inspectorArray, JSONArray taskArray) {
        // Only the device list is cleared before refilling; the inspector, staff and task lists
        // are appended to.
        deviceList.clear();
        if (deviceData != null || deviceData.length() > 0) {
            for (int i = 0; i < deviceData.length(); i++) {
                // Each entry is parsed in its own try, so an entry missing "id" or "name" is
                // skipped and the rest are kept.
                try {
                    JSONObject object = deviceData.getJSONObject(i);
                    String room_id = object.getString("id");
                    String room_num = object.getString("name");
                    deviceList.add(new KeyValueItem(room_id,room_num));
                } catch (JSONException e) {

                }
            }
        }
        if (inspectorArray != null || inspectorArray.length() > 0) {
            for (int i = 0; i < inspectorArray.length(); i++) {
                try {
                    JSONObject object = inspectorArray.getJSONObject(i);
                    String id = object.getString("id");
                    String nickname = object.getString("staff_name");
                    // Every inspector goes into inspecterList and staffData together, so both
                    // lists keep the same order and size.
                    inspecterList.add(new KeyValueItem(id,nickname));
                    StaffBean staffItem = new StaffBean();
                    staffItem.setId(object.getString("id"));
                    staffItem.setStaffName(object.getString("staff_name"));
                    staffData.add(staffItem);
                } catch (JSONException e) {

                }
            }
        }
        if (taskArray != null || taskArray.length() > 0) {
            for (int i = 0; i < taskArray.length(); i++) {
                try {
                    JSONObject object = taskArray.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    taskList.add(new KeyValueItem(id,name));
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Turns community entries into Area objects with their buildings. A floor of "5" becomes "5号楼"
     * with state 0. An area is added only when its "class" array is non-empty.
     */
    private void analysisData(JSONArray json) {
        if (json != null && json.length() > 0) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject item = json.getJSONObject(i);
                    AreaBuildingBean.Area area = new AreaBuildingBean.Area();
                    area.setName(item.getString("community_name"));
                    area.setId(item.getString("id"));
                    List<AreaBuildingBean.Area.Building> buildingList = new ArrayList<>();
                    JSONArray classArray = item.getJSONArray("class");
                    if (classArray != null && classArray.length() > 0) {
                        for (int j = 0; j < classArray.length(); j++) {
                            JSONObject classItem = classArray.getJSONObject(j);
                            AreaBuildingBean.Area.Building building = new AreaBuildingBean.Area.Building();
                            building.setId(classItem.getString("id"));
                            building.setNum(classItem.getString("floor") + "号楼");
                            building.setState(0);
                            buildingList.add(building);
                        }
                        area.setBuildList(buildingList);
                        areaData.add(area);
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * 通用的调用Activity的回调中处理返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data        返回相应的结果，跟Intent有点像
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_EQUIPMENT_REQUEST_CODE && resultCode == RESULT_OK) {
            SimpleHUD.showLoadingMessage(getActivity(), "处理中...", false);
            SimpleHUD.dismiss();
        } else if (requestCode == PICK_SELECT_ASSIGIN_TASK && resultCode == RESULT_OK) {
            // The result Intent must carry "listUserDate" as a serialized List of
            // AssignInspecterTaskBean.
            listUserDate = (List<AssignInspecterTaskBean>) data.getExtras().getSerializable("listUserDate");

            //处理listUserDate  示例：张三--10、20日\n李四--11、21日\n
            if (listUserDate.size() > 0) {
                String inspecterDate = "";
                // Groups the picked dates by user name so that each inspector gets one line.
                Map<String, String> inspectTaskMap = getUserTaskFromListDate(listUserDate);
                if (inspectTaskMap != null && inspectTaskMap.size() > 0) {
                    for (Map.Entry<String, String> entry : inspectTaskMap.entrySet()) {
                        // Each entry adds one line "name--days日". Lines follow HashMap order, not
                        // the order in which dates were picked.
                        inspecterDate += entry.getKey() + "--" + entry.getValue() + "日\n";
                    }
                }
                tv_meter_read_area.setText(inspecterDate);
            } else {
                tv_meter_read_area.setText("请选择");
            }
        }
    }

    /**
     * Collects, for each user name, the day part of every selected date, joined with "、" in list
     * order. A user with dates whose third dash-separated parts are 10 and then 20 maps to
     * "10、20".
     */
    public Map<String, String> getUserTaskFromListDate(List<AssignInspecterTaskBean> listDate) {
        Map<String, String> map = new HashMap<>();
        for (AssignInspecterTaskBean data : listDate) {
            if (map.containsKey(data.getUserName())) {
                // selectDate must have at least three parts separated by "-"; index 2 is taken as
                // the day.
                String value = map.get(data.getUserName()) + "、" + data.getSelectDate().split("-")[2];
                map.put(data.getUserName(), value);
            } else {
                map.put(data.getUserName(), data.getSelectDate().split("-")[2]);
            }
        }
        return map;
    }

    //切换选择器
    //@pick_type 2：选择任务类型
    private void initPicker(final int pick_type) {
        // Clearing first stops labels from earlier opens from piling up and shifting the option
        // indexes.
        provinceItems.clear();
        // 实例化单位对象
        pvOptions = new OptionsPickerView(this);
        // Only the task-type kind fills items; any other kind gets an empty picker.
        if (pick_type == PICK_SELECT_TASK_TYPE) {
            for (int i = 0; i < taskList.size(); i++) {
                provinceItems.add(taskList.get(i).getName());
            }
            pvOptions.setTitle("任务类型");
        }
        // 设置选择的三级单位数据
        pvOptions.setPicker(provinceItems);
        // 设置标签
        pvOptions.setLabels("");
        pvOptions.setCancelable(true);
        // 是否循环滚动
        pvOptions.setCyclic(false);
        // 设置默认选中的三级项目
        pvOptions.setSelectOptions(0, 0, 0);

        // 监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes both provinceItems and taskList, which is valid because the
                // labels were copied from taskList in order.
                String tx = provinceItems.get(options1);
                if (pick_type == PICK_SELECT_TASK_TYPE) {
                    selectTaskId = taskList.get(options1).getId();
                    selectTaskName = taskList.get(options1).getName();
                    tv_task_type.setText(selectTaskName);
                }
            }
        });
    }

    //创建复选框
    private void buildDeviceMutiCheck() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择设备间：");
        // With no devices loaded, no dialog is shown and the tap has no effect.
        if (deviceList.size() > 0) {
            final int size = deviceList.size();
            final String[] items = new String[size];
            for (int i = 0; i < size; i++) {//setMuti.. 需要3个参数，第二个参数是String[]要求就是这样实现
                items[i] = deviceList.get(i).getName();
            }
            // On first use every device starts ticked, so confirming at once selects them all.
            final boolean[] checkedItems = new boolean[size];
            for (int i = 0; i < size; i++) {    /*这里初始化数组，如果为false则项目前的复选框不勾选，true则勾选*/
                checkedItems[i] = true;
            }

            // After an earlier confirm, only devices whose names appear in selectDeviceNames are
            // ticked. With items A, B, C and saved names "A,C", the array becomes true, false,
            // true.
            if (selectDeviceNames.length() > 0) {
                for (int i = 0; i < size; i++) {
                    checkedItems[i] = false;
                }
                String[] ids = selectDeviceNames.split(",");
                for (int i = 0; i < deviceList.size(); i++) {
                    for (int j = 0; j < ids.length; j++) {
                        if (items[i].equals(ids[j])) {
                            checkedItems[i] = true;
                            break;
                        }
                    }
                }
            }

            builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads checkedItems, which the dialog updates in place as boxes are toggled,
                    // and joins the ticked names and ids in list order.
                    StringBuffer nameSb = new StringBuffer();
                    StringBuffer idSb = new StringBuffer();
                    for (int i = 0; i < checkedItems.length; i++) {
                        if (checkedItems[i]) {
                            nameSb.append(items[i] + ",");
                            idSb.append(deviceList.get(i).getId() + ",");
                        }

                        // Removes the trailing comma, so "3,7," becomes "3,7". If no box is
                        // ticked, the previous selection and label are kept.
                        if (idSb.length() > 0) {
                            selectDeviceIds = idSb.toString();
                            selectDeviceIds = selectDeviceIds.substring(0, selectDeviceIds.length() - 1);
                            selectDeviceNames = nameSb.toString();
                            selectDeviceNames = selectDeviceNames.substring(0, selectDeviceNames.length() - 1);
                            tv_relation_equipment.setText(selectDeviceNames);
                        }
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    //android点击监听<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.rl_relation_equipment: //关联设备

                buildDeviceMutiCheck();

                break;
            case R.id.rl_task_type: //任务类型
                initPicker(PICK_SELECT_TASK_TYPE);
                // initPicker has to run first because it creates pvOptions.
                pvOptions.show();
                break;
            case R.id.rl_task_assign://指派任务
                if (TextUtils.isEmpty(selectDeviceIds)) {
                    Dialog.toast("请选择关联设备", this);
                    return;
                }

                if (TextUtils.isEmpty(selectTaskId)) {
                    Dialog.toast("请选择任务类型", this);
                    return;
                }

                if (inspecterList.size() <= 0) {
                    Dialog.toast("该部门没有人员或者部门人员数据获取失败！", this);
                    return;
                }

                // Passes the inspectors and any dates already assigned; the edited list comes back
                // in onActivityResult under PICK_SELECT_ASSIGIN_TASK.
                Intent intent = new Intent(this, SetWorkOrderActivity.class);
                intent.putExtra("inspecter", (Serializable) staffData);
                intent.putExtra("selectUserDate", (Serializable) listUserDate);
                startActivityForResult(intent, PICK_SELECT_ASSIGIN_TASK);
                break;
            case R.id.tv_submit:
                if (TextUtils.isEmpty(selectDeviceIds)) {
                    Dialog.toast("请选择关联设备", this);
                    return;
                }
                if (TextUtils.isEmpty(selectTaskId)) {
                    Dialog.toast("请选择任务类型", this);
                    return;
                }

                if (inspecterList.size() <= 0) {
                    Dialog.toast("该部门没有人员或者部门人员数据获取失败！", this);
                    return;
                }

                // Submit adds a fourth check beyond those for assigning: at least one date must
                // have been assigned.
                if (listUserDate.size() <= 0) {
                    Dialog.toast("请先为员工指派任务日期！", this);
                    return;
                }

                SimpleHUD.showLoadingMessage(getActivity(), "加载中...", false);
                // Code 101 tells onHttpRequestSuccess to treat the reply as the create result,
                // then set RESULT_OK and finish.
                HttpJsonResult.createInspectTask(selectDeviceIds, selectTaskId, listUserDate, 101, this);

                break;

            default:
                break;
        }
    }
    //android点击监听>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    @Override
    public BaseActivity getActivity() {
        // Returns this activity, which the HUD, toast and navigation helpers take as their
        // context.
        return this;
    }
}

/*
 * Builds a form for creating a meter-reading task. On start it requests the meter types, readers,
 * helpers and community buildings to choose from, and parses them into lists. Option pickers fill
 * the select* ids, a year-month picker fills the date label, and a separate area screen returns a
 * comma-separated id string for buildingIds. Submit checks that all five values are set before
 * sending. One response callback serves both requests, told apart by request code 100 (load) and
 * 101 (submit).
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.bean.AreaBuildingBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

public class AddMeterReadTaskActivity extends BaseActivity implements View.OnClickListener,HttpManager.OnHttpResponseListener {

    private TextView tv_meter_type;
    private TextView tv_read_person;
    private TextView tv_assisting_person;
    private TextView tv_meter_read_area;
    private TextView tv_date;
    private ImageView iv_meter_type;
    private ImageView iv_meter_read_people;
    private ImageView iv_meter_read_other_people;
    private ImageView iv_meter_read_time;
    private ImageView iv_meter_read_area;
    private TextView tv_submit;
    /**
     * Picker kinds passed to initPicker and captured by its listener, which uses them to pick the
     * source list, the id field and the text view a selection writes to.
     */
    private final int PICK_SELECT_METER_TYPE = 1;  // 抄表类型
    private final int PICK_SELECT_METER_READ_PERSON = 2; // 抄表人
    private final int PICK_SELECT_METER_ASSISTING_PERSON = 3; // 协助人
    /**
     * Matched in onActivityResult so that only the area screen's result updates buildingIds.
     */
    private final int SELECT_AREA_REQUEST_CODE = 100 ;  // 抄表区域的请求码
    /**
     * Label list shared by all three pickers: initPicker clears and refills it, and the selection
     * listener indexes it by the picked position, so its order must match the chosen KeyValueItem
     * list.
     */
    private ArrayList<String> provinceItems = new ArrayList<>();  // 一级列表数据
    OptionsPickerView pvOptions;  // 选项选择器
    TimePickerView timePickerView;  // 时间选择
    SimpleDateFormat format;
    /**
     * Community tree built by analysisData and sent whole to the area screen; each building's
     * state is 0 or 1, and onActivityResult sets 1 on the ids that come back.
     */
    private List<AreaBuildingBean.Area> areaData = new ArrayList<>(); // 用于存储地区数据
    private List<KeyValueItem> meterList = new ArrayList<>();  // meter 数据
    private List<KeyValueItem> recorderList = new ArrayList<>();  // 抄表人数据
    private List<KeyValueItem> helperList = new ArrayList<>();   // 协助人数据
    /**
     * Stays empty until a picker selection is made; createReadMeterTask refuses to submit while
     * any of these is empty.
     */
    private String selectMeterId = "";
    private String selectRecorderId = "" ;
    private String selectHelperId = "";
    /**
     * Comma-separated building ids from the area screen, split in onActivityResult and sent
     * unchanged on submit.
     */
    private String buildingIds = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meter_read_task);
        initView();
        initListener();
        // initView must run first because initListener attaches to the views it finds; initData
        // then starts the load whose reply fills the picker lists.
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.tv_meter_type:
            case R.id.iv_meter_type:
                // The picker is rebuilt on every tap, so it always shows the current contents of
                // the matching list, even if the load finished after an earlier tap.
                initPicker(PICK_SELECT_METER_TYPE);
                pvOptions.show();
                break;
            case R.id.tv_read_person:
            case R.id.iv_meter_read_people:
                initPicker(PICK_SELECT_METER_READ_PERSON);
                pvOptions.show();
                break;
            case R.id.tv_assisting_person:
            case R.id.iv_meter_read_other_people:
                initPicker(PICK_SELECT_METER_ASSISTING_PERSON);
                pvOptions.show();
                break;
            case R.id.tv_date:
            case R.id.iv_meter_read_time:
                timePickerShow();
                break;
            case R.id.tv_meter_read_area:
            case R.id.iv_meter_read_area:
                Intent intent = new Intent(this, SelectTastAreaActivity.class);
                // The list goes in as Serializable, carrying the current 0/1 state of every
                // building as well as the names and ids.
                intent.putExtra("area_buildings", (Serializable) areaData);
                startActivityForResult(intent, SELECT_AREA_REQUEST_CODE);
                break;
            case R.id.tv_submit:
                createReadMeterTask();
                break;
        }
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("创建任务");
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);
        tv_meter_type = (TextView) findViewById(R.id.tv_meter_type);
        tv_read_person = (TextView) findViewById(R.id.tv_read_person);
        tv_assisting_person = (TextView) findViewById(R.id.tv_assisting_person);
        tv_meter_read_area = (TextView) findViewById(R.id.tv_meter_read_area);
        // Four-digit year, a dash and a two-digit month; submit reads this text back from tv_date
        // as the month value.
        format = new  SimpleDateFormat("yyyy-MM");
        tv_date = (TextView) findViewById(R.id.tv_date);
        iv_meter_type = (ImageView) findViewById(R.id.iv_meter_type);
        iv_meter_read_people = (ImageView) findViewById(R.id.iv_meter_read_people);
        iv_meter_read_other_people = (ImageView) findViewById(R.id.iv_meter_read_other_people);
        iv_meter_read_time = (ImageView) findViewById(R.id.iv_meter_read_time);
        iv_meter_read_area = (ImageView) findViewById(R.id.iv_meter_read_area);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void initData() {
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", false);
        // Request code 100 marks this as the load, so the success callback parses the option lists
        // from its reply.
        HttpJsonResult.getMeterInfoForCreate(100,this);
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        tv_meter_type.setOnClickListener(this);
        tv_read_person.setOnClickListener(this);
        tv_assisting_person.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_meter_read_area.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_meter_type.setOnClickListener(this);
        iv_meter_read_people.setOnClickListener(this);
        iv_meter_read_other_people.setOnClickListener(this);
        iv_meter_read_time.setOnClickListener(this);
        iv_meter_read_area.setOnClickListener(this);
    }

    /**
     * 提交表单
     */
    private void createReadMeterTask(){
        // Checks run in form order and return at the first missing value, so each tap shows at
        // most one toast.
        if(TextUtils.isEmpty(selectMeterId)){
            Dialog.toast("请选择抄表类型",this);
            return;
        }
        if(TextUtils.isEmpty(selectRecorderId)){
            Dialog.toast("请选择抄表人",this);
            return;
        }
        if(TextUtils.isEmpty(selectHelperId)){
            Dialog.toast("请协助人",this);
            return;
        }
        if(TextUtils.isEmpty(buildingIds)){
            Dialog.toast("请选择抄表区域",this);
            return;
        }
        // The month is taken from the label text rather than a field, so it stays empty only until
        // a month is picked.
        String month = tv_date.getText().toString();
        if(TextUtils.isEmpty(month)){
            Dialog.toast("请选择抄表月份",this);
            return;
        }

        SimpleHUD.showLoadingMessage(this, "提交中...", true);
        // Request code 101 marks the submit; a status 200 reply toasts, sets RESULT_OK and closes
        // the screen.
        HttpJsonResult.createReadMeterTask(selectMeterId,buildingIds,selectRecorderId,selectHelperId,month,101,this);

    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultMsg, String resultData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(resultData);
            // getString throws JSONException when status is absent, which lands in the catch, so
            // replies without a status do nothing but dismiss the HUD.
            String status = jsonObject.getString("status");
            // Status 1101 is checked first and hands off to TuichuLogin instead of processing the
            // reply.
            if (jsonObject.has("status") && jsonObject.getString("status").equals("1101")) {
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            }else {
                if ("200".equals(status)) {
                    if (requestCode == 100) {
                        // Every key read here must be present, or a JSONException skips both parse
                        // steps below and leaves the lists as they were.
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                        JSONArray JSON_Meter = jsonObjectData.getJSONArray("meter");
                        JSONArray JSON_Recorder = jsonObjectData.getJSONArray("recorder");
                        JSONArray JSON_Helper = jsonObjectData.getJSONArray("helper");
                        JSONObject house = jsonObjectData.getJSONObject("house");
                        JSONArray JSON_BuildList = house.getJSONArray("class");

                        analysisKeyValueData(JSON_Meter,JSON_Recorder,JSON_Helper);
                        analysisData(JSON_BuildList);

                    } else if (requestCode == 101) {
                        Dialog.toast("创建任务成功",getActivity());
                        setResult(RESULT_OK);
                        finish();
                    }

                }else if("1274".equals(status)){
                    Dialog.toast("你选择的楼号已经存在抄表任务",getActivity());
                }else {
                    Dialog.toast("操作失败", getActivity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including parse failures, so the HUD shown by load or submit is
            // always dismissed.
            SimpleHUD.dismiss();
        }
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception exception) {
        // Only dismisses the HUD; a failed request shows no message here.
        SimpleHUD.dismiss();
    }

    /**
     * 添加抄表人、抄表类型、协助人的数据
     */
    private void analysisKeyValueData(JSONArray JSON_Meter,JSONArray JSON_Recorder,JSONArray JSON_Helper){
        // Each entry becomes an id/label pair; meter types use name, while readers and helpers use
        // staff_name. An entry missing either key is skipped in its empty catch, and the remaining
        // entries are still read.
        meterList.clear();
        if(JSON_Meter != null || JSON_Meter.length() > 0){
            for(int i=0;i < JSON_Meter.length() ; i++){
                try {
                    JSONObject obj = JSON_Meter.getJSONObject(i);
                    KeyValueItem item = new KeyValueItem(obj.getString("id"),obj.getString("name"));
                    meterList.add(item);
                } catch (JSONException e) {

                }
            }
        }

        if(JSON_Recorder != null || JSON_Recorder.length() > 0){
            for(int i=0;i < JSON_Recorder.length() ; i++){
                try {
                    JSONObject obj = JSON_Recorder.getJSONObject(i);
                    KeyValueItem item = new KeyValueItem(obj.getString("id"),obj.getString("staff_name"));
                    recorderList.add(item);    //  抄表人数据
                } catch (JSONException e) {

                }
            }
        }

        if(JSON_Helper != null || JSON_Helper.length() > 0){
            for(int i=0;i < JSON_Helper.length() ; i++){
                try {
                    JSONObject obj = JSON_Helper.getJSONObject(i);
                    KeyValueItem item = new KeyValueItem(obj.getString("id"),obj.getString("staff_name"));
                    helperList.add(item);    //  协助人数据
                } catch (JSONException e) {

                }
            }
        }


    }

    /**
     * Pairs a server id with its display label; a picker position finds the item, and the item
     * supplies the id that is submitted.
     */
    private class KeyValueItem{
        private String id ;
        private String name ;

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

    @Override
    public BaseActivity getActivity() {
        return this;
    }


    /**
     * 添加抄表地区 的数据
     */
    private void analysisData(JSONArray JSON_BuildList) {
        // Each community becomes an Area holding its buildings; a community whose class array is
        // empty is not added, and a JSON error drops only that community.
        if( JSON_BuildList != null && JSON_BuildList.length() > 0){
            for(int i = 0 ; i < JSON_BuildList.length() ; i++){
                try {
                    JSONObject communityObj = JSON_BuildList.getJSONObject(i);
                    AreaBuildingBean.Area area = new AreaBuildingBean.Area();  // 地区
                    area.setName(communityObj.getString("community_name"));
                    area.setId(communityObj.getString("id"));
                    List<AreaBuildingBean.Area.Building> buildingList =  new ArrayList<>();

                    JSONArray JSON_class = communityObj.getJSONArray("class");  // 楼号
                    if(JSON_class != null && JSON_class.length() > 0){
                        for(int j = 0 ; j< JSON_class.length() ; j++){
                            JSONObject classObj =  JSON_class.getJSONObject(j);
                            AreaBuildingBean.Area.Building areaBuilding = new AreaBuildingBean.Area.Building();
                            areaBuilding.setId(classObj.getString("id"));
                            // Label is the floor value with 号楼 appended, so a floor of "3" is
                            // shown as "3号楼".
                            areaBuilding.setNum(classObj.getString("floor")+"号楼");
                            // Every building starts unselected (0) until an area result marks it.
                            areaBuilding.setState(0);
                            buildingList.add(areaBuilding);
                        }

                        area.setBuildList(buildingList);
                        areaData.add(area);

                    }


                } catch (JSONException e) {

                }
            }



        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed area result is handled; a cancelled area screen keeps the earlier ids
        // and label.
        if( requestCode == SELECT_AREA_REQUEST_CODE && resultCode == RESULT_OK){
            SimpleHUD.showLoadingMessage(getActivity(),"处理中...",false);
            buildingIds = data.getStringExtra("ids");
            String buildingNames = data.getStringExtra("names");
            tv_meter_read_area.setText(buildingNames);
            // With an empty id string the label is still updated, but the building states are left
            // as they were.
            if(!TextUtils.isEmpty(buildingIds)){
                // All states are reset to 0 first so that buildings dropped from the new selection
                // lose their mark; the loop below then marks the returned ids.
                for(int i = 0 ; i<  areaData.size(); i ++){
                    List<AreaBuildingBean.Area.Building> buildList =   areaData.get(i).getBuildList();
                    for(AreaBuildingBean.Area.Building bb : buildList){
                        bb.setState(0);
                    }
                }
                // Each id is compared with every building, so ids "12,15" leave exactly the
                // buildings with ids 12 and 15 at state 1 and all others at 0.
                String[] split = buildingIds.split(",");
                for(String s : split){
                    for(int j = 0 ; j < areaData.size(); j++){
                        List<AreaBuildingBean.Area.Building> buildList =   areaData.get(j).getBuildList();
                        for(int k = 0; k < buildList.size(); k++){
                            if(buildList.get(k).getId().equals(s)){
                                buildList.get(k).setState(1);
                            }
                        }
                    }
                }
            }
            SimpleHUD.dismiss();
        }

    }
    
    private void initPicker(final int pick_type) {
        // Cleared first because the three pickers share this list; the labels are then copied in
        // the same order as their source list.
        provinceItems.clear();
        pvOptions = new OptionsPickerView(this);
        if(pick_type == PICK_SELECT_METER_TYPE){
            for(int i=0;i<meterList.size();i++) {
                provinceItems.add(meterList.get(i).getName());
            }
            pvOptions.setTitle("抄表类型");

        }else if(pick_type == PICK_SELECT_METER_READ_PERSON){
            for(int i=0;i<recorderList.size();i++) {
                provinceItems.add(recorderList.get(i).getName());
            }
            pvOptions.setTitle("抄表人");

        }else if(pick_type == PICK_SELECT_METER_ASSISTING_PERSON){
            for(int i=0;i<helperList.size();i++) {
                provinceItems.add(helperList.get(i).getName());
            }
            pvOptions.setTitle("协助人");
        }
        pvOptions.setPicker(provinceItems);
        pvOptions.setLabels("");
        pvOptions.setCancelable(true);
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0,0,0); //默认选中第一项
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // With no entries (the load failed or brought none) there is nothing to pick.
                if (provinceItems.isEmpty()) {
                    return;
                }
                // options1 indexes both provinceItems and the source list, which line up because
                // the labels were copied one by one in order.
                String s = provinceItems.get(options1);
                if(pick_type == PICK_SELECT_METER_TYPE){
                    selectMeterId  = meterList.get(options1).getId();
                    tv_meter_type.setText(s);

                }else if(pick_type == PICK_SELECT_METER_READ_PERSON){
                    selectRecorderId = recorderList.get(options1).getId();
                    tv_read_person.setText(s);

                }else if(pick_type == PICK_SELECT_METER_ASSISTING_PERSON){
                    selectHelperId = helperList.get(options1).getId();
                    tv_assisting_person.setText(s);
                }

            }
        });
    }

    private void timePickerShow(){
        // A new picker is made on each call, limited to the years 2000 to 2100 and opened at the
        // current month.
        timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
        timePickerView.setRange(2000,2100);
        timePickerView.setTime(new Date());
        timePickerView.setTitle("");
        timePickerView.setCancelable(true);
        timePickerView.setCyclic(false);
        //时间选择后回调
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // Formats the picked date as year-month into tv_date, which is where submit reads
                // the month from.
                tv_date.setText(format.format(date));
            }
        });
        //弹出选择器
        timePickerView.show();
    }

}

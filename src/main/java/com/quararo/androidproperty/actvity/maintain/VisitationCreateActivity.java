/*
 * Builds a visitor-reception record, with one or more work orders attached, and posts it to the
 * server. On create, the screen reads the community id and login name from preferences and sends
 * request 1. Its answer fills the village tree, the order categories and the visitation ways, and
 * selects the first village. The building picker stores building, unit and floor indexes into that
 * tree. The room picker then stores a room index and sends request 2, which prefills the visitor's
 * name and phone. Confirm checks the form and sends request 3; a 200 answer closes the screen.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.adapter.OrderAdapter;
import com.quararo.androidproperty.bean.OrderCategory;
import com.quararo.androidproperty.bean.SelectOption;
import com.quararo.androidproperty.bean.building.Building;
import com.quararo.androidproperty.bean.building.Floor;
import com.quararo.androidproperty.bean.building.Room;
import com.quararo.androidproperty.bean.building.Unit;
import com.quararo.androidproperty.bean.building.Village;
import com.quararo.androidproperty.utils.GsonUtil;
import com.quararo.androidproperty.utils.UrlString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.bean.Parameter;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.PreferenceUtils;

/**
 * Handles its own view clicks and every HTTP answer. The number passed as the third argument of
 * postWithHex (1, 2 or 3) comes back as requestCode and selects the branch in
 * onHttpRequestSuccess.
 */
public class VisitationCreateActivity extends BaseActivity implements
        View.OnClickListener, HttpManager.OnHttpResponseListener {
    /**
     * Request codes for OrderCreateActivity results. onActivityResult appends a new order for the
     * first and replaces the order at mEditOrderIndex for the second.
     */
    private static final int ACTIVITY_REQUEST_CODE_ORDER_ADD = 1;
    private static final int ACTIVITY_REQUEST_CODE_ORDER_EDIT = 2;

    private ImageView ivLeft;
    private TextView tvToolbarTitle;
    private TextView tvArea;
    private TextView tvBuildingInfo;
    private TextView tvRoom;
    private TextView tvVisitationType;
    private TextView tvVisitationTime;
    private TextView tvVisitationWoker;
    private TextView tvMasterName;
    private TextView tvMasterPhone;
    private EditText etMasterName;
    private EditText etMasterPhone;
    private EditText etVisitationDesc;
    private TextView tvConfirm;
    private RecyclerView mRecyclerView;

    /**
     * Created only on the first tap on the time field and reused afterwards.
     */
    private TimePickerView mTimePickerView;
    private ArrayList<String> mPickerOptionList = new ArrayList<>();
    /**
     * Parallel lists for the three-column building picker. Entry i of the building list, entry
     * [i][j] of the unit list and entry [i][j][k] of the floor list describe the same position.
     * setBuildingPickerOption rebuilds them for one village.
     */
    private ArrayList<String> mPickerBuildingList;
    private ArrayList<ArrayList<String>> mPickerUnitList;
    private ArrayList<ArrayList<ArrayList<String>>> mPickerFloorList;
    private OptionsPickerView mPickerView;

    /**
     * The tag is captured by the listener set in resetPicker, so a selection is handled as the
     * kind of picker that was shown last.
     */
    private static final int PICKER_TAG_BUILDING = 1;
    private static final int PICKER_TAG_ROOM = 2;
    private static final int PICKER_TAG_VISITATION = 3;
    private static final int PICKER_TAG_TIME = 4;
    private static final int PICKER_TAG_VISITATION_INTENT = 5;
    private static final int PICKER_TAG_FIX_TYPE = 6;
    private static final int PICKER_TAG_VILLAGE = 7;

    /**
     * Tree from request 1: village, then building, unit, floor and room, each level reached
     * through getClazz(). Null until that answer is parsed.
     */
    private List<Village> mVillageList;
    private ArrayList<OrderCategory> mOrderCategoryList;
    private ArrayList<SelectOption> mPickerVisitationWay;
    /**
     * Orders shown in the list and sent on confirm. Created lazily by initSelectOrderList with one
     * placeholder entry that has names but no id assigned.
     */
    private ArrayList<OrderCategory> mSelectOrderList;
    private OrderAdapter mOrderAdapter;
    /**
     * Position of the order opened for editing. Set before the edit activity starts and reset to
     * -1 once its result is applied.
     */
    private int mEditOrderIndex;

    /**
     * -1 means nothing is chosen yet. Each index points into the level picked by the index above
     * it. For example, village 0, building 2, unit 1 means the second unit of the third building
     * of the first village.
     */
    private int mVillageIndex = -1;
    private int mBuildingIndex = -1;
    private int mUnitIndex = -1;
    private int mFloorIndex = -1;
    private int mRoomIndex = -1;
    private int mVisitationTypeIndex = -1;

    private String mSheQuId;
    /**
     * Text form of the chosen time; checkFormInfo mode 2 rejects an empty value.
     */
    private String mVisitationTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitation_create);
        initView();
        initData();
        initListener();

    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void initView() {
        // The views given this as the second argument are the ones whose ids onClick handles.
        ivLeft = $(R.id.iv_toolbar_left, this);
        tvToolbarTitle = $(R.id.tv_toolbar_title);
        tvArea = $(R.id.tv_area);
        tvBuildingInfo = $(R.id.tv_building_info, this);
        tvRoom = $(R.id.tv_room, this);
        tvVisitationType = $(R.id.tv_visitation_type, this);
        tvVisitationTime = $(R.id.tv_time, this);
        tvVisitationWoker = $(R.id.tv_visitation_worker, this);
        tvMasterName = $(R.id.tv_master_name);
        tvMasterPhone = $(R.id.tv_master_phone);
        etMasterName = $(R.id.et_master_name);
        etMasterPhone = $(R.id.et_master_phone);
        etVisitationDesc = $(R.id.et_visitation_desc);
        tvConfirm = $(R.id.tv_confirm, this);
        mRecyclerView = $(R.id.recycler_view);

        // One picker instance serves every tag; resetPicker reconfigures it before each show.
        mPickerView = new OptionsPickerView(this);

        tvToolbarTitle.setText("新建接待");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        mPickerBuildingList = new ArrayList<>();
        mPickerUnitList = new ArrayList<>();
        mPickerFloorList = new ArrayList<>();

        // Both preferences default to an empty string when nothing is stored.
        mSheQuId = PreferenceUtils.getPrefString(this, "login_shequ_id", "");
        String name = PreferenceUtils.getPrefString(this,"login_name","");
        // The receptionist is the logged-in user; this text is later sent as "receptionist".
        tvVisitationWoker.setText(name);

        getBuildingInfo(mSheQuId);
    }

    @Override
    public void initListener() {
        // The add-order button is wired here rather than in initView.
        findViewById(R.id.iv_order_add).setOnClickListener(this);
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception e) {
        showShortToast("请求失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.iv_order_add:
                Intent intent = new Intent(this, OrderCreateActivity.class);
                intent.putParcelableArrayListExtra("order", mOrderCategoryList);
                // ACTIVITY_REQUEST_CODE_ORDER_ADD routes the result into the add branch of
                // onActivityResult.
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ORDER_ADD);
                break;
            case R.id.tv_building_info:
                // mVillageIndex becomes 0 only when request 1 returns at least one village.
                if (mVillageIndex > -1) {
                    resetAndShowPicker(PICKER_TAG_BUILDING);
                } else {
                    showShortToast("请先选择分区");
                }
                break;
            case R.id.tv_room:
                // mFloorIndex is set only by a building-picker selection, which also sets the
                // building and unit indexes.
                if (mFloorIndex > -1) {
                    resetAndShowPicker(PICKER_TAG_ROOM);
                } else {
                    showShortToast("请先选择楼层信息");
                }
                break;
            case R.id.tv_visitation_type:
                // The ways come with request 1; until it has answered there is nothing to pick.
                if (mPickerVisitationWay != null) {
                    resetAndShowPicker(PICKER_TAG_VISITATION);
                } else {
                    showShortToast("加载中...");
                }
                break;
            case R.id.tv_time:
                if (mTimePickerView == null) {
                    initTimePicker();
                }
                mTimePickerView.show();
                break;
            case R.id.tv_confirm:
                // Mode 2 checks the visitor fields, the time, the description and the order list.
                // The location itself is not checked here.
                if (checkFormInfo(2)) {
                    commitVisiting();
                }
                break;
        }
    }

    /**
     * Runs on the first added order, when the RecyclerView still has no adapter.
     * initSelectOrderList puts the placeholder at position 0, so after the first add the list
     * holds two entries, with the new order at position 1.
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setVisibility(View.VISIBLE);
        //初始化一条信息
        initSelectOrderList();
        mOrderAdapter = new OrderAdapter(mSelectOrderList);
        mRecyclerView.setAdapter(mOrderAdapter);

        // A tap opens the order read-only; a long press offers edit (index 0) or delete (index 1).
        mOrderAdapter.setOnItemTouchListener(new OrderAdapter.OnItemTouchListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(VisitationCreateActivity.this, OrderCreateActivity.class);
                intent.putParcelableArrayListExtra("order", mOrderCategoryList);
                intent.putExtra("editOrder", mSelectOrderList.get(position));
                intent.putExtra("editable", false);
                // Read-only view started without a request code, so nothing comes back to
                // onActivityResult.
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(final int position) {
                String[] editOrDelete = {"编辑", "删除"};
                new AlertDialog.Builder(VisitationCreateActivity.this)
                        .setItems(editOrDelete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Remembered so the edit result replaces this same position.
                                    mEditOrderIndex = position;
                                    Intent intent = new Intent(VisitationCreateActivity.this, OrderCreateActivity.class);
                                    intent.putParcelableArrayListExtra("order", mOrderCategoryList);
                                    intent.putExtra("editOrder", mSelectOrderList.get(position));
                                    intent.putExtra("editable", true);
                                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ORDER_EDIT);
                                } else if (which == 1) {
                                    mOrderAdapter.removeItem(position);
                                }
                            }
                        }).show();
                return true;
            }
        });
    }

    private void initTimePicker() {
        // Shows month, day, hour and minute. The year range is limited to the current year only,
        // so the chosen date always falls in the current year.
        mTimePickerView = new TimePickerView(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        mTimePickerView.setTitle("选择时间");
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        mTimePickerView.setRange(currentYear, currentYear);
        mTimePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The pattern includes seconds, and the formatted string is what commitVisiting
                // sends as "time".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mVisitationTime = sdf.format(date);
                tvVisitationTime.setText(mVisitationTime);
                tvVisitationTime.setTag(date);
            }
        });

    }

    private void resetAndShowPicker(final int pickerTag) {
        resetPicker(pickerTag);
        mPickerView.show();
    }

    /**
     * Sets options, then rebinds the listener so the captured tag matches the options just set.
     */
    private void resetPicker(final int pickerTag) {
        resetPickerOptions(pickerTag);
        mPickerView.setCancelable(true);
        mPickerView.setCyclic(false);
        mPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int option3) {
                handlePickerOptionsSelected(pickerTag, options1, option2, option3);
            }
        });
    }

    /**
     * Clears the shared option list and loads the data for the tag. For the room tag it walks the
     * tree down to the chosen floor and offers that floor's rooms.
     */
    private void resetPickerOptions(int pickerTag) {
        mPickerOptionList.clear();
        switch (pickerTag) {
            case PICKER_TAG_ROOM:
                // Needs village, building, unit and floor indexes to be 0 or more. onClick only
                // comes here when mFloorIndex > -1, and a building selection sets all three lower
                // indexes together.
                Village village = mVillageList.get(mVillageIndex);
                Building building = village.getClazz().get(mBuildingIndex);
                Unit unit = building.getClazz().get(mUnitIndex);
                Floor floor = unit.getClazz().get(mFloorIndex);
                List<Room> roomList = floor.getClazz();
                mPickerView.setPicker(new ArrayList<>(roomList));
                break;
            case PICKER_TAG_BUILDING:
                // Rebuilt for the current village on each show, so the columns follow that
                // village's tree.
                setBuildingPickerOption(mVillageIndex);
                mPickerView.setPicker(mPickerBuildingList, mPickerUnitList, mPickerFloorList, true);
                break;
            case PICKER_TAG_VISITATION:
                mPickerView.setPicker(mPickerVisitationWay);
                break;
            case PICKER_TAG_FIX_TYPE:
                break;
            case PICKER_TAG_VISITATION_INTENT:
                mPickerView.setPicker(new ArrayList<>(mOrderCategoryList));
                break;
            case PICKER_TAG_VILLAGE:
                mPickerView.setPicker(new ArrayList<>(mVillageList));
                break;
        }

        mPickerView.setTitle("标题");
        // The building picker has three labelled columns starting at 0,0,0; every other picker has
        // one unlabelled column starting at 0.
        if (PICKER_TAG_BUILDING == pickerTag) {
            mPickerView.setLabels("楼", "单元", "层");
            mPickerView.setSelectOptions(0, 0, 0);
        } else {
            mPickerView.setLabels("");
            mPickerView.setSelectOptions(0);
        }
    }

    private void handlePickerOptionsSelected(int pickerTag, int options1, int option2, int option3) {
        switch (pickerTag) {
            case PICKER_TAG_ROOM:
                // options1 is the position in the room list of the chosen floor, the same list
                // resetPickerOptions loaded.
                mRoomIndex = options1;
                String roomName = mVillageList.get(mVillageIndex)
                        .getClazz().get(mBuildingIndex).getClazz().get(mUnitIndex).getClazz()
                        .get(mFloorIndex).getClazz().get(options1).getRoom_number();
                tvRoom.setText(roomName);
                // Mode 1 checks that a village, floor and room are chosen. All three hold at this
                // point, so every room pick leads to an owner lookup.
                if (checkFormInfo(1)) {
                    getHouseOwner();
                }
                break;
            case PICKER_TAG_VISITATION:
                mVisitationTypeIndex = options1;
                tvVisitationType.setText(mPickerVisitationWay.get(options1).getName());
                break;
            case PICKER_TAG_VILLAGE:
                mVillageIndex = options1;
                break;
            case PICKER_TAG_BUILDING:
                mBuildingIndex = options1;
                mUnitIndex = option2;
                mFloorIndex = option3;
                // A room picked before belongs to the floor picked before, so it is cleared.
                mRoomIndex = -1;
                tvRoom.setText("");
                // Builds the display text from the picker lists. Building "3", unit "2" and floor
                // "5" give "3楼2单元5层".
                String area = mPickerBuildingList.get(mBuildingIndex)
                        + "楼" + mPickerUnitList.get(mBuildingIndex).get(mUnitIndex)
                        + "单元" + mPickerFloorList.get(mBuildingIndex).get(mUnitIndex).get(mFloorIndex)
                        + "层";
                tvBuildingInfo.setText(area);
                break;
            case PICKER_TAG_VISITATION_INTENT:
                break;
        }
    }

    /**
     * Request 1 to URL index 50; its answer fills mVillageList, mOrderCategoryList and
     * mPickerVisitationWay.
     */
    private void getBuildingInfo(String shequId) {
        List<Parameter> parameters = new ArrayList();
        parameters.add(new Parameter("shequ_id", shequId));
        HttpManager.getInstance().postWithHex(parameters, UrlString
                .getUrl(50), 1, this);
    }

    /**
     * Mode 1 checks the location and mode 2 checks the visit form. A failed check shows a toast
     * and returns false at once. Any other mode returns true.
     */
    private boolean checkFormInfo(int mode) {

        if (mode == 1) {
            if (mVillageIndex < 0) {
                showShortToast("请先选择分区");
                return false;
            }
            if (mFloorIndex < 0) {
                showShortToast("请先选择楼层");
                return false;
            }
            if (mRoomIndex < 0) {
                showShortToast("请先选择房号");
                return false;
            }
        } else if (mode == 2) {
            if (TextUtils.isEmpty(etMasterName.getText())) {
                showShortToast("请先输入来访人姓名");
                return false;
            }
            if (TextUtils.isEmpty(etMasterPhone.getText())) {
                showShortToast("请先输入来访人电话");
                return false;
            }
            if (mVisitationTypeIndex < 0) {
                showShortToast("请先选择来访方式");
                return false;
            }
            if (TextUtils.isEmpty(mVisitationTime)) {
                showShortToast("请先选择来访时间");
                return false;
            }
            if (TextUtils.isEmpty(tvVisitationWoker.getText())) {
                showShortToast("请先选择接待人");
                return false;
            }
            if (TextUtils.isEmpty(etVisitationDesc.getText().toString())) {
                showShortToast("请先输入接待描述");
                return false;
            }
            // The placeholder added by initSelectOrderList counts toward this size.
            if (mSelectOrderList == null || mSelectOrderList.size() == 0) {
                showShortToast("至少新建一个工单");
                return false;
            }
            // An order whose id is "1" requires a room. The check treats both an empty room text
            // and the "请选择" prompt as missing.
            for (OrderCategory orderCategory : mSelectOrderList) {
                if ("1".equals(orderCategory.getId())) {
                    if (TextUtils.isEmpty(tvRoom.getText())||"请选择".equals(tvRoom.getText())) {
                        showShortToast("请先选择房号");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Request 2 to URL index 47. It sends the chosen location, including the room number, and its
     * answer fills the owner fields.
     */
    private void getHouseOwner() {
        HttpManager.getInstance().postWithHex(getBuildingParameter(), UrlString
                .getUrl(47), 2, this);
    }

    /**
     * Always sends the community id and the village id, which requires mVillageIndex to be 0 or
     * more. The building, unit and floor values are added only when a building is chosen, and the
     * room number only when a room is chosen as well.
     */
    private List<Parameter> getBuildingParameter() {
        List<Parameter> parameters = new ArrayList();
        parameters.add(new Parameter("shequ_id", mSheQuId));
        parameters.add(new Parameter("community_id", mVillageList.get(mVillageIndex).getId()));
        if (mBuildingIndex > -1) {
            // The key "floor" carries the building-level value, the same value shown in the
            // building column, while "ceng" carries the floor.
            parameters.add(new Parameter("floor",mVillageList.get(mVillageIndex)
                    .getClazz().get(mBuildingIndex).getFloor()));
            parameters.add(new Parameter("unit", mVillageList.get(mVillageIndex).getClazz().get(mBuildingIndex)
                    .getClazz().get(mUnitIndex).getUnit()));
            parameters
                    .add(new Parameter("ceng", mVillageList.get(mVillageIndex).getClazz()
                            .get(mBuildingIndex).getClazz().get(mUnitIndex)
                    .getClazz().get(mFloorIndex).getCeng()));
        }

        if (mBuildingIndex > -1 && mRoomIndex > -1) {
            parameters
                    .add(new Parameter("room_number",
                            mVillageList.get(mVillageIndex)
                                    .getClazz().get(mBuildingIndex).
                                    getClazz().get(mUnitIndex).
                                    getClazz().get(mFloorIndex).getClazz().get(mRoomIndex)
                                    .getRoom_number()));
        }
        return parameters;
    }

    /**
     * Runs only after checkFormInfo(2) passes, so mVisitationTypeIndex is a valid position in
     * mPickerVisitationWay. The list returned by getBuildingParameter is extended in place.
     */
    private void commitVisiting() {
        List<Parameter> parameters = getBuildingParameter();
        parameters.add(new Parameter("way", mPickerVisitationWay.get(mVisitationTypeIndex).getId()));
        parameters.add(new Parameter("time", mVisitationTime));
        parameters.add(new Parameter("name", etMasterName.getText().toString()));
        parameters.add(new Parameter("phone", etMasterPhone.getText().toString()));
        parameters.add(new Parameter("receptionist", tvVisitationWoker.getText()));
        parameters.add(new Parameter("description", etVisitationDesc.getText().toString()));
        // Placeholder entries without an id are left out of this JSON.
        String orderJson = getTransRequestOrderJson();
        parameters.add(new Parameter("order_lst", orderJson));
        String adminId = PreferenceUtils.getPrefString(this,"login_id","");
        parameters.add(new Parameter("admin_id", adminId));


        // Request 3 to URL index 51; a 200 status on it closes the screen.
        HttpManager.getInstance().postWithHex(parameters, UrlString
                .getUrl(51), 3, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_REQUEST_CODE_ORDER_ADD && resultCode == RESULT_OK) {
            OrderCategory orderCategory = data.getParcelableExtra("order");
            // The first added order sets up the list, adapter and placeholder.
            if (mRecyclerView.getAdapter() == null) {
                initRecyclerView();
            }
            if(mSelectOrderList!=null){
                mSelectOrderList.add(orderCategory);
                mOrderAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_ORDER_EDIT && resultCode == RESULT_OK) {
            OrderCategory orderCategory = data.getParcelableExtra("order");
            // A null extra leaves the list and mEditOrderIndex unchanged.
            if (orderCategory != null) {
                mSelectOrderList.set(mEditOrderIndex, orderCategory);
                mOrderAdapter.notifyItemChanged(this.mEditOrderIndex);
                mEditOrderIndex = -1;
            }
        }
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int httpCode, String result, String json) {
        // The status is read from json, while the payload for each branch is read from result.
        int status = GsonUtil.getInt(json, "status");
        if (status == 200) {
            switch (requestCode) {
                case 1:

                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject house = object.getJSONObject("house");
                        // villages come from house.class, order categories from "purpose" and
                        // visitation ways from "way".
                        mVillageList = GsonUtil.gsonToArray(house.getJSONArray("class").toString(), Village[].class);
                        mOrderCategoryList = new ArrayList<>(GsonUtil.gsonToArray(result, "purpose", OrderCategory[].class));
                        mPickerVisitationWay = new ArrayList<>(GsonUtil.gsonToArray(result, "way", SelectOption[].class));
                        String area = house.getString("community_name");
                        // The first village is selected automatically. The area line shows the
                        // community name, a space and the village name.
                        if (mVillageList != null && mVillageList.size()>0) {
                            mVillageIndex = 0;
                            tvArea.setText(area + " " + mVillageList.get(0).getCommunity_name());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Prefills the editable visitor fields with the owner's data; the user can
                    // still overwrite them before confirming.
                    String name = GsonUtil.getString(result, "owner_name");
                    String phone = GsonUtil.getString(result, "owner_phone");
                    etMasterName.setText(name);
                    etMasterPhone.setText(phone);
                    break;
                case 3:
                    showShortToast("新建成功");
                    finish();
                    break;
            }
        } else {
            // Any non-200 status, for any of the three requests, only shows the status code.
            showShortToast("请求失败，status：" + status);
        }
    }

    private void setVisitationOption() {
        mPickerOptionList.add("电话");
        mPickerOptionList.add("现场");
    }

    /**
     * For each building of the given village, adds its name, a list of its unit names and, per
     * unit, a list of floor values. A building "1" with unit "1" (floors "1", "2") and unit "2"
     * (floor "1") gives ["1"], [["1","2"]] and [[["1","2"],["1"]]].
     */
    private void setBuildingPickerOption(int villageIndex) {
        mPickerBuildingList.clear();
        mPickerUnitList.clear();
        mPickerFloorList.clear();

        List<Building> buildingList = mVillageList.get(villageIndex).getClazz();
        for (int i = 0; i < buildingList.size(); i++) {
            Building building = buildingList.get(i);
            mPickerBuildingList.add(building.getFloor());
            List<Unit> unitList = building.getClazz();

            ArrayList<String> unitNameList = new ArrayList<>();
            ArrayList<ArrayList<String>> floorList = new ArrayList<>();
            for (int j = 0; j < unitList.size(); j++) {
                Unit unit = unitList.get(j);
                unitNameList.add(unit.getUnit());
                List<Floor> floorArrayList = unit.getClazz();
                // Despite its name, this list collects the ceng values of one unit's floors.
                ArrayList<String> roomIndex = new ArrayList<>();
                for (int k = 0; k < floorArrayList.size(); k++) {
                    roomIndex.add(floorArrayList.get(k).getCeng());
                }
                floorList.add(roomIndex);
            }
            mPickerUnitList.add(unitNameList);
            mPickerFloorList.add(floorList);
        }
    }

    /**
     * Creates the list only once, with a placeholder order that has type and subtype names but no
     * id assigned here.
     */
    private void initSelectOrderList() {
        if (mSelectOrderList == null) {
            mSelectOrderList = new ArrayList<>();
            OrderCategory orderCategory = new OrderCategory();
            orderCategory.setName("工单类型");
            OrderCategory.Classify classify = new OrderCategory.Classify();
            classify.setName("工单细分类");
            orderCategory.setSelectClassify(classify);
            mSelectOrderList.add(orderCategory);
        }
    }

    /**
     * Turns each order with a non-empty id into a map with type, detail_desc and, when a subtype
     * is selected, classify. The maps are serialized with GsonUtil.gsonString. The placeholder is
     * skipped, so only real orders are sent.
     */
    private String getTransRequestOrderJson() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (OrderCategory orderCategory : mSelectOrderList) {
            if (TextUtils.isEmpty(orderCategory.getId())) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("type", orderCategory.getId());
            map.put("detail_desc", orderCategory.getDesc());
            if (orderCategory.getSelectClassify() != null) {
                map.put("classify", orderCategory.getSelectClassify().getId());
            }
            list.add(map);
        }
        return GsonUtil.gsonString(list);
    }
}

/*
 * Shows the areas, buildings and units of one meter-reading task and opens the house list for a
 * tapped unit. onCreate needs a "taskId" extra, then initData sends one request with code 100.
 * onHttpRequestSuccess parses the response into the shared `data` list, builds the area buttons,
 * then builds the building buttons and grid sections for the area at `areaGroupPosition`. A tapped
 * unit starts ReadMeterSelectHouseActivity for a result, and onActivityResult marks that unit done
 * in `data` when all its houses are finished. The building buttons and the grid keep each other in
 * step through smoothMoveToPosition, the scroll listener and the pending `mToPosition` and
 * `mShouldScroll` pair.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.bean.AreaBuildingBean;
import com.quararo.androidproperty.bean.SectionSelectedItemBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.DisplayUtil;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.view.RecyGridViewHolder.UnitGridSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

/**
 * Serves as the click listener for the toolbar back icon and as the HTTP listener for the
 * building-list request.
 */
public class ReadMeterSelectUnitActivity extends BaseActivity implements View.OnClickListener,HttpManager.OnHttpResponseListener{

    /**
     * Passed to startActivityForResult when a unit is tapped, and checked again in
     * onActivityResult.
     */
    private final int REQUEST_SELECT_HOUSE_CODE = 2001;

    private ImageView iv_toolbar_left;
    private RecyclerView rcv_list;
    private RadioGroup rg_area,rg_building;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private ScrollView hsc_building;
    /**
     * Areas parsed from the response; analysisData only appends to it, and onActivityResult edits
     * unit states in place.
     */
    private List<AreaBuildingBean.Area> data = new ArrayList<>();
    private String taskId = "";

    private AreaBuildingBean areaBuildingBean;

    /**
     * Index into data of the area whose buildings and units are on screen;
     * initBuildingUnitViewData reads it.
     */
    private int areaGroupPosition = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_meter_select_unit);
        taskId = getIntent().getStringExtra("taskId");
        // Without a task id the request cannot be built, so the screen toasts and closes; the
        // return keeps views and the request from being set up on a finishing activity.
        if(TextUtils.isEmpty(taskId)){
            Dialog.toast("缺少必要参数",this);
            finish();
            return;
        }
        initView();
        initListener();
        initData();
    }
    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("抄表");
        iv_toolbar_left = (ImageView) findViewById(R.id.iv_toolbar_left);
        rg_area = (RadioGroup) findViewById(R.id.rg_area);
        rg_building = (RadioGroup) findViewById(R.id.rg_building);
        rcv_list = (RecyclerView) findViewById(R.id.rcv_list);
        hsc_building = (ScrollView) findViewById(R.id.hsc_building);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        GridLayoutManager glm = new GridLayoutManager(this, 3);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                // Headers take all 3 columns, so each building starts on a new row; a building
                // with 4 units uses a header row plus two unit rows (3 + 1).
                if (sectionAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        rcv_list.setLayoutManager(glm);
        rcv_list.setAdapter(sectionAdapter);

    }

    /**
     * Walks three levels (area, building, unit). The try/catch is per area, so a JSONException
     * anywhere inside an area drops that whole area and parsing continues with the next one.
     */
    private void analysisData(JSONArray datas) {
        if (datas == null || datas.length() <= 0) {
            return;
        }
        for(int i=0;i<datas.length();i++){
            try {
                JSONObject object = datas.getJSONObject(i);
                AreaBuildingBean.Area area = new AreaBuildingBean.Area();
                area.setName(object.getString("name"));
                area.setId(object.getString("id"));
                List<AreaBuildingBean.Area.Building> buildingList = new ArrayList<>();
                JSONArray buildings = object.getJSONArray("building");
                // An area without buildings is skipped and never added to data.
                if(buildings==null || buildings.length()<=0){
                    continue;
                }
                for(int j=0; j<buildings.length();j++){
                    JSONObject buildingObject = buildings.getJSONObject(j);
                    AreaBuildingBean.Area.Building building = new AreaBuildingBean.Area.Building();
                    building.setId(buildingObject.getString("id"));
                    building.setNum(buildingObject.getString("num")+"号");
                    building.setState(0);
                    List<AreaBuildingBean.Area.Building.BuildingUnit> unitList = new ArrayList<>();
                    JSONArray units = buildingObject.getJSONArray("unit");
                    // Only this building is skipped; the area is still kept.
                    if(units==null || units.length()<=0){
                        continue;
                    }
                    for(int k=0;k<units.length();k++){
                        JSONObject unitObject = units.getJSONObject(k);
                        AreaBuildingBean.Area.Building.BuildingUnit unit = new AreaBuildingBean.Area.Building.BuildingUnit();
                        // The unit's "num" doubles as its id; it is sent as "unitNum" and matched
                        // against the returned "unitNum" in onActivityResult.
                        unit.setId(unitObject.getString("num"));
                        unit.setNum(unitObject.getString("num")+"单元");
                        unit.setDone(unitObject.getInt("done"));
                        unitList.add(unit);
                    }
                    building.setData(unitList);
                    buildingList.add(building);
                }
                area.setBuildList(buildingList);
                data.add(area);
            } catch (JSONException e) {

            }

        }




    }

    /**
     * Makes one radio button per area, with the area's index as its tag; tapping one sets
     * areaGroupPosition and rebuilds the building and unit views.
     */
    private void initAreaViewData(){
        if(data==null){
            return;
        }
        rg_area.removeAllViews();
        for(int i=0;i<data.size();i++){
            AreaBuildingBean.Area areaBean = data.get(i);
            RadioButton rb = new RadioButton(this);
            rb.setButtonDrawable(R.color.transparent);
            // Height is 50dp converted to pixels; the 30dp side padding is converted the same way.
            rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getPxNum(50)));
            rb.setPadding(getPxNum(30), 0, getPxNum(30), 0);
            rb.setTextColor(getResources().getColorStateList(R.color.radiobutton_selector));
            rb.setBackground(getResources().getDrawable(R.drawable.area_horizontal_radiobtn_selector));
            rb.setText(areaBean.getName());
            rb.setGravity(Gravity.CENTER);
            // The tag is what the click handler reads later; the field itself is left at the last
            // index here, which is why it is reset below.
            areaGroupPosition = i;
            rb.setTag(areaGroupPosition);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    areaGroupPosition = position;
                    initBuildingUnitViewData();
                }
            });
            rg_area.addView(rb);
        }
        if(rg_area.getChildCount()>0){
            // Reset to the first area so initBuildingUnitViewData, called next, shows the area
            // whose button is checked.
            areaGroupPosition = 0;
            RadioButton rb = (RadioButton)rg_area.getChildAt(0);
            rb.setChecked(true);
        }
    }

    /**
     * Target position and flag for a scroll that had to go past the last visible item; the scroll
     * listener finishes it once scrolling stops.
     */
    private int mToPosition;
    private boolean mShouldScroll = false;


    /**
     * Rebuilds both the building buttons and the grid sections from scratch for the current area.
     * Each button's tag is the adapter position of its building's header, which is what the scroll
     * code compares against.
     */
    private void initBuildingUnitViewData() {
        rg_building.removeAllViews();
        sectionAdapter.removeAllSections();
        //初始化楼层和单元数据
        if(data==null || data.size()<=0){
            return;
        }
        // Only called after initAreaViewData has set areaGroupPosition, so the index falls within
        // data.
        AreaBuildingBean.Area curAreaBuild = data.get(areaGroupPosition);
        int position = 0;
        for (int i=0;i<curAreaBuild.getBuildList().size();i++) {
            final AreaBuildingBean.Area.Building curBean = curAreaBuild.getBuildList().get(i);
            RadioButton rb = new RadioButton(this);
            rb.setButtonDrawable(R.color.transparent);
            rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.DPtoPX(50, getActivity())));
            rb.setTextColor(getResources().getColorStateList(R.color.radiobutton_selector));
            rb.setBackground(getResources().getDrawable(R.drawable.area_radiogroup_selector));
            rb.setText(curBean.getNum());
            rb.setGravity(Gravity.CENTER);
            rb.setTag(position);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    smoothMoveToPosition(rcv_list,position);
                }
            });
            rg_building.addView(rb);
            // Each section fills one header plus one cell per unit. With buildings of 4 and 6
            // units, the tags become 0, 5 and 12.
            position = position + curBean.getData().size() + 1;
            // Copied into a final local so the item-click listener below can pass it on.
            final String curBuildId = curBean.getId();
            sectionAdapter.addSection(new UnitGridSection(sectionAdapter, curBean.getNum()+"楼", curBean.getData(), new UnitGridSection.SectionItemClickListener() {
                @Override
                public void clickListener(View v, SectionSelectedItemBean bean) {
                    // Only a unit with a non-empty id opens the house screen, with the task id,
                    // building id, unit number and building label as extras.
                    if(bean!=null && !TextUtils.isEmpty(bean.getId())){
                        Intent intent = new Intent(getActivity(),ReadMeterSelectHouseActivity.class);
                        intent.putExtra("taskId",taskId);
                        intent.putExtra("buildingId",curBuildId);
                        intent.putExtra("unitNum",bean.getId());
                        intent.putExtra("buildingName",curBean.getNum());
                        startActivityForResult(intent,REQUEST_SELECT_HOUSE_CODE);
                    }
                }
            }));
        }
        // After the sections change, the list returns to the top. The pending flag is then cleared
        // so a continuation left over from a previous area cannot scroll the new list.
        sectionAdapter.notifyDataSetChanged();
        smoothMoveToPosition(rcv_list,0);
        mShouldScroll = false;
        if(rg_building.getChildCount()>0){
            RadioButton rb = (RadioButton) rg_building.getChildAt(0);
            rb.setChecked(true);
            // The building buttons sit in a vertical ScrollView, so this returns it to the first,
            // now checked, button.
            hsc_building.smoothScrollTo(0,0);
        }
    }

    private int getPxNum(int dpNum){
        return DisplayUtil.DPtoPX(dpNum,getActivity());
    }

    @Override
    public void initData() {
        // The loading HUD is dismissed in the success callback's finally block and in the error
        // callback. Code 100 is the value onHttpRequestSuccess checks.
        SimpleHUD.showLoadingMessage(getActivity(),"加载中...",true);
        HttpJsonResult.getReadMeterBuildingList(taskId,100,this);
    }

    @Override
    public void initListener() {
        iv_toolbar_left.setOnClickListener(this);
        rcv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Second step of a scroll toward an item below the visible range: once the first
                // scroll stops, the target is on screen, and the repeat call aligns it to the top.
                if(mShouldScroll && newState==RecyclerView.SCROLL_STATE_IDLE){
                    mShouldScroll = false;
                    smoothMoveToPosition(rcv_list,mToPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager, so this branch runs for this
                // list.
                if(manager instanceof LinearLayoutManager){
                    int index = ((LinearLayoutManager)manager).findFirstVisibleItemPosition();
                    RadioButton checkedButton = (RadioButton)getActivity().findViewById(rg_building.getCheckedRadioButtonId());
                    // no building button is checked when the area has no buildings
                    if(checkedButton==null){
                        return;
                    }
                    int selectIndex = (int)checkedButton.getTag();
                    // A button is checked only when the first visible position equals a header
                    // position, so the selection holds while unit rows are at the top.
                    if(index!=selectIndex){
                        int buildingRgCount = rg_building.getChildCount();
                        for(int i=0;i<buildingRgCount;i++){
                            if(rg_building.getChildAt(i) instanceof RadioButton){
                                RadioButton rb = (RadioButton)rg_building.getChildAt(i);
                                int tag = (int)rb.getTag();
                                if(tag==index){
                                    rb.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String url, String resultJson) {
        try {
            JSONObject json = new JSONObject(resultJson);
            String status = json.getString("status");
            // Status "1101" sends the user to TuichuLogin before any other handling.
            if (json.has("status") && json.getString("status").equals("1101")) {
                Intent intent = new Intent(getActivity(), TuichuLogin.class);
                CommonUtil.toActivity(
                        getActivity(), intent, true);
                return;
            }
            // Any other status than "200" only shows a failure toast, and nothing is parsed.
            if("200".equals(status)){
                if(requestCode == 100){
                    JSONArray JSONBuildingArray = json.getJSONObject("data").getJSONArray("build_list");
                    // An empty list leaves the screen blank; the finally block still dismisses the
                    // HUD.
                    if(JSONBuildingArray==null || JSONBuildingArray.length()<=0){
                        return;
                    }
                    //解析数据
                    analysisData(JSONBuildingArray);
                    initAreaViewData();
                    initBuildingUnitViewData();
                }
            }else{
                Dialog.toast("操作失败",getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {

            // Runs on every path, including the early returns and parse errors.
            SimpleHUD.dismiss();
        }
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception error) {
        SimpleHUD.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==REQUEST_SELECT_HOUSE_CODE){
                SimpleHUD.showLoadingMessage(getActivity(),"载入...",true);
                boolean isAllDone = data.getBooleanExtra("isAllDone",false);
                // Only a fully finished unit changes state; it is found by building id and unit
                // number in every area, set to done 1, and the adapter redraws the grid.
                if(isAllDone){
                    String buildingId = data.getStringExtra("buildingId");
                    String unitId = data.getStringExtra("unitNum");
                    if(!TextUtils.isEmpty(buildingId) && !TextUtils.isEmpty(unitId)){
                        for(int i=0;i<this.data.size();i++){
                            List<AreaBuildingBean.Area.Building> buildList = this.data.get(i).getBuildList();
                            for(int j=0;j<buildList.size();j++){
                                AreaBuildingBean.Area.Building building = buildList.get(j);
                                if(building.getId().equals(buildingId)){
                                    List<AreaBuildingBean.Area.Building.BuildingUnit> units =  building.getData();
                                    for(int k=0;k<units.size();k++){
                                        if(units.get(k).getId().equals(unitId)){
                                            this.data.get(i).getBuildList().get(j).getData().get(k).setDone(1);
                                        }
                                    }
                                }
                            }
                        }
                        //更新数据
                        sectionAdapter.notifyDataSetChanged();
                    }
                }
                SimpleHUD.dismiss();
            }
        }
    }

    //c参数是要跳转到的position
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Example with visible positions 3 to 10: target 1 scrolls up and stops with it at the
        // top.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // Guards against a target between firstItem and lastItem that has no attached child at
            // that index.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }
}

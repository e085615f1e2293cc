/*
 * Lets the user pick buildings grouped by area and returns the picked ids and names to the caller.
 * The areas arrive as a list in the "area_buildings" extra. Each area becomes a radio button in a
 * left column and a section (header plus building cells) in a three-column grid. Each radio
 * button's tag holds the adapter position of its section header, which links the two views both
 * ways: tapping a button scrolls the grid to that header, and scrolling the grid checks the button
 * whose header is first visible. Building clicks in the grid add to or remove from
 * selectedBuildings, and the confirm button joins that list into comma-separated strings.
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
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.bean.AreaBuildingBean;
import com.quararo.androidproperty.bean.SectionSelectedItemBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.DisplayUtil;
import com.quararo.androidproperty.view.RecyGridViewHolder.GridSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;

/**
 * 选择任务区域
 */

public class SelectTastAreaActivity extends BaseActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {


    private ImageView iv_toolbar_left;
    private TextView tv_toolbar_right;
    private RadioGroup rg_area;
    private RecyclerView rcv_list;
    private SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * Replaced in onCreate by the list from the intent; both initData and initAreaDataView walk it
     * in the same order.
     */
    private List<AreaBuildingBean.Area> data = new ArrayList<>();
    /**
     * Seeded in initData from buildings whose state is 1, then kept in step with grid clicks;
     * contains and remove match by the bean's equals.
     */
    private List<SectionSelectedItemBean> selectedBuildings = new ArrayList<>();

    // RecyclerView置顶
    private int mToPosition;
    /**
     * Both are set only when a scroll target lies below the last visible child; the scroll
     * listener reads them once the list goes idle to run a second scroll pass.
     */
    private boolean mShouldScroll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tast_area);

        Intent intent = getIntent();
        Serializable extra = intent.getSerializableExtra("area_buildings");
        // A missing or non-list extra closes the screen before any view is built.
        if (extra == null || !(extra instanceof List)){
            Dialog.toast("缺少必要参数", this);
            finish();
            return;
        }
        data = (List<AreaBuildingBean.Area>) extra;
        // An empty area list is treated the same as a missing one.
        if (data == null || data.size() <= 0){
            Dialog.toast("缺少必要参数", this);
            finish();
            return;
        }

        // The order matters: initView creates the adapter and views, initListener attaches to
        // those views, and initData adds the sections to the adapter.
        initView();
        initListener();
        initData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_toolbar_right:
                // Confirm does nothing while no building is selected.
                if(selectedBuildings != null && selectedBuildings.size() > 0){
                    StringBuilder ids = new StringBuilder();
                    StringBuilder names = new StringBuilder();
                    for(SectionSelectedItemBean building : selectedBuildings){
                        ids.append(building.getId()+",");
                        names.append(building.getName()+",");
                    }
                    Intent intent = new Intent();
                    // The trailing comma is cut off, e.g. ids "3,7," becomes "3,7"; the list is
                    // non-empty here, so the builder holds at least one comma.
                    intent.putExtra("ids",ids.substring(0,ids.length()-1));
                    intent.putExtra("names",names.substring(0,names.length()-1));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("任务区域");
        iv_toolbar_left = ((ImageView) findViewById(R.id.iv_toolbar_left));
        iv_toolbar_left.setVisibility(View.VISIBLE);
        tv_toolbar_right = ((TextView) findViewById(R.id.tv_toolbar_right));
        rg_area = ((RadioGroup) findViewById(R.id.rg_area));
        rcv_list = ((RecyclerView) findViewById(R.id.rcv_list));

        sectionAdapter = new SectionedRecyclerViewAdapter();
        // Three cells per row; the lookup below makes each section header span all three columns.
        final GridLayoutManager glm = new GridLayoutManager(this, 3);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (sectionAdapter.getSectionItemViewType(position)) {
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                        return 3;

                    default:
                        return 1;
                }
            }
        });

        rcv_list.setLayoutManager(glm);

        rcv_list.setAdapter(sectionAdapter);

    }


    private void initAreaDataView(){
        // Running adapter position of the next section header: each section counts one header row
        // plus one row per building. Example: areas with 4 and 2 buildings give tags 0 and 5.
        int position = 0;
        for(int i=0;i<data.size();i++){
            AreaBuildingBean.Area area = data.get(i);
            RadioButton radioButton = new RadioButton(this);
            radioButton.setButtonDrawable(R.color.transparent);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.DPtoPX(50,getActivity())));
            radioButton.setTextColor(getResources().getColorStateList(R.color.radiobutton_selector));
            radioButton.setBackground(getResources().getDrawable(R.drawable.area_radiogroup_selector));
            radioButton.setText(area.getName());
            radioButton.setGravity(Gravity.CENTER);
            // The tag is read back by the click below and by onScrolled to match buttons against
            // grid positions.
            radioButton.setTag(position);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int targetIndex = (Integer) v.getTag();
                    smoothMoveToPosition(rcv_list, targetIndex);
                }
            });
            rg_area.addView(radioButton);
            position = position + area.getBuildList().size() + 1;

            //设置每组的标题和数据
            //第一个字段是每组的标题
            //第二个字段是每组的数据，类型是list
            sectionAdapter.addSection(new GridSection(sectionAdapter, area.getName(), area.getBuildList(), new GridSection.SectionItemClickListener() {
                @Override
                public void clickListener(View v, SectionSelectedItemBean building) {
                    // Items without an id are not tracked, but the confirm button colour is still
                    // refreshed.
                    if(building != null && !TextUtils.isEmpty(building.getId())){
                        if(building.isChecked()){
                            if(!selectedBuildings.contains(building)){
                                selectedBuildings.add(building);
                            }
                        }else{
                            if(selectedBuildings.contains(building)){
                                selectedBuildings.remove(building);
                            }
                        }
                    }
                    updateSureBtnState();
                }
            }));
        }

        // Checking the first button ensures onScrolled can look up a checked button id from the
        // first scroll onward.
        if(rg_area.getChildCount() > 0){
            RadioButton rb = (RadioButton) rg_area.getChildAt(0);
            rb.setChecked(true);
        }
    }

    /**
     * Changes only the colour of the confirm text; onClick checks separately whether the selection
     * is empty.
     */
    private void updateSureBtnState(){
        if(selectedBuildings != null && selectedBuildings.size() > 0){
            tv_toolbar_right.setTextColor(getResources().getColor(R.color.meter_read_start_task_color));
        }else{
            tv_toolbar_right.setTextColor(getResources().getColor(R.color.black_light));
        }
    }

    @Override
    public void initData() {
        // 初始化已选楼号
        for(AreaBuildingBean.Area area : data){
            List<AreaBuildingBean.Area.Building> buildList = area.getBuildList();
            for (int i=0;i<buildList.size();i++){
                AreaBuildingBean.Area.Building building = buildList.get(i);
                // Buildings with state 1 start out selected, each stored with its id, number and a
                // checked flag.
                if(building.getState() == 1){
                    selectedBuildings.add(new SectionSelectedItemBean(building.getId(),building.getNum(),true));
                }
            }
        }

        // This runs before initAreaDataView, so the button colour already reflects the
        // preselection.
        updateSureBtnState();

        initAreaDataView();
    }

    @Override
    public void initListener() {
        iv_toolbar_left.setOnClickListener(this);
        tv_toolbar_right.setOnClickListener(this);

        rcv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs the second pass of a two-step scroll once the first smoothScrollToPosition
                // has settled; clearing the flag first stops it from repeating.
                if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mShouldScroll = false;
                    smoothMoveToPosition(rcv_list, mToPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // GridLayoutManager is a subclass of LinearLayoutManager, so this branch applies
                // to the grid set in initView.
                if (layoutManager instanceof LinearLayoutManager){
                    int firstVisibleItem = ((LinearLayoutManager) layoutManager)
                            .findFirstVisibleItemPosition();
                    // 设置左侧区域列表选中
                    if(firstVisibleItem != ((Integer)((RadioButton)getActivity().findViewById(rg_area.getCheckedRadioButtonId())).getTag())){
                        int childCount = rg_area.getChildCount();
                        for(int i=0;i<childCount;i++){
                            if(rg_area.getChildAt(i) instanceof RadioButton){
                                RadioButton rb = (RadioButton) rg_area.getChildAt(i);
                                int tag = (int) rb.getTag();
                                if(tag == firstVisibleItem){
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

    /**
     * 滑动到指定位置
     *
     * @param mRecyclerView 列表总控件
     * @param targetIndex 目标对象的position
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int targetIndex) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Three cases: the target is above the visible range, inside it, or below it.
        if (targetIndex < firstItem) {
            // 如果跳转位置在第一个可见项之前，就smoothScrollToPosition可以直接跳转
            mRecyclerView.smoothScrollToPosition(targetIndex);
        } else if (targetIndex <= lastItem) {
            // 如果要跳转的位置在第一个可见项之后，且在最后一个可见项之前
            // smoothScrollBy来滑动到指定位置
            int movePosition = targetIndex - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                mRecyclerView.smoothScrollBy(0, mRecyclerView.getChildAt(movePosition)
                        .getTop());
            }
        } else {
            // 如果要跳转的位置在最后可见项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            // 再通过onScrollStateChanged控制再次调用当前方法
            mRecyclerView.smoothScrollToPosition(targetIndex);
            mToPosition = targetIndex;
            mShouldScroll = true;
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Neither HTTP callback does any work.
     */
    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String url, String resultJson) {

    }

    @Override
    public void onHttpRequestError(int requestCode, Exception exception) {

    }

}

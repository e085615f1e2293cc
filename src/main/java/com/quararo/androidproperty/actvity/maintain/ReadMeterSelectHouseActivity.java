/*
 * Shows every room of one building unit as a grid grouped by floor, so the user can pick a room to
 * read its meter. onCreate reads the task, building and unit from the Intent and requests the room
 * list with request code 100. onHttpRequestSuccess passes the floor array to analysisData, which
 * fills the shared `data` list, and initAreaDataView then builds one floor button and one grid
 * section per floor from it. Floor buttons and the scroll listener keep the button selection and
 * the list position in step. Room results coming back from ReadMeterActivity are merged into
 * `data`, and thisFinish reports whether every room is done.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.bean.FloorRoomBean;
import com.quararo.androidproperty.bean.SectionSelectedItemBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.DisplayUtil;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.view.RecyGridViewHolder.HouseGridSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

/**
 *抄表主页面：显示楼栋-单元下所有房间号列表
 */
public class ReadMeterSelectHouseActivity extends BaseActivity implements View.OnClickListener,
        HttpManager.OnHttpResponseListener{

    /**
     * Marks results coming back from ReadMeterActivity so onActivityResult can recognise them.
     */
    private final int REQUEST_READ_METER_CODE = 2001;

    private ImageView iv_toolbar_left;
    private ImageView iv_order;
    private TextView tv_unit_name;

    /**
     * Starts true and is flipped on each tap of iv_order, after `data` has been reversed.
     */
    private boolean isAsc = true;//是否正序

    private RadioGroup rg_floor;
    private RecyclerView rcv_list;

    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Floors in display order. analysisData appends to this list, and initAreaDataView,
     * onActivityResult and thisFinish all read it.
     */
    private List<FloorRoomBean.Floor> data = new ArrayList<>();

    /**
     * Holds a pending second scroll step, set by smoothMoveToPosition when the target lies below
     * the visible rows and used by the scroll listener once scrolling stops.
     */
    private boolean mShouldScroll;
    private int mToPosition;

    private String taskId = "";
    private String buildingId = "";
    private String buildingName = "";
    private String unitNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_meter_select_house);

        taskId = getIntent().getStringExtra("taskId");
        buildingId = getIntent().getStringExtra("buildingId");
        buildingName = getIntent().getStringExtra("buildingName");
        unitNum = getIntent().getStringExtra("unitNum");

        // The request and the result returned to the caller both need these three values, so the
        // activity closes before any view is set up if one is missing.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(buildingId) || TextUtils.isEmpty(unitNum)) {
            Dialog.toast("缺少必要的参数", this);
            finish();
            return;
        }

        initView();
        initListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                thisFinish();
                break;
            case R.id.iv_order:
                // Reverses only the order of the floors; rooms inside a floor keep their order.
                // The views must be rebuilt because button tags and section positions come from
                // this order.
                Collections.reverse(data);
                initAreaDataView();
                // Picks the icon from the state before the flip, so while ascending a tap shows
                // the descending icon.
                iv_order.setImageDrawable(isAsc ? getResources().getDrawable(R.drawable.desc_img)
                        : getResources().getDrawable(R.drawable.asc_img));
                isAsc = !isAsc;
                break;
        }
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("抄表");
        iv_toolbar_left = (ImageView)findViewById(R.id.iv_toolbar_left);
        iv_toolbar_left.setVisibility(View.VISIBLE);
        iv_order = (ImageView)findViewById(R.id.iv_order);
        tv_unit_name = (TextView)findViewById(R.id.tv_unit_name);

        rg_floor = (RadioGroup)findViewById(R.id.rg_floor);

        rcv_list = (RecyclerView)findViewById(R.id.rcv_list);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        // Uses three columns, and headers span all three, so each floor starts on a new row.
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

    @Override
    public void initData() {
        tv_unit_name.setText(buildingName + "楼" + unitNum + "单元");
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);
        // The 100 is the request code that onHttpRequestSuccess checks before parsing the room
        // list.
        HttpJsonResult.getReadMeterRoomList(taskId, buildingId, unitNum, 100, this);
    }

    /**
     * 解析楼层列表
     * @param jArr floor列表
     */
    private void analysisData(JSONArray jArr) {
        // A null or empty array leaves `data` unchanged.
        if (jArr == null || jArr.length() <= 0) {
            return;
        }

        for (int i = 0; i < jArr.length(); i++) {
            try {
                JSONObject jobj = jArr.getJSONObject(i);
                FloorRoomBean.Floor floor = new FloorRoomBean.Floor();
                // The id keeps the raw floor number and only the display text gets the suffix;
                // onActivityResult matches floors on this id.
                floor.setId(jobj.getString("num"));
                floor.setNum(jobj.getString("num") + "层");

                JSONArray roomArr = jobj.getJSONArray("room");
                // Floors with no rooms get no button and no section. A missing "room" key throws
                // instead and is caught below.
                if (roomArr == null || roomArr.length() <= 0) {
                    continue;
                }

                List<FloorRoomBean.Floor.Room> rooms = new ArrayList<>();
                for (int j = 0; j < roomArr.length(); j++) {
                    JSONObject roomObj = roomArr.getJSONObject(j);
                    FloorRoomBean.Floor.Room room = new FloorRoomBean.Floor.Room();
                    room.setId(roomObj.getString("id"));
                    room.setNum(roomObj.getString("num") + "户");
                    // A done value of 1 counts as read in onActivityResult and thisFinish.
                    room.setDone(roomObj.getInt("done"));
                    rooms.add(room);
                }
                floor.setData(rooms);
                data.add(floor);

            } catch (JSONException e) {
                // A bad floor or room entry drops the whole floor, because the floor is added to
                // `data` only after all its rooms parse.
                continue;
            }
        }
    }

    /**
     * 设置楼层号和对应的房间
     */
    private void initAreaDataView() {
        // Clearing both first stops a rebuild, such as after reversing, from duplicating buttons
        // or sections.
        rg_floor.removeAllViews();
        sectionAdapter.removeAllSections();
        int position = 0;

        for (int row = 0; row < data.size(); row++) {
            final FloorRoomBean.Floor bean = data.get(row);
            RadioButton rb = new RadioButton(this);
            rb.setButtonDrawable(R.color.transparent);
            rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.DPtoPX(50, getActivity())));
            rb.setTextColor(getResources().getColorStateList(R.color.radiobutton_selector));
            rb.setBackground(getResources().getDrawable(R.drawable.area_radiogroup_selector));
            rb.setText(bean.getNum());
            rb.setGravity(Gravity.CENTER);
            // The tag is the adapter position of this floor's header. For floors with 4 and 2
            // rooms the tags are 0 and 5, and a third floor would get 8.
            rb.setTag(position);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int)v.getTag();
                    smoothMoveToPosition(rcv_list, tag);
                }
            });
            rg_floor.addView(rb);

            // Adds one for the header row on top of the floor's room count.
            position += (bean.getData().size() + 1);
            sectionAdapter.addSection(new HouseGridSection(sectionAdapter, bean.getNum(), bean.getData(),
                    new HouseGridSection.SectionItemClickListener() {
                @Override
                public void clickListener(View v, SectionSelectedItemBean selectedItemBean) {
                        if (selectedItemBean != null && !TextUtils.isEmpty(selectedItemBean.getId())) {
                            Intent intent = new Intent(getActivity(), ReadMeterActivity.class);
                            // Passes only this floor's rooms. The final `bean` ties each section's
                            // listener to its own floor, and the rooms come back in
                            // onActivityResult for merging.
                            intent.putExtra("rooms", (Serializable) bean.getData());
                            intent.putExtra("curFloorId", bean.getId());
                            intent.putExtra("curRoomId", selectedItemBean.getId());
                            intent.putExtra("taskId", taskId);
                            startActivityForResult(intent, REQUEST_READ_METER_CODE);
                        }
                    }
                }));
        }
        sectionAdapter.notifyDataSetChanged();
        // Checks the first floor so the selection matches the list, which starts at the top.
        if (rg_floor.getChildCount() > 0) {
            ((RadioButton)(rg_floor.getChildAt(0))).setChecked(true);
        }
    }

    @Override
    public void initListener() {
        iv_toolbar_left.setOnClickListener(this);
        iv_order.setOnClickListener(this);

        rcv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Second step of a long scroll: the first smoothScrollToPosition only brings the
                // target into view, and this call, now within the visible range, aligns it to the
                // top.
                if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mShouldScroll = false;
                    smoothMoveToPosition(rcv_list, mToPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager, so the grid set in initView takes
                // this branch.
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager)manager;
                    int index = lm.findFirstVisibleItemPosition();
                    // Changes the selection only when the first visible position equals some
                    // button's tag, meaning a floor header is at the top. While room rows are at
                    // the top, the selected floor stays the same.
                    if (index != (int)(((RadioButton)ReadMeterSelectHouseActivity.this.getActivity()
                            .findViewById(rg_floor.getCheckedRadioButtonId())).getTag())) {
                        int count = rg_floor.getChildCount();
                        for (int i = 0; i < count; i++) {
                            if (!(rg_floor.getChildAt(i) instanceof RadioButton)) {
                                continue;
                            }
                            RadioButton rb = (RadioButton) rg_floor.getChildAt(i);
                            if ((int) rb.getTag() == index) {
                                rb.setChecked(true);
                                return;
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
            JSONObject jo = new JSONObject(resultJson);
            String status = jo.getString("status");
            // Status 1101 sends the user to TuichuLogin. Any status other than 1101 or 200 shows
            // the server's "msg".
            if (jo.has("status") && jo.getString("status").equals("1101")) {//token失效
                CommonUtil.toActivity(getActivity(), new Intent(getActivity(), TuichuLogin.class), true);
            } else if ("200".equals(status)) {
                if (requestCode == 100) {
                    JSONObject data = jo.getJSONObject("data");
                    JSONArray jArr = data.getJSONArray("room_list");//楼层列表
                    // An empty floor list leaves the page empty without an error.
                    if (null != jArr && jArr.length() > 0) {
                        analysisData(jArr);
                        initAreaDataView();
                    }
                }
            } else {
                Dialog.toast(jo.getString("msg"), getActivity());
            }
            SimpleHUD.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Also dismisses the loading message when parsing throws.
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
        // Cancelled or other results change nothing.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_READ_METER_CODE:
                    SimpleHUD.showLoadingMessage(getActivity(), "载入...", true);
                    // Here `data` is the Intent parameter, which hides the field, so the field is
                    // reached through the qualified name.
                    String curFloorId = data.getStringExtra("curFloorId");
                    Serializable seri = data.getSerializableExtra("rooms");
                    if (seri != null && seri instanceof List) {
                        List<FloorRoomBean.Floor.Room> rooms = (List<FloorRoomBean.Floor.Room>)seri;
                        if (rooms.size() > 0) {
                            for (FloorRoomBean.Floor.Room r : rooms) {
                                for (int i = 0; i < ReadMeterSelectHouseActivity.this.data.size(); i++) {
                                    // Only the floor whose id equals curFloorId is updated, and
                                    // rooms are matched by id. Done is only ever set to 1, never
                                    // cleared.
                                    if (ReadMeterSelectHouseActivity.this.data.get(i).getId().equals(curFloorId)) {
                                        List<FloorRoomBean.Floor.Room> datas = ReadMeterSelectHouseActivity.this.data.get(i).getData();
                                        for (int j = 0; j < datas.size(); j++) {
                                            if (r.getId().equals(datas.get(j).getId())) {
                                                if (r.getDone() == 1) {
                                                    ReadMeterSelectHouseActivity.this.data.get(i).getData().get(j).setDone(1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            sectionAdapter.notifyDataSetChanged();
                        }
                    }
                    SimpleHUD.dismiss();
                    break;
            }
        }
    }

    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // Gets the adapter positions of the first and last rows currently attached.
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Handles three cases. Above the visible rows, smoothScrollToPosition brings the target to
        // the top edge. Within them, the list scrolls by the child's top offset; for example, with
        // the first visible row at 6, target 10 uses child 4. Below them, smoothScrollToPosition
        // only reaches the bottom edge, so a second pass is flagged.
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also goes through thisFinish so the caller gets the result, and then still
        // reaches the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            thisFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void thisFinish() {
        // Stays true when there are no floors. The first unread room found sets it false and ends
        // both loops.
        boolean isAllDone = true;
        for (FloorRoomBean.Floor fr : data) {
            List<FloorRoomBean.Floor.Room> rooms = fr.getData();
            for (FloorRoomBean.Floor.Room r : rooms) {
                if (!(r.getDone() == 1)) {
                    isAllDone = false;
                    break;
                }
            }
            if (!isAllDone) {
                break;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("isAllDone", isAllDone);
        intent.putExtra("buildingId", buildingId);
        intent.putExtra("unitNum", unitNum);
        // Always returns RESULT_OK. The building and unit tell the caller which unit isAllDone
        // describes.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public BaseActivity getActivity() {
        return ReadMeterSelectHouseActivity.this;
    }
}

/*
 * Assigns staff members to days on a grid with one row per staff member and one column for each of
 * the next seven dates, then returns the chosen cells to the caller. Staff arrive in the
 * "inspecter" extra, and earlier choices in "selectUserDate". Every cell is addressed by one flat
 * index, row * 7 + column, which is shared by the IsChecked list, the grid adapter and each
 * AssignInspecterTaskBean's selectPosition. A click toggles a cell, but only one cell per date is
 * allowed across all staff. Confirm returns the chosen beans as "listUserDate". The HTTP callback
 * turns server status codes into a re-login, a finish or a toast.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.actvity.base.TuichuLogin;
import com.quararo.androidproperty.adapter.SetWorkOrderAdapter;
import com.quararo.androidproperty.bean.AssignInspecterTaskBean;
import com.quararo.androidproperty.bean.IsChecked;
import com.quararo.androidproperty.bean.StaffBean;
import com.quararo.androidproperty.bean.UserCheckBean;
import com.quararo.androidproperty.utils.CommmonUtils;
import com.quararo.androidproperty.utils.DateFormatUtil;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.SimpleHUD;

public class SetWorkOrderActivity extends BaseActivity implements  View.OnClickListener,HttpManager.OnHttpResponseListener{



    private MyGridView gv_order_list;
    private TextView tv_desp_top;
    private IsChecked checked;
    private LinearLayout ll_name_left;
    private LinearLayout ll_date_top;
    private TextView tv_toolbar_right;
    private ImageView iv_toolbar_right;
    /**
     * One IsChecked per grid cell, staff count times 7 entries, indexed row * 7 + column.
     */
    private List<IsChecked> list;
    private SetWorkOrderAdapter adapter;
    SetWorkOrderAdapter.ViewHolder holder;
    private List<UserCheckBean> userCheckBeans = new ArrayList<>();
    private List<StaffBean> staffBeanList = new ArrayList<>();
    /**
     * Choices passed in by the caller; they are restored only when selectPositions holds a List.
     */
    private List<AssignInspecterTaskBean> listUserDate = new ArrayList<>();
    private List<String> future7DaysList = new ArrayList<>();
    //最终选中的listBean
    private List<AssignInspecterTaskBean> assignInspecterTaskBeanList = new ArrayList<>();
    Serializable selectPositions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_order);

        Intent intent = getIntent();
        // The earlier choices are cast without checking their elements; initListData restores them
        // onto the grid.
        if (intent.getExtras().containsKey("selectUserDate")){
            selectPositions = intent.getSerializableExtra("selectUserDate");
            listUserDate = (List<AssignInspecterTaskBean>) selectPositions;
        }
        if (intent.getExtras().containsKey("inspecter")) {
            Serializable extra = intent.getSerializableExtra("inspecter");
            if (extra == null || !(extra instanceof List)) {
                Dialog.toast("缺少必要参数", this);
                finish();
            }
            staffBeanList = (List<StaffBean>) extra;
            // A missing or empty staff list closes the screen, since the grid rows come from it.
            if (staffBeanList == null || staffBeanList.size() <= 0) {
                Dialog.toast("缺少必要参数", this);
                finish();
                return;
            }

        }else{
            Dialog.toast("", this);
        }
        // The list starts empty and is filled by initListData after the click listener is set up;
        // the adapter holds this same list, so later setChecked calls only need
        // notifyDataSetChanged to be seen.
        list = new ArrayList<IsChecked>();
        adapter = new SetWorkOrderAdapter(this);
        initView();//初始化view
        initListener();//初始化监听
        initData();//加载数据
        adapter.setListData(list);
        gv_order_list.setAdapter(adapter);
        gv_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                holder = (SetWorkOrderAdapter.ViewHolder)view.getTag();
                checked = list.get(position);
                //当前选中的第几行
                int line = position/7;
                //当前选中的第几列
                int column = position%7;
                // Row picks the staff member and column picks the date, e.g. position 15 gives row
                // 2 and column 1: the third staff member on the second date.
                String userId = staffBeanList.get(line).getId();
                String name = staffBeanList.get(line).getStaffName();
                String selectDate = future7DaysList.get(column);
                //当前选中任务的本地对象
                AssignInspecterTaskBean assignInspecterTaskBean = new AssignInspecterTaskBean(selectDate,userId,name,position);
                // 当前节点是否被选中，0表示未选中，1表示选中
                int type;
                // The cell's current checked state decides the branch: an unchecked cell is being
                // selected, a checked one is being cleared.
                if (!list.get(position).isChecked()) {
                    type = 0;
                }else{
                    type = 1;
                }
                switch (type) {
                    case 0:
                        //避免数组越界，若数组为空直接添加不进行循环
                        if (assignInspecterTaskBeanList.size()==0){
                            checked.setChecked(true);
                            adapter.notifyDataSetChanged();
                            assignInspecterTaskBeanList.add(assignInspecterTaskBean);
                            return;
                        }
                        //若数组不空进行循环
                        for (int i = 0; i < assignInspecterTaskBeanList.size(); i++) {
                            if (assignInspecterTaskBeanList.get(i).getSelectDate().equals(assignInspecterTaskBean.getSelectDate())){
                                Toast.makeText(SetWorkOrderActivity.this,"该日期已经被分配，请选择其他日期",Toast.LENGTH_LONG).show();
                                return;
                            }
                            //数组遍历结束，未找到相同项，可以添加，直接结束循环
                            else if (i==assignInspecterTaskBeanList.size()-1 && !assignInspecterTaskBeanList.get(i).getSelectDate().equals(assignInspecterTaskBean.getSelectDate())){
                                checked.setChecked(true);
                                adapter.notifyDataSetChanged();
                                assignInspecterTaskBeanList.add(assignInspecterTaskBean);

                                break;
                            }
                        }
                        break;
                    case 1:
                        // Clearing removes the stored choice with this cell's date; the add rule
                        // keeps at most one choice per date.
                        checked.setChecked(false);
                        adapter.notifyDataSetChanged();
                        //遍历数组
                        for (int i = 0; i < assignInspecterTaskBeanList.size(); i++) {
                           if (assignInspecterTaskBeanList.get(i).getSelectDate().equals(assignInspecterTaskBean.getSelectDate())){
                                assignInspecterTaskBeanList.remove(assignInspecterTaskBeanList.get(i));
                           }
                        }
                        break;
                }
            }
        });
        //初始化表格数据
        initListData();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_toolbar_left://返回上一个Activity
                finish();
                break;
            case  R.id.tv_toolbar_right:
                // Confirm is ignored while nothing is chosen.
                if (assignInspecterTaskBeanList != null && assignInspecterTaskBeanList.size() > 0) {
                    Intent intent = new Intent( );
                    // The list is an ArrayList, which is Serializable, so it can travel as one
                    // extra.
                    intent.putExtra("listUserDate", (Serializable) assignInspecterTaskBeanList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void initView() {
        //设置返回按钮键是否显示
        findViewById(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("任务分配");
        gv_order_list=(MyGridView)findViewById(R.id.gv_order_list);
        tv_desp_top=(TextView)findViewById(R.id.tv_desp_top);
        tv_toolbar_right=(TextView)findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.VISIBLE);
        iv_toolbar_right=(ImageView)findViewById(R.id.iv_toolbar_right);
        iv_toolbar_right.setVisibility(View.GONE);
        ll_name_left=(LinearLayout)findViewById(R.id.ll_name_left);
        ll_date_top=(LinearLayout)findViewById(R.id.ll_date_top);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initData() {
        // The banner shows today's date and the seven-day window.
        tv_desp_top.setText("欢迎进入任务配置界面，今天是"+ DateFormatUtil.getNowDate()+"可配置最近7天的工作任务！");
        for (StaffBean bean : staffBeanList) {
            TextView nameTV = new TextView(this);
            nameTV.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommmonUtils.dip2px(this, 70)));
            nameTV.setGravity(Gravity.CENTER);
            nameTV.setText((bean.getStaffName()).toString());
            nameTV.setTextSize(13);
            nameTV.setTextColor(getResources().getColor(R.color.work_bench_text_color));
            ll_name_left.addView(nameTV);
        }

        // 获取未来7天的日期
        future7DaysList = DateFormatUtil.getFutureDayListByNum(7);
        List<String> dates=new ArrayList<>();
        List<String> weeks=new ArrayList<>();
        for (int i = 0; i < future7DaysList.size(); i++) {
            // The part of each date string from index 8 onward is shown under its weekday in the
            // column header.
            dates.add(future7DaysList.get(i).substring(8,future7DaysList.get(i).length()));
            weeks.add(DateFormatUtil.getWeek(future7DaysList.get(i)));
        }
        for (int i = 0; i < future7DaysList.size(); i++) {
            TextView dateTV = new TextView(this);
            // Zero width with weight 1 makes the seven headers share the row width equally, lining
            // them up with the grid columns.
            dateTV.setWidth(0);
            dateTV.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            dateTV.setTextColor(getResources().getColor(R.color.work_bench_text_color));
            dateTV.setTextSize(13);
            dateTV.setGravity(Gravity.CENTER);
            dateTV.setText(weeks.get(i)+"\n"+dates.get(i));
            ll_date_top.addView(dateTV);
        }
    }

    @Override
    public void initListener() {
        tv_toolbar_right.setOnClickListener(this);
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
    }


    public void initListData() {
        //初始化用户个数和7天标签
        for (int i = 0; i < staffBeanList.size() * 7; i++) {
            checked = new IsChecked(false);
            list.add(checked);
        }
        //若有数据则加载已选中的数据
        if (selectPositions != null && selectPositions instanceof List){
            for (int i = 0; i < listUserDate.size(); i++) {
                int selectPosition = listUserDate.get(i).getSelectPosition();
                checked = list.get(selectPosition);
                checked.setChecked(true);
                AssignInspecterTaskBean assignInspecterTaskBean=new AssignInspecterTaskBean(listUserDate.get(i).getSelectDate(),
                        listUserDate.get(i).getUserId(), listUserDate.get(i).getUserName(),listUserDate.get(i).getSelectPosition());
               assignInspecterTaskBeanList.add(assignInspecterTaskBean);
            }
        }
        // Rebinding after filling makes the grid show the full cell list with the restored checks.
        adapter.setListData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String resultData, String resultJson) {
        try {
            JSONObject res = new JSONObject(resultJson);
            String statusStr = res.getString("status");
            // Status 1101 means the login has expired, and the user is sent to the TuichuLogin
            // screen.
            if (res.has("status") && res.getString("status").equals("1101")) {//用户登录失效
                Intent intent = new Intent(getActivity(), TuichuLogin.class);
                CommonUtil.toActivity(this, intent, true);
            } else {
                //成功  200
                if ("200".equals(statusStr)) {
                    // For request 100 the meter, recorder and helper arrays and the house class
                    // array are only read. A missing key throws JSONException, which is caught
                    // below. Request 101 reports that the task was created and closes the screen
                    // with RESULT_OK.
                    if (requestCode == 100) {
                        JSONObject content = res.getJSONObject("data");
                        content.getJSONArray("meter");
                        content.getJSONArray("recorder");
                        content.getJSONArray("helper");
                        content.getJSONObject("house").getJSONArray("class");
                    } else if (requestCode == 101) {
                        Dialog.toast("创建任务成功", getActivity());
                        setResult(RESULT_OK);
                        this.finish();
                    }
                } else if ("1274".equals(statusStr)) {
                    Dialog.toast("你选择的楼号已经存在抄表任务", getActivity());
                } else {
                    Dialog.toast("操作失败", getActivity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The progress HUD is dismissed on every outcome, including parse failures.
            SimpleHUD.dismiss();
        }
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception exception) {
        // A failed request only dismisses the HUD and shows no message.
        SimpleHUD.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createReadMeterTask() {

    }
}

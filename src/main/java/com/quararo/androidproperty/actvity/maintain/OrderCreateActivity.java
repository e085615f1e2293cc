/*
 * Lets the user pick an order type and, if that type has sub-types, one sub-type, plus a free-text
 * description, then hands them back to the caller as an OrderCategory result. The category list,
 * an optional order being edited and an editable flag come from the launching Intent in initData.
 * That call must run before initView and initListener, because both read those values. One
 * OptionsPickerView serves both choices: mPickerTag records which row opened it, so the select
 * listener knows whether options1 indexes the category list or the chosen category's classify
 * list.
 */
package com.quararo.androidproperty.actvity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.bean.OrderCategory;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;

public class OrderCreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Categories from the "order" extra, and the list that both index fields point into;
     * setDefaultOrderIndex and initPicker call methods on it without a null check, so the extra
     * must be present.
     */
    private List<OrderCategory> mOrderCategoryList;
    private OrderCategory mEditOrderCategory;
    /**
     * Defaults to true when the "editable" extra is absent; when false, the rows are disabled and
     * confirm only closes the screen.
     */
    private boolean mEditable;

    private TextView mTvOrderType;
    private TextView mTvOrderTypeDetail;
    private EditText mEtOrderDesc;
    private LinearLayout mLlOrderTypeDetail;

    private OptionsPickerView mPickerView;
    private static final int PICKER_TAG_ORDER_TYPE = 1;
    private static final int PICKER_TAG_ORDER_TYPE_DETAIL = 2;
    /**
     * Set before each show so onOptionsSelect can tell which list options1 refers to.
     */
    private int mPickerTag;
    /**
     * -1 means no type chosen; needCheckFormInfo blocks confirm and the detail row while this
     * stays negative.
     */
    private int mOrderTypeIndex = -1;
    /**
     * Index into the chosen category's classify list; -1 when none is chosen or the category has
     * none, and reset whenever the type changes.
     */
    private int mOrderTypeDetailIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_create);
        initData();
        initView();
        initListener();
    }

    @Override
    public void initData() {
        mOrderCategoryList = getIntent().getParcelableArrayListExtra("order");
        mEditOrderCategory = getIntent().getParcelableExtra("editOrder");
        mEditable = getIntent().getBooleanExtra("editable", true);
    }

    @Override
    public void initView() {
        ((TextView) $(R.id.tv_toolbar_title)).setText("新建工单");
        $(R.id.iv_toolbar_left).setVisibility(View.VISIBLE);
        mTvOrderType = (TextView) $(R.id.tv_order_type, this);
        mTvOrderTypeDetail = (TextView) $(R.id.tv_order_type_detail, this);
        mEtOrderDesc = (EditText) $(R.id.et_order_desc);
        mLlOrderTypeDetail = (LinearLayout) $(R.id.ll_order_type_detail);

        // A disabled view does not dispatch clicks, so the two rows cannot open the picker and the
        // description cannot be typed into.
        if(!mEditable){
            mTvOrderType.setEnabled(false);
            mTvOrderTypeDetail.setEnabled(false);
            mEtOrderDesc.setEnabled(false);
        }
        // The detail row is made visible only when the edited order carries a sub-type.
        if(mEditOrderCategory != null){
            OrderCategory.Classify selectClassify = mEditOrderCategory.getSelectClassify();
            mTvOrderType.setText(mEditOrderCategory.getName());
            if(selectClassify != null){
                mLlOrderTypeDetail.setVisibility(View.VISIBLE);
                mTvOrderTypeDetail.setText(selectClassify.getName());
            }
            mEtOrderDesc.setText(mEditOrderCategory.getDesc());
            // Restores the picker indices from the edited order. If its id is not in the list, the
            // index stays -1 and confirm or the detail row asks for a type again.
            setDefaultOrderIndex();
        }
        initPicker();
    }

    /**
     * Matches by id, not by position. Example: list ids [A, B] and an edited order B whose
     * classify id sits at position 1 of B's classify list give indices 1 and 1. The edited order
     * and its id must be non-null, since equals is called on the id.
     */
    private void setDefaultOrderIndex(){
        int size = mOrderCategoryList.size();
        for (int i = 0; i < size; i++) {
            if(mEditOrderCategory.getId().equals(mOrderCategoryList.get(i).getId())){
                mOrderTypeIndex = i;
                OrderCategory.Classify selectClassify = mEditOrderCategory.getSelectClassify();
                if(selectClassify != null){
                    // If the classify id is not found, the detail index stays -1 while the row
                    // still shows the old sub-type name.
                    int size1 = mOrderCategoryList.get(mOrderTypeIndex).getClassifyList().size();
                    for (int j = 0; j < size1; j++) {
                        if(selectClassify.getId().equals(mOrderCategoryList.get(mOrderTypeIndex).getClassifyList().get(j).getId())){
                            mOrderTypeDetailIndex = j;
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Puts the picker in type mode with the top-level list; the picker object is created once and
     * reused by every later show.
     */
    private void initPicker() {
        mPickerTag = PICKER_TAG_ORDER_TYPE;
        if (null == mPickerView) {
            mPickerView = new OptionsPickerView(this);
        }
        mPickerView.setPicker(new ArrayList<OrderCategory>(mOrderCategoryList));
        mPickerView.setCancelable(true);
        mPickerView.setCyclic(false);
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        // options1 is the picked position in whatever list was last passed to setPicker.
        mPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                switch (mPickerTag) {
                    case PICKER_TAG_ORDER_TYPE:
                        mOrderTypeIndex = options1;
                        // May be null, so it is checked before its size is read below.
                        List<OrderCategory.Classify> classifyList = mOrderCategoryList.get(options1).getClassifyList();
                        mTvOrderType.setText(mOrderCategoryList.get(mOrderTypeIndex).getName());
                        // 选择一级工单类型后，清空选中的二级工单类型
                        if (classifyList != null && classifyList.size() > 0) {
                            mOrderTypeDetailIndex = -1;
                            mTvOrderTypeDetail.setText("请选择");
                            mLlOrderTypeDetail.setVisibility(View.VISIBLE);
                            mPickerView.setPicker(new ArrayList<OrderCategory.Classify>(classifyList));
                        } else {
                            mOrderTypeDetailIndex = -1;
                            mLlOrderTypeDetail.setVisibility(View.GONE);
                        }
                        break;
                    case PICKER_TAG_ORDER_TYPE_DETAIL:
                        // Indexes the classify list of the category at mOrderTypeIndex, which the
                        // detail click loaded just before showing.
                        mOrderTypeDetailIndex = options1;
                        mTvOrderTypeDetail.setText(mOrderCategoryList.get(mOrderTypeIndex).getClassifyList().get(mOrderTypeDetailIndex).getName());
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.tv_confirm:
                if(!mEditable){
                    finish();
                    break;
                }
                // Only a type is required; the description may be empty, and with no sub-type
                // chosen the result simply carries no classify.
                if (needCheckFormInfo()) {
                    return;
                }
                setResult();
                finish();
                break;
            case R.id.tv_order_type:
                // The tag and list are reset because the picker may still hold a sub-type list
                // from an earlier choice.
                mPickerTag = PICKER_TAG_ORDER_TYPE;
                mPickerView.setPicker(new ArrayList<OrderCategory>(mOrderCategoryList));
                mPickerView.show();
                break;
            case R.id.tv_order_type_detail:
                // The detail row is also shown for an edited order whose type is not in the list;
                // its type must be chosen first.
                if (needCheckFormInfo()) {
                    return;
                }
                // The shown choice is dropped, so a cancelled picker leaves no detail chosen.
                mTvOrderTypeDetail.setText("请选择");
                mOrderTypeDetailIndex = -1;
                mPickerTag = PICKER_TAG_ORDER_TYPE_DETAIL;
                // mOrderTypeIndex is non-negative here because needCheckFormInfo returned false
                // above.
                mPickerView.setPicker(new ArrayList<OrderCategory.Classify>(mOrderCategoryList.get(mOrderTypeIndex).getClassifyList()));
                mPickerView.show();
                break;
        }
    }

    /**
     * Returns true and shows a toast when no type is chosen; each caller stops on true.
     */
    private boolean needCheckFormInfo() {
        if (mOrderTypeIndex < 0) {
            showShortToast("请先选择工单类型");
            return true;
        }
        return false;
    }

    /**
     * Builds a new OrderCategory instead of returning the list entry, copying the id and name from
     * position mOrderTypeIndex together with the typed description. The classify is attached only
     * when mOrderTypeDetailIndex is 0 or more. The caller receives it under the "order" extra with
     * RESULT_OK.
     */
    private void setResult() {
        OrderCategory category = new OrderCategory();
        category.setId(mOrderCategoryList.get(mOrderTypeIndex).getId());
        category.setName(mOrderCategoryList.get(mOrderTypeIndex).getName());
        category.setDesc(mEtOrderDesc.getText().toString());
        if (mOrderTypeDetailIndex > -1) {
            OrderCategory.Classify classify = mOrderCategoryList.get(mOrderTypeIndex).getClassifyList().get(mOrderTypeDetailIndex);
            category.setSelectClassify(classify);
        }
        Intent intent = new Intent(this, VisitationCreateActivity.class);
        intent.putExtra("order", category);
        setResult(RESULT_OK, intent);
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

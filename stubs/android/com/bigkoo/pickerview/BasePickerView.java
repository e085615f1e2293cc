// Stands in for the Android-PickerView library's com.bigkoo.pickerview.BasePickerView (not served
// anywhere): the dialog the option and time pickers share, built in code from NumberPickers.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Picker dialog: a bar with 取消, the title and 确定 above a row of NumberPicker columns, each
 * followed by its label. 确定 hands the picked values to the subclass, then closes the dialog.
 */
public abstract class BasePickerView {
    protected final Context mContext;
    private final Dialog mDialog;
    private final TextView mTvTitle;
    private final LinearLayout mColumns;
    private boolean mCyclic = true;

    BasePickerView(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvTitle = new TextView(context);
        mTvTitle.setGravity(Gravity.CENTER);
        Button btnConfirm = new Button(context);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dismiss();
            }
        });
        bar.addView(btnCancel);
        bar.addView(mTvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnConfirm);

        mColumns = new LinearLayout(context);
        mColumns.setGravity(Gravity.CENTER_VERTICAL);

        root.addView(bar);
        root.addView(mColumns);
        mDialog.setContentView(root);
    }

    /** Called by 确定 before the dialog closes: hands the picked values to the listener. */
    protected abstract void onConfirm();

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    /** Whether the columns wrap around from their last value to their first. */
    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        for (int i = 0; i < mColumns.getChildCount(); i++) {
            if (mColumns.getChildAt(i) instanceof NumberPicker) {
                ((NumberPicker) mColumns.getChildAt(i)).setWrapSelectorWheel(cyclic);
            }
        }
    }

    public void show() {
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /** Removes every column. */
    protected void clearColumns() {
        mColumns.removeAllViews();
    }

    /** Appends a column and its label; columns stand in the order they are added. */
    protected NumberPicker addColumn(String label) {
        NumberPicker picker = new NumberPicker(mContext);
        // Values are picked by scrolling only, without the soft keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        TextView tvLabel = new TextView(mContext);
        tvLabel.setText(label);
        mColumns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mColumns.addView(tvLabel);
        return picker;
    }

    /** Changes the label that follows column {@code column}. */
    protected void setColumnLabel(int column, String label) {
        View view = mColumns.getChildAt(column * 2 + 1);
        if (view != null) {
            ((TextView) view).setText(label);
        }
    }

    /**
     * Gives the picker the values min to max, shown as {@code texts} when not null (one text per
     * value). The current value stays where it is, moved into the new range if it falls outside.
     */
    protected void setRange(NumberPicker picker, int min, int max, String[] texts) {
        picker.setDisplayedValues(null);
        // The range is widened first, so that the minimum never passes the maximum on the way.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setDisplayedValues(texts);
        picker.setWrapSelectorWheel(mCyclic);
    }

    /**
     * Runs {@code follow} whenever the picker's value changes: on a scroll, and on setValue from
     * code, which fires no listener but always rewrites the picker's shown text.
     */
    protected void onValueChange(NumberPicker picker, final Runnable follow) {
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                follow.run();
            }
        });
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                ((EditText) picker.getChildAt(i)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        follow.run();
                    }
                });
            }
        }
    }
}

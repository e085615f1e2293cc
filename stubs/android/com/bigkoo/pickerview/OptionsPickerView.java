// Stands in for the Android-PickerView library's com.bigkoo.pickerview.OptionsPickerView (not
// served anywhere): a dialog of one or three NumberPicker columns of options.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Options picker. Each column shows its items' toString(). With linkage the second column shows
 * the list for the first column's pick and the third the list for the first two picks, so they
 * follow the first. 确定 hands the picked indices to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private ArrayList<T> mOptions1Items;
    private ArrayList<ArrayList<T>> mOptions2Items;
    private ArrayList<ArrayList<ArrayList<T>>> mOptions3Items;
    private boolean mLinkage;
    private final String[] mLabels = {"", "", ""};
    private NumberPicker[] mPickers = new NumberPicker[0];
    private OnOptionsSelectListener mOptionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
    }

    /** One column of options. */
    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    /**
     * Three columns of options. With linkage, options2Items.get(i) belongs to item i of the first
     * column and options3Items.get(i).get(j) to item j of that item's second column.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        mLinkage = linkage;

        int count = options2Items == null ? 1 : options3Items == null ? 2 : 3;
        clearColumns();
        mPickers = new NumberPicker[count];
        for (int i = 0; i < count; i++) {
            mPickers[i] = addColumn(mLabels[i]);
        }
        for (int i = 0; i < count; i++) {
            final int column = i;
            onValueChange(mPickers[i], new Runnable() {
                @Override
                public void run() {
                    for (int k = column + 1; k < mPickers.length; k++) {
                        fillColumn(k);
                    }
                }
            });
        }
        // A new set of options starts on the first item of each column.
        for (int i = 0; i < count; i++) {
            fillColumn(i);
            mPickers[i].setValue(0);
        }
    }

    public void setLabels(String label1) {
        mLabels[0] = label1;
        setColumnLabel(0, label1);
    }

    public void setLabels(String label1, String label2, String label3) {
        mLabels[0] = label1;
        mLabels[1] = label2;
        mLabels[2] = label3;
        for (int i = 0; i < mPickers.length; i++) {
            setColumnLabel(i, mLabels[i]);
        }
    }

    public void setSelectOptions(int option1) {
        selectOptions(option1);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selectOptions(option1, option2, option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        mOptionsSelectListener = optionsSelectListener;
    }

    private void selectOptions(int... options) {
        // Column by column, so that each following column already holds the list it is set in.
        for (int i = 0; i < options.length && i < mPickers.length; i++) {
            fillColumn(i);
            mPickers[i].setValue(options[i]);
        }
    }

    /** The items column {@code column} shows for the current picks of the columns before it. */
    private List<T> columnItems(int column) {
        if (column == 0) {
            return mOptions1Items;
        }
        int i = mLinkage ? mPickers[0].getValue() : 0;
        if (column == 1) {
            return itemAt(mOptions2Items, i);
        }
        int j = mLinkage ? mPickers[1].getValue() : 0;
        return itemAt(itemAt(mOptions3Items, i), j);
    }

    private static <E> E itemAt(List<E> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    private void fillColumn(int column) {
        List<T> items = columnItems(column);
        int size = items == null ? 0 : items.size();
        // An empty column shows one blank row.
        String[] texts = new String[Math.max(size, 1)];
        texts[0] = "";
        for (int i = 0; i < size; i++) {
            T item = items.get(i);
            texts[i] = item == null ? "" : item.toString();
        }
        setRange(mPickers[column], 0, texts.length - 1, texts);
    }

    @Override
    protected void onConfirm() {
        // A column whose list was already shown at the same text may still hold the previous
        // list, so the following columns are filled again before they are read.
        for (int i = 1; i < mPickers.length; i++) {
            fillColumn(i);
        }
        // With nothing in the first column there is nothing to hand over.
        if (mOptionsSelectListener == null || mOptions1Items == null || mOptions1Items.isEmpty()) {
            return;
        }
        int[] options = new int[3];
        for (int i = 0; i < mPickers.length; i++) {
            options[i] = mPickers[i].getValue();
        }
        mOptionsSelectListener.onOptionsSelect(options[0], options[1], options[2]);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}

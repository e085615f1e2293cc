// Stands in for the Android-PickerView library's com.bigkoo.pickerview.TimePickerView (not served
// anywhere): a dialog of NumberPicker columns for the date and time fields its Type shows.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time picker. YEAR_MONTH shows year and month; MONTH_DAY_HOUR_MIN shows month, day, hour and
 * minute, and takes the year from setTime, kept within setRange. Columns hold the field values
 * themselves (month 1 to 12). 确定 hands the picked time to the OnTimeSelectListener; fields the
 * type does not show keep those of setTime (or of the opening time), seconds are 0.
 */
public class TimePickerView extends BasePickerView {
    public enum Type {
        YEAR_MONTH, MONTH_DAY_HOUR_MIN
    }

    private int mStartYear = 1900;
    private int mEndYear = 2100;
    private Calendar mTime = Calendar.getInstance();
    private NumberPicker mPickerYear;
    private NumberPicker mPickerMonth;
    private NumberPicker mPickerDay;
    private NumberPicker mPickerHour;
    private NumberPicker mPickerMinute;
    private OnTimeSelectListener mTimeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        if (type == Type.YEAR_MONTH) {
            mPickerYear = addColumn("年");
            mPickerMonth = addColumn("月");
        } else {
            mPickerMonth = addColumn("月");
            mPickerDay = addColumn("日");
            mPickerHour = addColumn("时");
            mPickerMinute = addColumn("分");
            NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(Locale.US, "%02d", value);
                }
            };
            mPickerHour.setFormatter(twoDigits);
            mPickerMinute.setFormatter(twoDigits);
            // The days follow the month (and the year).
            onValueChange(mPickerMonth, new Runnable() {
                @Override
                public void run() {
                    setRange(mPickerDay, 1, daysInMonth(pickedYear(), mPickerMonth.getValue()), null);
                }
            });
        }
        showTime();
    }

    /** Years that can be picked, both ends included. */
    public void setRange(int startYear, int endYear) {
        mStartYear = startYear;
        mEndYear = endYear;
        showTime();
    }

    /** The time the picker opens at; null opens at the current time. */
    public void setTime(Date date) {
        mTime = Calendar.getInstance();
        if (date != null) {
            mTime.setTime(date);
        }
        showTime();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        mTimeSelectListener = timeSelectListener;
    }

    private void showTime() {
        if (mPickerYear != null) {
            setRange(mPickerYear, mStartYear, mEndYear, null);
            mPickerYear.setValue(mTime.get(Calendar.YEAR));
        }
        setRange(mPickerMonth, 1, 12, null);
        mPickerMonth.setValue(mTime.get(Calendar.MONTH) + 1);
        if (mPickerDay != null) {
            setRange(mPickerDay, 1, daysInMonth(pickedYear(), mPickerMonth.getValue()), null);
            mPickerDay.setValue(mTime.get(Calendar.DAY_OF_MONTH));
            setRange(mPickerHour, 0, 23, null);
            mPickerHour.setValue(mTime.get(Calendar.HOUR_OF_DAY));
            setRange(mPickerMinute, 0, 59, null);
            mPickerMinute.setValue(mTime.get(Calendar.MINUTE));
        }
    }

    /** The year column's value, or without one the opening time's year kept within the range. */
    private int pickedYear() {
        if (mPickerYear != null) {
            return mPickerYear.getValue();
        }
        return Math.max(mStartYear, Math.min(mEndYear, mTime.get(Calendar.YEAR)));
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onConfirm() {
        if (mTimeSelectListener == null) {
            return;
        }
        int year = pickedYear();
        int month = mPickerMonth.getValue();
        int day = mPickerDay != null ? mPickerDay.getValue()
                : Math.min(mTime.get(Calendar.DAY_OF_MONTH), daysInMonth(year, month));
        int hour = mPickerHour != null ? mPickerHour.getValue() : mTime.get(Calendar.HOUR_OF_DAY);
        int minute = mPickerMinute != null ? mPickerMinute.getValue() : mTime.get(Calendar.MINUTE);

        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(year, month - 1, day, hour, minute, 0);
        mTimeSelectListener.onTimeSelect(picked.getTime());
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}

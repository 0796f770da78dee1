package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): wheels for the
 * shown ones of year (1900-2100), month, day, hours, minutes and seconds, starting at now; the
 * day wheel follows the month's length. Submit reports the picked date; a field without a wheel
 * keeps its value of now.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
    private final Calendar mNow = Calendar.getInstance();
    private final NumberPicker[] mWheels = new NumberPicker[FIELDS.length];

    public TimePickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < FIELDS.length; i++) {
            if (options.type[i]) {
                mWheels[i] = addWheel(RANGES[i][0], RANGES[i][1], label(i));
                mWheels[i].setValue(mNow.get(FIELDS[i]) + (i == 1 ? 1 : 0));
                mWheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> picked());
            }
        }
        picked();
    }

    /** The date on the wheels; first fits the day wheel to the picked month. */
    private Calendar picked() {
        Calendar calendar = (Calendar) mNow.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (mWheels[i] != null && i != 2) {
                calendar.set(FIELDS[i], mWheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mWheels[2] != null) {
            mWheels[2].setMaxValue(days);
            calendar.set(Calendar.DAY_OF_MONTH, mWheels[2].getValue());
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(mNow.get(Calendar.DAY_OF_MONTH), days));
        }
        return calendar;
    }

    @Override
    protected void returnData(View clickView) {
        mPickerOptions.timeSelectListener.onTimeSelect(picked().getTime(), clickView);
    }
}

package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): up to three
 * independent wheels of the items' toString; submit reports the picked indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker[] mWheels = new NumberPicker[3];

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /** A null list is a wheel that is not shown. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        List<?>[] lists = {options1Items, options2Items, options3Items};
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != null) {
                String[] values = new String[lists[i].size()];
                for (int j = 0; j < values.length; j++) {
                    values[j] = String.valueOf(lists[i].get(j));
                }
                mWheels[i] = addWheel(0, values.length - 1, label(i));
                mWheels[i].setDisplayedValues(values);
            }
        }
    }

    public void setSelectOptions(int option1, int option2) {
        mWheels[0].setValue(option1);
        mWheels[1].setValue(option2);
    }

    @Override
    protected void returnData(View clickView) {
        mPickerOptions.optionsSelectListener.onOptionsSelect(value(0), value(1), value(2), clickView);
    }

    private int value(int wheel) {
        return mWheels[wheel] == null ? 0 : mWheels[wheel].getValue();
    }
}

/*
 * A list dialog that picks on tap, unlike WheelPicker's SinglePicker, whose wheel popup reports
 * the pick only once confirmed.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

/**
 * Stand-in for WheelPicker's SinglePicker (cn.qqtheme.framework.picker): a dialog listing the
 * items' toString with the selected index checked; tapping an item picks it and closes the
 * dialog.
 */
public class SinglePicker<T> {
    private final Activity activity;
    private final List<T> items;
    private int selectedIndex;
    private OnItemPickListener<T> onItemPickListener;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        onItemPickListener = listener;
    }

    public void show() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels, selectedIndex, (dialog, which) -> {
                    dialog.dismiss();
                    selectedIndex = which;
                    if (onItemPickListener != null) {
                        onItemPickListener.onItemPicked(which, items.get(which));
                    }
                })
                .show();
    }

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }
}

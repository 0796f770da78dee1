package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Stand-in part of Android-PickerView's builders (com.bigkoo.pickerview.builder): the setters
 * the option and time picker builders share. The wheels are NumberPickers, which draw their own
 * rows, so the row text size, the visible count and the line spacing are theirs; each label
 * always stands beside its wheel's centre, and the picker always shows in a dialog.
 */
public abstract class BasePickerBuilder<B extends BasePickerBuilder<B>> {
    protected final PickerOptions mPickerOptions;

    protected BasePickerBuilder(Context context) {
        mPickerOptions = new PickerOptions(context);
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setCancelText(String textContentCancel) {
        mPickerOptions.textContentCancel = textContentCancel;
        return self();
    }

    public B setSubmitText(String textContentConfirm) {
        mPickerOptions.textContentConfirm = textContentConfirm;
        return self();
    }

    public B setTitleText(String textContentTitle) {
        mPickerOptions.textContentTitle = textContentTitle;
        return self();
    }

    public B setTitleSize(int textSizeTitle) {
        mPickerOptions.textSizeTitle = textSizeTitle;
        return self();
    }

    public B setTitleColor(int textColorTitle) {
        mPickerOptions.textColorTitle = textColorTitle;
        return self();
    }

    public B setSubmitColor(int textColorConfirm) {
        mPickerOptions.textColorConfirm = textColorConfirm;
        return self();
    }

    public B setCancelColor(int textColorCancel) {
        mPickerOptions.textColorCancel = textColorCancel;
        return self();
    }

    public B setTitleBgColor(int bgColorTitle) {
        mPickerOptions.bgColorTitle = bgColorTitle;
        return self();
    }

    public B setBgColor(int bgColorWheel) {
        mPickerOptions.bgColorWheel = bgColorWheel;
        return self();
    }

    public B setOutSideCancelable(boolean cancelable) {
        mPickerOptions.cancelable = cancelable;
        return self();
    }

    public B setContentTextSize(int textSizeContent) {
        return self();
    }

    public B setItemVisibleCount(int count) {
        return self();
    }

    public B setLineSpacingMultiplier(float lineSpacingMultiplier) {
        return self();
    }

    public B isCenterLabel(boolean isCenterLabel) {
        return self();
    }

    public B isDialog(boolean isDialog) {
        return self();
    }
}

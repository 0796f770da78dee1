/*
 * Draws a 3x3 dot grid and records the dots a finger touches, in order, as a string of digits.
 * Touch events grow the string, and onDraw colours the picked dots and joins them with lines. The
 * string is reported on lift and kept until the next touch-down or clear.
 */
package cn.com.selvodex.work.dygapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.selvodex.work.dygapp.R;

/**
 * 功能：手势密码的九宫格。手指依次划过的点（序号 0-8）连成密码，抬起时交给监听。
 */
public class PatternView extends View {

    public interface OnPatternListener {
        void onPattern(String pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private OnPatternListener listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * 清除已划的点
     */
    public void clear() {
        pattern.setLength(0);
        invalidate();
    }

    private float x(int i) {
        // Dot centres sit at 1/6, 3/6 and 5/6 of the width and height. Dot 5, for example, is in
        // column 2 and row 1, so it sits at 5/6 of the width and half the height.
        return getWidth() * (i % 3 * 2 + 1) / 6f;
    }

    private float y(int i) {
        return getHeight() * (i / 3 * 2 + 1) / 6f;
    }

    private float radius() {
        // The diameter is a fifth of the shorter side, which is less than a third-size cell, so
        // circles never overlap.
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int on = getResources().getColor(R.color.color_02a9f5);
        for (int i = 0; i < 9; i++) {
            paint.setColor(pattern.indexOf(String.valueOf(i)) >= 0 ? on : getResources().getColor(R.color.color_b3b3b3));
            canvas.drawCircle(x(i), y(i), radius(), paint);
        }
        paint.setColor(on);
        for (int k = 1; k < pattern.length(); k++) {
            // Each digit is a single character, so subtracting '0' recovers the dot index.
            int a = pattern.charAt(k - 1) - '0', b = pattern.charAt(k) - '0';
            canvas.drawLine(x(a), y(a), x(b), y(b), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pattern.setLength(0);
        }
        for (int i = 0; i < 9; i++) {
            // Every event, including move and up, checks each dot. A dot already in the pattern is
            // not added again, so the string holds at most 9 distinct digits.
            if (Math.hypot(event.getX() - x(i), event.getY() - y(i)) < radius() && pattern.indexOf(String.valueOf(i)) < 0) {
                pattern.append(i);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && pattern.length() > 0 && listener != null) {
            listener.onPattern(pattern.toString());
        }
        invalidate();
        return true;
    }
}

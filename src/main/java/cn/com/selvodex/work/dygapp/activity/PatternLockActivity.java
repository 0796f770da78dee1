/*
 * Records a new gesture by asking for it twice and saves it under share_pattern_lock only when
 * both drawings are equal. first holds the pending drawing between the two attempts.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;
import cn.com.selvodex.work.dygapp.widget.PatternView;

/**
 * 设置手势密码：绘制两次，一致后保存为 share_pattern_lock
 */
public class PatternLockActivity extends BaseActivity {
    //第一次绘制的手势
    private String first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        ((TextView) $(R.id.title_name)).setText("设置手势密码");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity();
            }
        });
        final TextView hint = $(R.id.pattern_hint);
        hint.setText("请绘制手势密码");
        final PatternView patternView = $(R.id.pattern_view);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPattern(String pattern) {
                patternView.clear();
                // Example: drawing A sets first. Drawing B next resets first to null and the user
                // starts over. Drawing A and then A saves A and closes the screen.
                if (first == null) {
                    first = pattern;
                    hint.setText("请再次绘制手势密码");
                } else if (first.equals(pattern)) {
                    // PatternActivity compares drawings against this key, so a saved gesture
                    // replaces any earlier one.
                    sharedPreUtil.setParam("share_pattern_lock", pattern);
                    ToastUtils.showToast(PatternLockActivity.this, "手势密码设置成功", false);
                    ActivityUtils.finishActivity();
                } else {
                    first = null;
                    hint.setText("两次绘制不一致，请重新绘制");
                }
            }
        });
    }
}

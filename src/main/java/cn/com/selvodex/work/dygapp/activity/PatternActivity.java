/*
 * Checks a drawn gesture against the one stored under share_pattern_lock. In unlock mode, a match
 * opens MainActivity and closes this screen. In manage mode, chosen by the type extra, a match
 * offers a dialog to redraw or clear the gesture. The forget link leaves either mode for
 * LoginActivity with the forget extra set.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;
import cn.com.selvodex.work.dygapp.widget.PatternView;

/**
 * 手势密码：启动时解锁后进入主页；type 为 1 时验证后修改或清除手势密码；忘记手势密码则重新登录
 */
public class PatternActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        // Any type other than 1, including a missing extra, means unlock mode.
        final boolean manage = getIntent().getIntExtra("type", 0) == 1;
        ((TextView) $(R.id.title_name)).setText(manage ? "手势密码" : "手势解锁");
        // The title back arrow is wired up only in manage mode.
        if (manage) {
            ImageView back = $(R.id.title_left);
            back.setImageResource(R.mipmap.icon_return_white);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.finishActivity();
                }
            });
        }
        final TextView hint = $(R.id.pattern_hint);
        hint.setText("请绘制手势密码");
        TextView forget = $(R.id.pattern_forget);
        forget.setVisibility(View.VISIBLE);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatternActivity.this, LoginActivity.class);
                intent.putExtra("forget", true);
                startActivity(intent);
                ActivityUtils.finishActivity();
            }
        });
        final PatternView patternView = $(R.id.pattern_view);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPattern(String pattern) {
                // The drawing is cleared before it is judged, so every attempt, right or wrong,
                // starts from an empty grid. A wrong attempt only changes the hint and the user
                // may draw again.
                patternView.clear();
                if (!pattern.equals(sharedPreUtil.getParam("share_pattern_lock", ""))) {
                    hint.setText("手势密码错误，请重新绘制");
                } else if (manage) {
                    showManageDialog();
                } else {
                    startActivity(new Intent(PatternActivity.this, MainActivity.class));
                    ActivityUtils.finishActivity();
                }
            }
        });
    }

    /**
     * 验证通过后：修改或清除手势密码
     */
    private void showManageDialog() {
        new AlertDialog.Builder(this).setItems(new String[]{"修改手势密码", "清除手势密码"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens PatternLockActivity to draw a new gesture, and item 1 removes the
                // stored one. Either choice then closes this screen.
                if (which == 0) {
                    startActivity(new Intent(PatternActivity.this, PatternLockActivity.class));
                } else {
                    sharedPreUtil.remove("share_pattern_lock");
                    ToastUtils.showToast(PatternActivity.this, "手势密码已清除", false);
                }
                ActivityUtils.finishActivity();
            }
        }).show();
    }
}

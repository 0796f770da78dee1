/*
 * Collects free-text feedback and submits it through UserPersenter.suggestion, wrapped in a
 * SuggestionParam. An empty field is refused with a toast. Success shows a thank-you toast and
 * closes the screen, while a failure goes to the base activity's onError and the typed text stays
 * for another try.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.SuggestionParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

/**
 * 意见反馈
 */
public class QuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        ((TextView) $(R.id.title_name)).setText("意见反馈");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity();
            }
        });
        final EditText content = $(R.id.question_content);
        $(R.id.question_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty catches only null and zero-length text, so text made of spaces is still
                // submitted.
                if (TextUtils.isEmpty(content.getText())) {
                    ToastUtils.showToast(QuestionActivity.this, "请输入反馈内容", false);
                    return;
                }
                SuggestionParam param = new SuggestionParam();
                // Only the suggestion field is set, and the text is sent exactly as typed.
                param.setSuggestion(content.getText().toString());
                new UserPersenter(QuestionActivity.this).suggestion(param, new OnCallBack<TResult<String>>() {
                    @Override
                    public void onNext(TResult<String> result) {
                        ToastUtils.showToast(QuestionActivity.this, "提交成功，感谢您的反馈", false);
                        ActivityUtils.finishActivity();
                    }

                    @Override
                    public void onError(String message) {
                        // The activity stays open here, so the typed feedback is not lost when the
                        // request fails.
                        QuestionActivity.this.onError(message);
                    }
                });
            }
        });
    }
}

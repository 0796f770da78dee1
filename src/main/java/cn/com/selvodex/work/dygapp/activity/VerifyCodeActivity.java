/*
 * Runs an SMS verification screen. It masks the phone number passed in the intent, requests a code
 * at once, and collects one digit per box across five boxes. onCreate calls initViews, then
 * setupListeners, then resendCode; resendCode clears the boxes, starts a 60-second countdown on
 * the resend button and asks the presenter for an SMS. Each box's watcher moves focus forward and
 * calls checkCodeComplete. When five characters are present, verifyCode sends them with the login
 * info and opens the main screen on success. The timer field is shared so onDestroy can cancel the
 * countdown.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VerifyCodeActivity extends BaseActivity {

    private ImageView btnBack;
    private EditText etCode1;
    private EditText etCode2;
    private EditText etCode3;
    private EditText etCode4;
    private EditText etCode5;
    private EditText etCode6;
    private TextView btnResend;
    private TextView tvPhoneNumber;
    /**
     * List order defines digit positions; the listeners use their index into it to find the
     * neighbouring boxes.
     */
    private List<EditText> codeEditTexts = new ArrayList<>();
    private String phone;
    private UserPersenter<VerifyCodeActivity> userPersenter;
    /**
     * Holds the most recently started countdown so onDestroy can cancel it.
     */
    private LoginActivity.MyCountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        // 获取传递过来的手机号
        phone = getIntent().getStringExtra("phone");

        // initViews must run first, because setupListeners loops over codeEditTexts and resendCode
        // needs the boxes and the presenter that initViews creates.
        initViews();
        setupListeners();

        // 自动发送验证码
        resendCode();
    }

    private void initViews() {
        userPersenter = new UserPersenter<>(this);
        etCode1 = findViewById(R.id.etCode1);
        etCode2 = findViewById(R.id.etCode2);
        etCode3 = findViewById(R.id.etCode3);
        etCode4 = findViewById(R.id.etCode4);
        etCode5 = findViewById(R.id.etCode5);
        btnResend = findViewById(R.id.btnResend);
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);
        btnBack = findViewById(R.id.btnBack);

        codeEditTexts.add(etCode1);
        codeEditTexts.add(etCode2);
        codeEditTexts.add(etCode3);
        codeEditTexts.add(etCode4);
        codeEditTexts.add(etCode5);

        // 显示手机号（中间四位隐藏）
        String showPhone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        // The regex keeps the first three and last four digits of an 11-digit run, so 12345678901
        // shows as 123****8901. phone is dereferenced here, so the intent must carry a non-null
        // "phone" extra.
        tvPhoneNumber.setText(showPhone);
    }

    private void setupListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity();
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        // 为每个验证码输入框设置监听器
        for (int i = 0; i < codeEditTexts.size(); i++) {
            // A final copy of the loop index, so each anonymous listener remembers its own box
            // position.
            final int index = i;
            EditText editText = codeEditTexts.get(i);
            
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Focus advances only when the box holds exactly one character and is not the
                    // last box. Clearing a box leaves length 0, so it never moves focus.
                    if (s != null && s.length() == 1 && index < codeEditTexts.size() - 1) {
                        codeEditTexts.get(index + 1).requestFocus();
                    }
                    
                    // 检查是否所有验证码都输入完成
                    checkCodeComplete();
                }
            });

            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down event is handled, so one backspace press moves back once
                    // rather than twice.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        EditText currentEditText = (EditText) v;
                        // A backspace in an empty box moves focus back and clears the previous
                        // digit. Box 0 has no predecessor, so it is skipped.
                        if (currentEditText.getText().toString().isEmpty() && index > 0) {
                            // 如果当前输入框为空且不是第一个，跳转到前一个输入框
                            codeEditTexts.get(index - 1).requestFocus();
                            codeEditTexts.get(index - 1).getText().clear();
                        }
                    }
                    // Returning false lets the EditText still apply its normal delete handling.
                    return false;
                }
            });
        }
    }

    /**
     * Joins the text of the non-empty boxes. For example, "1","2","","4","5" gives 4 characters,
     * so nothing is submitted.
     */
    private void checkCodeComplete() {
        StringBuilder code = new StringBuilder();
        for (EditText editText : codeEditTexts) {
            if (editText.getText().length() > 0) {
                code.append(editText.getText().toString());
            }
        }
        
        // This also runs on every clear made by resendCode; those clears lower the count, so they
        // never submit.
        if (code.length() == 5) {
            verifyCode();
        }
    }

    private void startCountdown() {
        // 60000 ms in total with 1000 ms ticks; the button is passed so the timer can update it.
        timer = new LoginActivity.MyCountDownTimer(this, 60000, 1000, btnResend);
        // Disabled while counting down, so a resend cannot start another request right away.
        btnResend.setEnabled(false);
        btnResend.setBackgroundResource(R.drawable.btn_getcode_n);
        btnResend.setTextColor(getResources().getColor(R.color.text_s));
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //离开页面时停止验证码倒计时
        if (timer != null)
            timer.cancel();
    }

    private void resendCode() {
        // 清空所有输入框
        for (EditText editText : codeEditTexts) {
            editText.getText().clear();
        }
        // 将焦点设置到第一个输入框
        codeEditTexts.get(0).requestFocus();
        // 启动倒计时
        startCountdown();
        // Success needs no action; only errors are shown, as a toast. The countdown is already
        // running even if this request fails.
        userPersenter.getSmsCode(phone, new OnCallBack<TResult<String>>() {
            @Override
            public void onNext(TResult<String> result) {
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(VerifyCodeActivity.this, msg, false);
            }
        });
    }

    private void verifyCode() {
        // 获取输入的验证码
        StringBuilder code = new StringBuilder();
        // Only reached once the boxes hold five characters in total, so the string here has length
        // 5.
        for (EditText editText : codeEditTexts) {
            code.append(editText.getText().toString());
        }

        //验证码由服务端在保存登录日志时校验
        LogParam param = MyApplicationLike.getLoginInfo();
        // The server checks the code while saving the login log, so a wrong code comes back
        // through onError.
        param.setCode(code.toString());
        userPersenter.saveLoginLog(param, new OnCallBack<TResult<String>>() {
            @Override
            public void onNext(TResult<String> result) {
                // 验证码正确，跳转到主页面
                Intent intent = new Intent(VerifyCodeActivity.this, MainActivity.class);
                startActivity(intent);
                // Opens the main screen and finishes this one, so Back does not return to
                // verification.
                ActivityUtils.finishActivity();
            }

            @Override
            public void onError(String msg) {
                // The call is qualified with the activity so it reaches the activity's onError,
                // not this callback's own method, which would call itself.
                VerifyCodeActivity.this.onError(msg);
            }
        });
    }
}

/*
 * Lets a user reset a password in two steps. The code button checks that the account and phone
 * fields are filled, starts a 60-second countdown on itself and asks UserPersenter for an SMS
 * code. The submit button checks the code and new password, then sends account, phone, code and
 * password to UserPersenter.modifyPwd and opens LoginActivity on success. The timer field links
 * getCode to onDestroy, which cancels any running countdown.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.ModifyPwdParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_tel,et_usercode,et_newpwd,et_code;
    private TextView tv_code;
    private UserPersenter userPersenter;
    private MyCountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd_n);

        ((TextView)$(R.id.title_name)).setText("找回密码");
        ImageView left = $(R.id.title_left);
        left.setImageResource(R.mipmap.icon_return_white);
        left.setOnClickListener(this);

        init();
    }

    private void init() {
        userPersenter = new UserPersenter(this);
        tv_code = $(R.id.findpwd_getcode);
        tv_code.setOnClickListener(this);
        et_tel = $(R.id.findpwd_phone);
        et_usercode = $(R.id.findpwd_usercode);
        et_code = $(R.id.findpwd_code);
        et_newpwd = $(R.id.findpwd_newpwd);

        $(R.id.submit).setOnClickListener(this);
    }

    /**
     * Disables and grays tv_code so it cannot be tapped again until MyCountDownTimer.onFinish
     * re-enables it. Each call builds a fresh timer and keeps it in the timer field so onDestroy
     * can cancel it.
     */
    private void getCode(){
        //验证码倒计时
        timer = new MyCountDownTimer(60 * 1000, 1000,tv_code);
        tv_code.setEnabled(false);
        tv_code.setBackgroundResource(R.drawable.btn_getcode_n);
        tv_code.setTextColor(getResources().getColor(R.color.text_s));
        timer.start();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_left:
                ActivityUtils.finishActivity();
                break;
            case R.id.submit:
                // Checks run in order and stop at the first failure: empty code, empty password,
                // then a password shorter than 8 characters (a 7-character password is rejected).
                // The account and phone fields are sent as they are, with no check on this path.
                if(TextUtils.isEmpty(et_code.getText())){
                    ToastUtils.showToast(this,"验证码不能为空",false);
                }else if(TextUtils.isEmpty(et_newpwd.getText())){
                    ToastUtils.showToast(this,"密码不能为空",false);
                }else if(et_newpwd.getText().toString().length() < 8){
                    ToastUtils.showToast(this,"密码不得小于8位数", false);
                }else {
                    ModifyPwdParam param = new ModifyPwdParam();
                    param.setUsercode(et_usercode.getText().toString());
                    param.setPhone(et_tel.getText().toString());
                    param.setCode(et_code.getText().toString());
                    param.setPassword(et_newpwd.getText().toString());
                    // On success a toast is shown, ActivityUtils.finishActivity is called and
                    // LoginActivity is started. Errors go to the inherited onError handler.
                    userPersenter.modifyPwd(param, new OnCallBack<TResult<String>>() {
                        @Override
                        public void onNext(TResult<String> stringTResult) {
                            ToastUtils.showToast(FindPwdActivity.this,"密码找回成功，请选择登陆",false);
                            ActivityUtils.finishActivity();

                            Intent intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String e) {
                            FindPwdActivity.this.onError(e);
                        }
                    });
                }
                break;
            case R.id.findpwd_getcode:
                if (TextUtils.isEmpty(et_usercode.getText())){
                    ToastUtils.showToast(this,"请输入员工自助账号",false);
                }else  if(et_tel.getText().toString().isEmpty()){
                    ToastUtils.showToast(this,"请输入手机号码",false);
                }else {
                    //开始倒计时并发送验证码
                    getCode();
                    userPersenter.getSmsCode(et_tel.getText().toString(), new OnCallBack<TResult<String>>() {
                        @Override
                        public void onNext(TResult<String> stringTResult) {
                        }

                        @Override
                        public void onError(String e) {
                            ToastUtils.showToast(FindPwdActivity.this,e,false);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //离开页面时停止验证码倒计时
        if (timer != null)
            timer.cancel();
    }

    /**
     * Inner (non-static) class so that onFinish can reach the activity's getResources for the
     * restored text and colors.
     */
    public class MyCountDownTimer extends CountDownTimer {
        private TextView tv_code;
        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tv_code) {
            super(millisInFuture, countDownInterval);
            this.tv_code = tv_code;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining milliseconds gives whole seconds, so 59,400 ms
            // shows as "59s".
            tv_code.setText(millisUntilFinished / 1000+"s");
        }
        @Override
        public void onFinish() {
            // Restores the enabled state, background, text and color that getCode changed.
            tv_code.setEnabled(true);
            tv_code.setBackgroundResource(R.drawable.btn_getcode_y);
            tv_code.setText(getResources().getString(R.string.getcode));
            tv_code.setTextColor(getResources().getColor(R.color.white));

        }
    }


}

/*
 * Runs the first step of password reset: the user enters a phone number, requests an SMS code and
 * types the code, and pressing next passes phone and code to ModifyPwd1Activity. Requesting a code
 * disables the code button and starts a 60-second MyCountDownTimer that shows the seconds left and
 * restores the button when done. The countDownTimer field holds the running timer so onDestroy can
 * cancel it.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_code;
    private MyCountDownTimer countDownTimer;
    private EditText et_tel;
    private UserPersenter userPersenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        ((TextView)$(R.id.title_name)).setText("重置密码");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity();
            }
        });
        init();
    }

    private void init(){
        userPersenter = new UserPersenter<>(this);
        tv_code = $(R.id.regist_getcode);
        tv_code.setOnClickListener(this);
        et_tel = $(R.id.regist_tel);
        $(R.id.next).setOnClickListener(this);
    }

    private void getCode(){
        // 60*1000 ms in total with a tick every 1000 ms, so the label updates once per second for
        // a minute.
        countDownTimer = new MyCountDownTimer(60*1000,1000,tv_code);
        // The view stays disabled until onFinish, which blocks further taps; only one timer runs
        // at a time and countDownTimer always refers to it.
        tv_code.setEnabled(false);
        tv_code.setBackgroundResource(R.drawable.btn_getcode_n);
        tv_code.setTextColor(getResources().getColor(R.color.text_s));
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.regist_getcode:
                // Only emptiness is checked here; any non-empty text is sent as the phone number.
                if (et_tel.getText().toString().isEmpty()){
                    ToastUtils.showToast(ModifyPwdActivity.this,"请输入手机号码",false);
                }else {
                    // The countdown starts before the request is sent and keeps running whatever
                    // the response; a failure only shows its message.
                    getCode();
                    userPersenter.getSmsCode(et_tel.getText().toString(), new OnCallBack<TResult<String>>() {
                        @Override
                        public void onNext(TResult<String> response) {
                        }

                        @Override
                        public void onError(String message) {
                            ToastUtils.showToast(ModifyPwdActivity.this,message,false);
                        }
                    });
                }
                break;
            case R.id.next:
                // The phone field is read again at this point, so a number edited after requesting
                // the code is the one passed on.
                String check = ((EditText)$(R.id.regist_code)).getText().toString();
                if (check.isEmpty()){
                    ToastUtils.showToast(this,"验证码不能为空",false);
                }else {
                    //验证码由服务端在修改密码时校验
                    Intent intent = new Intent(this,ModifyPwd1Activity.class);
                    intent.putExtra("phone",et_tel.getText().toString());
                    intent.putExtra("code",check);
                    // This screen is not finished, so backing out of the next step returns here
                    // with the fields intact.
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //离开页面时停止验证码倒计时
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * A non-static inner class, so onFinish can reach the activity's getResources().
     */
    public class MyCountDownTimer extends CountDownTimer {
        private TextView tv_code;
        public MyCountDownTimer(long millisInFuture, long countDownInterval,TextView tv_code) {
            super(millisInFuture, countDownInterval);
            this.tv_code = tv_code;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 45800 ms left shows "45s".
            tv_code.setText(millisUntilFinished/1000+"s");
        }

        @Override
        public void onFinish() {
            // Undoes what getCode changed: re-enables the view and restores the enabled
            // background, the getcode label and white text.
            tv_code.setEnabled(true);
            tv_code.setBackgroundResource(R.drawable.btn_getcode_y);
            tv_code.setText(getResources().getString(R.string.getcode));
            tv_code.setTextColor(getResources().getColor(R.color.white));
        }
    }
}

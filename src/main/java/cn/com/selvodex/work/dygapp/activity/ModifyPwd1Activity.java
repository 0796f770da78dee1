/*
 * Runs the second step of password reset: it takes the phone number and SMS code passed in by
 * ModifyPwdActivity and checks the two new-password fields. It then submits phone, code and
 * password through UserPersenter.modifyPwd. Checks run in order (both filled, both at least 8
 * characters, then equal) and stop at the first failure with a toast. On success the user is
 * logged out so they sign in again with the new password; on failure the message goes to the
 * activity's onError.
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
import cn.com.selvodex.work.dygapp.model.ModifyPwdParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

public class ModifyPwd1Activity extends BaseActivity{
    private UserPersenter userPersenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd1);
        ((TextView)$(R.id.title_name)).setText("设置新密码");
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
        // Both extras come from the previous screen's intent and are sent unchanged with the new
        // password, so this screen never inspects the code itself.
        final String phone = getIntent().getStringExtra("phone");
        final String code = getIntent().getStringExtra("code");
        final EditText et_pwd = $(R.id.modifypwd_new);
        final EditText et_pwd1 = $(R.id.modifypwd_new1);
        $(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_pwd.getText())||TextUtils.isEmpty(et_pwd1.getText())){
                    ToastUtils.showToast(ModifyPwd1Activity.this,"密码不能为空",false);
                }else {
                    String pwd = et_pwd.getText().toString();
                    String pwd1 = et_pwd1.getText().toString();
                    // Length counts chars, so "abc12345" (8) passes and "abc1234" (7) fails; a
                    // short entry reports this message even if the two fields also differ.
                    if (pwd.length()<8||pwd1.length()<8){
                        ToastUtils.showToast(ModifyPwd1Activity.this,"密码不得小于8位数",false);
                    }else {
                        if (!pwd.equals(pwd1)){
                            ToastUtils.showToast(ModifyPwd1Activity.this,"两次密码不相等，请重新输入",false);
                            return;
                        }
                        // The request is built only after all three checks pass.
                        ModifyPwdParam param = new ModifyPwdParam();
                        param.setPhone(phone);
                        param.setCode(code);
                        param.setPassword(pwd);
                        userPersenter.modifyPwd(param, new OnCallBack<TResult<String>>() {
                            @Override
                            public void onNext(TResult<String> response) {
                                // loginOut shows this message, clears the saved login, finishes
                                // all activities and opens LoginActivity.
                                MyApplicationLike.loginOut(ModifyPwd1Activity.this, "密码修改成功，请重新登陆");
                            }

                            @Override
                            public void onError(String message) {
                                ModifyPwd1Activity.this.onError(message);
                            }
                        });
                    }
                }
            }
        });
    }
}

/*
 * Asks the user to confirm or refuse a login on a computer and sends the answer to the server
 * through UserPersenter. Both answer buttons go through loginAuthCallBack, which passes true for
 * confirm and false for refuse. A successful reply closes the screen in either case, while an
 * error shows a toast and leaves the screen open so the user can answer again.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

public class AuthLoginToPCActivity extends BaseActivity implements View.OnClickListener {
    private UserPersenter userPersenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authloginpc);
        TextView title_name = $(R.id.title_name);
        title_name.setText("登陆确认");
        ImageView title_left = $(R.id.title_left);
        title_left.setImageResource(R.mipmap.icon_return_white);
        title_left.setOnClickListener(this);
        TextView auth_login_y = $(R.id.auth_login_y);
        auth_login_y.setOnClickListener(this);
        TextView auth_login_n = $(R.id.auth_login_n);
        auth_login_n.setOnClickListener(this);
        userPersenter = new UserPersenter(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.auth_login_n:
                loginAuthCallBack(false);
                break;
            case R.id.auth_login_y:
                loginAuthCallBack(true);
                break;
            case R.id.title_left:
                ActivityUtils.finishActivity();
                break;
        }
    }

    /**
     * Requires the userPersenter created in onCreate. The result payload is never read, so any
     * successful reply finishes the screen, whichever answer was sent.
     */
    private void loginAuthCallBack(final boolean type){
        userPersenter.loginAuthCallBack(type,new OnCallBack<TResult<String>>() {
            @Override
            public void onNext(TResult<String> result) {
                ActivityUtils.finishActivity();
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(AuthLoginToPCActivity.this,"登陆认证回调异常，请重新验证！",false);
            }
        });
    }
}

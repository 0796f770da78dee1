/*
 * Runs the login screen, where the user logs in either with an account and password or with a
 * phone number and SMS code, and must first accept the agreement checkbox or confirm it in a
 * dialog. loginToApp sends device details and credentials through UserPersenter. On success the
 * returned LogParam is stored in logParam and cached. If that result asks for zero-trust auth and
 * the GarsaDexUtils SDK exists, a ticket or password auth starts and onAuthSuccess resumes the
 * flow; otherwise jMessageLogin runs at once. checkToMain then saves the login info and, by the
 * server's login type, opens MainActivity, SMS verification, or face verification, whose
 * detectCallback verifies through FacePersenter before entering main.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.jchat.utils.SharePreferenceManager;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.FacePersenter;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.FaceIDUtils;
import cn.com.selvodex.work.dygapp.utils.PubConst;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;
import cn.com.selvodex.work.dygapp.utils.garsadex.GarsaDexUtils;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;

import java.util.UUID;

public class LoginActivity extends BaseActivity implements View.OnClickListener, SFAuthResultListener {
    //phone
    private EditText et_phone;
    //code
    private EditText et_code;
    //验证码
    private String mCode;
    /**
     * Created anew on each code request and cancelled in onDestroy so it stops updating the button
     * after the screen is gone.
     */
    private MyCountDownTimer myCountDownTimer;
    //验证码倒计时
    private TextView tv_getcode;
    //是否为新账户
    private boolean isRegister = false;
    //登陆逻辑处理
    private UserPersenter userPersenter;
    /**
     * Handed to FaceIDUtils for the face dialog and used again in detectCallback to verify the
     * live token with the server.
     */
    private FacePersenter facePersenter;
    //账号登陆
    private static final String ACCOUNT_LOGIN = "account_login";
    //手机登陆
    private static final String PHONE_LOGIN = "phone_login";
    //登陆方式
    private String loginType = ACCOUNT_LOGIN;
    /**
     * tv_current_login shows the label of the active mode, and tv_other_login is the link that
     * switches modes; onClick swaps their texts.
     */
    private TextView tv_current_login, tv_other_login;
    /**
     * Containers for the two input forms; onClick keeps exactly one of them visible to match
     * loginType.
     */
    private LinearLayout accountlogin_ll, phonelogin_ll;
    //记住密码
    private CheckBox remember;
    //忘记密码
    private TextView findpwd;
    /**
     * Account credentials; init prefills them from the cached username and, when remember is set,
     * the cached password.
     */
    private EditText et_account;
    private EditText et_pwd;
    /**
     * Login is blocked until this is checked, either by the user or by the confirm button of
     * showPrivacyDialog.
     */
    private CheckBox cb_agree_privacy;
    //是否为忘记锁屏手势密码
    private boolean forget_pattern;
    //用户信息
    private LogParam logParam;

    /**
     * The listener is registered only when the SDK instance exists, and onPause clears it again
     * once the activity is finishing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // When true, a successful login removes the stored pattern lock in checkToMain.
        forget_pattern = getIntent().getBooleanExtra("forget", false);
        init();
        if (GarsaDexUtils.sfUemSDK != null) {
            //接收零信任认证结果的回调监听
            GarsaDexUtils.sfUemSDK.setAuthResultListener(this);
        }
    }

    /**
     * Creates both presenters, binds views and listeners, and restores cached input so a returning
     * user sees the previous account and phone.
     */
    private void init() {
        userPersenter = new UserPersenter(this);
        facePersenter = new FacePersenter(this);
        $(R.id.login_login).setOnClickListener(this);
        findpwd = $(R.id.login_findpwd);
        findpwd.setOnClickListener(this);
        tv_current_login = $(R.id.login_current);
        tv_other_login = $(R.id.login_other);
        tv_current_login.setOnClickListener(this);
        tv_other_login.setOnClickListener(this);
        accountlogin_ll = $(R.id.login_accountlogin);
        phonelogin_ll = $(R.id.login_phonelogin);
        //账号登录
        remember = $(R.id.login_remember);
        et_account = $(R.id.login_account);
        et_pwd = $(R.id.login_pwd);

        et_account.setText(SharePreferenceManager.getCachedUsername());
        remember.setChecked(SharePreferenceManager.getCachedIsRemember());
        // The password field is filled only when the cached remember flag is true, matching
        // checkToMain, which stores null when remember is unchecked.
        if (SharePreferenceManager.getCachedIsRemember()) {
            et_pwd.setText(SharePreferenceManager.getCachedPsw());
        }
        //手机登录
        et_phone = $(R.id.login_phone);
        et_code = $(R.id.login_code);
        et_phone.setText(SharePreferenceManager.getCachedPhone());
        tv_getcode = $(R.id.login_getcode);
        tv_getcode.setOnClickListener(this);

        cb_agree_privacy = $(R.id.login_agree_privacy);
        // getClickableSpan finds both bracketed titles by indexOf, so this text has to contain
        // both of them.
        cb_agree_privacy.setText(getClickableSpan("您已阅读并同意《服务协议》《隐私政策》"));
        cb_agree_privacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 是否跳转到主页
     */
    private void checkToMain() {
        // Requires logParam to be set by a login onNext; every caller runs after that callback.
        dismissLoading();
        logParam.setRemember(remember.isChecked());
        // The password is kept only when remember is checked, and null is stored otherwise, so an
        // unchecked box drops the saved password.
        logParam.setUser_password(remember.isChecked() ? et_pwd.getText().toString() : null);
        //将登陆信息保存到本地
        logParam.setIsGoToMain(false);
        MyApplicationLike.saveLoginInfo(logParam);
        if (forget_pattern)
            sharedPreUtil.remove("share_pattern_lock");
        // Branches on the server's login type string. For example, "1" with account login and an
        // empty bound mobile shows a toast and stays on this screen, while "1" with phone login
        // goes straight to main with no VerifyCodeActivity step.
        switch (logParam.getLoginType()) {
            case "0"://无限制
                gotoMain();
                break;
            case "1"://新设备
                if (PHONE_LOGIN.equals(loginType)) {
                    gotoMain();
                    return;
                }
                if (logParam.getPersonInfo().getMobile().isEmpty()) {
                    ToastUtils.showToast(this, "检测到新设备登录，需短信验证。当前账号未绑定手机号，请先完成绑定。", false);
                    return;
                }
                // The bound mobile is passed on so VerifyCodeActivity knows where the SMS goes.
                Intent smsIntent = new Intent(this, VerifyCodeActivity.class);
                smsIntent.putExtra("phone", logParam.getPersonInfo().getMobile());
                startActivity(smsIntent);
                break;
            case "2"://首次登录
                // The face dialog is shown on this call only if the camera permission is already
                // held; otherwise only the permission request is made.
                if (CommonMethod.checkPermission(this, Manifest.permission.CAMERA)) {
                    showFaceDialog("本次登录为首次登陆本应用，请您先点击下方按钮完成人脸验证后登录使用。", "meglive");
                } else {
                    requestPermission(Manifest.permission.CAMERA);
                }
                break;
            // Any value other than "0", "1" or "2" is handled like "0".
            default:
                gotoMain();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_findpwd:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.login_getcode:
                // An empty phone number returns before the timer starts, so the button stays
                // enabled.
                if (et_phone.getText().toString().isEmpty()) {
                    ToastUtils.showToast(this, "请输入手机号码", false);
                    return;
                }
                // 60000 ms total with 1000 ms ticks, so the label counts down from about "60s" to
                // "1s", and then onFinish re-enables the button. The button is disabled first so
                // the code can't be requested again while the countdown runs.
                myCountDownTimer = new MyCountDownTimer(this, 60000, 1000,
                        tv_getcode);
                tv_getcode.setEnabled(false);
                tv_getcode.setBackgroundResource(R.drawable.btn_getcode_n);
                tv_getcode.setTextColor(getResources().getColor(R.color.text_s));
                myCountDownTimer.start();

                // The request runs alongside the countdown, and the response data string is kept
                // in mCode.
                userPersenter.getSmsCode(et_phone.getText().toString(), new OnCallBack<TResult<String>>() {
                    @Override
                    public void onNext(TResult<String> data) {
                        mCode = data.getData();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.showToast(LoginActivity.this, msg, false);
                    }
                });
                break;
            case R.id.login_login:
                //未同意协议时先弹出提示
                if (!cb_agree_privacy.isChecked()) {
                    showPrivacyDialog();
                } else {
                    loginToApp();
                }
                break;
            case R.id.login_other:
                // Toggles between the two modes. The find-password link is visible only in account
                // mode.
                if (ACCOUNT_LOGIN.equals(loginType)) {
                    loginType = PHONE_LOGIN;
                    accountlogin_ll.setVisibility(View.GONE);
                    findpwd.setVisibility(View.GONE);
                    phonelogin_ll.setVisibility(View.VISIBLE);
                    tv_current_login.setText(getResources().getString(R.string.phonelogin));
                    tv_other_login.setText(getResources().getString(R.string.accountlogin));
                } else {
                    loginType = ACCOUNT_LOGIN;
                    accountlogin_ll.setVisibility(View.VISIBLE);
                    findpwd.setVisibility(View.VISIBLE);
                    phonelogin_ll.setVisibility(View.GONE);
                    tv_current_login.setText(getResources().getString(R.string.accountlogin));
                    tv_other_login.setText(getResources().getString(R.string.phonelogin));
                }
                break;

        }
    }

    /**
     * Builds one request object shared by both modes, then validates and sends the fields of the
     * active mode. The response arrives later in an OnCallBack.
     */
    private void loginToApp() {
        final LogParam param = new LogParam();
        String uid = (String) sharedPreUtil.getParam("device_uuid", "");
        // The device UUID is made once and stored in preferences, so later logins from this
        // install send the same value.
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            sharedPreUtil.setParam("device_uuid", uid);
        }
        param.setDevice_uuid(uid);
        param.setDevice_brand(Build.BRAND);
        param.setDevice_model(Build.MODEL);
        param.setDevice_type("0");
        param.setDevice_os_version(Build.VERSION.RELEASE);
        param.setApp_version(CommonMethod.getVersionName(this));
        //账号登录
        if (ACCOUNT_LOGIN.equals(loginType)) {
            // Validation returns before showLoading, so a failed check leaves no loading dialog to
            // dismiss.
            if (TextUtils.isEmpty(et_account.getText())) {
                ToastUtils.showToast(this, "账号不能为空", false);
                return;
            }
            if (TextUtils.isEmpty(et_pwd.getText())) {
                ToastUtils.showToast(this, "密码不能为空", false);
                return;
            }
            param.setUser_code(et_account.getText().toString());
            param.setUser_password(et_pwd.getText().toString());
            showLoading("正在登陆...");
            userPersenter.login(param, new OnCallBack<TResult<LogParam>>() {
                @Override
                public void onNext(TResult<LogParam> data) {
                    //保存登陆信息
                    logParam = data.getData();
                    logParam.setDevice_brand(param.getDevice_brand());
                    logParam.setDevice_model(param.getDevice_model());
                    logParam.setDevice_type(param.getDevice_type());
                    logParam.setDevice_os_version(param.getDevice_os_version());
                    logParam.setDevice_uuid(param.getDevice_uuid());
                    // Read before setCachedUsername overwrites it, so the zero-trust check below
                    // compares against the previous login's account.
                    String preLoginAccount = SharePreferenceManager.getCachedUsername();
                    SharePreferenceManager.setLoginType(loginType);
                    SharePreferenceManager.setCachedUsername(et_account.getText().toString());
                    SharePreferenceManager.setCachedIsRemember(remember.isChecked());
                    //未勾选记住密码时不在本地保存密码
                    SharePreferenceManager.setCachedPsw(remember.isChecked() ? et_pwd.getText().toString() : null);
                    //启动到零信任
                    GarsaDexUtils.logSFLogN(mContext, "判断是否做零信任认证：" + logParam.isSFUemAuth() + "," + (GarsaDexUtils.sfUemSDK != null));
                    // isSFUemAuth returns a Boolean, so it is null-checked before unboxing.
                    // Zero-trust runs only if the server asks for it and the SDK was initialised.
                    if (logParam.isSFUemAuth() != null && logParam.isSFUemAuth() && GarsaDexUtils.sfUemSDK != null) {
                        GarsaDexUtils.logSFLogN(mContext, "准备开始零信任认证！");
                        //上一个人登录的统一账号与本次账号一致，则进行零信任免密登录认证
                        if (param.getUser_code().equals(preLoginAccount)) {
                            // A true result means ticket auth completed at once and the flow
                            // continues here. A false result falls back to password auth, whose
                            // outcome arrives later through onAuthSuccess, onAuthFailed or
                            // onAuthProgress while the loading dialog stays up.
                            if (GarsaDexUtils.sfUemSDK.startAutoTicket()) {
                                GarsaDexUtils.logSFLogN(mContext, "零信任免密认证成功！");
                                jMessageLogin(logParam.getUser_code(), "");
                            } else {
                                GarsaDexUtils.logSFLogN(mContext, "零信任账密开始认证！");
                                // The account is sent with the "@https_system" suffix and the
                                // typed password.
                                GarsaDexUtils.sfUemSDK.startPasswordAuth("https://zta.portal.example:60201",
                                        logParam.getUser_code() + "@https_system", param.getUser_password());
                            }
                        } else { //不是统一账号登录！
                            GarsaDexUtils.logSFLogN(mContext, "零信任账密开始认证！");
                            GarsaDexUtils.sfUemSDK.startPasswordAuth("https://zta.portal.example:60201",
                                    logParam.getUser_code() + "@https_system", param.getUser_password());
                        }
                    } else {
                        jMessageLogin(logParam.getUser_code(), "");
                    }

                }

                @Override
                public void onError(String msg) {
                    // Closes the loading dialog opened before the request, then hands the message
                    // to the activity's own onError.
                    dismissLoading();
                    LoginActivity.this.onError(msg);
                }
            });
        }
        //手机登录
        else if (PHONE_LOGIN.equals(loginType)) {
            // Same flow as account mode, with the phone number as user code and the SMS code as
            // password.
            if (TextUtils.isEmpty(et_phone.getText())) {
                ToastUtils.showToast(this, "手机号不能为空", false);
                return;
            }
            if (TextUtils.isEmpty(et_code.getText())) {
                ToastUtils.showToast(this, "验证码不能为空", false);
                return;
            }
            param.setUser_code(et_phone.getText().toString());
            param.setUser_password(et_code.getText().toString());
            showLoading("正在登陆...");
            userPersenter.loginByPhone(param, new OnCallBack<TResult<LogParam>>() {
                @Override
                public void onNext(TResult<LogParam> data) {
                    //保存登陆信息
                    logParam = data.getData();
                    logParam.setDevice_brand(param.getDevice_brand());
                    logParam.setDevice_model(param.getDevice_model());
                    logParam.setDevice_type(param.getDevice_type());
                    logParam.setDevice_os_version(param.getDevice_os_version());
                    logParam.setDevice_uuid(param.getDevice_uuid());
                    // Read before setCachedPhone overwrites it, so the comparison below uses the
                    // previously cached phone.
                    String cachedPhone = SharePreferenceManager.getCachedPhone();
                    SharePreferenceManager.setCachedPhone(et_phone.getText().toString());
                    SharePreferenceManager.setLoginType(loginType);
                    //启动到零信任
                    GarsaDexUtils.logSFLogN(mContext, "判断是否做零信任认证：" + logParam.isSFUemAuth() + "," + (GarsaDexUtils.sfUemSDK != null));
                    if (logParam.isSFUemAuth() != null && logParam.isSFUemAuth() && GarsaDexUtils.sfUemSDK != null) {
                        GarsaDexUtils.logSFLogN(mContext, "准备开始零信任认证！");
                        //上一个人登录的统一账号与本次账号一致，则进行零信任免密登录认证
                        if (param.getUser_code().equals(cachedPhone)) {
                            if (GarsaDexUtils.sfUemSDK.startAutoTicket()) {
                                GarsaDexUtils.logSFLogN(mContext, "零信任免密认证成功！");
                                jMessageLogin(logParam.getUser_code(), "");
                            } else {
                                GarsaDexUtils.logSFLogN(mContext, "零信任账密开始认证！");
                                // Phone mode authenticates with the phone number plus "@SMS" and
                                // the entered code.
                                GarsaDexUtils.sfUemSDK.startPasswordAuth("https://zta.portal.example:60201",
                                        et_phone.getText().toString() + "@SMS", et_code.getText().toString());
                            }
                        } else { //不是统一账号登录！
                            GarsaDexUtils.logSFLogN(mContext, "零信任账密开始认证！");
                            GarsaDexUtils.sfUemSDK.startPasswordAuth("https://zta.portal.example:60201",
                                    et_phone.getText().toString() + "@SMS", et_code.getText().toString());
                        }
                    } else {
                        jMessageLogin(logParam.getUser_code(), "");
                    }
                }

                @Override
                public void onError(String msg) {
                    // Closes the loading dialog before reporting the error, as in account mode.
                    dismissLoading();
                    LoginActivity.this.onError(msg);
                }
            });
        }
    }

    /**
     * 即时通信登录，目前两种环境下均直接进入跳转校验
     *
     * @param username
     * @param password
     */
    private void jMessageLogin(String username, String password) {
        // Reached from three places: the no-zero-trust path, a successful auto ticket, and
        // onAuthSuccess. Each of them leads into checkToMain.
        if (PubConst.isDebug) {
            checkToMain();
        } else {
            checkToMain();
        }
    }

    /**
     * 调用人脸识别
     *
     * @param bizType
     */
    private void showFaceDialog(String title, final String bizType) {
        // Passes the current logParam and detectCallback to FaceIDUtils, so the dialog's result
        // comes back through onDetectFinish.
        FaceIDUtils.getInstance(this, facePersenter, bizType, logParam, null, detectCallback)
                .showDialog(title);
    }

    /**
     * Handles the face-capture result. Only errorCode 1000 takes the server-verify path; any other
     * code dismisses loading and shows errorMsg.
     */
    private DetectCallback detectCallback = new DetectCallback() {
        @Override
        public void onDetectFinish(String liveToken, int errorCode, String errorMsg, final String statusHolder) {
            if (errorCode == 1000) {
                showLoading("校验中...");
                facePersenter.faceVerify(liveToken, statusHolder, new OnCallBack<TResult<String>>() {
                    @Override
                    public void onNext(TResult<String> data) {
                        dismissLoading();
                        // The login-log result is ignored both ways, and gotoMain is called right
                        // away without waiting for it.
                        userPersenter.saveLoginLog(MyApplicationLike.getLoginInfo(), new OnCallBack<TResult<String>>() {
                            @Override
                            public void onNext(TResult<String> data) {
                            }

                            @Override
                            public void onError(String msg) {
                            }
                        });
                        gotoMain();
                    }

                    @Override
                    public void onError(String msg) {
                        dismissLoading();
                        ToastUtils.showToast(LoginActivity.this, "人脸验证结果失败：" + msg, false);
                    }
                });
            } else {
                dismissLoading();
                ToastUtils.showToast(LoginActivity.this, "人脸验证结果失败：" + errorMsg, false);
            }
        }
    };

    /**
     * 可点击的文字
     *
     * @param string
     * @return
     */
    private SpannableString getClickableSpan(String string) {
        SpannableString spanableInfo = new SpannableString(string);
        // Each title, brackets included, is 6 characters. In "您已阅读并同意《服务协议》《隐私政策》" index1 is 7, so
        // the first span covers 7 to 13 and the second covers 13 to 19. A missing title would give
        // indexOf -1 and an invalid range, so both titles must be present.
        int index1 = spanableInfo.toString().indexOf("《服务协议》");
        // Clicking opens WebViewActivity with title and url extras; the color span below only
        // recolours the same range.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(LoginActivity.this, WebViewActivity.class);
                intent1.putExtra("title", "服务协议");
                intent1.putExtra("url", "https://m.portal.example/agreement.html");
                startActivity(intent1);
            }
        };
        spanableInfo.setSpan(clickableSpan, index1, index1 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_02a9f5)), index1, index1 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index2 = spanableInfo.toString().indexOf("《隐私政策》");
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(LoginActivity.this, WebViewActivity.class);
                intent1.putExtra("title", "隐私政策");
                intent1.putExtra("url", "https://m.portal.example/privacy.html");
                startActivity(intent1);
            }
        };
        spanableInfo.setSpan(clickableSpan, index2, index2 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_02a9f5)), index2, index2 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * 登陆提示
     */
    private void showPrivacyDialog() {
        // Reuses a generic two-button dialog layout, with its title and content text set here.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choise_account, null);
        TextView tv_title = view.findViewById(R.id.dialog_choise_title);
        tv_title.setText("服务协议以及隐私保护");
        tv_title.setTextSize(18f);
        tv_title.setTypeface(null, Typeface.BOLD);
        TextView tv_content = view.findViewById(R.id.dialog_choise_rv);
        tv_content.setTextSize(14f);
        tv_content.setText(getClickableSpan("为了更好的保障您的合法权益，请您阅读并同意《服务协议》《隐私政策》"));
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView cancleTv = view.findViewById(R.id.dialog_choise_cancle);
        TextView submitTv = view.findViewById(R.id.dialog_choise_submit);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setView(view);
        final AlertDialog alertDialog = builder1.create();
        // Touching outside does not close the dialog, so the user has to pick cancel or confirm.
        alertDialog.setCanceledOnTouchOutside(false);
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box first means the next login click skips this dialog.
                cb_agree_privacy.setChecked(true);
                alertDialog.dismiss();
                loginToApp();
            }
        });
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * 进入主页
     */
    private void gotoMain() {
        // isRegister stays false in this class, so MainActivity receives false.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isRegister", isRegister);
        startActivity(intent);
        ActivityUtils.finishActivity();
    }

    /**
     * 零信任认证成功
     *
     * @param sfBaseMessage
     */
    @Override
    public void onAuthSuccess(SFBaseMessage sfBaseMessage) {
        // SDK callbacks are handled on the UI thread because they touch views and start
        // activities. The null guard skips the flow if no login result is stored.
        GarsaDexUtils.logSFLogN(mContext, "零信任账密认证成功回调：" + sfBaseMessage.mErrStr);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (logParam != null) {
                    jMessageLogin(logParam.getUser_code(), "");
                }
            }
        });

    }

    /**
     * 零信任认证失败
     *
     * @param sfBaseMessage
     */
    @Override
    public void onAuthFailed(SFBaseMessage sfBaseMessage) {
        // Ends the waiting state started in loginToApp and shows the SDK's error text.
        GarsaDexUtils.logSFLogN(mContext, "零信任账密认证失败回调：" + sfBaseMessage.mErrStr);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                ToastUtils.showToast(LoginActivity.this, "零信任认证失败：" + sfBaseMessage.mErrStr, false);
            }
        });
    }

    /**
     * 进行二次认证回调
     *
     * @param sfAuthType     二次认证类型
     * @param sfBaseMessage  包含一些信息
     */
    @Override
    public void onAuthProgress(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
        // Secondary auth isn't handled here, so the flow stops with a toast that names the
        // requested type.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                ToastUtils.showToast(LoginActivity.this, "目前暂不支持零信任二次认证类型(" + sfAuthType.toString() + ")", false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //页面结束时移除认证结果回调监听
        if (isFinishing()) {
            if (GarsaDexUtils.sfUemSDK != null) {
                GarsaDexUtils.sfUemSDK.setAuthResultListener(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from updating tv_getcode after the activity is
        // destroyed.
        super.onDestroy();
        //离开页面时停止验证码倒计时
        if (myCountDownTimer != null)
            myCountDownTimer.cancel();
    }

    /**
     * 获取验证码的计时器
     */
    public static class MyCountDownTimer extends CountDownTimer {
        /**
         * Holds the button it updates and a Context for reading its resources in onFinish.
         */
        private TextView tv_code;
        private Context context;

        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(Context context, long millisInFuture, long countDownInterval, TextView tv_code) {
            super(millisInFuture, countDownInterval);
            this.tv_code = tv_code;
            this.context = context;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left. For example, 45000 ms gives "45s".
            tv_code.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Undoes the disabled state set in onClick: re-enables the button and restores its
            // background, text and colour.
            tv_code.setEnabled(true);
            tv_code.setBackgroundResource(R.drawable.btn_getcode_y);
            tv_code.setText(context.getResources().getString(R.string.getcode));
            tv_code.setTextColor(context.getResources().getColor(R.color.white));
        }
    }
}

/*
 * Launch screen that, on first run, shows a privacy-consent dialog and, once consent is stored
 * (now or on an earlier run), fetches an SSL key and starts a version check before routing the
 * user onward. The update callback posts codes to the handler: 3 means no update and 5 means the
 * check failed, and both lead to go(). A pending update goes to UpdateUtils's own dialog. go()
 * then picks login, pattern unlock or home by posting 1, 2 or 0 to the same handler, and each
 * target method starts its screen and finishes this one. Install-permission and install results
 * come back through onActivityResult and onRequestPermissionsResult, which hand off to
 * updateUtils.installApk().
 */
package cn.com.selvodex.work.dygapp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.fragment.UpdateVersionDialogFragment;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.UpdateModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.OkGoUpdateHttpUtil;
import cn.com.selvodex.work.dygapp.utils.PubConst;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;
import cn.com.selvodex.work.dygapp.utils.SignCheck;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;
import cn.com.selvodex.work.dygapp.utils.UpdateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

public class StartActivity extends FragmentActivity {

    /**
     * Built during field initialization with this activity as context, before onCreate runs. The
     * methods below read and write these keys through it: is_first_install, sslKey,
     * share_pattern_lock and go_login_cache.
     */
    private SharedPreUtil sharedPreUtil = new SharedPreUtil(this);
    /**
     * Read only by message 4 to pass to the update dialog, and nothing in this class assigns it.
     */
    private UpdateModel info;
    /**
     * Request code for the system screen that grants install-from-unknown-sources.
     * onActivityResult matches on this value.
     */
    private static final int REQUEST_INSTALL_PACKAGES = 1;
    /**
     * Assigned only in initApkUpdate(), and the result callbacks call installApk() on it, so they
     * depend on the update flow having started first.
     */
    private UpdateUtils updateUtils;

    /**
     * Routes by msg.what: 0 goes home, 1 to login and 2 to pattern unlock. 3 and 5 both continue
     * with go(), and 5 toasts a fetch failure first. 4 shows the version dialog, and unknown codes
     * are ignored. Created on the main thread during construction, so callbacks that post here get
     * their routing run on the main looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://免密 不需要登录
                    goHome();
                    break;
                case 1://需要登录
                    goLogin();
                    break;
                case 2://手势密码
                    goPattern();
                    break;
                case 3://不需要版本升级操作直接跳转
                    go();
                    break;
                case 4://版本升级
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    UpdateVersionDialogFragment df = UpdateVersionDialogFragment.getInstance(bundle);
                    // Both outcomes of the dialog end in go(), so a failed update does not block
                    // startup. An error is toasted before continuing.
                    df.setOnCallBack(new OnCallBack<String>() {
                        @Override
                        public void onNext(String message) {
                            go();
                        }

                        @Override
                        public void onError(String message) {
                            ToastUtils.showToast(StartActivity.this, message, false);
                            go();
                        }
                    });
                    df.show(getSupportFragmentManager(), "dialog");
                    break;
                case 5://更新弹框提示不需要操作（请求更新失败跳转到相应的界面）
                    ToastUtils.showToast(StartActivity.this, "获取服务器更新信息失败!", false);
                    go();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes at once so the startup flow
        // does not run again on top of an existing task.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // The consent dialog is built on every start but shown only when the first-install flag is
        // unset.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_choise_account, null);
        TextView title = dialogView.findViewById(R.id.dialog_choise_title);
        title.setText("隐私政策");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18f);
        TextView rv = dialogView.findViewById(R.id.dialog_choise_rv);
        rv.setText(getClickableSpan());
        rv.setMovementMethod(LinkMovementMethod.getInstance());
        TextView submit = dialogView.findViewById(R.id.dialog_choise_submit);
        submit.setText("同意");
        submit.setTextColor(getResources().getColor(R.color.color_02a9f5));
        TextView cancle = dialogView.findViewById(R.id.dialog_choise_cancle);
        cancle.setText("暂不使用");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // Touches outside cannot dismiss it, so the user has to press one of the two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化SDK
                MyApplicationLike.init();
                // Storing true here makes later launches skip the dialog and go straight to the
                // key fetch and update check, in the same order as the branch below.
                sharedPreUtil.setParam("is_first_install", true);
                alertDialog.dismiss();
                initSSLKey();
                initApkUpdate();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
                System.exit(0); //直接退出
            }
        });
        SignCheck signCheck = new SignCheck(this);
        // If the signature check fails, only a toast is shown, and neither the consent dialog nor
        // the update flow starts from here.
        if (!signCheck.check()) {
            ToastUtils.showToast(this, "非法来源安装包，请从正规渠道中下载安装", false);
        } else {
            // getParam returns Object, so the cast relies on the stored value being a Boolean,
            // which is what setParam(..., true) writes.
            if ((boolean) sharedPreUtil.getParam("is_first_install", false)) {
                initSSLKey();
                initApkUpdate();
            } else {
                alertDialog.show();
                return;
            }
        }
    }

    /**
     * Fetches a key from the getSSLKey endpoint asynchronously. It is stored under sslKey only
     * when the body contains resultCode and data is non-empty; otherwise any earlier stored key is
     * kept. Errors are ignored, and the fetch runs alongside the update check started right after
     * it.
     */
    private void initSSLKey() {
        OkGoUpdateHttpUtil okGoUpdateHttpUtil = new OkGoUpdateHttpUtil();
        okGoUpdateHttpUtil.asyncGet(PubConst.getBaseUrl() + "/dygapp/getSSLKey", null, new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                if (!TextUtils.isEmpty(result) && result.contains("resultCode")) {
                    // A TypeToken is used so Gson keeps the generic String type of data.
                    TResult<String> stringTResult = new Gson().fromJson(result, new TypeToken<TResult<String>>() {
                    }.getType());
                    String sslKey = stringTResult.getData();
                    if (!TextUtils.isEmpty(sslKey)) {
                        sharedPreUtil.setParam("sslKey", sslKey);
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void initApkUpdate() {
        updateUtils = UpdateUtils.getInstance();
        updateUtils.setUpdateCallback(new UpdateCallback() {
            // Turns the server envelope into the model the update library uses. The APK URL is the
            // base URL plus app_url. update becomes Yes only when the server's version_code is
            // strictly greater than the installed version; for example, 12 against 11 gives Yes,
            // while 12 against 12 leaves it unset.
            @Override
            protected UpdateModel parseJson(String json) {
                TResult<UpdateModel> stringTResult = new Gson().fromJson(json, new TypeToken<TResult<UpdateModel>>() {
                }.getType());
                UpdateModel model = stringTResult.getData();
                model.setApkFileUrl(PubConst.getBaseUrl() + model.getApp_url());
                model.setNewVersion("apk");
                if (Integer.valueOf(model.getVersion_code()) > CommonMethod.getVersion(StartActivity.this)) {
                    model.setUpdate("Yes");
                }
                return model;
            }

            @Override
            public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                // The library bean is the object parseJson returned, so casting it back to
                // UpdateModel recovers the server fields.
                updateUtils.showDiyDialog(StartActivity.this, (UpdateModel) updateApp, updateAppManager);
            }

            @Override
            public void noNewApp(String error) {
                // The exact message text decides the route. That string sends 3 (no update,
                // continue), and any other error sends 5 (toast, then continue).
                if (error.equals("没有新版本")) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });
        // Starts the check, and results arrive through the callback set above.
        updateUtils.diyUpdate(this);
    }

    /**
     * Makes the two 《…》 titles near the end clickable and colored, each opening WebViewActivity
     * with a title and page address. indexOf takes the first match, so the quoted names in the
     * first sentence, which use different marks, are not touched. If a title were removed from the
     * text, indexOf would return -1 and setSpan would throw.
     */
    private SpannableString getClickableSpan() {
        String explainText = "请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款。为你提供最佳产品体验，我们会收集你向我们提供的数据。\n1.在您使用本应用时，我们需要收集您的个人信息（如您的姓名、邮件地址、部门、电话号码）。\n2.在您使用本应用时，我们会向您申请获取定位、相机、相册、通知、录音权限，请知悉。在向您申请的权限前，我们不会默认开启，我们会在您使用相应服务时以弹窗形式征得您的同意后开启。\n3.为向您推送您的工作待办以及日常公告，我们会开启消息推送服务以及自启动或关联启动应用权限，你可以在\"我的->消息推送设置\"中查看并管理你的授权。\n你可阅读完整版《服务协议》和《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。";
        SpannableString ss = new SpannableString(explainText);
        String wordOne = "《服务协议》";
        int n = ss.toString().indexOf(wordOne);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(StartActivity.this, WebViewActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", "https://m.portal.example/agreement.html");
                startActivity(intent);
            }
        };
        ss.setSpan(clickableSpan, n, n + wordOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_02a9f5)), n, n + wordOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordOne = "《隐私政策》";
        n = ss.toString().indexOf(wordOne);
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(StartActivity.this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://m.portal.example/privacy.html");
                startActivity(intent);
            }
        };
        ss.setSpan(clickableSpan, n, n + wordOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_02a9f5)), n, n + wordOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Calls clearAllData first, then chooses the route. It goes to login when there is no stored
     * login, no token, or goToMain is explicitly false; a null goToMain counts as allowed.
     * Otherwise it goes to pattern unlock if a pattern string is stored, and home if not.
     */
    public void go() {
        CommonMethod.clearAllData(this, false);
        LogParam param = MyApplicationLike.getLoginInfo();
        if (param == null || param.getToken() == null || (param.isGoToMain() != null && !param.isGoToMain())) {//去登录
            handler.sendEmptyMessage(1);
        } else {
            // Defaults to an empty string, so a missing key means no pattern lock.
            String k = (String) sharedPreUtil.getParam("share_pattern_lock", "");
            if (k.length() > 0) {//去解锁
                handler.sendEmptyMessage(2);
            } else {//去首页
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * The main screen opens only when go_login_cache holds something other than empty or 1.
     * Otherwise the stored login is cleared, the marker is set to 2 and the login screen opens.
     * After goLogin() has set 2, a later start with a valid token reaches MainActivity.
     */
    private void goHome() {
        Intent intent;
        String goLoginCache = (String) sharedPreUtil.getParam("go_login_cache", "");
        if (!TextUtils.isEmpty(goLoginCache) && !"1".equals(goLoginCache)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            MyApplicationLike.saveLoginInfo(null);
            sharedPreUtil.setParam("go_login_cache", "2");
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void goPattern() {
        Intent intent = new Intent(this, PatternActivity.class);
        startActivity(intent);
        finish();
    }

    private void goLogin() {
        // This 2 is what lets goHome() open MainActivity on a later launch.
        sharedPreUtil.setParam("go_login_cache", "2");
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 is the install step: success continues with go(), while failure only toasts
        // and leaves this screen open. For REQUEST_INSTALL_PACKAGES on Android 8.0+, the grant is
        // re-read with canRequestPackageInstalls() before installing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                go();
            } else if (requestCode == REQUEST_INSTALL_PACKAGES) {//请求安装未知应用来源的权限
                //8.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        updateUtils.installApk();
                    } else {
                        ToastUtils.showToast(MyApplicationLike.context, "请在系统设置应用权限中允许门户安装应用权限！", false);
                        go();
                    }
                } else {
                    updateUtils.installApk();
                }
            }
        } else if (requestCode == 99) {
            ToastUtils.showToast(MyApplicationLike.context, "安装最新版本失败！请在应用平台手动下载安装！否则无法正常使用！", false);
        } else if (requestCode == REQUEST_INSTALL_PACKAGES) {
            //设置页返回时不带结果，以是否已获得安装权限为准
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
                updateUtils.installApk();
            } else {
                ToastUtils.showToast(MyApplicationLike.context, "请在手动在手机【设置】中开启安装应用权限！否则无法正常安装最新版本！", false);
            }
        } else {
            // Any other request code with a non-OK result shows the raw code; for example,
            // RESULT_CANCELED appears as 0. A non-matching request that returns OK does nothing.
            ToastUtils.showToast(MyApplicationLike.context, "安装最新版本失败！错误码：" + resultCode, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 must match the code used when the install permission was requested. Only the first
        // grant result is checked. A denial opens this package's unknown-sources settings screen,
        // whose return is handled under REQUEST_INSTALL_PACKAGES.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意请求权限
                updateUtils.installApk();
            } else {//拒绝授权
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_INSTALL_PACKAGES);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}

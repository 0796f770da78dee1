/*
 * Serves as the common parent of the app's activities. onCreate stores the activity as mContext,
 * creates its SharedPreUtil, configures the push agent once through a static field, and registers
 * the activity with ActivityUtils. On MainActivity alone it also starts push initialization in the
 * background and configures the image picker. Subclasses draw on shared helpers: title bar setup,
 * the $ lookup, a loading dialog, error handling that logs out on expired sessions, a click
 * throttle whose state is static, and permission requests whose denials are recorded with a
 * timestamp in SharedPreUtil.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.GlideImageLoader;
import cn.com.selvodex.work.dygapp.utils.PermissionTool;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    private String TAG=getClass().getName();
    //上次点击时间
    private static long lastClickTime;
    //最多可以选择的图片数量
    public static int maxImgCount = 6;
    /**
     * Set to this in onCreate; the instanceof check there uses it to single out MainActivity.
     */
    public BaseActivity mContext;
    public SharedPreUtil sharedPreUtil;
    private ImageButton mReturn_btn;
    private TextView mJmui_title_left;
    private TextView mJmui_title_tv;
    public Button mJmui_commit_btn;
    //两次点击的最小间隔，单位毫秒
    private static final int MIN_CLICK_DELAY_TIME = 2000;
    private ProgressDialog dialog;
    /**
     * Static, so the push setup in onCreate runs only for the first activity created while this
     * class stays loaded.
     */
    private static PushAgent mPushAgent;
    /**
     * Holds the last permission builder created; onRequestPermissionsResult dismisses it for
     * request 1001.
     */
    private PermissionTool.Builder permissionBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        sharedPreUtil = new SharedPreUtil(this);
        // The display count of 0 and onAppStart are applied once, when the static agent is first
        // fetched.
        if(mPushAgent==null){
            mPushAgent = MyApplicationLike.getmPushAgent();
            mPushAgent.setDisplayNotificationNumber(0);
            mPushAgent.onAppStart();
        }
        ActivityUtils.addActivity(this);
        // When the stored is_first_install flag is true, the push agent start is repeated and the
        // initSDK hook runs; the flag defaults to false.
        if((boolean) sharedPreUtil.getParam("is_first_install", false)) {
            PushAgent.getInstance(this).onAppStart();
            initSDK();
        }
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app"," onViewInitFinished is " + arg0);
            }
        };
        // Only the main screen starts push initialization, on a separate thread so onCreate is not
        // blocked, and only it configures the shared image picker.
        if(mContext instanceof MainActivity) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyApplicationLike.uMengPush.initUmengPush();
                }
            }).start();

            initImagePicker();
        }
    }

    /**
     * Hook for subclasses. onCreate calls it only when is_first_install is set, and it is empty
     * here.
     */
    protected void initSDK() {

    }

    /**
     * The layout must contain return_btn, jmui_title_left, jmui_title_tv and jmui_commit_btn, or
     * the lookups return null and the calls below throw. A false flag leaves that view's
     * visibility as the layout set it, while the center title is always set.
     */
    public void initTitle(boolean showReturnBtn, boolean showLeftBtn, String
            leftButtonName, String centerTitleName, boolean showRightCommitBtn, String
                                  rightButtonName) {
        mReturn_btn = findViewById(R.id.return_btn);
        mJmui_title_left = findViewById(R.id.jmui_title_left);
        mJmui_title_tv = findViewById(R.id.jmui_title_tv);
        mJmui_commit_btn = findViewById(R.id.jmui_commit_btn);

        if (showReturnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The return button finishes this activity directly rather than through
                    // ActivityUtils.
                    BaseActivity.this.finish();
                }
            });
        }
        if (showLeftBtn) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(leftButtonName);
        }
        mJmui_title_tv.setText(centerTitleName);
        if (showRightCommitBtn) {
            mJmui_commit_btn.setVisibility(View.VISIBLE);
            mJmui_commit_btn.setText(rightButtonName);
        }
    }

    /**
     * Shorthand for findViewById; the result takes the type it is assigned to.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back runs the normal back handling and then ActivityUtils.finishActivity, after
                // which the method returns false; other keys go to the superclass.
                onBackPressed();
                ActivityUtils.finishActivity();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public void showLoading(String msg) {
        // A dialog already showing on a live activity is kept with its old message; otherwise a
        // new dialog replaces the reference.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(this);
        // Window features must be requested before show, which is why this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(msg);
        dialog.show();
    }

    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * result must not be null, since equals is called on it. An expired session logs out through
     * MyApplicationLike.loginOut, and any other text is shown as a toast unchanged.
     */
    public void onError(String result) {
        //"6"、"110" 表示账号登录已过期
        if (result.equals("6")||result.equals("110")) {
            MyApplicationLike.loginOut(this, "账号已过期，请重新登录");
        } else {
            ToastUtils.showToast(this, result, false);
        }
    }

    /**
     * Returns true when at least 2000 ms have passed since the previous call from any activity, so
     * true means the click may proceed. The timestamp updates on every call, even refused ones.
     * For example, calls at 10000, 11500 and 13600 ms return true (gap from the initial 0), false
     * (gap 1500) and true (gap 2100). Taps kept under 2000 ms apart keep returning false.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean isClick2Fast = (curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME;
        lastClickTime = curClickTime;
        return isClick2Fast;
    }

    /**
     * 设置图片选择器属性
     */
    public void initImagePicker() {
        // ImagePicker is a singleton, so these settings apply to every later picker use; onCreate
        // calls this only for MainActivity.
        ImagePicker imagePicker = ImagePicker.getInstance();
        //使用Glide作为外部依赖的ImageLoader
        imagePicker.setImageLoader(new GlideImageLoader());
        //显示拍照按钮
        imagePicker.setShowCamera(true);
        //是否裁剪
        imagePicker.setCrop(false);
        //是否按矩形区域保存
        imagePicker.setSaveRectangle(true);
        //选中数量限制
        imagePicker.setSelectLimit(maxImgCount);
        //裁剪框的形状
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusWidth(800);
        //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);
        //保存文件的宽度。单位像素
        imagePicker.setOutPutX(1000);
        //保存文件的高度。单位像素
        imagePicker.setOutPutY(1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 普通的权限请求方式
     * @param per 权限名字符串
     */
    public void requestPermission(String per) {
        // Replaces any earlier builder, so a later 1001 result dismisses only this request's
        // prompt.
        permissionBuilder = PermissionTool.with(this).addPermission(per);
        permissionBuilder.initPermission();
    }
    /**
     * 普通的权限请求方式
     * @param perList 权限名字符串列表
     */
    public void requestPermissions(List<String> perList) {
        // Permissions already granted are skipped, so only missing ones are added to the request.
        permissionBuilder = PermissionTool.with(this);
        for (String per :perList) {
            if (!CommonMethod.checkPermission(this,per)) {
                permissionBuilder.addPermission(per);
            }
        }
        permissionBuilder.initPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1001, the current builder's prompt is dismissed when the answer
        // arrives.
        if(requestCode == 1001) {
            if(permissionBuilder != null)
                permissionBuilder.dismiss();
        }
        // Each denied permission is stored under its own name with a timestamp one day ahead, in
        // yyyy-MM-dd HH:mm:ss form. For example, a denial at 09:30 stores 09:30 of the next day.
        // Granted permissions leave their entries untouched, and an empty grantResults records
        // nothing.
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DATE,1);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(instance.getTime());
        for (int i = 0; i < permissions.length; i++) {
            String perName = permissions[i];
            if(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                sharedPreUtil.setParam(perName,time);
            }
        }
    }
}

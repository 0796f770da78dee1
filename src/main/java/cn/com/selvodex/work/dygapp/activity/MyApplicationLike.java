/*
 * Acts as the Tinker-run application delegate and holds process-wide static state: the application
 * context, push helper, preferences helper, database helper and cached login. The initJG,
 * database, Bugly and GarsaDex setup lives in init, which onCreate calls only when the
 * "is_first_install" preference is true. Otherwise init must run later, before getDatabaseHelper
 * or saveComission are used. Login data is cached in memory and persisted as AES-encrypted JSON in
 * preferences, and loginOut clears it and returns to LoginActivity.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.com.selvodex.work.dygapp.database.DatabaseHelper;
import cn.com.selvodex.work.dygapp.jchat.application.JGApplication;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.MessageModel;
import cn.com.selvodex.work.dygapp.utils.AESUtil;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.BuglyUtils;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;
import cn.com.selvodex.work.dygapp.utils.UMengPush;
import cn.com.selvodex.work.dygapp.utils.garsadex.GarsaDexUtils;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;

public class MyApplicationLike extends JGApplication {
    public static Context context;
    private static LogParam loginInfo;
    private static DatabaseHelper databaseHelper;
    public static UMengPush uMengPush;
    private static SharedPreUtil sharedPreUtil;
    public MyApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Created here because onCreate has not run yet; onCreate later replaces it with one built
        // on the application context.
        sharedPreUtil = new SharedPreUtil(getApplication());
        // The stored value is cast to Boolean with default false, so MultiDex is installed here
        // only once the flag has been set to true.
        if ((Boolean)sharedPreUtil.getParam("is_first_install",false)) {
            MultiDex.install(getApplication());
        }
    }

    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because init and the push helper both depend on this static context.
        context = getApplication();
        uMengPush = UMengPush.getInstance(context);
        uMengPush.preInit();
        sharedPreUtil = new SharedPreUtil(context);
        if ((Boolean)sharedPreUtil.getParam("is_first_install",false)){
            init();
        }
    }

    /**
     * Depends on context from onCreate, so it must not run before onCreate; each call builds a new
     * DatabaseHelper.
     */
    public static void init(){
        initJG(context);
        databaseHelper = new DatabaseHelper(context, "dygapp.db", null, 1);
        BuglyUtils.getInstance(context).initBugly();
        GarsaDexUtils.getInstance(context).initGarsaDexSDK();
    }

    public static void saveLoginInfo(LogParam loginParam) {
       // The memory cache is replaced first. After saveLoginInfo(null) the next getLoginInfo finds
       // the preference removed and returns a fresh empty LogParam.
       loginInfo = loginParam;
        if (loginParam!=null){
            String json = new Gson().toJson(loginParam);
            sharedPreUtil.setParam("share_login_user", AESUtil.encryptAES(json, "AES_KEY_16_BYTES"));
        }else {
            sharedPreUtil.remove("share_login_user");
        }
    }

    public static LogParam getLoginInfo() {
        // Lazy load on first access: a stored value is decrypted and parsed, and an empty one
        // yields a new empty LogParam, so callers get an object rather than null in that case.
        if (loginInfo == null) {
            String json = (String)sharedPreUtil.getParam("share_login_user", "");
            if (json == null || json.length() <= 0) {
                loginInfo =  new LogParam();
            } else {
                loginInfo = new Gson().fromJson(AESUtil.decryptAES(json, "AES_KEY_16_BYTES"), LogParam.class);
            }
        }
        return loginInfo;
    }

    public static DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public static PushAgent getmPushAgent(){

        return uMengPush.getmPushAgent();
    }

    /**
     * 退出
     */
    public static void loginOut(Context context, String error) {

        loginOut(context, error, true);
    }

    public static void loginOut(Context context, String error, boolean logoutZeroTrust) {

        Activity curActivity = ActivityUtils.currentActivity();
        // With no foreground activity, or when LoginActivity is already showing, nothing is
        // cleared; this also keeps repeated calls from reopening the login screen.
        if (curActivity == null) {
            return;
        }

        if (curActivity instanceof LoginActivity) {
            return;
        }

        if (!TextUtils.isEmpty(error)) {

            ToastUtils.showToast(curActivity, error,false);
        }
        // The GarsaDex logout runs only when requested and when that SDK instance exists.
        if (logoutZeroTrust) {
            if (GarsaDexUtils.sfUemSDK != null) {
                GarsaDexUtils.sfUemSDK.logout();
            }
        }
        //注销推送别名
        uMengPush.deleteAlias(MyApplicationLike.getLoginInfo().getUser_code());
        // Must run after the alias removal above, because afterwards getLoginInfo returns an empty
        // LogParam and the user code is gone.
        MyApplicationLike.saveLoginInfo(null);
        // Every activity is finished first; curActivity was captured earlier, so it can still
        // start LoginActivity afterwards.
        ActivityUtils.finishAllActivity();
        Intent intent = new Intent(curActivity,LoginActivity.class);
        curActivity.startActivity(intent);
    }

    public static void saveComission(MessageModel messageModel){
        // databaseHelper is set only by init, so this requires init to have run.
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time",messageModel.getTime());
        values.put("type",messageModel.getType());
        values.put("title",messageModel.getTitle());
        values.put("content",messageModel.getContent());
        values.put("receivetime",messageModel.getReceiveTime());
        // The boolean is stored as "Y"/"N" text, and useraccount ties the row to the current
        // login's user code.
        values.put("isCheck",messageModel.isCheck()?"Y":"N");
        values.put("useraccount",getLoginInfo().getUser_code());
        values.put("openurl",messageModel.getOpenurl());
        database.insert("commission", null, values);
    }
}

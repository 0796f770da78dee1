/*
 * Initializes the UEM SDK for the app. A synchronized lazy singleton holds a Context, and
 * initGarsaDexSDK uses it to pick an SDK mode, initialize the SDK with that mode and a
 * mode-specific integer, and then start the global state listener. The SDK handle lives in a
 * static field shared by all callers, and logSFLogN tags debug output with the caller's class
 * name.
 */
package cn.com.selvodex.work.dygapp.utils.garsadex;

import android.content.Context;

import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.utils.SFLogN;

public class GarsaDexUtils {
    private Context mContext;

    public GarsaDexUtils(Context context) {
        this.mContext = context;
    }

    private static GarsaDexUtils garsaDexUtils;
    /**
     * The lock makes concurrent first calls create a single instance. The first caller's Context
     * is kept for the instance's lifetime, and later calls ignore their argument.
     */
    public static synchronized GarsaDexUtils getInstance(Context mContext) {
        if (garsaDexUtils == null) {
            garsaDexUtils = new GarsaDexUtils(mContext);
        }
        return garsaDexUtils;
    }

    // 零信任
    public static SFUemSDK sfUemSDK;

    public static final String mServerAddress = "https://gateway.example:60201";
    /**
     * App接入鉴权URI
     */
    public static final String mAuthKey = "@https_system";
    /**
     * 短信认证URI
     */
    public static final String mAuthKey_sms = "@SMS";

     /**
      * 按SDK模式初始化 UEM SDK，并初始化全局状态监听。
      * */
     public void initGarsaDexSDK() {
         // The mode is fixed here, so only the first case group runs; the other cases and the
         // default toast are reached only if this value changes.
         SFSDKMode sdkMode = SFSDKMode.MODE_SUPPORT_MUTABLE;
         //初始化零信任SDK
         switch (sdkMode) {
             case MODE_SUPPORT_MUTABLE:
             case MODE_VPN:
                 try {
                     //初始化UEM SDK
                     logSFLogN(mContext, "零信任开始初始化！");
                     sfUemSDK = SFUemSDK.getInstance();
                     sfUemSDK.initSDK(mContext, sdkMode,
                             33554442, null);

                     logSFLogN(mContext, "零信任初始化成功！");
                 } catch (Exception e) {
                     // A null handle tells callers that initialization failed. The break still
                     // runs, so the global listener is initialized even after a failure.
                     sfUemSDK = null;
                 }
                 break;
             case MODE_SANDBOX:
                 SFUemSDK.getInstance().initSDK(mContext, sdkMode, 8,
                         null);
                 break;
             case MODE_VPN_SANDBOX:
                 SFUemSDK.getInstance().initSDK(mContext, sdkMode,
                         10,
                         null);
                 break;
             default:
                 ToastUtils.showToast(mContext,"零信任SDK模式错误", false);
                 return;
         }
         //初始化全局状态监听
         GlobalListenerManager.getInstance().init(mContext);
     }

    public static void logSFLogN(Context context,String msg) {
        // The tag includes the caller's class name, so each log line shows which Context logged
        // it.
        SFLogN.debug("示例App日志：" + context.getClass().getName(), msg);
    }
}

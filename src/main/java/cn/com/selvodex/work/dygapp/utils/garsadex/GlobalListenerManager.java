/*
 * Keeps one listener that logs each online state change through GarsaDexUtils, once init has
 * stored a context and registered it with SFUemSDK.
 */
package cn.com.selvodex.work.dygapp.utils.garsadex;

import android.content.Context;

import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFOnlineStateListener;

/**
 * 零信任 SDK 的全局状态监听：在线状态每次变化都写入日志。
 */
public class GlobalListenerManager implements SFOnlineStateListener {
    private static GlobalListenerManager instance;
    private Context mContext;

    public static synchronized GlobalListenerManager getInstance() {
        if (instance == null) {
            instance = new GlobalListenerManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Registration happens only here, so the context is always set before any state change
        // arrives.
        mContext = context;
        SFUemSDK.getInstance().registerOnlineStateListener(this);
    }

    @Override
    public void onOnlineStateChanged(SFOnlineState state) {
        GarsaDexUtils.logSFLogN(mContext, "零信任在线状态变化：" + state);
    }
}

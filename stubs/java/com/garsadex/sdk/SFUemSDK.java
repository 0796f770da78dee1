// Stand-in for the zero-trust sign-in SDK (SFUemSDK, talking to the company's access gateway, which
// is not on this host): password authentication answers the listener and, with both a user and a
// password given, holds a ticket until logout; startAutoTicket is true while a ticket is held.
// Online-state listeners hear of each change.
package com.garsadex.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFOnlineStateListener;
import com.garsadex.sdk.base.SFSDKMode;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SFUemSDK {
    private static final SFUemSDK INSTANCE = new SFUemSDK();
    private final List<SFOnlineStateListener> onlineStateListeners = new CopyOnWriteArrayList<>();
    private SFSDKMode mode;
    private SFAuthResultListener authResultListener;
    private String ticket;

    public static SFUemSDK getInstance() {
        return INSTANCE;
    }

    public void initSDK(Context context, SFSDKMode mode, int flags, Map<String, String> extra) {
        this.mode = mode;
    }

    public void setAuthResultListener(SFAuthResultListener listener) {
        authResultListener = listener;
    }

    public void registerOnlineStateListener(SFOnlineStateListener listener) {
        onlineStateListeners.add(listener);
    }

    public void startPasswordAuth(String url, String userName, String password) {
        // The url is ignored, and any non-empty user and password succeed. The real SDK checks
        // them with the gateway.
        boolean ok = mode != null && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
        if (ok) {
            setTicket(UUID.randomUUID().toString());
        }
        if (authResultListener != null) {
            if (ok) {
                authResultListener.onAuthSuccess(new SFBaseMessage("认证成功"));
            } else {
                authResultListener.onAuthFailed(new SFBaseMessage(mode == null ? "SDK未初始化" : "用户名或密码为空"));
            }
        }
    }

    public boolean startAutoTicket() {
        return ticket != null;
    }

    public void logout() {
        setTicket(null);
    }

    private void setTicket(String newTicket) {
        boolean changed = (ticket == null) != (newTicket == null);
        ticket = newTicket;
        if (changed) {
            for (SFOnlineStateListener l : onlineStateListeners) {
                l.onOnlineStateChanged(ticket != null ? SFOnlineState.ONLINE_STATE_ONLINE : SFOnlineState.ONLINE_STATE_OFFLINE);
            }
        }
    }
}

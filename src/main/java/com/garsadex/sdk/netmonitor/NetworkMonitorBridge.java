/*
 * Turns connectivity callbacks from NetworkMonitor into string-map snapshots of the network and
 * passes changes to registered Java listeners and to native code. startNetworkMonitor starts a
 * "netMonitor" handler thread, records the start time and registers for network and Wi-Fi
 * callbacks; each callback builds a snapshot with createStateInfo. During the first
 * WAIT_RESPONSE_TIME ms a snapshot only becomes the baseline; after that, one equal to the last is
 * dropped and a different one is copied into a message posted 500 ms later. On the handler thread
 * the message goes to the listeners and then to NotifyState. The single instance comes from
 * getInstance, and callbacks need startNetworkMonitor and GarsadexCore's context first.
 */
package com.garsadex.sdk.netmonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garsadex.sdk.net.NetworkHelper;
import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkMonitorBridge
        implements NetworkMonitor.NetworkChangeListener, NetworkMonitor.WiFiChangeListener {

    /**
     * Keys of the snapshot maps; KEY_TYPE is always present and holds a NETWORK_TYPE_* code as a
     * decimal string, for example "2" for Wi-Fi.
     */
    public static final String KEY_WIFI_SSID = "network_wifi_ssid";
    public static final String KEY_GATEWAY = "network_gateway";
    public static final String KEY_IP = "network_ip";
    public static final String KEY_DNS = "network_dns";
    public static final String KEY_TYPE = "network_status";

    private static final String KEY_OPERATOR_NAME = "network_operator_name";

    private static final String KEY_SUBTYPE_NAME = "network_subtype_name";
    private static final String KEY_STATE = "network_state";

    /**
     * Codes stored under KEY_TYPE and returned by getNetworkStatus.
     */
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_NONE = 3;
    public static final int NETWORK_TYPE_VPN = 4;
    /**
     * Milliseconds after startNetworkMonitor during which changes only update the baseline and are
     * not dispatched.
     */
    public static final int WAIT_RESPONSE_TIME = 5000;
    private static String TAG = "NetworkMonitorBridge";

    /**
     * Guarded by this; iterated only through an array copied under that lock.
     */
    private ArrayList<NetworkStateListener> mNetworkStateListeners = new ArrayList<>(4);
    private Context mContext;
    private NetworkMonitor mMonitor;
    /**
     * The snapshot last dispatched or recorded as baseline; empty after start until the first
     * callback, and cleared on stop.
     */
    private Map<String, String> mLastNetInfo;
    private Map<String, String> mCurNetInfo;
    /**
     * Set on start and reset to 0 on stop.
     */
    private long mStartMonitorTimestamp;
    private HandlerThread mNetHandlerThread;
    private boolean mInited;

    private MonitorHandler mNetHandler;

    /**
     * Availability comes from the active network through NetworkHelper, not from info, and throws
     * if GarsadexCore has no context. Mobile adds operator and subtype names, Wi-Fi adds IP,
     * gateway and SSID, VPN adds the NetworkInfo state, and these values may be null. An available
     * network of another type, such as Ethernet, keeps the Wi-Fi code with no extra keys; an
     * unavailable or null one gives just {"network_status":"3"}.
     */
    private Map<String, String> createStateInfo(NetworkInfo info) {
        Map<String, String> statusMap = new HashMap<>();
        String dispatchState;
        boolean isAvailable = NetworkHelper.isNetworkAvailable(mContext);
        // 默认按 wifi 处理
        dispatchState = String.valueOf(NETWORK_TYPE_WIFI);
        if (isAvailable && (info != null)) {
            int type = info.getType(); // 网络状态
            String operatorName = null;
            String subTypeName = null;
            String wifiIp = null;
            String gatewayIp = null;
            String ssid = null;
            if (type == ConnectivityManager.TYPE_MOBILE) {
                // mobile 运营商名字 和 subTypeName
                operatorName = NetworkHelper.getNetworkOperatorName(mContext);
                subTypeName = NetworkHelper.getSubtypeName(mContext);

                statusMap.put(KEY_OPERATOR_NAME, operatorName);
                statusMap.put(KEY_SUBTYPE_NAME, subTypeName);
                dispatchState = String.valueOf(NETWORK_TYPE_MOBILE);
                SFLogN.debug(
                        TAG, "mobile operatorName = " + operatorName + " subTypeName" + subTypeName);
            } else if (ConnectivityManager.TYPE_WIFI == type) {
                wifiIp = NetworkHelper.getWiFiIPAddress(mContext);
                gatewayIp = NetworkHelper.getGatewayIP(mContext);
                ssid = NetworkHelper.getWiFiSSID(mContext);
                statusMap.put(KEY_IP, wifiIp);
                statusMap.put(KEY_GATEWAY, gatewayIp);
                statusMap.put(KEY_WIFI_SSID, ssid);
                dispatchState = String.valueOf(NETWORK_TYPE_WIFI);
                SFLogN.debug(
                        TAG,
                        "wifi ip = "
                                + wifiIp
                                + " gateway= "
                                + gatewayIp
                                + " ssid ="
                                + ssid);
            } else if (ConnectivityManager.TYPE_VPN == type) {
                dispatchState = String.valueOf(NETWORK_TYPE_VPN);
                statusMap.put(KEY_STATE, info.getState().toString());
                SFLogN.info(TAG, "is mobile vpn network type,state: " + info.getState());
            } else { // 其他暂不支持
                SFLogN.warn(TAG, "default wifi type!");
            }
        } else {
            dispatchState = String.valueOf(NETWORK_TYPE_NONE);
        }
        statusMap.put(KEY_TYPE, dispatchState);

        return statusMap;
    }

    /**
     * Copies entries into a new HashMap so a queued message owns its maps; clearing mLastNetInfo
     * in stopNetworkMonitor or replacing the snapshots later does not change what listeners
     * receive.
     */
    private Map<String, String> deepCopyNetinfo(Map<String, String> srcMap) {
        Map<String, String> dstMap = new HashMap<>();

        for (String key : srcMap.keySet()) {
            dstMap.put(key, srcMap.get(key));
        }

        return dstMap;
    }

    private void dispatchNetworkStateChangedEvent(
            Map<String, String> curStatus, Map<String, String> lastStatus) {
        NetworkStateListener[] listeners = null;
        // Listeners are copied under the lock and called after it is released, so a listener can
        // register or unregister from its callback without altering the loop, and the lock is not
        // held while listeners run.
        synchronized (this) {
            if (mNetworkStateListeners.isEmpty()) {
                SFLogN.info(TAG, "no need dispatchNetworkStateChangedEvent, listeners is empty");
            } else {
                int length = mNetworkStateListeners.size();
                listeners = new NetworkStateListener[length];
                mNetworkStateListeners.toArray(listeners);
            }
        }
        // After the Java listeners, NotifyState is called even when no listener is registered.
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                NetworkStateListener listener = listeners[i];
                if (listener != null) {
                    SFLogN.info(TAG, "dispatchNetworkStateChangedEvent called");
                    listener.onNetworkStateChanged(curStatus, lastStatus);
                }
            }
        }
        // 调用native notify
        NotifyState(curStatus, lastStatus);
    }

    /**
     * Implemented in native code; if no implementation has been loaded, the call throws
     * UnsatisfiedLinkError on the handler thread.
     */
    private native void NotifyState(
            Map<String, String> curStatus, Map<String, String> lastStatus);

    public static NetworkMonitorBridge getInstance() {
        return NetworkMonitorBridge.InstanceHolder.INSTANCE;
    }

    /**
     * Runs under the bridge lock, reached through sendStatusIfNeed; a snapshot equal to the last
     * one queues nothing.
     */
    private void handleNetworkChange(NetworkInfo info) {
        Map<String, String> newMap = createStateInfo(info);

        if (compareState(newMap, mLastNetInfo)) {
            SFLogN.info(TAG, "compareState same");
            return;
        }

        SFLogN.info(TAG, "handleNetworkChange update new status!");
        mCurNetInfo = newMap;
        // The baseline is empty when no callback arrived during the waiting period; the previous
        // state is then set to the new one, so listeners get two maps with the same entries.
        if (mLastNetInfo.size() == 0) {
            mLastNetInfo = mCurNetInfo;
        }
        Message msg = new Message();
        // The message carries copies of the new snapshot and of the one it replaces.
        msg.obj = new Map[] {deepCopyNetinfo(mCurNetInfo), deepCopyNetinfo(mLastNetInfo)};
        // From here on, changes are compared against the snapshot just queued.
        mLastNetInfo = mCurNetInfo;
        // createStateInfo always sets KEY_TYPE, so this get never returns null.
        if ((mLastNetInfo.get(KEY_TYPE)).equals(String.valueOf(NETWORK_TYPE_VPN))) {
            // VPN changes use what 2 and pending ones are never removed, so each is delivered.
            msg.what = 2;
            // 处理vpn变化
            mNetHandler.sendMessageDelayed(msg, 500);
        } else {
            // 发送，移除上一个
            mNetHandler.removeMessages(1);
            // An ordinary change cancels any ordinary one still waiting out its 500 ms: wifi to
            // none at t=0 then none to mobile at t=200 delivers only the second, with none as its
            // previous state.
            msg.what = 1;
            mNetHandler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Example: started at t=0, a callback at t=3000 only records a new baseline, while one at
     * t=6000 is compared and may be dispatched. The lock is the same one used by registration and
     * start/stop.
     */
    private void sendStatusIfNeed(NetworkInfo info) {
        synchronized (this) {
            long curTimestamp = System.currentTimeMillis();
            if (curTimestamp - mStartMonitorTimestamp >= WAIT_RESPONSE_TIME) {
                handleNetworkChange(info);
            } else {
                SFLogN.info(
                        TAG,
                        "this network change not info curTimestamp"
                                + curTimestamp
                                + " mStartMonitorTimestamp"
                                + mStartMonitorTimestamp);
                mLastNetInfo = createStateInfo(info);
                SFLogN.info(TAG, "just update mLastNetInfo");
            }
        }
    }

    // 判断两个state是否一致
    boolean compareState(Map<String, String> oldMap, Map<String, String> newMap) {
        // 暂时只支持这种 ,不支持 oldMap 非null newMap == null 或者 oldMap ==null newMap 非null
        if ((oldMap == null) || (newMap == null)) {
            SFLogN.warn2(
                    TAG,
                    "arguments is exception!",
                    "Method compareState does not allow null arguments!");
            return false;
        }

        SFLogN.info(TAG, "compareState status1 = " + oldMap.toString() + " status2 =" + newMap.toString());
        // Maps are equal when sizes match and each old key maps to an equal value in newMap, where
        // a null value matches null or an absent key; a null argument counts as different.
        if (oldMap.size() != newMap.size()) {
            return false;
        }

        boolean ret = true;

        for (Map.Entry<String, String> entry : oldMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if ((value != null) && !value.equals(newMap.get(key))) {
                ret = false;
                break;
            }
            if ((value == null) && newMap.get(key) != null) {
                ret = false;
                break;
            }
        }

        return ret;
    }

    /**
     * Uses isConnected rather than isAvailable and maps every connected non-mobile type, VPN
     * included, to NETWORK_TYPE_WIFI, so it never returns NETWORK_TYPE_VPN; throws if GarsadexCore
     * has no context.
     */
    public int getNetworkStatus() {
        NetworkInfo info = NetworkHelper.getActiveNetworkInfo(mContext);
        int networktype = NETWORK_TYPE_NONE;

        if ((info != null) && (info.isConnected())) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                networktype = NETWORK_TYPE_MOBILE;
            } else {
                networktype = NETWORK_TYPE_WIFI;
            }
        }
        return networktype;
    }

    /**
     * Both monitor callbacks feed the same path, so network and Wi-Fi events are compared against
     * one baseline.
     */
    @Override
    public void onNetworkChanged(NetworkInfo info, boolean onDemand) {
        sendStatusIfNeed(info);
    }

    @Override
    public void onWiFiChanged(int wifiRssi, int wifiSpeed, NetworkInfo info) {
        sendStatusIfNeed(info);
    }

    /**
     * Null and duplicate listeners are ignored; listeners are called in registration order.
     */
    public void registerNetworkStateListener(NetworkStateListener listener) {
        synchronized (this) {
            if (listener == null) {
                SFLogN.warn2(
                        TAG, "registerNetworkStateListener donothing", "invalid listener");
                return;
            }

            if (mNetworkStateListeners.contains(listener)) {
                SFLogN.info(
                        TAG, "registerNetworkStateListener listener has registerd before");
                return;
            }

            mNetworkStateListeners.add(listener);
        }
    }

    /**
     * Calls while already running do nothing; the parameter shadows the field, hence
     * this.mContext. The handler exists before registering because a callback can post to
     * mNetHandler, and the timestamp is set first so early callbacks fall into the baseline
     * window. A callback on another thread waits on this lock until mLastNetInfo is created.
     */
    public synchronized void startNetworkMonitor(Context mContext) {
        SFLogN.info(TAG, "startNetworkMonitor mInited" + mInited);
        if (!mInited) {
            this.mContext = mContext;

            mNetHandlerThread = new HandlerThread("netMonitor");
            mNetHandlerThread.start();
            mNetHandler = new MonitorHandler(mNetHandlerThread.getLooper());

            mStartMonitorTimestamp = System.currentTimeMillis();

            mMonitor.registerReceiver(this.mContext);
            mMonitor.registerNetworkListener((NetworkMonitor.NetworkChangeListener) this);
            mMonitor.registerWiFiListener((NetworkMonitor.WiFiChangeListener) this);
            mInited = true;
            mLastNetInfo = new HashMap<>();
        }
    }

    /**
     * quitSafely still delivers messages that are already due but drops delayed ones that are not
     * yet due; clearing the baseline makes the next start begin empty.
     */
    public synchronized void stopNetworkMonitor() {
        SFLogN.info(TAG, "stopNetworkMonitor! mInited" + mInited);
        if (mInited) {
            mNetHandler.removeMessages(0);
            mNetHandlerThread.quitSafely();

            mStartMonitorTimestamp = 0;

            mMonitor.unregisterReceiver(mContext);
            mMonitor.unregisterNetworkListener((NetworkMonitor.NetworkChangeListener) this);
            mMonitor.unregisterWiFiListener((NetworkMonitor.WiFiChangeListener) this);
            mInited = false;
            mLastNetInfo.clear();
        }
    }

    /**
     * A removed listener can still be called once by a dispatch that copied the array before the
     * removal.
     */
    public void unRegisterNetworkStateListener(NetworkStateListener listener) {
        synchronized (this) {
            if (listener != null) {
                mNetworkStateListeners.remove(listener);
            }
        }
    }

    /**
     * INSTANCE is created when getInstance first touches this holder class, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final NetworkMonitorBridge INSTANCE = new NetworkMonitorBridge();
    }

    private NetworkMonitorBridge() {
        mMonitor = NetworkMonitor.getDefault();
    }

    /**
     * Runs on the "netMonitor" thread, so listener callbacks and NotifyState run there, not on the
     * caller's thread; handleMessage locks the handler, not the bridge.
     */
    private class MonitorHandler extends Handler {

        public MonitorHandler(Looper loop) {
            super(loop);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            // What 1 and 2 are handled identically here; they differ only in whether pending
            // messages are removed before posting.
            switch (msg.what) {
                case 1: // 正常网络切换
                case 2: // vpn切换，特殊处理
                    {
                        // These are the copies made in handleNetworkChange, not the live snapshots.
                        Map<String, String> curInfo = ((Map<String, String>[]) msg.obj)[0];
                        Map<String, String> lastInfo = ((Map<String, String>[]) msg.obj)[1];
                        SFLogN.info(
                                TAG,
                                "handleMessage mCurNetInfo"
                                        + curInfo.toString()
                                        + " mLastNetInfo="
                                        + lastInfo.toString());
                        dispatchNetworkStateChangedEvent(curInfo, lastInfo);
                        break;
                    }
                default:
                    SFLogN.error(TAG, "error status!");
                    break;
            }
        }
    }

    /**
     * Both maps are keyed by the KEY_* constants; on a dispatch made without a baseline they hold
     * the same entries.
     */
    public interface NetworkStateListener {
        void onNetworkStateChanged(Map<String, String> curStatus, Map<String, String> lastStatus);
    }
}

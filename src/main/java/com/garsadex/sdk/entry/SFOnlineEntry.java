/*
 * Keeps the SDK's online state in step across the app's processes through broadcasts limited to
 * this package, and wraps a native handle for reading and changing that state. The constructor
 * registers a listener that broadcasts an "online" message whenever this process goes online. It
 * then registers receivers for query and state-change broadcasts, and finally asks the other
 * processes to report. A receiving process drops its own broadcasts by pid. When told another
 * process is online while it is not, it lets the init-check listener take over or marks itself
 * online without a new request. Every public method that reaches native code is synchronized and
 * throws if the native handle is zero.
 */
package com.garsadex.sdk.entry;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFOnlineStateListener;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSdkInitCheckListener;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.utils.ProcessCompat;
import com.garsadex.sdk.utils.SFLogN;

import java.util.Map;
import java.util.Objects;

public class SFOnlineEntry {
    private static final String TAG = "SFOnlineEntry";
    /**
     * Action, category and extra keys must match exactly between sender and receiver, since each
     * process builds and parses the intents with these same constants.
     */
    private static final String ACTION_QUERY_ONLINE_STATE = "com_garsadex_process_msg_action_qeury_online_state";
    private static final String ACTION_ONLINE_STATE_CHANGE = "com_garsadex_process_msg_action_online_state_chagne";
    private static final String KEY_IS_ONLINE = "key_is_online";
    private static final String CATEGORY_ONLINE_MSG = "com_garsadex_online_msg_catagory";
    private static final String KEY_SFSDK_TYPE = "key_sfsdk_type";
    private static final String KEY_PROCESS_NAME = "key_process_name";
    private static final String KEY_PROCESS_ID = "key_process_id";

    public static final String KEY_USERINFO_PHONE = "data.userInfo.phone";
    public static final String KEY_USERINFO_DISPLAY_NAME = "data.displayName";

    /**
     * Optional hook consulted before going online. While it is null, a remote online message
     * always falls back to changeOnlineStateWithoutRequest.
     */
    private SFSdkInitCheckListener mSFSdkInitCheckListener = null;

    /**
     * A zero handle means initialization was skipped or failed; ensureNativePtr rejects it before
     * any native call.
     */
    private final long mNativePtr;
    private native Map<String, String> getOnlineInfoNative(long nativePtr);
    private native boolean isTicketOnliningNative(long nativePtr);
    private native int queryStateNative(long nativePtr);
    private native void setAutoOnlineEnableNative(long nativePtr, boolean autoOnline);
    private native void changeOnlineStateNative(long nativePtr, int onlineState);
    private native void changeOnlineStateWithoutRequestNative(long nativePtr, int onlineState);

    /**
     * One listener serves both receivers and dispatches on the intent action.
     */
    private final SFCommonReceiverManager.SFCommonReceiverListener mSFCommonReceiverListener = new SFCommonReceiverManager.SFCommonReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                SFLogN.warn2(TAG, "onReceive failed.", "intent is null");
                return;
            }

            // Processes whose SDK flags have this bit set ignore all cross-process state messages.
            if(isaTrustChannelProcess()){
                SFLogN.info(TAG, "is atrust channel process, do nothing");
                return;
            }

            String action = intent.getAction();
            String processName = intent.getStringExtra(KEY_PROCESS_NAME);
            // A missing pid extra defaults to -1, which never equals a real pid, so the message is
            // treated as coming from another process.
            int processId = intent.getIntExtra(KEY_PROCESS_ID, -1);
            SFLogN.info(TAG, "onReceive action:" + action + " processName:" + processName + " processId:" + processId);

            // Package-scoped broadcasts also reach the sending process, so the pid comparison is
            // what stops a process from reacting to its own message.
            if (processId != android.os.Process.myPid()) {
                if (ACTION_ONLINE_STATE_CHANGE.equals(action)) {
                    doActionForOnlineStateChange(intent);
                } else if (ACTION_QUERY_ONLINE_STATE.equals(action)) {
                    doActionForQueryOnlinState();
                } else {
                    SFLogN.warn2(TAG, "receive action, but do nothing, action is " + action, "can do nothing for this action.");
                }
            } else {
                SFLogN.info(TAG, "broadcast sent by oneself, do nothing");
            }
        }
    };

    public SFOnlineEntry(long nativePtr) {
        mNativePtr = nativePtr;

        // Only the transition to ONLINE is broadcast; going offline is not announced to other
        // processes.
        SFSecuritySDKFactory.getInstance().getSecuritySDK().registerOnlineStateListener(new SFOnlineStateListener() {
            @Override
            public void onOnlineStateChanged(SFOnlineState sfOnlineState) {
                SFLogN.info(TAG, "onOnlineStateChanged call, state is " + sfOnlineState.toInit());

                if (sfOnlineState == SFOnlineState.ONLINE_STATE_ONLINE) {
                    sendOnlineMsg(true);
                }
            }
        });

        registerQueryOnlineStateMsgReceiver();
        registerOnlineMsgReceiver();
        // The receivers are registered before the query goes out, so replies from processes that
        // are already online can be received.
        sendQueryOnlineStateMsg();
    }

    private void doActionForOnlineStateChange(Intent intent) {
        try {
            boolean isOnline = intent.getBooleanExtra(KEY_IS_ONLINE, false);
            SFOnlineState currentOnlineState = queryState();
            // Only offline-to-online is propagated. For example, a remote message with true while
            // the local state is OFFLINE gives true, while a local state of ONLINE, or an incoming
            // false, gives false and nothing changes.
            boolean shouldChangeOnlineState = isOnline && currentOnlineState != SFOnlineState.ONLINE_STATE_ONLINE;
            SFLogN.info(TAG, "doActionForOnlineStateChange call, isOnline: " + isOnline + "  currentOnlineState: " + currentOnlineState + "  shouldChangeOnlineState: " + shouldChangeOnlineState);

            if (shouldChangeOnlineState) {
                // Without the extra, the sender's type resolves to SDK_TYPE_UNKNOWN.
                SFSDKType remoteSFSDKType = SFSDKType.valueOf(intent.getIntExtra(KEY_SFSDK_TYPE, SFSDKType.SDK_TYPE_UNKNOWN.intValue()));

                // A true return means the listener has taken over reinitializing and going online.
                // Otherwise the state is set locally without issuing a new request.
                if (mSFSdkInitCheckListener != null
                        && mSFSdkInitCheckListener.checkToReInitSDKAndOnline(remoteSFSDKType)) {
                    SFLogN.info(TAG, "doActionForOnlineStateChange call, checkToReInitSDKAndOnline return true.");
                } else {
                    SFLogN.info(TAG, "doActionForOnlineStateChange call, will exec changeOnlineStateWithoutRequest.");
                    changeOnlineStateWithoutRequest(SFOnlineState.ONLINE_STATE_ONLINE);
                }
            }
        } catch (Exception e) {
            SFLogN.warn2(TAG, "onReceive failed.", "changeOnlineStateWithoutRequest exception occured, msg:" + e.getMessage());
        }
    }

    private void doActionForQueryOnlinState() {
        try {
            // A process answers a query only when it is online, so an offline process sends no
            // reply at all.
            SFOnlineState onlineState = SFSecuritySDKFactory.getInstance().getSecuritySDK().getOnlineEntry().queryState();
            SFLogN.info(TAG, "doActionForQueryOnlinState call, will sendOnlineMsg for ACTION_QUERY_ONLINE_STATE, onlineState is " + onlineState.toInit());

            if (onlineState == SFOnlineState.ONLINE_STATE_ONLINE) {
                sendOnlineMsg(true);
            }
        } catch (Exception e) {
            SFLogN.warn2(TAG, "onReceive failed.", "doActionForQueryOnlinState exception occured, msg:" + e.getMessage());
        }
    }

    /**
     * Precondition for every native call in this class.
     */
    private void ensureNativePtr() {
        if (mNativePtr == 0) {
            throw new RuntimeException("native引用为空! 可能原因\n" +
                    "1.您未初始化(请初始化)\n" +
                    "2.初始化失败(检查初始化时传入参数是否正确)");
        }
    }

    private boolean isaTrustChannelProcess(){
        // aTrust 通道进程标志位
        return (SFSecuritySDKFactory.getInstance().getSecuritySDK().getFlags() & 0x400000) != 0;
    }

    private void registerOnlineMsgReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ONLINE_STATE_CHANGE);
        // The state-change filter requires this category, which sendOnlineMsg adds. The query
        // filter declares no category, and query intents carry none.
        intentFilter.addCategory(CATEGORY_ONLINE_MSG);
        SFCommonReceiverManager.getInstance().registerReceiver(intentFilter, mSFCommonReceiverListener);
        SFLogN.info(TAG, "registerOnlineMsgReceiver done");
    }

    private void registerQueryOnlineStateMsgReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_QUERY_ONLINE_STATE);
        SFCommonReceiverManager.getInstance().registerReceiver(intentFilter, mSFCommonReceiverListener);
        SFLogN.info(TAG, "registerQueryOnlineStateMsgReceiver done");
    }

    private void sendOnlineMsg(boolean isOnline) {
        Context context = GarsadexCore.getContext();
        Objects.requireNonNull(context, "sendOnlineMsg context null");
        SFLogN.info(TAG, "sendOnlineMsg call");
        Intent intent = new Intent();
        intent.setAction(ACTION_ONLINE_STATE_CHANGE);
        intent.addCategory(CATEGORY_ONLINE_MSG);
        intent.putExtra(KEY_IS_ONLINE, isOnline);
        // The sender's SDK type travels with the message so the receiver can pass it to
        // checkToReInitSDKAndOnline.
        intent.putExtra(KEY_SFSDK_TYPE, SFSecuritySDKFactory.getInstance().getSecuritySDK().getSdkType().intValue());
        intent.putExtra(KEY_PROCESS_NAME, ProcessCompat.getProcessName());
        intent.putExtra(KEY_PROCESS_ID, android.os.Process.myPid());
        //设置包名，只允许本应用接收此广播
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * @param state 修改在线状态
     */
    public synchronized void changeOnlineState(SFOnlineState state) {
        ensureNativePtr();
        // The state enum is converted to its native int with toInit.
        changeOnlineStateNative(mNativePtr, state.toInit());
    }

    /**
     * 不请求承载
     *
     * @param state 修改在线状态
     */
    public synchronized void changeOnlineStateWithoutRequest(SFOnlineState state) {
        ensureNativePtr();
        changeOnlineStateWithoutRequestNative(mNativePtr, state.toInit());
    }

    /**
     * 获取在线信息
     *
     * @return 在线信息
     */
    public synchronized Map<String, String> getOnlineInfo() {
        ensureNativePtr();
        return getOnlineInfoNative(mNativePtr);
    }

    /**
     * 判断是否在线中
     *
     * @return true 在线中
     * false 未在线
     */
    public synchronized boolean isTicketOnlining() {
        ensureNativePtr();
        return isTicketOnliningNative(mNativePtr);
    }

    /**
     * 查询在线状态，未认证成功时返回离线
     */
    public synchronized SFOnlineState queryState() {
        ensureNativePtr();
        // When authentication is not OK, OFFLINE is returned without asking native code. A remote
        // online message will therefore still pass the shouldChangeOnlineState check.
        if (!SFSecuritySDKFactory.getInstance().getSecuritySDK().getAuthEntry().isAuthOk()) {
            SFLogN.info(TAG, "current is not auth ok, return offline.");
            return SFOnlineState.ONLINE_STATE_OFFLINE;
        }

        // The native int is mapped back to the enum with valueOfInt.
        return SFOnlineState.valueOfInt(queryStateNative(mNativePtr));
    }

    /**
     * Needs no native handle and is not synchronized. It is also called from the constructor to
     * collect the state of processes that are already running.
     */
    public void sendQueryOnlineStateMsg() {
        Context context = GarsadexCore.getContext();
        Objects.requireNonNull(context, "sendQueryOnlineStateMsg context null");
        Intent intent = new Intent();
        intent.setAction(ACTION_QUERY_ONLINE_STATE);
        intent.putExtra(KEY_PROCESS_NAME, ProcessCompat.getProcessName());
        intent.putExtra(KEY_PROCESS_ID, android.os.Process.myPid());
        //设置包名，只允许本应用接收此广播
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        SFLogN.info(TAG, "sendQueryOnlineStateMsg call");
    }

    /**
     * 设置是否自动上线
     *
     * @param autoOnline true 自动上线
     *                   false 不自动上线
     */
    public synchronized void setAutoOnlineEnable(boolean autoOnline) {
        ensureNativePtr();
        setAutoOnlineEnableNative(mNativePtr, autoOnline);
    }

    public void setSFSdkInitCheckListener(SFSdkInitCheckListener sdkInitCheckListener) {
        // Can be set after construction. Broadcasts handled before then see null and take the
        // fallback path.
        mSFSdkInitCheckListener = sdkInitCheckListener;
    }
}

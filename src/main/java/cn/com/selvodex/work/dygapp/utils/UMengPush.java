/*
 * Wires the app into Umeng push: preInit and initUmengPush configure the SDK, and initUpush
 * installs the message handler, the notification click handler, device registration and the vendor
 * push channels. Custom messages are parsed on the main thread into a MessageModel, saved through
 * MyApplicationLike.saveComission and broadcast within the app with
 * ConversationListFragment.MESSAGE_RECEIVED_ACTION. Notification clicks launch the app and, when
 * the extras carry openurl, open that address in WebViewActivity, adding the login token for the
 * app's own host. One shared instance holds the context, the push agent and the main-thread
 * handler.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.jchat.activity.fragment.ConversationListFragment;
import cn.com.selvodex.work.dygapp.model.MessageModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.common.UPushNotificationChannel;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

import android.support.v4.content.LocalBroadcastManager;

public class UMengPush {
    /**
     * Sent as a global broadcast by both register callbacks, on success and on failure, so
     * receivers hear about every registration attempt.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";

    public static final String XIAOMI_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_KEY = "YOUR_XIAOMI_APP_KEY";
    public static final String OPPO_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";
    public static final String MEIZU_APPID = "YOUR_MEIZU_APP_ID";
    public static final String MEIZU_APPKEY = "YOUR_MEIZU_APP_KEY";
    public static final String UMENG_PUSHSECRET = "YOUR_UMENG_PUSH_SECRET";

    /**
     * Alias type that deleteAlias passes to the push agent together with the alias.
     */
    public static final String UMENG_DYGAPP_ALIAS_TYPE = "dygapp_alias_type";
    private static UMengPush uMengPush;
    private Context mContext;
    /**
     * Main-looper handler created in initUpush; custom messages are posted to it, so parsing,
     * saving and broadcasting run on the main thread.
     */
    private Handler handler;
    private PushAgent mPushAgent;

    /**
     * The push agent is obtained once here; the context is kept for the registration callbacks and
     * the vendor registrations.
     */
    public UMengPush(Context context) {
        this.mContext = context;
        mPushAgent = PushAgent.getInstance(mContext);
    }

    /**
     * Lazily creates one shared instance under the class lock; the context from the first call is
     * kept and later arguments are ignored.
     */
    public static synchronized UMengPush getInstance(Context context) {
        if (uMengPush == null) {
            uMengPush = new UMengPush(context);
        }
        return uMengPush;
    }

    /**
     * 预初始化
     */
    public void preInit() {
        // Uses the same app key and channel string that initUmengPush passes to init.
        UMConfigure.preInit(mContext, UMENG_APPKEY, "yingyongbao");
    }

    /**
     * Enables SDK logging only when PubConst.isDebug is set, logs the declared fields of
     * UMConfigure, then initializes the SDK with the push secret and finishes setup in initUpush.
     */
    public void initUmengPush() {
        UMConfigure.setLogEnabled(PubConst.isDebug);
        try {
            // Reflection only writes each field name and type to the log; if the class is missing
            // the stack trace is printed and initialization still continues.
            Class<?> cls = Class.forName("com.umeng.commonsdk.UMConfigure");
            Field[] fields = cls.getDeclaredFields();
            for (Field ff : fields) {
                Log.e("xxxxxx", "ff=" + ff.getName() + "   " + ff.getType().getName());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        UMConfigure.init(mContext, UMENG_APPKEY, "yingyongbao",
                UMConfigure.DEVICE_TYPE_PHONE,
                UMENG_PUSHSECRET);
        initUpush();
    }


    private void initUpush() {
        // Must be assigned before the message handler is registered, because dealWithCustomMessage
        // posts through this field.
        handler = new Handler(mContext.getMainLooper());
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setNotificationChannelName("门户消息通知");
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 通知的回调方法（通知送达时会回调）
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                //调用super，会展示通知，不调用super，则不展示通知。
                super.dealWithNotificationMessage(context, msg);
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg.custom)) {
                            Gson gson = new Gson();
                            try {
                                // custom must be a flat JSON object of strings; e.g.
                                // {"title":"T","text":"X"} gives title T, content X, null type and
                                // openurl, and the current time. Any exception in this block skips
                                // saving and broadcasting.
                                Map<String,String> map = gson.fromJson(msg.custom, new TypeToken<Map<String, String>>() {
                                }.getType());
                                String title = map.get("title");
                                // Messages without a title are neither saved nor broadcast.
                                if (!TextUtils.isEmpty(title)) {

                                    Intent intent = new Intent(ConversationListFragment.MESSAGE_RECEIVED_ACTION);
                                    intent.putExtra("title", title);

                                    MessageModel messageModel = new MessageModel();
                                    messageModel.setTitle(title);
                                    messageModel.setContent(map.get("text"));
                                    messageModel.setType(map.get("type"));
                                    String timestr = null;
                                    // Only a missing time key is replaced by the local time
                                    // formatted as yyyy-MM-dd HH:mm:ss; a value that is present is
                                    // kept exactly as sent.
                                    if (map.get("time") == null) {
                                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = new Date();
                                        timestr = sf.format(date);
                                    } else {
                                        timestr = map.get("time");
                                    }

                                    messageModel.setTime(timestr);
                                    messageModel.setOpenurl(map.get("openurl"));
                                    messageModel.setCheck(false);
                                    // Receive time is the epoch millisecond count as a string,
                                    // kept separate from the displayed time.
                                    messageModel.setReceiveTime(System.currentTimeMillis() + "");
                                    // Saved as unread before the model is attached to the intent
                                    // and broadcast inside the app only.
                                    MyApplicationLike.saveComission(messageModel);
                                    intent.putExtra("MessageModel", messageModel);
                                    LocalBroadcastManager.getInstance(context)
                                            .sendBroadcast(intent);
                                }

                            } catch (Exception e) {
                            }
                        }
                        // Reported for every custom message, including ones whose payload is empty
                        // or fails to parse.
                        UTrack.getInstance().trackMsgClick(msg);
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Only builder_id 1 gets the custom RemoteViews layout; any other id falls back to
                // the SDK's default notification.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder;
                        // From API 26 a notification needs a channel, so the builder takes the id
                        // of the SDK's default channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = UPushNotificationChannel.getDefaultMode(context);
                            builder = new Notification.Builder(context, notificationChannel.getId());
                        } else {
                            builder = new Notification.Builder(context);
                        }
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.umeng_notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        // Auto-cancel removes the notification once it is tapped.
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);
                        return builder.getNotification();
                    default:
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                // The super call launches the app first; the web page, if there is one, is then
                // opened on top of it.
                super.launchApp(context, msg);

                // openurl is read from the message extras; an empty or missing value leaves only
                // the app launch.
                String urlStr = msg.extra.get("openurl");
                if (!TextUtils.isEmpty(urlStr)) {
                    Intent it = new Intent(context, WebViewActivity.class);
                    // Needed to start an activity from a context that may not be an Activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The login token is added only for links on the app's own server host; links
                    // on other hosts are passed through unchanged.
                    if (isBaseUrlHost(urlStr)) {
                        it.putExtra("url", CommonMethod.addUrlToken(urlStr, MyApplicationLike.getLoginInfo().getToken()));
                    } else {
                        it.putExtra("url", urlStr);
                    }
                    context.startActivity(it);
                }
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Shows the raw custom payload as a long toast.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        // The device token is only logged here; nothing in this class stores it.
        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i(mContext.getClass().getName(), "device token: " + deviceToken);
                mContext.sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.i(mContext.getClass().getName(), "register failed: " + errCode + " " + errDesc);
                mContext.sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }
        });

        // Vendor channels register after the Umeng registration using the keys above; Honor needs
        // only the context.
        MiPushRegistar.register(mContext, XIAOMI_ID, XIAOMI_KEY);
        // Casts MyApplicationLike.context, so that field must already hold the Application
        // instance when this runs.
        HuaWeiRegister.register((Application) MyApplicationLike.context);
        MeizuRegister.register(mContext, MEIZU_APPID, MEIZU_APPKEY);
        OppoRegister.register(mContext, OPPO_KEY, OPPO_SECRET);
        HonorRegister.register(mContext);
    }

    /**
     * Removes the alias under the app's alias type; the callback ignores the outcome, so callers
     * get no success or failure signal.
     */
    public void deleteAlias(String alias) {
        mPushAgent.deleteAlias(alias, UMENG_DYGAPP_ALIAS_TYPE, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean isSuccess, String message) {

            }
        });
    }

    public PushAgent getmPushAgent() {
        return mPushAgent;
    }

    /**
     * Compares hosts without regard to case, e.g. Foo.Example matches foo.example; a URL with no
     * host, such as a relative path, returns false.
     */
    private static boolean isBaseUrlHost(String url) {
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(PubConst.getBaseUrl()).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }


}

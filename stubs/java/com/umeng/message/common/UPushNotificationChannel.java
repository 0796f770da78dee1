// Stand-in for Umeng push's notification channel helper: creates and registers the push agent's
// default channel (Android 8+).
package com.umeng.message.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.PushAgent;

public class UPushNotificationChannel {
    public static NotificationChannel getDefaultMode(Context context) {
        PushAgent agent = PushAgent.getInstance(context);
        NotificationChannel channel = new NotificationChannel(agent.getMessageChannel(),
                agent.getNotificationChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
        if (agent.getNotificationPlaySound() != 1) {
            channel.setSound(null, null);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return channel;
    }
}

// Stand-in for Umeng push's UmengMessageHandler: a notification message is shown with
// getNotification (default: title, text and ticker on the push channel); custom messages are left
// to the app's subclass.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.umeng.message.common.UPushNotificationChannel;
import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static int notificationId;

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(++notificationId, getNotification(context, msg));
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, UPushNotificationChannel.getDefaultMode(context).getId())
                : new Notification.Builder(context);
        return builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker)
                .setSmallIcon(getSmallIconId(context, msg)).setLargeIcon(getLargeIcon(context, msg))
                .setAutoCancel(true).build();
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }
}

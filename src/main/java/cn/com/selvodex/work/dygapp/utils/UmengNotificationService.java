/*
 * Receives push message intents through UmengMessageService's onMessage callback and reads the
 * "body" string extra from each.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;

public class UmengNotificationService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("body");

        Intent it = new Intent();
    }
}

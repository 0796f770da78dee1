/*
 * Landing screen for push-notification taps. The UmengNotifyClick helper receives the launching
 * intent, and its onMessage turns the message into a MessageModel. With no openurl it opens
 * MainActivity and closes. With one, it opens WebViewActivity at that address plus the login
 * token, and when that page returns, onActivityResult opens MainActivity and closes.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.com.selvodex.work.dygapp.model.MessageModel;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.Logger;

import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

public class UMNotifyActivity extends FragmentActivity {
    /**
     * The same helper receives both the first intent (onCreate) and later ones (onNewIntent), so
     * taps reaching an already-open instance are handled too.
     */
    private final UmengNotifyClick mNotificationClick = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage message) {
            MessageModel msg = new MessageModel();
            Logger.i("UMNotifyActivity", message.getRaw().toString());
            msg.setTitle(message.text);
            // type and openurl are copied only when extras are present and non-empty.
            if (message.extra != null && message.extra.size() > 0) {
                msg.setType(message.extra.get("type"));
                msg.setOpenurl(message.extra.get("openurl"));
            }
            if (TextUtils.isEmpty(msg.getOpenurl())) {
                Intent intent = new Intent(UMNotifyActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(UMNotifyActivity.this, WebViewActivity.class);
                // Requires getLoginInfo() to be non-null here, since its token is appended to the
                // page address through addUrlToken.
                intent.putExtra("url", CommonMethod.addUrlToken(msg.getOpenurl(), MyApplicationLike.getLoginInfo().getToken()));
                intent.putExtra("title", CommonMethod.getTypeName(msg.getType()));
                // Request code 0 is the value onActivityResult matches to return to the main
                // screen after the page closes.
                startActivityForResult(intent, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotificationClick.onCreate(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mNotificationClick.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {//返回主页面
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}

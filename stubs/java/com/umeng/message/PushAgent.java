// Stand-in for Umeng's PushAgent (the push service's client): keeps the settings and the handlers
// the app sets, so that a received message can be handed to them, and registers with a device token
// generated once and kept in this app's preferences. There is no push server to talk to.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private int playSound = 1;
    private String channelName = "Default";
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** 1: the notification plays the default sound; any other value: silent. */
    public void setNotificationPlaySound(int playSound) {
        this.playSound = playSound;
    }

    public int getNotificationPlaySound() {
        return playSound;
    }

    public void setNotificationChannelName(String name) {
        channelName = name;
    }

    public String getNotificationChannelName() {
        return channelName;
    }

    public String getMessageChannel() {
        return "upush_default";
    }

    /** 0 shows every notification, the only value the app sets; nothing to change here. */
    public void setDisplayNotificationNumber(int number) {
    }

    /** Umeng counts app starts on its server; there is none to tell. */
    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    /**
     * Always succeeds, so onFailure is never called, unlike Umeng's, which can report a failed
     * registration.
     */
    public void register(UPushRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("upush", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    /**
     * Always reports success with the alias echoed back; Umeng can report false.
     */
    public void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        callback.onMessage(true, alias);
    }
}

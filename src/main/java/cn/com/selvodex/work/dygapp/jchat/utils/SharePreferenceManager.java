/*
 * Keeps the login screen's remembered values in one private SharedPreferences file, through static
 * setters and getters that all share the single sp field. init must run before any other method,
 * because every method dereferences sp.
 */
package cn.com.selvodex.work.dygapp.jchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录界面记住的账号、密码、手机号与登录方式
 */
public class SharePreferenceManager {
    /**
     * Null until init runs. Calling init again with another name switches all later reads and
     * writes to that file.
     */
    private static SharedPreferences sp;

    private static final String CACHED_USERNAME = "cached_username";
    private static final String CACHED_PSW = "cached_psw";
    private static final String CACHED_IS_REMEMBER = "cached_is_remember";
    private static final String CACHED_PHONE = "cached_phone";
    private static final String LOGIN_TYPE = "login_type";

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setCachedUsername(String username) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following getter already returns it.
        sp.edit().putString(CACHED_USERNAME, username).apply();
    }

    public static String getCachedUsername() {
        // Returns null when nothing has been stored yet.
        return sp.getString(CACHED_USERNAME, null);
    }

    public static void setCachedPsw(String psw) {
        sp.edit().putString(CACHED_PSW, psw).apply();
    }

    public static String getCachedPsw() {
        return sp.getString(CACHED_PSW, null);
    }

    public static void setCachedIsRemember(boolean isRemember) {
        sp.edit().putBoolean(CACHED_IS_REMEMBER, isRemember).apply();
    }

    public static boolean getCachedIsRemember() {
        // Defaults to false, so remembering is off until it is set.
        return sp.getBoolean(CACHED_IS_REMEMBER, false);
    }

    public static void setCachedPhone(String phone) {
        sp.edit().putString(CACHED_PHONE, phone).apply();
    }

    public static String getCachedPhone() {
        return sp.getString(CACHED_PHONE, null);
    }

    public static void setLoginType(String loginType) {
        sp.edit().putString(LOGIN_TYPE, loginType).apply();
    }
}

/*
 * Reads and writes String and Boolean settings in one private preferences file, opening it on each
 * call.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置保存，值为String或Boolean（按默认值的类型读取）
 */
public class SharedPreUtil {

    private static final String FILE_NAME = "cn.com.selvodex.work.dygapp";

    private Context context;

    // 只保存Context：Activity的字段初始化时还没有attach，用时再取SharedPreferences
    public SharedPreUtil(Context context) {
        this.context = context;
    }

    private SharedPreferences getSp() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public Object getParam(String key, Object defaultObject) {
        // Any non-Boolean default is cast to String, so other types throw ClassCastException. A
        // stored value of the other type also throws.
        if (defaultObject instanceof Boolean) {
            return getSp().getBoolean(key, (Boolean) defaultObject);
        }
        return getSp().getString(key, (String) defaultObject);
    }

    public void setParam(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, (String) object);
        }
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    public void remove(String key) {
        getSp().edit().remove(key).apply();
    }
}

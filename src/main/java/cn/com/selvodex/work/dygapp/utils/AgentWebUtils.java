/*
 * Opens a web file chooser by loading AgentWebFileChooser through reflection, configuring it
 * through its builder, building it and calling openFileChooser. Optional inputs reach the builder
 * only when present. The boolean result tells the caller whether the request was handled here. It
 * is false only when reflection fails and a multi-URI callback was given, so that callback is left
 * for the caller to answer.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.just.agentweb.PermissionInterceptor;

import java.lang.reflect.Method;

public class AgentWebUtils {
    public static boolean showFileChooserCompat(Activity mActivity, WebView mWebView, ValueCallback<Uri[]> mUriValueCallbacks, WebChromeClient.FileChooserParams mFileChooserParams, PermissionInterceptor mPermissionInterceptor, ValueCallback<Uri> mUriValueCallback, String mAcceptType, Handler.Callback mJsChannelCallback) {
        String clazz = "cn.com.selvodex.work.dygapp.utils.AgentWebFileChooser";
        try {
            Class cls = Class.forName(clazz);
            // newBuilder is static, hence the null receiver; each setter is then looked up on the
            // runtime class of the returned builder.
            Object o = cls.getDeclaredMethod("newBuilder", Activity.class, WebView.class).invoke(null, mActivity, mWebView);
            Method method;
            Class builderClass = o.getClass();
            // Each optional setter is called only for a non-null argument, or a non-empty one for
            // the accept type, so absent values leave the builder's defaults untouched.
            if (mUriValueCallbacks != null) {
                method = builderClass.getDeclaredMethod("setUriValueCallbacks", ValueCallback.class);
                method.setAccessible(true);
                method.invoke(o, mUriValueCallbacks);
            }

            if (mFileChooserParams != null) {
                method = builderClass.getDeclaredMethod("setFileChooserParams", WebChromeClient.FileChooserParams.class);
                method.setAccessible(true);
                method.invoke(o, mFileChooserParams);
            }

            if (mUriValueCallback != null) {
                method = builderClass.getDeclaredMethod("setUriValueCallback", ValueCallback.class);
                method.setAccessible(true);
                method.invoke(o, mUriValueCallback);
            }

            if (!TextUtils.isEmpty(mAcceptType)) {
                method = builderClass.getDeclaredMethod("setAcceptType", String.class);
                method.setAccessible(true);
                method.invoke(o, mAcceptType);
            }

            if (mJsChannelCallback != null) {
                method = builderClass.getDeclaredMethod("setJsChannelCallback", Handler.Callback.class);
                method.setAccessible(true);
                method.invoke(o, mJsChannelCallback);
            }


            // Unlike the other setters, the permission interceptor is passed even when it is null.
            method = builderClass.getDeclaredMethod("setPermissionInterceptor", PermissionInterceptor.class);
            method.setAccessible(true);
            method.invoke(o, mPermissionInterceptor);


            method = builderClass.getDeclaredMethod("build");
            method.setAccessible(true);
            Object mChooser = method.invoke(o);

            // openFileChooser is looked up on the built chooser's own class, not on the builder.
            method = mChooser.getClass().getDeclaredMethod("openFileChooser");
            method.setAccessible(true);
            method.invoke(mChooser);
            return true;


        } catch (Throwable throwable) {
            if (throwable instanceof ClassNotFoundException) {


            }
            // Any failure in lookup or invocation lands here; with a multi-URI callback present,
            // false is returned and that callback is not invoked.
            if (mUriValueCallbacks != null) {

                return false;
            } else {
                // Otherwise a single-URI callback, if any, receives null so its pending file
                // request completes with no file, and true is returned.
                if (mUriValueCallback != null) {
                    mUriValueCallback.onReceiveValue(null);

                }
            }
            return true;
        }

    }
}

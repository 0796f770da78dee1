/*
 * Lets a web page pick files. The Builder fills one chooser with the page's callbacks and options.
 * openFileChooser then builds a picker intent and adds a headless ResultFragment, which starts the
 * picker and forwards its result to onResult. onResult turns that result into a Uri array and
 * hands it to each callback that was set. The fragment holds the chooser only for one pick and
 * removes itself afterwards.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.just.agentweb.PermissionInterceptor;

/**
 * 网页的文件选择（AgentWebUtils 按类名反射调用）：打开系统的文件选择，选中的文件交给网页的回调，取消时交回 null。
 */
public class AgentWebFileChooser {
    /**
     * Lets the fragment pick out its own result from any others it could receive.
     */
    private static final int REQUEST_CODE = 596;
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Two callback shapes exist: a Uri array, as in WebChromeClient.onShowFileChooser, and a
     * single Uri for the older chooser hook. Either or both may be set.
     */
    private ValueCallback<Uri[]> mUriValueCallbacks;
    private ValueCallback<Uri> mUriValueCallback;
    private WebChromeClient.FileChooserParams mFileChooserParams;
    private String mAcceptType;
    /**
     * Receives a Message whose what is the result code and whose obj is the Uri array, which may
     * be null.
     */
    private Handler.Callback mJsChannelCallback;
    private PermissionInterceptor mPermissionInterceptor;

    /**
     * The activity and WebView are set here, not through builder setters, so every chooser has
     * both.
     */
    public static Builder newBuilder(Activity activity, WebView webView) {
        Builder builder = new Builder();
        builder.chooser.mActivity = activity;
        builder.chooser.mWebView = webView;
        return builder;
    }

    public void openFileChooser() {
        // If the interceptor takes over the storage permission check, the pick is treated as
        // cancelled. The waiting callbacks still get null instead of no answer.
        if (mPermissionInterceptor != null && mPermissionInterceptor.intercept(mWebView.getUrl(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, "Storage")) {
            onResult(Activity.RESULT_CANCELED, null);
            return;
        }
        Intent intent;
        if (mFileChooserParams != null) {
            intent = mFileChooserParams.createIntent();
            // Multiple selection is requested only for MODE_OPEN_MULTIPLE.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mFileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        } else {
            // Without FileChooserParams, a generic openable-content picker is used, filtered by
            // mAcceptType. An empty or null type falls back to all types.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TextUtils.isEmpty(mAcceptType) ? "*/*" : mAcceptType);
        }
        ResultFragment fragment = new ResultFragment();
        fragment.chooser = this;
        fragment.intent = intent;
        // commitAllowingStateLoss avoids an exception when the activity has already saved its
        // state.
        mActivity.getFragmentManager().beginTransaction().add(fragment, "AgentWebFileChooser").commitAllowingStateLoss();
    }

    private void onResult(int resultCode, Intent data) {
        Uri[] uris = null;
        // A cancel, or OK without data, leaves uris null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Multi-select results arrive in ClipData, so it is read first. For example, three
            // picked files give an array of three. A single pick may set only getData.
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        if (mUriValueCallbacks != null) {
            mUriValueCallbacks.onReceiveValue(uris);
        }
        if (mUriValueCallback != null) {
            // The single-Uri callback gets only the first file.
            mUriValueCallback.onReceiveValue(uris == null ? null : uris[0]);
        }
        if (mJsChannelCallback != null) {
            mJsChannelCallback.handleMessage(Message.obtain(null, resultCode, uris));
        }
    }

    /**
     * 无界面的 Fragment，用来接收文件选择的结果
     */
    public static class ResultFragment extends Fragment {
        /**
         * Set by openFileChooser on the instance it adds. A fragment that the system recreates has
         * both fields null.
         */
        private AgentWebFileChooser chooser;
        private Intent intent;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After recreation, savedInstanceState is non-null and intent is null, so the picker
            // is not launched a second time.
            if (savedInstanceState == null && intent != null) {
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // If chooser is null, as after recreation, the result is dropped, but the fragment is
            // still removed.
            if (requestCode == REQUEST_CODE && chooser != null) {
                chooser.onResult(resultCode, data);
            }
            // Removal runs for every result, so each fragment serves exactly one pick.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public static class Builder {
        /**
         * Each Builder owns one chooser. The setters write straight into it, and build returns
         * that same instance, not a copy.
         */
        private AgentWebFileChooser chooser = new AgentWebFileChooser();

        public Builder setUriValueCallbacks(ValueCallback<Uri[]> uriValueCallbacks) {
            chooser.mUriValueCallbacks = uriValueCallbacks;
            return this;
        }

        public Builder setFileChooserParams(WebChromeClient.FileChooserParams fileChooserParams) {
            chooser.mFileChooserParams = fileChooserParams;
            return this;
        }

        public Builder setUriValueCallback(ValueCallback<Uri> uriValueCallback) {
            chooser.mUriValueCallback = uriValueCallback;
            return this;
        }

        public Builder setAcceptType(String acceptType) {
            chooser.mAcceptType = acceptType;
            return this;
        }

        public Builder setJsChannelCallback(Handler.Callback jsChannelCallback) {
            chooser.mJsChannelCallback = jsChannelCallback;
            return this;
        }

        public Builder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            chooser.mPermissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentWebFileChooser build() {
            return chooser;
        }
    }
}

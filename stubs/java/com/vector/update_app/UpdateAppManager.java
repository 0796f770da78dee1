/*
 * Mirrors the library's check-then-download flow, with two reductions. The check request always
 * carries an empty parameter map, whereas the library adds the app's version name, its app key and
 * any parameters set on the builder. download reports straight to the callback instead of starting
 * the library's DownloadService with its progress notification.
 */
package com.vector.update_app;

import android.app.Activity;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the update-app library's UpdateAppManager (com.vector.update_app): checks the
 * update URL through the given HttpManager (GET, or POST when asked), lets the callback parse the
 * answer, then reports hasNewApp when the bean says update, else noNewApp("没有新版本"), or
 * noNewApp with the error. download fetches the bean's APK URL through the HttpManager into the
 * target path. Callbacks run on the activity's UI thread.
 */
public class UpdateAppManager {
    private final Activity mActivity;
    private final HttpManager mHttpManager;
    private final String mUpdateUrl;
    private final boolean mPost;
    private final String mTargetPath;
    private UpdateAppBean mUpdateApp;

    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mHttpManager = builder.httpManager;
        mUpdateUrl = builder.updateUrl;
        mPost = builder.post;
        mTargetPath = builder.targetPath;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                mActivity.runOnUiThread(() -> {
                    callback.onAfter();
                    try {
                        mUpdateApp = callback.parseJson(result);
                    } catch (RuntimeException e) {
                        callback.noNewApp(e.toString());
                        return;
                    }
                    if (mUpdateApp.isUpdate()) {
                        callback.hasNewApp(mUpdateApp, UpdateAppManager.this);
                    } else {
                        callback.noNewApp("没有新版本");
                    }
                });
            }

            @Override
            public void onError(String error) {
                mActivity.runOnUiThread(() -> {
                    callback.onAfter();
                    callback.noNewApp(error);
                });
            }
        };
        if (mPost) {
            mHttpManager.asyncPost(mUpdateUrl, new HashMap<String, String>(), answer);
        } else {
            mHttpManager.asyncGet(mUpdateUrl, new HashMap<String, String>(), answer);
        }
    }

    public void download(final DownloadService.DownloadCallback callback) {
        String url = mUpdateApp.getApkFileUrl();
        mHttpManager.download(url, mTargetPath, url.substring(url.lastIndexOf('/') + 1), new HttpManager.FileCallback() {
            private long max = -1;

            @Override
            public void onBefore() {
                mActivity.runOnUiThread(callback::onStart);
            }

            @Override
            public void onProgress(float progress, long total) {
                mActivity.runOnUiThread(() -> {
                    if (total != max) {
                        max = total;
                        callback.setMax(total);
                    }
                    callback.onProgress(progress, total);
                });
            }

            @Override
            public void onError(String error) {
                mActivity.runOnUiThread(() -> callback.onError(error));
            }

            @Override
            public void onResponse(File file) {
                mActivity.runOnUiThread(() -> {
                    if (callback.onFinish(file)) {
                        callback.onInstallAppAndAppOnForeground(file);
                    }
                });
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean post;
        private String targetPath;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}

package com.vector.update_app;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the update-app library's HttpManager (com.vector.update_app): the HTTP client the
 * app hands to UpdateAppManager for the version check and the APK download.
 */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url to the file fileName in the directory path. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /** progress is the loaded fraction, 0 to 1, of total bytes. */
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }
}

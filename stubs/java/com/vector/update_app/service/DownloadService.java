package com.vector.update_app.service;

import java.io.File;

/**
 * Stand-in for the update-app library's DownloadService (com.vector.update_app.service): only its
 * DownloadCallback, which UpdateAppManager.download reports the APK download to.
 */
public class DownloadService {

    public interface DownloadCallback {
        void onStart();

        /** progress is the loaded fraction, 0 to 1, of total bytes. */
        void onProgress(float progress, long total);

        void setMax(long total);

        /** Returns true to go on to the install (onInstallAppAndAppOnForeground). */
        boolean onFinish(File file);

        void onError(String msg);

        boolean onInstallAppAndAppOnForeground(File file);
    }
}

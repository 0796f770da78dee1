package com.download.library;

import android.net.Uri;

/**
 * Stand-in for the download library's DownloadListenerAdapter (com.download.library): a
 * download's start, progress and result, all on the main thread. onResult returns true when it
 * has handled the file, so the request does not open it.
 */
public class DownloadListenerAdapter implements DownloadingListener {

    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
    }

    @Override
    @DownloadingListener.MainThread
    public void onProgress(String url, long loaded, long length, long usedTime) {
    }

    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }
}

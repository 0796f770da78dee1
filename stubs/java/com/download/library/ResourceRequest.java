package com.download.library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the download library's ResourceRequest (com.download.library): downloads the URL
 * into the app's external cache directory, going on from the bytes it has after a failed try as
 * many times as setRetry allows; a read that blocks longer than setBlockMaxTime fails the try.
 * It reports to the listener on the main thread, shows the progress as a notification when the
 * indicator is on, and opens the file (through the app's FileProvider, whose authority is the
 * package name) when asked and the listener has not handled it.
 */
public class ResourceRequest extends Extra {
    private static final String CHANNEL = "download";
    private final DownloadImpl mDownloadImpl;
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    ResourceRequest(DownloadImpl downloadImpl) {
        mDownloadImpl = downloadImpl;
        mContext = downloadImpl.mContext;
    }

    public ResourceRequest url(String url) {
        mUrl = url;
        return this;
    }

    public ResourceRequest quickProgress() {
        mQuickProgress = true;
        return this;
    }

    public ResourceRequest setEnableIndicator(boolean enableIndicator) {
        mEnableIndicator = enableIndicator;
        return this;
    }

    /** Open the file when it is downloaded; there is no MD5 to check it against. */
    public ResourceRequest autoOpenIgnoreMD5() {
        mAutoOpen = true;
        return this;
    }

    public ResourceRequest setRetry(int retry) {
        mRetry = retry;
        return this;
    }

    public ResourceRequest setBlockMaxTime(long blockMaxTime) {
        mBlockMaxTime = blockMaxTime;
        return this;
    }

    public void enqueue(DownloadListenerAdapter listener) {
        mDownloadImpl.mExecutor.execute(() -> download(listener));
    }

    private void download(DownloadListenerAdapter listener) {
        long start = SystemClock.elapsedRealtime();
        IOException error = null;
        for (int attempt = 0; attempt <= mRetry; attempt++) {
            try {
                fetch(listener, start);
                error = null;
                break;
            } catch (IOException e) {
                error = e;
            }
        }
        final IOException result = error;
        mMainHandler.post(() -> {
            indicate(result == null ? "下载完成" : "下载失败", 100, false);
            boolean handled = listener.onResult(result, result == null ? Uri.fromFile(mFile) : null, mUrl, this);
            if (result == null && !handled && mAutoOpen) {
                open();
            }
        });
    }

    private void fetch(DownloadListenerAdapter listener, long start) throws IOException {
        long have = mFile == null ? 0 : mFile.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout((int) mBlockMaxTime);
        if (have > 0) {
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + mUrl);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long loaded = append ? have : 0;
            long length = connection.getContentLengthLong() < 0 ? -1 : connection.getContentLengthLong() + loaded;
            if (mFile == null) {
                mContentDisposition = connection.getHeaderField("Content-Disposition");
                mMimetype = connection.getContentType() == null ? null : connection.getContentType().split(";")[0].trim();
                mContentLength = length;
                mFile = new File(mContext.getExternalCacheDir(), URLUtil.guessFileName(mUrl, mContentDisposition, mMimetype));
                mMainHandler.post(() -> listener.onStart(mUrl, System.getProperty("http.agent"), mContentDisposition, mMimetype, mContentLength, this));
            }
            long interval = mQuickProgress ? 300 : 1000;
            long reported = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(mFile, append)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    long now = SystemClock.elapsedRealtime();
                    if (now - reported >= interval) {
                        reported = now;
                        progress(listener, loaded, length, now - start);
                    }
                }
            }
            progress(listener, loaded, length, SystemClock.elapsedRealtime() - start);
            if (length > 0 && loaded < length) {
                throw new IOException("closed at " + loaded + " of " + length + " bytes: " + mUrl);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void progress(DownloadListenerAdapter listener, long loaded, long length, long usedTime) {
        mMainHandler.post(() -> {
            indicate(mFile.getName(), length > 0 ? (int) (loaded * 100 / length) : 0, length <= 0);
            listener.onProgress(mUrl, loaded, length, usedTime);
        });
    }

    private void indicate(String text, int percent, boolean indeterminate) {
        if (!mEnableIndicator || mFile == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "文件下载", NotificationManager.IMPORTANCE_LOW));
        }
        boolean done = percent == 100 && !indeterminate;
        manager.notify(mUrl.hashCode(), new NotificationCompat.Builder(mContext, CHANNEL)
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(mFile.getName())
                .setContentText(text)
                .setProgress(done ? 0 : 100, percent, indeterminate)
                .build());
    }

    private void open() {
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName(), mFile);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mMimetype == null ? "*/*" : mMimetype)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device opens this type; the file stays in the cache directory.
        }
    }
}

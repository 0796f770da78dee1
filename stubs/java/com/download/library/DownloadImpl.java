package com.download.library;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the download library's DownloadImpl (com.download.library): the one place that
 * runs downloads, on background threads; with(context) starts a request.
 */
public class DownloadImpl {
    private static DownloadImpl sInstance;
    final Context mContext;
    final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private DownloadImpl(Context context) {
        mContext = context;
    }

    public static synchronized DownloadImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadImpl(context.getApplicationContext());
        }
        return sInstance;
    }

    public static ResourceRequest with(Context context) {
        return new ResourceRequest(getInstance(context));
    }
}

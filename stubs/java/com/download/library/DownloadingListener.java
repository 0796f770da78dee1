package com.download.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the download library's DownloadingListener (com.download.library): told of the
 * bytes loaded so far, on the main thread.
 */
public interface DownloadingListener {

    @MainThread
    void onProgress(String url, long loaded, long length, long usedTime);

    /** Marks a callback that runs on the main thread. */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.METHOD)
    @interface MainThread {
    }
}

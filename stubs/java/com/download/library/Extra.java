package com.download.library;

import java.io.File;

/**
 * Stand-in for the download library's Extra (com.download.library): the settings and state of
 * one download, handed back to its listener.
 */
public class Extra {
    protected String mUrl;
    protected File mFile;
    protected String mContentDisposition;
    protected String mMimetype;
    protected long mContentLength = -1;
    protected int mRetry = 3;
    protected long mBlockMaxTime = 60 * 1000L;
    protected boolean mQuickProgress;
    protected boolean mEnableIndicator;
    protected boolean mAutoOpen;
}

package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web engine's QbSdk (com.tencent.smtt.sdk): only the PreInitCallback type,
 * which the app creates and hands to nothing.
 */
public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }
}

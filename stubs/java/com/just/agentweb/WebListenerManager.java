package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's WebListenerManager (com.just.agentweb): hands the WebView its
 * download listener.
 */
public interface WebListenerManager {
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}

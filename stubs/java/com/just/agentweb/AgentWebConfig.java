package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb): clears the WebView cookies and the
 * WebView disk cache of the app.
 */
public class AgentWebConfig {

    public static void removeAllCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** The WebView cache is one per app, so any WebView clears it. */
    public static void clearDiskCache(Context context) {
        WebView webView = new WebView(context.getApplicationContext());
        webView.clearCache(true);
        webView.destroy();
    }
}

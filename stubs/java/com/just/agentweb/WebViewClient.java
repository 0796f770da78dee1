package com.just.agentweb;

/**
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb): the platform client.
 */
public class WebViewClient extends android.webkit.WebViewClient {
}

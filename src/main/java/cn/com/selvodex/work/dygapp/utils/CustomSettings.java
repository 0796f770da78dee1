/*
 * Configures AgentWeb's WebViews on top of the library defaults: it tags the user agent, lets
 * media autoplay and ties remote debugging to the debug flag. It also swaps the download handler
 * for one that builds retrying downloads. bindAgentWebSupport hands over the AgentWeb whose
 * permission interceptor setDownloader reads, so binding must come first.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.app.Activity;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.download.library.ResourceRequest;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebListenerManager;

public class CustomSettings extends AbsAgentWebSettings {
    private Activity mActivity;


    public CustomSettings(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    protected void bindAgentWebSupport(AgentWeb agentWeb) {
        // Stored in the inherited field that setDownloader reads.
        this.mAgentWeb=agentWeb;

    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // super runs first so the defaults exist before they are adjusted. The user agent is
        // appended to, not replaced, so the stock value stays at its front.
        super.toSetting(webView);
        String mUserAgentString = getWebSettings().getUserAgentString();
        getWebSettings().setUserAgentString(mUserAgentString + " MxyHybridApp/Hec");
        getWebSettings().setMediaPlaybackRequiresUserGesture( false );
        WebView.setWebContentsDebuggingEnabled(PubConst.isDebug);
        return this;
    }

    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        // The downloadListener argument is not used; downloads go through this DefaultDownloadImpl
        // instead.
        return super.setDownloader(webView,
                new DefaultDownloadImpl(mActivity, webView, mAgentWeb.getPermissionInterceptor()) {
                    @Override
                    protected ResourceRequest createResourceRequest(String url) {
                        DownloadImpl.getInstance(webView.getContext());
                        // Each download reports progress quickly, shows an indicator, opens the
                        // finished file without an MD5 check, retries up to 5 times and sets a
                        // block max time of 10 * 10000L, which is 100000.
                        return DownloadImpl
                                .with(webView.getContext())
                                .url(url)
                                .quickProgress()
                                .setEnableIndicator(true)
                                .autoOpenIgnoreMD5()
                                .setRetry(5)
                                .setBlockMaxTime(10 * 10000L);
                    }

                    @Override
                    protected void taskEnqueue(ResourceRequest request) {
                        // Every override here only delegates to super, so behaviour stays the
                        // library default.
                        request.enqueue(new DownloadListenerAdapter() {

                            @Override
                            public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                                super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                            }

                            @Override
                            @DownloadingListener.MainThread
                            public void onProgress(String url, long loaded, long length, long usedTime) {
                                super.onProgress(url, loaded, length, usedTime);
                            }

                            @Override
                            public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                                return super.onResult(throwable, path, url, extra);
                            }
                        });
                    }
                });
    }
}

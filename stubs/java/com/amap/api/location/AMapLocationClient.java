// Stand-in for AMap's AMapLocationClient (location SDK): needs the privacy notice shown and agreed
// first; while started it reports, every interval, the newest last known location of Android's
// LocationManager for the providers of the option's mode, or an error code when there is none.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class AMapLocationClient {
    private static boolean privacyShown;
    private static boolean privacyAgreed;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private WebView assistantWebView;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            if (started && option.interval > 0) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("隐私合规未通过：请先调用 updatePrivacyShow 和 updatePrivacyAgree");
        }
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    /** Lets the web page in the WebView use geolocation. */
    public void startAssistantLocation(WebView webView) {
        // Only turns on WebView geolocation, whereas the real AMap SDK's assistant location serves
        // the page's positioning itself.
        assistantWebView = webView;
        webView.getSettings().setGeolocationEnabled(true);
    }

    public void stopAssistantLocation() {
        if (assistantWebView != null) {
            assistantWebView.getSettings().setGeolocationEnabled(false);
            assistantWebView = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Only relays the newest cached location from Android's LocationManager, whereas the real AMap
     * SDK works out a position itself.
     */
    private AMapLocation locate() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(12, "缺少定位权限");
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : providers()) {
            Location fix = lm.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best == null ? new AMapLocation(13, "定位失败，没有可用的位置") : new AMapLocation(best);
    }

    private String[] providers() {
        switch (option.mode) {
            case Battery_Saving:
                return new String[]{LocationManager.NETWORK_PROVIDER};
            case Device_Sensors:
                return new String[]{LocationManager.GPS_PROVIDER};
            default:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
    }
}

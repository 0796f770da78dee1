// Stand-in for AMap's AMapLocationClientOption: the mode (which Android location providers are read)
// and the interval between results.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        // The app reads only coordinates: no address is looked up.
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        // Results come from Android's last known fixes; there is no cache of the client's own.
        return this;
    }
}

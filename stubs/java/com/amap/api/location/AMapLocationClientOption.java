// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption: the
// settings MainActivity gives the client.
package com.amap.api.location;

/**
 * Reads back only needAddress; AMap's class also offers isOnceLocation and isLocationCacheEnable.
 */
public class AMapLocationClientOption {
    private boolean onceLocation;
    private boolean needAddress = true;
    private boolean locationCacheEnable = true;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}

// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (the device's
// position). startLocation delivers one result on the main looper: the position from the system
// property "amap.location" ("longitude,latitude,adcode,address"), else no fix (0/0 and an error code).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String PROPERTY_LOCATION = "amap.location";

    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        // The fix does not depend on the context: it comes from the setting.
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocation location = locate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation("amap");
        String setting = System.getProperty(PROPERTY_LOCATION);
        String[] parts = setting == null ? new String[0] : setting.split(",", 4);
        try {
            if (parts.length < 2) {
                throw new IllegalArgumentException("no position");
            }
            location.setLongitude(Double.parseDouble(parts[0].trim()));
            location.setLatitude(Double.parseDouble(parts[1].trim()));
            location.setTime(System.currentTimeMillis());
            if (option.isNeedAddress()) {
                location.setAdCode(parts.length > 2 ? parts[2].trim() : "");
                location.setAddress(parts.length > 3 ? parts[3].trim() : "");
            }
        } catch (IllegalArgumentException e) {
            location.setLongitude(0);
            location.setLatitude(0);
            location.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "location failed: " + e.getMessage());
        }
        return location;
    }
}

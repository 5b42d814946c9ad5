/*
 * Keeps one process-wide record of the latest grant result for each permission. Screens feed it
 * their permission callbacks, and isGranted reads it back. Both methods lock the single shared
 * instance.
 */
package com.welledex.easeui.runtimepermission;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录页面收到的运行时权限申请结果
 */
public class PermissionsManager {
    private static final PermissionsManager instance = new PermissionsManager();

    /** 权限 -> 最近一次申请是否被授予 */
    private final Map<String, Boolean> results = new HashMap<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    /** 页面的onRequestPermissionsResult把结果交到这里 */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        // Pairs the arrays by index and stops at the shorter one. A newer result for the same
        // permission overwrites the older one, so granted and then denied reads false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /** 最近一次申请该权限是否被授予，没申请过为false */
    public synchronized boolean isGranted(String permission) {
        return Boolean.TRUE.equals(results.get(permission));
    }
}

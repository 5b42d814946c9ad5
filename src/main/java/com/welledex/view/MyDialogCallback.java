/*
 * Contract through which these dialogs report a result as string pairs.
 */
package com.welledex.view;

import java.util.HashMap;

public interface MyDialogCallback {
    public static final String ACTION = "action";

    void callback(HashMap<String, String> resultMap);
}

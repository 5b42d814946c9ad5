// Stand-in for the chat SDK's EMCallBack: result of an asynchronous call (login, logout, sending a
// message), delivered on a background thread like the SDK does.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

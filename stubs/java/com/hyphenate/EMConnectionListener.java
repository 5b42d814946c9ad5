// Stand-in for the chat SDK's EMConnectionListener: connection events of the chat client (signed in;
// disconnected, e.g. with EMError.USER_LOGIN_ANOTHER_DEVICE when the same user signs in elsewhere).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}

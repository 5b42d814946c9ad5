// Stand-in for the chat SDK's EMCmdMessageBody: the action of a CMD message.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    EMCmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    String text() {
        return action;
    }
}

// Stand-in for the chat SDK's EMMessageBody: the body of a message (text or command).
package com.hyphenate.chat;

public abstract class EMMessageBody {
    /** What the chat relay carries in its "body" field. */
    abstract String text();
}

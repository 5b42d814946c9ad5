// Stand-in for the chat SDK's EMTextMessageBody: the text of a TXT message.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    String text() {
        return message;
    }
}

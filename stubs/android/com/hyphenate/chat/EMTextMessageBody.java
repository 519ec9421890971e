// Stand-in for the Easemob IM SDK: text message body.
package com.hyphenate.chat;

import org.json.JSONObject;

public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message == null ? "" : message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    String wireType() {
        return "txt";
    }

    /** Like the SDK: {@code txt:"<text>"} (callers wrap it in braces and read it as JSON). */
    @Override
    public String toString() {
        return "txt:" + JSONObject.quote(message);
    }
}

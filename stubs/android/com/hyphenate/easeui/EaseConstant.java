// Stand-in for EaseUI (Easemob UI kit): constants of the chat screen.
package com.hyphenate.easeui;

public class EaseConstant {

    public static final int CHATTYPE_SINGLE = 1;

    /** Argument keys of the chat fragment. */
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
}

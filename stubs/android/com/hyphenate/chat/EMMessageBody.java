// Stand-in for the Easemob IM SDK: common type of message bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {

    /** Wire type of the body: "txt", "img" or "voice". */
    abstract String wireType();
}

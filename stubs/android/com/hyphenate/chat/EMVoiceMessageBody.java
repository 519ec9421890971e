// Stand-in for the Easemob IM SDK: voice message body (length in seconds).
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {

    int length;

    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    String wireType() {
        return "voice";
    }
}

// Stand-in for the Easemob IM SDK: image message body.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    @Override
    String wireType() {
        return "img";
    }
}

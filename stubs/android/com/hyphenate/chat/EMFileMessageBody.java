// Stand-in for the Easemob IM SDK: body that carries a file (local path and server url).
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {

    String localUrl;
    String remoteUrl;
    String fileName;

    EMFileMessageBody(File file) {
        if (file != null) {
            localUrl = file.getAbsolutePath();
            fileName = file.getName();
        }
    }

    /** Local file path, or null when the file is only on the server. */
    public String getLocalUrl() {
        return localUrl;
    }

    /** Server url of the file, or null before it is uploaded. */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }
}

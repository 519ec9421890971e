// Stand-in for the Mob tools UIHandler (com.mob.tools.utils): hands a Message to a callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UIHandler {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UIHandler() {
    }

    public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
        return MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.handleMessage(msg);
            }
        });
    }
}

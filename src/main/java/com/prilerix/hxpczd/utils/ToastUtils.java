/*
 * Shows short toasts from any thread. Calls made off the main thread are posted to a shared
 * Handler on the main looper, which is created the first time it is needed.
 */
package com.prilerix.hxpczd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短时提示
 */
public final class ToastUtils {

    private static Handler handler;

    private ToastUtils() {
    }

    /**
     * 显示短时提示；在子线程调用时转到主线程显示
     */
    public static void showShort(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The class lock ensures the shared Handler is created only once, even when several
        // background threads call at the same time.
        synchronized (ToastUtils.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        // context and msg are captured by the task, so the toast uses that context when the posted
        // task runs later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

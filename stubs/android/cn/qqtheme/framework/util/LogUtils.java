// Stand-in for the AndroidPicker library's LogUtils (cn.qqtheme.framework.util): debug logging to android.util.Log.
package cn.qqtheme.framework.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "hxpczd";

    private LogUtils() {
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
    }
}

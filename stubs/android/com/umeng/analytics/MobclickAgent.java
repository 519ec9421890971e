// Stand-in for the Umeng analytics SDK (com.umeng.analytics): account events are only logged.
package com.umeng.analytics;

import android.util.Log;

public final class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "sign in " + userId);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "sign off");
    }
}

// Stand-in for the Getui push SDK (com.igexin.sdk): a stable client id per install, no push delivery.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_stand_in";

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Creates the client id on first use; it stays the same afterwards. */
    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("cid", null) == null) {
            prefs.edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        prefs.edit().putBoolean("push", true).apply();
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("cid", null);
    }

    public boolean bindAlias(Context context, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        return true;
    }

    public void turnOffPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("push", false).apply();
    }
}

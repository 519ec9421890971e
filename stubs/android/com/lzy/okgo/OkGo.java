// Stand-in for the OkGo library (com.lzy.okgo): okhttp3 POST requests with a per-key response cache.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.PostRequest;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient client;
    private SharedPreferences cacheStore;
    private final Map<String, String> memoryCache = new HashMap<String, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkGo() {
    }

    /** Keeps the cache in the application's preferences ("okgo_cache"); without it the cache lives in memory. */
    public static void init(Application app) {
        INSTANCE.cacheStore = app.getSharedPreferences("okgo_cache", Context.MODE_PRIVATE);
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    /** The client set here, else the one OkHttpUtils uses. */
    public OkHttpClient getOkHttpClient() {
        return client != null ? client : OkHttpUtils.getInstance().getOkHttpClient();
    }

    public Handler getDelivery() {
        return mainHandler;
    }

    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        OkHttpClient c = getOkHttpClient();
        for (Call call : c.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : c.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** The last successful body stored under the key, or null. */
    public synchronized String getCache(String key) {
        if (key == null) {
            return null;
        }
        if (cacheStore != null) {
            return cacheStore.getString(key, null);
        }
        return memoryCache.get(key);
    }

    public synchronized void putCache(String key, String body) {
        if (key == null || body == null) {
            return;
        }
        if (cacheStore != null) {
            cacheStore.edit().putString(key, body).apply();
        } else {
            memoryCache.put(key, body);
        }
    }
}

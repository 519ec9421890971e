/*
 * Starts the app's shared services and sends all HTTP traffic to one configurable server. onCreate
 * builds a single OkHttpClient whose interceptor passes every request URL through route, then
 * hands that client to OkHttpUtils, OkGo and Glide. The host written in any request is therefore
 * replaced, while its path and query are kept. server reads the target from a system property on
 * every call.
 */
package com.prilerix.hxpczd;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.hyphenate.chat.EMClient;
import com.lzy.okgo.OkGo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用入口：初始化网络(OkHttpUtils、OkGo、Glide 共用一个 OkHttpClient)和环信。
 * 所有请求都发往设置 hxpczd.server 指定的服务器(默认 http://127.0.0.1:8099)，路径和参数不变。
 */
public class App extends Application {

    /**
     * Set once in onCreate and null until the Application has been created.
     */
    private static Context mContext;

    public static Context getmContext() {
        return mContext;
    }

    /** 服务器地址设置 */
    public static HttpUrl server() {
        return HttpUrl.parse(System.getProperty("hxpczd.server", "http://127.0.0.1:8099"));
    }

    /** 把代码里写的地址换成设置的服务器，保留路径和参数 */
    public static String route(String url) {
        HttpUrl parsed = HttpUrl.parse(url.trim());
        if (parsed == null) {
            // Input that HttpUrl cannot parse, such as a relative path or a non-http scheme, is
            // returned unchanged.
            return url;
        }
        HttpUrl server = server();
        // Only scheme, host and port are swapped. With the default server, an https address on
        // port 8043 becomes http on 8099 with the same path and query.
        return parsed.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Rewrites each outgoing request before it reaches the network, so the hosts
                // written literally in activities are never contacted.
                return chain.proceed(request.newBuilder().url(route(request.url().toString())).build());
            }
        }).build();
        OkHttpUtils.initClient(client);
        OkGo.init(this);
        OkGo.getInstance().setOkHttpClient(client);
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));

        EMClient.getInstance().init(this);
    }
}

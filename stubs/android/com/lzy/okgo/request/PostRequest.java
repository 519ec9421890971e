// Stand-in for the OkGo library (com.lzy.okgo): a form POST with cache key and mode.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class PostRequest {

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode;

    public PostRequest(String url) {
        this.url = url;
    }

    /** With isReplace false an existing value of the key is kept. */
    public PostRequest params(String key, String value, boolean... isReplace) {
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        if (replace || !params.containsKey(key)) {
            params.put(key, value);
        }
        return this;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public PostRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * Only onCacheSuccess, onSuccess and onError are ever called in this stub, whereas OkGo also
     * calls the callback's onBefore before the request and onAfter when it ends.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Handler main = okGo.getDelivery();
        final String key = cacheKey != null ? cacheKey : url;
        final Call call;
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            Request request = new Request.Builder().url(url.trim()).post(form.build()).tag(tag).build();
            call = okGo.getOkHttpClient().newCall(request);
        } catch (final RuntimeException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                }
            });
            return;
        }
        // Only FIRST_CACHE_THEN_REQUEST reads the cache in this stub. OkGo also answers from the
        // cache under IF_NONE_CACHE_REQUEST when an entry exists, without requesting, and under
        // REQUEST_FAILED_READ_CACHE when the request fails.
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            final String cached = okGo.getCache(key);
            if (cached != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        T result;
                        try {
                            result = callback.convertBody(cached);
                        } catch (Exception e) {
                            return;
                        }
                        callback.onCacheSuccess(result, call);
                    }
                });
            }
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(main, call, null, callback, e);
            }

            @Override
            public void onResponse(Call c, final Response response) {
                try {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(main, call, response, callback, new IOException("response code " + response.code()));
                        return;
                    }
                    String body = response.body() == null ? "" : response.body().string();
                    // Any non-null mode stores the body here, NO_CACHE included, unlike OkGo,
                    // which keeps no cache entry under NO_CACHE.
                    if (cacheMode != null) {
                        okGo.putCache(key, body);
                    }
                    final T result = callback.convertBody(body);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                callback.onSuccess(result, call, response);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(main, call, response, callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void fail(Handler main, final Call call, final Response response,
                                 final AbsCallback<T> callback, final Exception e) {
        if (call.isCanceled()) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(call, response, e);
                }
            }
        });
    }
}

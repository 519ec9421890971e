// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp): runs one request asynchronously.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RequestCall {

    private final String url;
    private final Object tag;

    protected RequestCall(String url, Object tag) {
        this.url = url;
        this.tag = tag;
    }

    protected abstract Request.Builder makeRequest(String url);

    /** Enqueues the request; the callback gets onResponse (2xx) or onError on the main thread. */
    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Handler main = utils.getDelivery();
        final Call call;
        try {
            // A null url reaches onError here, while the library throws IllegalArgumentException
            // when the request is built.
            if (url == null) {
                throw new IllegalArgumentException("url is null");
            }
            call = utils.getOkHttpClient().newCall(makeRequest(url).tag(tag).build());
        } catch (final RuntimeException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, 0);
                }
            });
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(main, call, callback, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // Cancelled calls end silently here, where the library delivers onError with a
                    // Canceled IOException.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(main, call, callback, new IOException("request failed, response code is: " + response.code()));
                        return;
                    }
                    // The id is always 0 in this stub; the library passes the one set on the
                    // builder.
                    final T result = callback.parseNetworkResponse(response, 0);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                callback.onResponse(result, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(main, call, callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void fail(Handler main, final Call call, final Callback<T> callback, final Exception e) {
        if (call.isCanceled()) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(call, e, 0);
                }
            }
        });
    }
}

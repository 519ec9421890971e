// Stand-in for the OkGo library (com.lzy.okgo): base of the request callbacks.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns a response body (from the network or the cache) into the result type. */
    public abstract T convertBody(String body) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onCacheSuccess(T t, Call call) {
    }

    public void onError(Call call, Response response, Exception e) {
    }
}

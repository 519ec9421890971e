// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp): GET request builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder {

    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        // GET calls always get a null tag in this stub, so cancelTag never cancels them.
        return new RequestCall(url, null) {
            @Override
            protected Request.Builder makeRequest(String url) {
                return new Request.Builder().url(url.trim()).get();
            }
        };
    }
}

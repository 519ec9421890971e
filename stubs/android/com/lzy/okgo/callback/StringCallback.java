// Stand-in for the OkGo library (com.lzy.okgo): callback receiving the body as a String.
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertBody(String body) {
        return body;
    }
}

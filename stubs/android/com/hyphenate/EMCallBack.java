// Stand-in for the Easemob IM SDK: callback of login/logout (delivered on the main thread).
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

// Stand-in for the Easemob IM SDK: the IM client (login/logout, saved session, HTTP to the IM server's /im routes).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EMClient {

    /** The IM server; App's OkHttp interceptor sends it to the configured server. */
    static final String IM_URL = "http://im.example:8043/pczdIM/im/";
    private static final String PREFS = "hyphenate_session";

    // error codes of the SDK that the app's callers know
    private static final int NETWORK_ERROR = 2;
    private static final int INVALID_USER_NAME = 101;
    private static final int INVALID_PASSWORD = 102;
    private static final int USER_AUTHENTICATION_FAILED = 202;
    private static final int SERVER_NOT_REACHABLE = 300;
    private static final int SERVER_TIMEOUT = 301;
    private static final int SERVER_UNKNOWN_ERROR = 303;

    private static final EMClient INSTANCE = new EMClient();

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "im-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Context context;
    private volatile String currentUser;
    private final EMChatManager chatManager = new EMChatManager(this);

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Called once by the Application: restores a saved session (automatic login) and starts receiving. */
    public synchronized void init(Context context) {
        // This stub's init takes only a Context, while the SDK's init also takes an EMOptions
        // object with the client settings.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        chatManager.clearListeners();
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = prefs.getString("user", null);
        String password = prefs.getString("password", null);
        if (!TextUtils.isEmpty(user) && password != null) {
            currentUser = user;
            chatManager.reset(user, false);
        } else {
            currentUser = null;
            chatManager.reset(null, false);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** A session is saved (the last login was not followed by a logout). */
    public boolean isLoggedInBefore() {
        if (context == null) {
            return currentUser != null;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null) != null;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        if (TextUtils.isEmpty(username)) {
            error(callback, INVALID_USER_NAME, "用户名为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            error(callback, INVALID_PASSWORD, "密码为空");
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", username);
                    json.put("password", password);
                    JSONObject response = post("login", json);
                    if (!"0".equals(response.optString("result"))) {
                        error(callback, USER_AUTHENTICATION_FAILED, response.optString("remark", "用户名或密码错误"));
                        return;
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (EMClient.this) {
                                if (context != null) {
                                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                            .putString("user", username).putString("password", password).commit();
                                }
                                currentUser = username;
                                chatManager.reset(username, true);
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                } catch (SocketTimeoutException e) {
                    error(callback, SERVER_TIMEOUT, String.valueOf(e.getMessage()));
                } catch (ConnectException e) {
                    error(callback, SERVER_NOT_REACHABLE, String.valueOf(e.getMessage()));
                } catch (IOException e) {
                    error(callback, NETWORK_ERROR, String.valueOf(e.getMessage()));
                } catch (Exception e) {
                    error(callback, SERVER_UNKNOWN_ERROR, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Ends the session: stops receiving, forgets the saved session (conversations stay stored per user). */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        // The unbindToken argument is ignored in this stub, whereas the SDK's logout uses it to
        // decide whether the device's push token is unbound.
        synchronized (this) {
            if (context != null) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            }
            currentUser = null;
            chatManager.reset(null, false);
        }
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    private void error(final EMCallBack callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    Context getContext() {
        return context;
    }

    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void runInBackground(Runnable runnable) {
        WORKER.execute(runnable);
    }

    /** POST form field json to an /im route; returns the response object. */
    JSONObject post(String route, JSONObject json) throws IOException, JSONException {
        RequestBody body = new FormBody.Builder().add("json", json.toString()).build();
        return call(new Request.Builder().url(IM_URL + route).post(body).build());
    }

    /** POST multipart: part json + file part "file". */
    JSONObject postWithFile(String route, JSONObject json, File file) throws IOException, JSONException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json", json.toString())
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        return call(new Request.Builder().url(IM_URL + route).post(body).build());
    }

    private JSONObject call(Request request) throws IOException, JSONException {
        Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new JSONObject(response.body().string());
        } finally {
            response.close();
        }
    }

    /** GET url into target; true when saved. */
    boolean download(String url, File target) {
        try {
            Response response = OkHttpUtils.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return false;
                }
                target.getParentFile().mkdirs();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
                return true;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}

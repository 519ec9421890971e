/*
 * Logs in with phone number and password in two stages. The app server is contacted first, then
 * the Hyphenate chat service with the same credentials. The role returned by the server is stored,
 * and it is also passed on to MainActivity. The saved phone number pre-fills the form on the next
 * visit, and the register and forgot-password links open the same screen with different TYPE
 * values.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.RegularUtils;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

import okhttp3.Call;

/**
 * 登录：手机号 + 密码，服务器登录后登录环信，保存账号，进入主页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_login_phone;
    private EditText et_login_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        TextView tv_login_register = (TextView) findViewById(R.id.tv_login_register);
        TextView tv_login_forget = (TextView) findViewById(R.id.tv_login_forget);
        btn_login.setOnClickListener(this);
        tv_login_register.setOnClickListener(this);
        tv_login_forget.setOnClickListener(this);
        // Pre-fills the last phone number saved after a complete login; it is empty before the
        // first one.
        et_login_phone.setText(getSharedPreferences("config", MODE_PRIVATE).getString("username", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String phone = et_login_phone.getText().toString().trim();
                String password = et_login_password.getText().toString().trim();
                // Checks run in order, so an invalid phone number is reported even when the
                // password is also empty.
                if (!RegularUtils.isMobileExact(phone)) {
                    ToastUtils.showShort(this, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShort(this, "请输入密码");
                } else {
                    doLogin(phone, password);
                }
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class).putExtra("TYPE", 11));
                break;
            case R.id.tv_login_forget:
                startActivity(new Intent(this, RegisterActivity.class).putExtra("TYPE", 12));
                break;
        }
    }

    private void doLogin(final String phone, final String password) {
        // LinkedHashMap keeps insertion order, so the JSON keys are sent as phone, password,
        // equipment, cid, alias.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("equipment", "3");
        PushManager.getInstance().initialize(getApplicationContext());
        // The push client id can still be empty right after initialize; the phone number is then
        // sent as cid instead.
        String clientid = PushManager.getInstance().getClientid(getApplicationContext());
        PushManager.getInstance().bindAlias(this, phone);
        map.put("cid", TextUtils.isEmpty(clientid) ? phone : clientid);
        map.put("alias", phone);
        // The whole map travels as one JSON string in the form field "json", not as separate form
        // fields.
        String json = new Gson().toJson(map);
        // Sent through OkHttpUtils, so the interceptor set up in App replaces this host with the
        // configured server.
        OkHttpUtils.post().url("https://login.api.example:8043/pczd/appuser/login").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(LoginActivity.this, "网络错误，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any result other than "0" is a refusal; the server's remark text is shown
                    // and nothing is stored.
                    if (!"0".equals(object.getString("result"))) {
                        ToastUtils.showShort(LoginActivity.this, object.getString("remark"));
                        return;
                    }
                    // getInt throws when "type" is missing, which lands in the catch below and is
                    // reported as a network error.
                    final int type = object.getInt("type");
                    // The role is stored before the chat login, so it remains stored even if the
                    // chat login fails.
                    UserInfo.setUserInfo(LoginActivity.this, phone, type);
                    MobclickAgent.onProfileSignIn(phone);
                    EMClient.getInstance().login(phone, password, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            // Loads the stored conversations into memory so chat lists are
                            // populated right after entering the main page.
                            EMClient.getInstance().chatManager().loadAllConversations();
                            // Credentials are saved only after both logins succeed; a failed chat
                            // login leaves the old saved values in place.
                            SharedPreferences.Editor edit = getSharedPreferences("config", MODE_PRIVATE).edit();
                            edit.putString("username", phone);
                            edit.putString("password", password);
                            edit.commit();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // Passes the server's role so MainActivity builds the matching tabs
                            // without reading stored state.
                            intent.putExtra("TYPE", type);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(int code, String message) {
                            // The user stays on the login page and can retry; the server-side
                            // login is not undone.
                            ToastUtils.showShort(LoginActivity.this, "聊天服务登录失败: " + message);
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }
                    });
                } catch (JSONException e) {
                    // Also reached when the body is not JSON or lacks "result" or "remark".
                    ToastUtils.showShort(LoginActivity.this, "网络错误，请稍后再试");
                }
            }
        });
    }
}

/*
 * Runs the launch screen. It starts a five-second window, fetches an optional advertisement image
 * while a skip label counts down, and then routes onward. With a username and password stored it
 * opens the main screen; otherwise it opens the guide screen on first launch or the login page.
 * Each route measures the time since startTime, then either navigates at once or posts a handler
 * message for what is left of the five seconds. The skip label, the ad click and onDestroy share
 * the handler's queue and clear it before they take over. doLogin and doLoginChat log in to the
 * app server and then the chat service under the same timing rule, and a successful chat login
 * sets flag.
 */
package com.prilerix.hxpczd.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.BannerBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 进入到主界面的逻辑：
 * 1：记录开始时间
 * 2：界面显示5s倒计时
 * 3：根据与开始时间的差值，在满5s时跳转
 */

public class SplashActivity extends Activity {

    private ImageView iv_splash_bg;
    private TextView tv_next;
    private SharedPreferences prefs;
    private long endTime;
    /**
     * Set in onCreate just before toNextPage. Every routing path posts its message after 5000
     * minus (endTime minus startTime) milliseconds, so a response arriving at 3200 ms is acted on
     * 1800 ms later.
     */
    private long startTime;
    private ProgressDialog progressDialog;
    /**
     * Becomes true only when the chat login in doLoginChat succeeds; the skip label reads it.
     */
    private boolean flag = false;
    /**
     * Routes by message code. 111 opens the guide screen while the first preference is still true
     * (it defaults to true) and the login page otherwise. 112 opens the main screen with the user
     * type stored in UserInfo. 113 always opens the login page. Each case finishes this activity
     * so back does not return to the splash.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:
                    boolean first = prefs.getBoolean("first", true);
                    if (first) {
                        //导航页
                        startActivity(new Intent(SplashActivity.this, FirstActivity.class));
                        finish();
                    } else {
                        //进入登录页面
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                    break;
                case 112:
                    startMain(UserInfo.getType(SplashActivity.this));
                    finish();
                    break;
                case 113:
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        // Both flags are reset to false on every launch; commit writes them synchronously before
        // startup continues.
        prefs.edit().putBoolean("SHOW_CONVERSION_LIST",false).commit();
        prefs.edit().putBoolean("RECIVER_MESSAGE",false).commit();
        iv_splash_bg = (ImageView) findViewById(R.id.iv_splash_bg);
        tv_next = (TextView) findViewById(R.id.tv_next);
        // Translucent status and navigation bars let the splash image extend behind the system
        // bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // The ad request starts first so it runs during the countdown; startTime is taken
        // afterwards, so the five seconds count from just before toNextPage.
        getInfo();
        startTime = System.currentTimeMillis();
        toNextPage();
        // The first countdown tick comes one second in; until then the label shows the layout's
        // own text.
        handler.postDelayed(runnable, 1000);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This queues 112 when the chat login has succeeded, but the check below still
                // runs. Its removeCallbacksAndMessages drops that 112 before the handler can see
                // it, because this click runs on the same thread, so the stored credentials decide
                // the route.
                if (flag) {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(112);
                }
                SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
                String username = config.getString("username", "");
                String password = config.getString("password", "");
                // Either branch cancels the pending timed message and the countdown. It then jumps
                // straight to the main screen when both credentials are stored, or to the guide or
                // login page otherwise.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    handler.removeCallbacksAndMessages(null);
                    //自动登陆
                    handler.sendEmptyMessage(112);
                } else {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(111);
                }

            }
        });
    }

    /**
     * Fetches the launch advertisement. The request is tagged with this activity so onDestroy can
     * cancel it. A network error or a body without an ad leaves the default splash image and does
     * not affect routing.
     */
    private void getInfo() {

        OkHttpUtils.post().
                url("https://api.example:8043/pczd/appuser/publicity")
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // get and getString throw JSONException when a key is absent; the
                            // catch below then leaves the default image.
                            Object publicity = object.get("publicity");
                            if ("0".equals(result)) {
                                // A null value, the text null, or a body of two characters or
                                // fewer such as {} counts as no advertisement.
                                if (publicity != null && publicity.toString().length() > 2 && !publicity.equals("null")) {
                                    final String adImageUrl = object.getJSONObject("publicity").getString("img");
                                    final String adUrl = object.getJSONObject("publicity").getString("url");
                                    final String publicity_id = object.getJSONObject("publicity").getString("publicity_id");
                                    final BannerBean bean = new BannerBean();
                                    bean.setIMG(adImageUrl);
                                    bean.setSHUFFLING_ID(publicity_id);
                                    bean.setURL(adUrl);
                                    // The image path goes to the server's image loader as the path
                                    // query parameter. The bundled splash drawable shows while
                                    // loading and if loading fails.
                                    Glide.with(SplashActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path=" + adImageUrl)
                                            .placeholder(R.drawable.icon_splash_bg)
                                            .error(R.drawable.icon_splash_bg)
                                            .into(iv_splash_bg);
                                    iv_splash_bg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping the ad cancels pending routing and also
                                            // stops the countdown, because the runnable's next
                                            // tick is removed too. Routing resumes in
                                            // onActivityResult.
                                            handler.removeCallbacksAndMessages(null);
                                            Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                                            intent.putExtra("bean", bean);
                                            startActivityForResult(intent, 11);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Seconds shown on the skip label; it counts down from 5 and is never reset.
     */
    int time = 5;

    /**
     * Shows the value, decrements it and reposts while the result is 0 or more. Starting at one
     * second it shows 5, 4, 3, 2, 1 and 0 one second apart; after showing 0, time becomes -1 and
     * the runnable stops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tv_next.setText("跳过 " + time + "s");
            time--;
            if (time >= 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Logs in to the chat service with the app credentials. Both outcomes apply the five-second
     * rule: success routes to the main screen with userType, and failure routes to the login page.
     */
    private void doLoginChat(final Context context, String phone, String password, final int userType) {
        EMClient.getInstance().login(phone, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.debug("Chat","登录成功!");
                flag = true;
                // Local conversations are loaded only after a successful chat login.
                EMClient.getInstance().chatManager().loadAllConversations();
                endTime = System.currentTimeMillis();
                // Example: success at 6200 ms navigates now with userType; success at 2000 ms
                // posts 112 3000 ms later, which reads the type back from UserInfo.
                if ((endTime - startTime) > 5 * 1000) {
                    startMain(userType);
                    finish();
                } else {
                    handler.sendEmptyMessageDelayed(112, (5 * 1000) - (endTime - startTime));
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.debug("Chat","登录失败!" + i + "---" + s);
                // Listed codes get a specific toast. Every code, listed or not, then also shows
                // the generic failure toast below.
                switch (i) {
                    case 2:
                        Toast.makeText(context, "网络错误" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    case 101:
                        Toast.makeText(context, "无效的用户名" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    case 102:
                        Toast.makeText(context, "无效的密码" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    case 202:
                        Toast.makeText(context, "用户认证失败，用户名或密码错误" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    case 204:
                        Toast.makeText(context, "用户不存在" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    case 300:
                        Toast.makeText(context, "无法访问到服务器" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    case 301:
                        Toast.makeText(context, "等待服务器响应超时" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    case 302:
                        Toast.makeText(context, "服务器繁忙" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    case 303:
                        Toast.makeText(context, "未知的服务器异常" + " code: " + i + ", message:" + s, Toast
                                .LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                Toast.makeText(context, "ml_sign_in_failed" + " code: " + i + ", message:" + s, Toast
                        .LENGTH_LONG).show();
                endTime = System.currentTimeMillis();
                if ((endTime - startTime) > 5 * 1000) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                } else {
                    handler.sendEmptyMessageDelayed(113, (5 * 1000) - (endTime - startTime));
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Goes to the login page without waiting for the countdown or for any pending message;
     * onDestroy removes messages still queued.
     */
    public void next(View v) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    /**
     * Runs on return from the advertisement page for any request code or result. toNextPage
     * reapplies the timing rule against the original startTime, so after a visit longer than five
     * seconds it routes at once. The countdown label is not restarted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toNextPage();
    }

    /**
     * Chooses the route from the stored credentials and the time elapsed since startTime.
     */
    private void toNextPage() {
        //判断是否是自动登录
        //得到偏好文件，得到认证参数
        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        String username = config.getString("username", "");
        String password = config.getString("password", "");
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            //自动登陆
            endTime = System.currentTimeMillis();
            // There is no elapsed check here. After more than five seconds the delay is negative,
            // which Handler treats as zero, so 112 is handled on the next loop. Called 200 ms
            // after startTime, it waits 4800 ms.
            handler.sendEmptyMessageDelayed(112, (5 * 1000) - (endTime - startTime));
        } else {
            endTime = System.currentTimeMillis();
            if ((endTime - startTime) > 5 * 1000) {
                // Same choice as handler case 111, made immediately because the window has already
                // passed.
                boolean first = prefs.getBoolean("first", true);
                if (first) {
                    startActivity(new Intent(this, FirstActivity.class));
                    finish();
                } else {
                    //进入登录页面
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            } else {
                handler.sendEmptyMessageDelayed(111, (5 * 1000) - (endTime - startTime));
            }
        }
    }


    /**
     * Sends the phone and password to the app login endpoint as a single JSON form field named
     * json, after binding the phone as the push alias. A result of 0 saves the user info and
     * continues with doLoginChat. Any other outcome routes through message 111 inside the window,
     * or straight to the login page after it.
     */
    private void doLogin(final String phone, final String password) {
        // LinkedHashMap keeps insertion order in the JSON; putting alias again later keeps its
        // original position.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("equipment", "3");
        PushManager pushManager = PushManager.getInstance();
        pushManager.initialize(this.getApplicationContext());
        String clientid = pushManager.getClientid(this.getApplicationContext());
        LogUtils.debug("SplashActivity", clientid);
        pushManager.bindAlias(this,phone);
        PushManager.getInstance().turnOffPush(this);
        map.put("cid", phone);
        map.put("alias", phone);
        if (clientid != null) {
            // Example: a client id a1 becomes b1 after the first replace and then ba after the
            // second. The order matters: swapping the two replaces would give bb instead.
            String cid = clientid.replace("a", "b").replace("1", "a");
            map.put("alias", cid);
        }
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("Splash", phone);
        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/login")
                .addParams("json", json)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Inside the window this uses message 111, which may show the guide
                        // screen; after the window it goes straight to the login page.
                        endTime = System.currentTimeMillis();
                        if ((endTime - startTime) > 5 * 1000) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        } else {
                            handler.sendEmptyMessageDelayed(111, (5 * 1000) - (endTime - startTime));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("Login",response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            // remark is required. If it is absent, getString throws and the catch
                            // routes as for a failed login, even when result is 0.
                            String remark = object.getString("remark");
                            if ("0".equals(result)) {
                                int type = object.getInt("type");
                                // Phone and type are saved before the chat login, so a delayed 112
                                // can read the type back through UserInfo.getType.
                                UserInfo.setUserInfo(SplashActivity.this, phone, type);
                                MobclickAgent.onProfileSignIn(UserInfo.getPhone(SplashActivity.this));
                                //-------------------------------登陆聊天------------------------------------------
                                doLoginChat(SplashActivity.this, phone, password, type);
                            } else {
                                endTime = System.currentTimeMillis();
                                if ((endTime - startTime) > 5 * 1000) {
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                } else {
                                    handler.sendEmptyMessageDelayed(111, (5 * 1000) - (endTime - startTime));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            endTime = System.currentTimeMillis();
                            if ((endTime - startTime) > 5 * 1000) {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                handler.sendEmptyMessageDelayed(111, (5 * 1000) - (endTime - startTime));
                            }
                        }
                    }
                });
    }

    /**
     * Creates the dialog once, for the first context passed, and shows the same instance on later
     * calls.
     */
    public void showProgressDialog(Activity context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    /**
     * Does nothing until showProgressDialog has created the dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued routing messages and the countdown so neither starts an activity or touches
        // views after destruction. cancelTag cancels requests tagged with this activity, which
        // includes the ad request.
        handler.removeCallbacksAndMessages(null);
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * TYPE carries the user type, from either the login response or UserInfo; finish removes the
     * splash from the back stack.
     */
    public void startMain(int type) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TYPE", type);
        startActivity(intent);
        finish();
    }
}

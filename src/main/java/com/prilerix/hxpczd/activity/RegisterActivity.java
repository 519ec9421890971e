/*
 * Runs phone-number sign-up and password reset on one screen, chosen by the "TYPE" intent extra
 * (11, the default, or 12). Tapping the send button asks SMSSDK for a code and starts a 60-second
 * countdown; CountDownTask posts each remaining second to the main-thread handler, which updates
 * the button. Tapping the submit row checks the input, shows the shared progress dialog and
 * submits the code to SMSSDK. mobHandler then calls doRegister or doFindPassword. A successful
 * registration goes on through doLogin, doLoginChat and startMain, and any step that fails
 * dismisses the dialog. initView must run before initData and setListener, because both use the
 * views and the type that it sets.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.UserBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.RegularUtils;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 注册页面  type   11.注册  12.忘记密码
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_title_bar_back;
    private EditText et_register_username;

    /**
     * Starts false, so the password is masked. Each tap on the eye icon flips it.
     */
    private boolean showPassword = false;
    private EditText et_register_password;
    private ImageView iv_register_look_password;
    /**
     * Created and registered in initMob. onDestroy removes it through
     * SMSSDK.unregisterAllEventHandler.
     */
    private EventHandler mobHandler;
    private Button tv_register_send_code;
    private EditText et_register_code;
    private TextView tv_title_bar_title;
    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Message.what tag shared by CountDownTask and handler. onDestroy also uses it to purge
     * pending ticks.
     */
    private static final int COUNTDOWN = 11;
    private boolean isGetCode = false;
    /**
     * Holds the running countdown timer, so countdown() can cancel an earlier one and onDestroy
     * can stop it.
     */
    private Timer timer;
    private RelativeLayout rl_register_register;
    /**
     * 11 means register and 12 means forgot password. Any other value keeps the layout's own title
     * and button text, and afterEvent then does nothing after a submitted code.
     */
    private int type;
    private TextView tv_register_register;
    /**
     * Created lazily on the first submit and reused afterwards. Callbacks null-check it because a
     * response can arrive before it exists.
     */
    private ProgressDialog dialog;
    /**
     * Replaced in onCreate by the push client id. doLogin reads a fresh local id instead of this
     * field.
     */
    private String clientid = "0";
    private LinearLayout ll_register_statement;
    private LinearLayout ll_root;
    private TextView tv_register_clause;
    private TextView tv_register_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // The push manager is initialized before its client id is read. An id that is not yet
        // assigned may come back empty.
        PushManager.getInstance().initialize(this.getApplicationContext());
        clientid = PushManager.getInstance().getClientid(getApplicationContext());

        initData();
        setListener();
        showSoftInput(et_register_username);
    }

    /**
     * description:初始化控件
     */
    public void initView() {
        // Read before setContentView. A missing extra falls back to 11, the sign-up flow.
        type = getIntent().getIntExtra("TYPE", 11);
        setContentView(R.layout.activity_register);
        tv_register_clause = (TextView) findViewById(R.id.tv_register_clause);
        tv_register_agreement = (TextView) findViewById(R.id.tv_register_agreement);
        iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        et_register_username = (EditText) findViewById(R.id.et_register_username);
        tv_register_send_code = (Button) findViewById(R.id.tv_register_send_code);
        et_register_code = (EditText) findViewById(R.id.et_register_code);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        iv_register_look_password = (ImageView) findViewById(R.id.iv_register_look_password);
        rl_register_register = (RelativeLayout) findViewById(R.id.rl_register_register);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_register_register = (TextView) findViewById(R.id.tv_register_register);
        ll_register_statement = (LinearLayout) findViewById(R.id.ll_register_statement);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        // Only type 12 relabels the button and hides the statement row. Type 11 changes just the
        // title.
        if (11 == type) {
            tv_title_bar_title.setText("注册");
        } else if (12 == type) {
            tv_title_bar_title.setText("忘记密码");
            tv_register_register.setText("确定修改");
            ll_register_statement.setVisibility(View.GONE);
        }
    }

    /**
     * description:初始化数据
     */
    public void initData() {
        initMob();
        // The <u> tag renders the clause text underlined. Both this view and tv_register_agreement
        // open AgreementActivity through onClick.
        tv_register_clause.setText( Html.fromHtml("<u>《平喘之道协议条款》</u>"));
        tv_register_clause.setOnClickListener(this);
        tv_register_agreement.setOnClickListener(this);
        // A tap on the root layout toggles the soft keyboard (see onClick).
        ll_root.setOnClickListener(this);

    }

    /**
     * description:初始化Mob
     */

    private void initMob() {
        // Only a completed EVENT_SUBMIT_VERIFICATION_CODE moves the flow on. A completed
        // getVerificationCode request falls through with no effect, because the countdown has
        // already started in the click listener.
        mobHandler = new EventHandler() {
            public void afterEvent(int event, int result, final Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {//操作成功
                    if (SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE == event) {//提交验证码成功
                        LogUtils.debug(TAG, "EVENT_SUBMIT_VERIFICATION_CODE");
                        if (11 == type) {//注册
                            doRegister();
                        } else if (12 == type) {
                            //找回密码
                            doFindPassword();
                        }
                    }
                } else {
                    // On failure, data is treated as a Throwable whose message is a JSON text. Its
                    // "detail" field is shown. If the message does not parse, the catch shows a
                    // generic network toast instead. Both paths dismiss the dialog on the UI
                    // thread through runOnUiThread.
                    try {
                        Throwable throwable = (Throwable) data;
                        throwable.printStackTrace();
                        LogUtils.debug(TAG, throwable.getMessage());
                        JSONObject object = new JSONObject(throwable.getMessage());
                        final String des = object.optString("detail");
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(RegisterActivity.this, des);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        };
        // Must be registered before getVerificationCode or submitVerificationCode are called, or
        // their results have no listener here.
        SMSSDK.registerEventHandler(mobHandler); //注册短信回调
    }

    private void showSoftInput(final EditText editText) {
        // Focus is taken at once. The keyboard request waits 500 ms on a one-shot Timer, which
        // cancels itself inside run so its thread ends after the single call.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
    }

    /**
     * Posts {"phone":…, "newPassword":…} as the form field "json". LinkedHashMap keeps that key
     * order in the Gson output. On result "0" it shows the server remark and closes the screen.
     * Any other result shows the remark and leaves the form open. A missing "result" or "remark"
     * key ends in the JSONException branch. The dialog is dismissed before the body is parsed.
     */
    private void doFindPassword() {
        String phone = et_register_username.getText().toString().trim();
        String password = et_register_password.getText().toString().trim();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        map.put("newPassword", password);
        final String josn = new Gson().toJson(map);
        OkHttpUtils.post().url("https://api.example:8043/pczdIM/forgotPassword ").addParams("json", josn).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.debug(TAG + "Error", e.toString());
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug(TAG, response);
                if (dialog != null) {
                    dialog.dismiss();
                }

                LogUtils.debug(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("result");
                    String remark = object.getString("remark");
                    if ("0".equals(result)) {
                        ToastUtils.showShort(RegisterActivity.this, remark);
                        finish();
                    } else {
                        ToastUtils.showShort(RegisterActivity.this, remark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.debug(TAG, "JSON异常");
                    ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
                }
            }
        });
    }


    /**
     * Sends the Gson form of UserBean(phone, password). On result "0" the dialog stays open and
     * doLogin continues with the same phone and password captured here. The dialog is dismissed
     * only on the error, non-zero and JSON-failure paths.
     */
    private void doRegister() {

        final String phone = et_register_username.getText().toString().trim();
        final String password = et_register_password.getText().toString().trim();

        UserBean user = new UserBean(phone,password);
        Gson gson = new Gson();
        String json = gson.toJson(user);
        OkHttpUtils.post().url("https://api.example:8043/pczdIM/register").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug(TAG, response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("result");
                    String remark = object.getString("remark");
                    if ("0".equals(result)) {
                        doLogin(phone, password);
                    } else {
                        ToastUtils.showShort(RegisterActivity.this, remark);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.debug(TAG, "JSON异常");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
                }

            }
        });
    }

    /**
     * description:验证码倒计时，每秒一次
     */
    private void countdown() {
        // Cancelling the old timer stops two tasks from posting interleaved ticks when the send
        // button is pressed again.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first run is immediate and later runs come every 1000 ms. With a start of 60, the
        // handler gets 59 at once and 0 about 59 seconds later.
        timer.schedule(new CountDownTask(60), 0, 1000);
    }

    /**
     * Runs on the Timer's own thread, so it touches no views. It only hands the remaining seconds
     * to handler as arg1.
     */
    public class CountDownTask extends java.util.TimerTask {
        long time;

        public CountDownTask(long startTime) {
            time = startTime;
        }

        public void run() {
            // After reaching 0 the task keeps firing but posts nothing, until countdown() or
            // onDestroy cancels the timer.
            if (time > 0) {
                time -= 1;
                Message message = Message.obtain();
                message.what = COUNTDOWN;
                // time never exceeds its start value of 60, so the int cast keeps it exact.
                message.arg1 = (int) time;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Built with no Looper while the activity is constructed, so it binds to the main thread and
     * handleMessage may update views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (COUNTDOWN == msg.what) {
                // Each tick greys the button and shows "重新发送Ns". Only the 0 tick restores the
                // normal background and makes it enabled and clickable again. This pairs with the
                // setEnabled(false) in the send-button listener.
                tv_register_send_code.setClickable(false);//设置不可点击
                int time = msg.arg1;
                tv_register_send_code.setBackgroundResource(R.drawable.shape_register_code_bg);
                tv_register_send_code.setText("重新发送" + time + "s");
                if (time == 0) {
                    tv_register_send_code.setText("重新发送");
                    tv_register_send_code.setBackgroundResource(R.drawable.shape_login_button_bg);
                    tv_register_send_code.setEnabled(true);
                    tv_register_send_code.setClickable(true);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and removing queued COUNTDOWN messages keeps the handler from
        // touching views after destroy. unregisterAllEventHandler drops every SMSSDK handler, not
        // only mobHandler.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(COUNTDOWN);
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * description:设置监听
     */
    private void setListener() {
        iv_register_look_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword = !showPassword;

                if (showPassword) {// 显示密码
                    // HideReturnsTransformationMethod shows the characters in plain text.
                    // PasswordTransformationMethod masks them again.
                    et_register_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_register_look_password.setImageResource(R.drawable.icon_password_see);
                } else {// 隐藏密码
                    et_register_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_register_look_password.setImageResource(R.drawable.icon_password_hide);
                }
            }
        });
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_register_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                String username = et_register_username.getText().toString().trim();

                // The code is requested only for a number that passes RegularUtils.isMobileExact,
                // always with country code "86". The button is disabled and the countdown starts
                // without waiting for the SMS result.
                if (RegularUtils.isMobileExact(username)) {
                    tv_register_send_code.setBackgroundResource(R.drawable.shape_register_code_bg);
                    tv_register_send_code.setEnabled(false);
                    SMSSDK.getVerificationCode("86", username); //请求短信验证方法
                    countdown();

                } else {
                    ToastUtils.showShort(RegisterActivity.this, "手机号格式错误");
                }


            }
        });

        rl_register_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = et_register_password.getText().toString().trim();
                String username = et_register_username.getText().toString().trim();
                String code = et_register_code.getText().toString().trim();

                // Checks run in this order and stop at the first failure: phone format, a code of
                // exactly 4 characters, then a trimmed password of 6 to 12 characters. For
                // example, "abc12" (5) is rejected, 12 characters pass and 13 are rejected.
                if (!RegularUtils.isMobileExact(username)) {
                    ToastUtils.showShort(RegisterActivity.this, "手机号格式错误");
                    return;
                }

                if (code.length() != 4) {
                    ToastUtils.showShort(RegisterActivity.this, "验证码有误，请重试");
                    return;
                }

                if (password.length() < 6 || password.length() > 12) {
                    ToastUtils.showShort(RegisterActivity.this, "请输入6-12位密码");
                    return;
                }


                //注册
                if (dialog == null) {
                    // The same "正在注册..." message is set for both types. An existing dialog is
                    // shown again rather than rebuilt.
                    dialog = new ProgressDialog(RegisterActivity.this);
                    dialog.setMessage("正在注册...");
                    dialog.show();
                } else {
                    dialog.setMessage("正在注册...");
                    dialog.show();
                }

                // The result comes back asynchronously through mobHandler.afterEvent, which
                // continues to doRegister or doFindPassword and dismisses the dialog on failure.
                SMSSDK.submitVerificationCode("86", username, code);

            }
        });

        et_register_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks only the length. At exactly 11 characters the button gets the active
                // background. It does not validate the format or change whether the button is
                // enabled.
                if (s.length() == 11) {
                    tv_register_send_code.setBackgroundResource(R.drawable.shape_login_button_bg);
                } else {
                    tv_register_send_code.setBackgroundResource(R.drawable.shape_register_code_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    //登录
    private void doLoginChat(final Context context, String username, String password, int userType) {
        // Logs into the chat client with the same phone and password. On success it loads all
        // local conversations and then opens the main screen with the user type from the login
        // response. On error the user stays on this screen.
        EMClient.getInstance().login(username, password, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                LogUtils.debug("Chat", "登录成功!");

                EMClient.getInstance().chatManager().loadAllConversations();
                startMain(userType);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(final int code, final String message) {
                LogUtils.debug("Chat", "登录失败!" + code + "---" + message);
                // Each listed code gets its own Chinese text, and any other code falls to the
                // default. Every toast appends the raw code and message.
                switch (code) {

                    case 2:
                        Toast.makeText(context,
                                "网络错误 code: " + code + ", message:" + message, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 101:
                        Toast.makeText(context,
                                "无效的用户名 code: " + code + ", message:" + message, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 102:
                        Toast.makeText(context,
                                "无效的密码 code: " + code + ", message:" + message, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 202:
                        Toast.makeText(context,
                                "用户认证失败，用户名或密码错误 code: " + code + ", message:" + message,
                                Toast.LENGTH_LONG).show();
                        break;
                    case 204:
                        Toast.makeText(context,
                                "用户不存在 code: " + code + ", message:" + message, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 300:
                        Toast.makeText(context,
                                "无法访问到服务器 code: " + code + ", message:" + message,
                                Toast.LENGTH_LONG).show();
                        break;
                    case 301:
                        Toast.makeText(context,
                                "等待服务器响应超时 code: " + code + ", message:" + message,
                                Toast.LENGTH_LONG).show();
                        break;
                    case 302:
                        Toast.makeText(context,
                                "服务器繁忙 code: " + code + ", message:" + message, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 303:
                        Toast.makeText(context,
                                "未知的服务器异常 code: " + code + ", message:" + message,
                                Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(context,
                                "ml_sign_in_failed code: " + code + ", message:" + message,
                                Toast.LENGTH_LONG).show();
                        break;
                }

            }
        });

    }

    /**
     * Posts only the phone to the register endpoint. A "-1" result asks SMSSDK for a code and
     * greys the button. Any other result shows the server remark. A missing "remark" key lands in
     * the JSONException branch.
     */
    private void checkNumber() {
        String phone = et_register_username.getText().toString().trim();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug(TAG, json);
        OkHttpUtils.post().url("https://api.example:8043/pczdIM/register").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug(TAG, response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String result = object.getString("result");
                    if ("-1".equals(result)) {
                        SMSSDK.getVerificationCode("86", phone);
                        tv_register_send_code.setBackgroundResource(R.drawable.shape_register_code_bg);
                    } else {
                        ToastUtils.showShort(RegisterActivity.this, object.getString("remark"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // HIDE_NOT_ALWAYS toggles the keyboard from the root layout. Both text links open the
            // same AgreementActivity.
            case R.id.ll_root:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_register_clause:
                startActivity(new Intent(RegisterActivity.this,AgreementActivity.class));
                break;
            case R.id.tv_register_agreement:
                startActivity(new Intent(RegisterActivity.this,AgreementActivity.class));
                break;
        }
    }


    // 登录
    private void doLogin(final String phone, final String password) {
        // The payload keys are phone, password, equipment "3", cid and alias, in insertion order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("equipment", "3");

        PushManager.getInstance().initialize(this.getApplicationContext());
        String clientid = PushManager.getInstance().getClientid(this.getApplicationContext());
        // The push alias is bound to the phone number. For example, an empty or null client id
        // makes cid fall back to the phone, so cid and alias match.
        PushManager.getInstance().bindAlias(RegisterActivity.this, phone);
        if (TextUtils.isEmpty(clientid)) {
            map.put("cid", phone);
        } else {
            map.put("cid", clientid);
        }
        map.put("alias", phone);
        Gson gson = new Gson();
        String json = gson.toJson(map);

        // commit writes the phone and password to "config" synchronously before the login request
        // goes out, so they are stored whatever the login result is.
        SharedPreferences config = getSharedPreferences("config",MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putString("username",phone);
        edit.putString("password",password);
        edit.commit();

        OkHttpUtils.post().url("https://login.api.example:8043/pczd/appuser/login").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.debug(TAG + "Error", e.toString());
                // Both BaseActivity's progress dialog and this activity's own dialog are closed on
                // each outcome.
                dismissProgressDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                LogUtils.debug(TAG, response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("result");
                    String remark = object.getString("remark");
                    if ("0".equals(result)) {

                        // This local type shadows the field. The server value is stored through
                        // UserInfo and later passed as the "TYPE" extra to MainActivity. A missing
                        // "type" key goes to the JSONException toast.
                        int type = object.getInt("type");
                        UserInfo.setUserInfo(RegisterActivity.this, phone, type);
                        // The analytics sign-in uses the phone read back from UserInfo just after
                        // it was stored.
                        MobclickAgent.onProfileSignIn(UserInfo.getPhone(RegisterActivity.this));
                        doLoginChat(RegisterActivity.this, phone, password, type);
                    } else {
                        ToastUtils.showShort(RegisterActivity.this, remark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(RegisterActivity.this, "网络错误，请稍后再试");
                }


            }
        });
    }

    public void startMain(int type) {
        // Sets "RegisterLogin" in the "config" preferences with apply, an asynchronous write. It
        // passes the user type as "TYPE" and finishes this screen so that Back does not return to
        // it.
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
        prefs.edit().putBoolean("RegisterLogin", true).apply();
        intent.putExtra("TYPE", type);
        startActivity(intent);
        finish();
    }

}

/*
 * Search screen for adding a friend by phone number. onCreate focuses the search field and raises
 * the keyboard after a delay. Pressing search or Enter checks the number against the user's own
 * phone and a mobile-number pattern, and search then posts it to the server. A found user opens
 * DoctorActivity or PatientActivity with the phone, chosen by the type the server reports. Every
 * failure path shows a toast and keeps this screen open.
 */
package com.prilerix.hxpczd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.RegularUtils;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友界面
 */

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_cancel;
    private EditText et_search_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_search_phone = (EditText) findViewById(R.id.et_search_phone);
        tv_cancel.setOnClickListener(this);
        et_search_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action, or a hardware Enter key on its down event
                // only, so the up event of the same press does not search again. The event can be
                // null for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                                event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String phone = et_search_phone.getText().toString().trim();
                    if (UserInfo.getPhone(AddFriendActivity.this).equals(phone)) {
                        ToastUtils.showShort(AddFriendActivity.this,"不能添加自己为好友");
                        // Returning false leaves the action unconsumed, unlike the true returned
                        // after validation below.
                        return false;
                    }
                    // Only numbers that pass RegularUtils.isMobileExact reach the network;
                    // anything else gets a format toast.
                    if (RegularUtils.isMobileExact(phone)) {
                        search(phone);
                    }else {
                        ToastUtils.showShort(AddFriendActivity.this,"请输入正确的手机号码！");
                    }
                    return true;
                }
                return false;
            }
        });
        /**
         * 显示软键盘
         */
        showSoftInput(et_search_phone);

    }

    private void search(final String phone) {
        Map<String,String> params = new HashMap<>();
        params.put("phone",phone);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/findUserByPhone")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(AddFriendActivity.this,"系统错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                // getInt throws if "type" is missing, and the catch turns that
                                // into the generic error toast.
                                int type = object.getInt("type");
                                // The type decides which profile screen opens; any type other than
                                // doctor or patient is reported as user not found, even though the
                                // result was "0".
                                if (type == UserInfo.TYPE_DOCOTR) {
                                    // This activity is not finished, so going back from the
                                    // profile returns to the search field.
                                    startActivity(new Intent(AddFriendActivity.this,DoctorActivity.class).putExtra("phone",phone));
                                }else if (UserInfo.TYPE_PATIENT == type){
                                    startActivity(new Intent(AddFriendActivity.this,PatientActivity.class).putExtra("phone",phone));
                                }else {
                                    ToastUtils.showShort(AddFriendActivity.this,"没有找到该用户");
                                }
                            }else {
                                ToastUtils.showShort(AddFriendActivity.this,"系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(AddFriendActivity.this,"系统错误");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    // 显示软键盘
    private void showSoftInput(final EditText editText) {
        // The field is made focusable and given focus first, because the keyboard request targets
        // this view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final Timer timer = new Timer();
        // The keyboard request is deferred 500 ms on a Timer thread so it runs after the window is
        // up; timer.cancel after the single run ends the Timer's thread.
        timer.schedule(new TimerTask() {

            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }

        }, 500);
    }
}

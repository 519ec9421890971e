/*
 * Changes the signed-in user's password. The send button checks the three fields and reports the
 * first rule that fails in a toast, or else posts the phone number, old password and new password
 * as one JSON form field. Whenever the response parses, the server's remark is shown; on result
 * "0" the screen closes and the new password is stored under "password" in the "config"
 * preferences. The back button just closes the screen.
 */
package com.prilerix.hxpczd.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity {

    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_new_password_confirm;
    private TextView tv_send;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
         et_old_password = (EditText) findViewById(R.id.et_old_password);
         et_new_password = (EditText) findViewById(R.id.et_new_password);
         et_new_password_confirm = (EditText) findViewById(R.id.et_new_password_confirm);
         tv_send= (TextView) findViewById(R.id.tv_send);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Checks run in a fixed order and only the first failure is reported: old empty, new
        // empty, confirmation empty, mismatch, then length.
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old_password = et_old_password.getText().toString().trim();
                // Declared final so the response callback can write it to preferences after a
                // successful change.
                final String new_password = et_new_password.getText().toString().trim();
                String new_password_confirm = et_new_password_confirm.getText().toString().trim();
                if(TextUtils.isEmpty(old_password)){
                    ToastUtils.showShort(UpdatePasswordActivity.this,"请先输入原密码");
                }else if(TextUtils.isEmpty(new_password)){
                    ToastUtils.showShort(UpdatePasswordActivity.this,"请先输入新密码");
                }else if(TextUtils.isEmpty(new_password_confirm)){
                    ToastUtils.showShort(UpdatePasswordActivity.this,"请确认新密码");
                }else if(!new_password.equals(new_password_confirm)){
                    ToastUtils.showShort(UpdatePasswordActivity.this,"两次密码不一致");
                }else if(new_password.length()<6||new_password.length()>12){
                    ToastUtils.showShort(UpdatePasswordActivity.this,"密码应为6-12位");
                }else{
                    // LinkedHashMap keeps insertion order, so the JSON reads
                    // {"phone":…,"oldPassword":…,"newPassword":…} in that order.
                    LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
                    map.put("phone",UserInfo.getPhone(UpdatePasswordActivity.this));
                    map.put("oldPassword",old_password);
                    map.put("newPassword",new_password);
                    Gson gson = new Gson();
                    String json = gson.toJson(map);
                    OkHttpUtils.post().url("https://service.example:8043/pczdIM/updatePassword")
                            .addParams("json",json)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.debug("TAG","ERROR");
                                    ToastUtils.showShort(UpdatePasswordActivity.this,"网络错误，请稍后再试");

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.debug("TAG",response.toString());

                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // Both keys are read before any branching, so if either is
                                        // missing a JSONException goes to the catch and shows the
                                        // network-error toast.
                                        String remark = object.getString("remark");
                                        String result = object.getString("result");
                                        ToastUtils.showShort(UpdatePasswordActivity.this,remark);
                                        if("0".equals(result)){
                                            // finish() only schedules the close, so the preference
                                            // write below still runs.
                                            finish();
                                            //修改密码成功后需要将sp中的密码数据更正
                                            SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor edit = config.edit();
                                            edit.putString("password",new_password);
                                            // commit writes the preferences synchronously, on the
                                            // thread that runs this callback.
                                            edit.commit();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtils.showShort(UpdatePasswordActivity.this,"网络错误，请稍后再试");

                                    }
                                }
                            });
                }
            }
        });
    }
}

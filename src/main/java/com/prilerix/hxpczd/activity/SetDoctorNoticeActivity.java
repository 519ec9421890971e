/*
 * Lets a doctor create or edit a notice and choose whether it is shown. onCreate starts getNotice,
 * which fills the text box and the show switch when the server returns an existing notice. The
 * notice field then picks the path for the send button: submitNotice adds a new notice, keyed by
 * phone, while updateNotice changes the fetched one by its id. switchSelect flips switchFlag, and
 * both save paths send it as isShow "1" or "0". Both apply the same rule: non-empty text of at
 * most 300 characters.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.DoctorNotice;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDoctorNoticeActivity extends BaseActivity {

    private ImageView iv_switch;
    private TextView tv_send;
    private ImageView iv_back;
    private EditText et_option;
    /**
     * Starts as shown (true) and is overwritten by the fetched isShow; it is sent as "1" for true
     * and "0" for false.
     */
    private boolean switchFlag = true;
    /**
     * Stays null until getNotice parses a notice; a tap on send before then, or when there is
     * none, takes the add path.
     */
    private DoctorNotice notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_doctor_notice);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_option = (EditText) findViewById(R.id.et_option);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelect();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Asynchronous: the send listener below is live before the reply comes back.
        getNotice();

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(notice == null){
                   submitNotice();
               }else{
                   updateNotice();
               }
            }
        });

    }

    /**
     * 修改公告
     */
    private void updateNotice() {
        String content = et_option.getText().toString().trim();
        // Checked in order: empty after trimming is refused, then more than 300 chars; a 300-char
        // text passes and 301 does not.
        if(TextUtils.isEmpty(content)){
            ToastUtils.showShort(this,"公告内容不能为空");
        }else if(content.length() > 300){
            ToastUtils.showShort(this,"公告内容应在300字以内");
        }else{
            Map<String,String> params=new HashMap<>();
            // Uses the id of the notice loaded by getNotice, which must be non-null on this path.
            params.put("dtNotice_id",notice.getDtNotice_id());
            params.put("content",content);
            params.put("isShow",switchFlag?"1":"0");
            Gson gson=new Gson();
            String json=gson.toJson(params);
            OkHttpUtils
                    .post()
                    .url("https://api.example:8043/pczd/appuser/updateDtNotice")
                    .addParams("json", json)
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtils.showShort(SetDoctorNoticeActivity.this,"修改失败");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONObject object=new JSONObject(response.toString());
                                        String result=object.getString("result");
                                        if("0".equals(result)){
                                            ToastUtils.showShort(SetDoctorNoticeActivity.this,"修改成功");
                                            finish();
                                        }else{
                                            ToastUtils.showShort(SetDoctorNoticeActivity.this,"修改失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
        }
    }

    /**
     * 获取公告
     */
    private void getNotice() {
        // Looks up the notice by the logged-in user's phone as {"phone":"<phone>"}.
        Map<String,String> params=new HashMap<>();
        params.put("phone", UserInfo.getPhone(this));
        Gson gson=new Gson();
        String json=gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/dtNoticeDetail")
                .addParams("json",json)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showShort(SetDoctorNoticeActivity.this,"获取公告失败，请稍后重试");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject object=new JSONObject(response.toString());
                                    String result=object.getString("result");
                                    // get throws JSONException if the key is missing, and the
                                    // catch below then leaves the form empty.
                                    Object notice=object.get("dtNoticeDetail");
                                    // Rejects replies with no usable notice: JSONObject.NULL
                                    // prints as "null" (4 chars) and an empty object as "{}" (2),
                                    // and neither is longer than 4.
                                    if("0".equals(result) && notice.toString().length()>4){
                                        JSONObject dtNoticeDetail=object.getJSONObject("dtNoticeDetail");
                                        // Uses the gson local from the enclosing method, captured
                                        // by the anonymous callback.
                                        SetDoctorNoticeActivity.this.notice=gson.fromJson(dtNoticeDetail.toString(),DoctorNotice.class);
                                        if(SetDoctorNoticeActivity.this.notice!=null){
                                            et_option.setText(SetDoctorNoticeActivity.this.notice.getContent());
                                            et_option.setSelection(SetDoctorNoticeActivity.this.notice.getContent().length());
                                            // isShow is read as a number here; only 1 turns the
                                            // switch on, and any other value turns it off.
                                            if(1 == SetDoctorNoticeActivity.this.notice.getIsShow()){
                                                iv_switch.setImageResource(R.drawable.icon_open);
                                                switchFlag = true;
                                            }else{
                                                iv_switch.setImageResource(R.drawable.icon_close);
                                                switchFlag=false;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
    }

    /**
     * 添加公告
     */
    private void submitNotice() {
       // Same checks as updateNotice, but the new notice is tied to the user's phone because it
       // has no id yet.
       String content = et_option.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            ToastUtils.showShort(this,"公告内容不能为空");
        }else if(content.length() > 300){
            ToastUtils.showShort(this,"公告内容应在300字以内");
        }else{
            Map<String,String> params=new HashMap<>();
            params.put("phone", UserInfo.getPhone(this));
            params.put("content",content);
            params.put("isShow",switchFlag?"1":"0");
            Gson gson=new Gson();
            String json=gson.toJson(params);
            OkHttpUtils
                    .post()
                    .url("https://api.example:8043/pczd/appuser/addDtNotice")
                    .addParams("json", json)
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtils.showShort(SetDoctorNoticeActivity.this,"添加失败");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONObject object=new JSONObject(response.toString());
                                        String result=object.getString("result");
                                        if("0".equals(result)){
                                            ToastUtils.showShort(SetDoctorNoticeActivity.this,"添加成功");
                                            finish();
                                        }else{
                                            ToastUtils.showShort(SetDoctorNoticeActivity.this,"添加失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
        }
    }

    /**
     * 开关选择
     */
    private void switchSelect() {
        // Flips the flag and its icon together, so the image always matches the value that will be
        // sent.
        if(switchFlag){
            iv_switch.setImageResource(R.drawable.icon_close);
            switchFlag = false;
        }else{
            iv_switch.setImageResource(R.drawable.icon_open);
            switchFlag = true;
        }
    }


}

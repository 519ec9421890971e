/*
 * Sends a trimmed text comment to the feedback endpoint together with the stored phone number. The
 * send button checks that the text is not empty and posts it as one JSON form field. The screen
 * closes only when the server answers with result "0".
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
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    private EditText et_option;
    private ImageView iv_back;
    private TextView tv_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        et_option = (EditText) findViewById(R.id.et_option);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed so that input made only of spaces counts as empty and shows
                // the prompt toast.
                String content = et_option.getText().toString().trim();
                if (!TextUtils.isEmpty(content)){
                    // LinkedHashMap keeps phone before content in the JSON that Gson builds.
                    LinkedHashMap<String,String> map = new LinkedHashMap<>();
                    // When no phone number is stored, nothing is sent and no message is shown.
                    if (!TextUtils.isEmpty(UserInfo.getPhone(FeedbackActivity.this))){
                        
                        map.put("phone",UserInfo.getPhone(FeedbackActivity.this));
                        map.put("content",content);
                        Gson gson = new Gson();
                        String json = gson.toJson(map);
                        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/feedback").
                                addParams("json",json).
                                build().
                                execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // A network failure shows a toast and leaves the screen
                                        // open with the typed text, so the user can send again.
                                        ToastUtils.showShort(FeedbackActivity.this,"意见反馈失败，请检查网络");
                                    
                                    }
    
                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            String result = object.getString("result");
                                            // Any other result, or a body that fails to parse,
                                            // leaves the screen open without a message.
                                            if ("0".equals(result)){
                                                ToastUtils.showShort(FeedbackActivity.this,"意见反馈成功");
                                                FeedbackActivity.this.finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    
                                    }
                                });
                    }   
                } else {
                    ToastUtils.showShort(FeedbackActivity.this,"请输入反馈内容");
                }
                
            }
        });

    }
}

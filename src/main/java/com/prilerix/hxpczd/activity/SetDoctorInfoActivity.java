/*
 * Edits one text field of a doctor record and saves it. The caller supplies a title, a field key
 * ("type"), the current value and the record id as intent extras. Confirm sends {"dt_archives_id":
 * id, <type>: text} and closes the screen only when the server answers result "0".
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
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
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDoctorInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_confirm;
    private EditText et_info;
    /**
     * Used as the JSON key of the edited value, so one screen serves any field the caller names.
     */
    private String type;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_doctor_info);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        et_info = (EditText) findViewById(R.id.et_info);

        Intent intent=getIntent();
        String title=intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        String defValue = intent.getStringExtra("defValue");
        // Read under lower-case "id", unlike the "ID" extra used for the head photo.
        id = getIntent().getStringExtra("id");
        tv_title.setText(title);
        et_info.setText(defValue);
        // The defValue extra must be present: its length puts the cursor after the prefilled text.
        et_info.setSelection(defValue.length());
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                submitInfo();
                break;
        }
    }

    /**
     * 完善信息提交
     */
    private void submitInfo() {
        String trim = et_info.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and shows no message.
        if(!TextUtils.isEmpty(trim)){
            LinkedHashMap<String, String> requestMap = new LinkedHashMap<>();
            requestMap.put("dt_archives_id", id);
            // If type is "x" and the input is " ab ", the body is
            // {"dt_archives_id":"<id>","x":"ab"}; LinkedHashMap keeps the id first.
            requestMap.put(type, trim);
            Gson gson = new Gson();
            String json = gson.toJson(requestMap);
            OkHttpUtils
                    .post()
                    .url("https://api.example:8043/pczd/appuser/updateDtPhoto")
                    .addParams("json", json)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.debug("Error", e.toString());
                            ToastUtils.showShort(SetDoctorInfoActivity.this, "修改失败，请稍后再试！");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.debug("TAG", response);
                            try {
                                JSONObject object = new JSONObject(response);
                                String result = object.getString("result");
                                if ("0".equals(result)) {
                                    ToastUtils.showShort(SetDoctorInfoActivity.this, "修改成功!");
                                    // The screen closes only on success, so after a failure the
                                    // user can retry with the text still there.
                                    finish();
                                } else {
                                    ToastUtils.showShort(SetDoctorInfoActivity.this, "修改失败，请稍后再试！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShort(SetDoctorInfoActivity.this, "修改失败，请稍后再试！");
                            }
                        }
                    });
        }
    }
}

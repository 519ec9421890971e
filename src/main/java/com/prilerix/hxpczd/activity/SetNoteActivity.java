/*
 * Edits a note about another user, who is identified by the "phone" extra, and sends it to the
 * server. onCreate preloads any existing "note" extra into the field. The send button calls
 * setNote, which builds a JSON string from the current user's phone (taken from UserInfo), the
 * recipient phone and the trimmed note, and posts it with OkHttpUtils while a progress dialog
 * shows. A response whose "result" is "0" hands the note back to the caller with result code 12
 * and closes the screen; any other outcome shows a failure toast and keeps the screen open for a
 * retry.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class SetNoteActivity extends BaseActivity implements View.OnClickListener {


    private ImageView iv_back;
    private TextView tv_send;
    private EditText et_note;
    private String phone;
    private int tag;
    /**
     * Created on the first send and reused on later ones; each callback path dismisses it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        String note = intent.getStringExtra("note");
        tag = getIntent().getIntExtra("tag", -1);
        setContentView(R.layout.activity_set_note);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_note = (EditText) findViewById(R.id.et_note);
        // Puts the cursor after the preloaded text; skipped when the extra is null or empty.
        if (!TextUtils.isEmpty(note)) {
            et_note.setText(note);
            et_note.setSelection(note.length());
        }


        et_note.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                setNote();
                break;

            default:
                break;
        }

    }

    private void setNote() {
        // Trimmed, so a note made only of whitespace counts as empty and is refused with a toast
        // and no request.
        final String note = et_note.getText().toString().trim();
        if (TextUtils.isEmpty(note)) {
            ToastUtils.showShort(SetNoteActivity.this, "备注不能为空");
        } else {
            // LinkedHashMap keeps insertion order, so Gson writes the keys as originator,
            // recipient, note.
            LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
            hashMap.put("originator", UserInfo.getPhone(this));
            hashMap.put("recipient", phone);
            hashMap.put("note", note);
            Gson gson = new Gson();
            // The whole JSON string goes out as one form parameter named "json", not as a raw
            // request body.
            String json = gson.toJson(hashMap);

            // Both branches set the message and show; they differ only in whether the dialog must
            // be created first.
            if (dialog == null) {
                dialog = new ProgressDialog(this);
                dialog.setMessage("正在提交...");
                dialog.show();
            } else {
                dialog.setMessage("正在提交...");
                dialog.show();
            }
            OkHttpUtils
                    .post()
                    .url("https://service.example:8043/pczd/appuser/modifyRemark")
                    .addParams("json", json)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ToastUtils.showShort(SetNoteActivity.this, "修改失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            try {
                                // A body that is not a JSON object, or has no "result" key, throws
                                // JSONException and is reported as a failure below.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                String result = jsonObject.getString("result");
                                // Only the string "0" counts as success; any other value shows the
                                // failure toast and keeps the screen.
                                if ("0".equals(result)) {
                                    ToastUtils.showShort(SetNoteActivity.this, "修改成功");
                                    Intent data = new Intent();
                                    // Returns the captured trimmed text that was sent, not
                                    // whatever the field holds now.
                                    data.putExtra("note", note);
                                    // Result code 12 is what the caller's onActivityResult
                                    // receives along with the "note" extra.
                                    setResult(12, data);
                                    finish();
                                } else {
                                    ToastUtils.showShort(SetNoteActivity.this, "修改失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShort(SetNoteActivity.this, "修改失败");
                            }

                        }
                    });
        }
    }


}

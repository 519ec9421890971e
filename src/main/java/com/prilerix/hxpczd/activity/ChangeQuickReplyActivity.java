/*
 * Lets the user write the text of a quick reply and either edit an existing one or add a new one
 * through a POST request. onCreate reads a serialized ReplyBean and an int type from the launching
 * Intent, and fills the text field and title when a bean is present. onClick sends the send button
 * to updateReply for type 1 or to saveQuickReply for type 0. Both paths trim the input, refuse
 * empty text, pack their fields into one JSON string with Gson and post it as the single form
 * parameter json. On a server result of "0" they return RESULT_OK and close; otherwise they only
 * show a failure toast.
 */
package com.prilerix.hxpczd.activity;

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
import com.prilerix.hxpczd.bean.ReplyBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//编辑或添加快捷回复
public class ChangeQuickReplyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_send;
    private EditText et_option;
    /**
     * Set only when editing; updateReply takes the reply's fastReply_id from it, so the type 1
     * path depends on this extra being passed.
     */
    private ReplyBean bean; //接收传递过来的bean
    private int type; //判断传递过来的是修改还是添加，1编辑   0添加

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_quick_reply);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_option = (EditText) findViewById(R.id.et_option);

        bean = (ReplyBean) getIntent().getSerializableExtra("bean");
        // Defaults to -1 when the extra is missing, and then the send button does nothing, because
        // onClick only handles 1 and 0.
        type = getIntent().getIntExtra("type", -1);
        if (bean != null) {
            et_option.setText(bean.getContent());
            // Puts the cursor after the existing text so typing continues at the end.
            et_option.setSelection(bean.getContent().length());
            // The title depends only on whether a bean arrived, not on the type extra.
            tv_title.setText("编辑");
        } else {
            tv_title.setText("添加");
        }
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
                if (1 == type) {
                    updateReply();
                } else if (type == 0) {
                    saveQuickReply();
                }
                break;
        }
    }

    /**
     * 修改快捷回复
     */
    private void updateReply() {
        // Trimmed so that input made only of spaces counts as empty; for example "   " becomes "",
        // which shows a toast and is not sent.
        final String trim = et_option.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            ToastUtils.showShort(this, "快捷回复内容不能为空");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("fastReply_id", bean.getFastReply_id());
            params.put("content", trim);
            Gson gson = new Gson();
            // Gson turns the map into one string such as {"fastReply_id":"5","content":"hi"},
            // which is sent as the value of the form field json rather than as separate fields.
            String json = gson.toJson(params);
            OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/updateFastReply ").addParams("json", json).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showShort(ChangeQuickReplyActivity.this, "修改失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String result = jsonObject.getString("result");
                        // The server reports success as the string "0" in the result field; a
                        // missing result throws JSONException, which is also shown as a failure.
                        if ("0".equals(result)) {
                            ToastUtils.showShort(ChangeQuickReplyActivity.this, "修改成功");
                            // Tells the caller with RESULT_OK that the reply changed before finish
                            // closes the screen; on any failure the screen stays open with the
                            // text kept, so it can be sent again.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showShort(ChangeQuickReplyActivity.this, "修改失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(ChangeQuickReplyActivity.this, "修改失败");
                    }

                }
            });
        }
    }

    /**
     * 保存快捷回复
     */
    private void saveQuickReply() {
        String trim = et_option.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            ToastUtils.showShort(this, "快捷回复内容不能为空");
        } else {
            Map<String, String> params = new HashMap<>();
            // New replies are keyed by the current user's stored phone rather than by a reply id.
            params.put("phone", UserInfo.getPhone(this));
            params.put("content", trim);
            Gson gson = new Gson();
            String json = gson.toJson(params);
            OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/addFastReply ").addParams("json", json).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showShort(ChangeQuickReplyActivity.this, "添加失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.debug("TAG", response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String result = jsonObject.getString("result");
                        // Same success rule as updateReply: only result "0" returns RESULT_OK and
                        // closes the screen, while any other value, a network error or unparsable
                        // JSON gives the add-failed toast.
                        if ("0".equals(result)) {
                            ToastUtils.showShort(ChangeQuickReplyActivity.this, "添加成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showShort(ChangeQuickReplyActivity.this, "添加失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(ChangeQuickReplyActivity.this, "添加失败");
                    }

                }
            });
        }
    }


}

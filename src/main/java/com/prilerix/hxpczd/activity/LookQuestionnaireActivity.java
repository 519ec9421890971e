/*
 * Read-only view of a follow-up plan's questions. onCreate sets a provisional title and requests
 * the plan by plan_id. The response callback fills in the plan note, replaces the title only when
 * the caller gave none, and shows the questions in a RecyclerView. Every failure path shows the
 * same toast.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.QuestionnareAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.QuestionnaireBean;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看随访问卷（只读）：extras "title", "plan_id"
 */
public class LookQuestionnaireActivity extends BaseActivity {

    /**
     * Kept as fields because the network callback updates them after onCreate has returned.
     */
    private TextView tv_title_bar_title;
    private TextView tv_look_questionnaire_note;
    private TextView tv_look_questionnaire_empty;
    private RecyclerView rv_look_questionnaire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_questionnaire);
        ImageView iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_look_questionnaire_note = (TextView) findViewById(R.id.tv_look_questionnaire_note);
        tv_look_questionnaire_empty = (TextView) findViewById(R.id.tv_look_questionnaire_empty);
        rv_look_questionnaire = (RecyclerView) findViewById(R.id.rv_look_questionnaire);
        rv_look_questionnaire.setLayoutManager(new LinearLayoutManager(this));
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        String plan_id = getIntent().getStringExtra("plan_id");
        // Uses a generic title until either the caller or the server response supplies one.
        tv_title_bar_title.setText(TextUtils.isEmpty(title) ? "随访问卷" : title);
        // Without plan_id no request is made and the list stays without an adapter.
        if (plan_id != null) {
            getPlanData(plan_id);
        }
    }

    /**
     * 查看计划的问题
     */
    private void getPlanData(String plan_id) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("plan_id", plan_id);
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        // Routed by the App interceptor to the configured server, like the other OkHttpUtils
        // calls.
        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/questionList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(LookQuestionnaireActivity.this, "获取问卷失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The plan object is optional; when it is absent the note stays hidden
                            // and the title unchanged.
                            JSONObject plan = jsonObject.optJSONObject("plan");
                            if (plan != null) {
                                String note = plan.optString("note");
                                // optString turns a JSON null into the text "null", so both checks
                                // are needed to skip an absent note.
                                if (!TextUtils.isEmpty(note) && !"null".equals(note)) {
                                    tv_look_questionnaire_note.setText(note);
                                    tv_look_questionnaire_note.setVisibility(View.VISIBLE);
                                }
                                String title = plan.optString("title");
                                // A title from the server only replaces the generic one; a title
                                // passed by the caller always wins.
                                if (TextUtils.isEmpty(getIntent().getStringExtra("title"))
                                        && !TextUtils.isEmpty(title) && !"null".equals(title)) {
                                    tv_title_bar_title.setText(title);
                                }
                            }
                            // The plan is read before result is checked, so a note and title can
                            // appear even when the list request failed.
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                JSONArray list = jsonObject.getJSONArray("list");
                                List<QuestionnaireBean> beanList = new ArrayList<QuestionnaireBean>();
                                for (int i = 0; i < list.length(); i++) {
                                    // Each list element is mapped to QuestionnaireBean by Gson,
                                    // with fields matched by JSON name.
                                    beanList.add(gson.fromJson(list.getJSONObject(i).toString(), QuestionnaireBean.class));
                                }
                                // A successful response with an empty list shows the empty hint; a
                                // non-empty one hides it.
                                tv_look_questionnaire_empty.setVisibility(beanList.isEmpty() ? View.VISIBLE : View.GONE);
                                QuestionnareAdapter adapter = new QuestionnareAdapter(beanList, LookQuestionnaireActivity.this, "", true);
                                rv_look_questionnaire.setAdapter(adapter);
                            } else {
                                ToastUtils.showShort(LookQuestionnaireActivity.this, "获取问卷失败");
                            }
                        } catch (JSONException e) {
                            // Also covers a missing "result" or "list" key, which getString and
                            // getJSONArray report by throwing.
                            e.printStackTrace();
                            ToastUtils.showShort(LookQuestionnaireActivity.this, "获取问卷失败");
                        }
                    }
                });
    }
}

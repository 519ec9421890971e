/*
 * Displays a completed follow-up: its repeat schedule, the doctor's advice, and the questionnaire
 * of its plan with the patient's answers. onCreate binds the views, then initData reads the
 * follow-up id and title from the Intent and starts getFollowUpData. That response supplies the
 * plan id and the answer string, which go to getPlanData, so the question request runs only after
 * the details succeed. getPlanData then replaces the title with the plan's own title and fills the
 * RecyclerView with a QuestionnareAdapter over the questions. Failures show a toast or are only
 * logged, leaving the fields empty.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.QuestionnareAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FollowUpBean;
import com.prilerix.hxpczd.bean.QuestionnaireBean;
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
 * 随访分析
 * 查看随访，显示医生所要的问题和患者的回答
 */
public class ChatLookFollowUpActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_repeat_time;
    private TextView tv_repeat_count;
    private TextView tv_text_note;
    private RecyclerView recyclerview;
    private TextView tv_title;
    /**
     * Shown at once from the Intent and overwritten by the plan title once getPlanData gets a plan
     * object.
     */
    private String title; //标题
    /**
     * Sent as followUp_id to load the follow-up details.
     */
    private String followUpID;
    private LinearLayout ll_advice;
    private TextView tv_advice; //医生对此随访，给患者的一个建议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_look_follow_up);
        initView();
        initData();
        setListener();

    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        followUpID = getIntent().getStringExtra("followUpID");

        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        getFollowUpData(followUpID);
    }

    private void getFollowUpData(String followUpID) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("followUp_id", followUpID);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/followUpDetails").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(ChatLookFollowUpActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String result = jsonObject.getString("result");
                    if ("0".equals(result)) {
                        JSONObject details = jsonObject.getJSONObject("followUpDetails");
                        final FollowUpBean bean = gson.fromJson(details.toString(), FollowUpBean.class);
                        // Builds "每" + count + unit; for example repeatTime 2 and timeUnit "周"
                        // give "每2周". A count of 0 or a unit equal to the text "null" leaves just
                        // "每".
                        if (bean.getRepeatTime() != 0 && !bean.getTimeUnit().equals("null")) {
                            tv_repeat_time.setText("每" + bean.getRepeatTime() + bean.getTimeUnit());
                        } else {
                            tv_repeat_time.setText("每");
                        }
                        // A repeat number of 3 shows "3次"; 0 shows only "次".
                        if (bean.getRepeatNum() != 0) {
                            tv_repeat_count.setText(bean.getRepeatNum() + "次");
                        } else {
                            tv_repeat_count.setText("次");
                        }
                        // Empty advice or the literal text "null" shows "无" here, while the raw
                        // advice is still passed to ChatLookAdviceActivity, which makes its own
                        // empty check.
                        if (TextUtils.isEmpty(bean.getAdvice()) || "null".equals(bean.getAdvice())) {
                            tv_advice.setText("无");
                        } else {
                            tv_advice.setText(bean.getAdvice());
                        }

                        // Starts the second request: the plan id selects the questions, and the
                        // answer string from these details is passed on unchanged to the adapter.
                        getPlanData(bean.getPlan_id(), bean.getAnswer());
                        // The advice row gets its click listener only after a successful details
                        // response, so tapping it earlier does nothing. The click opens the advice
                        // screen with the advice and both phones from this follow-up.
                        ll_advice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ChatLookFollowUpActivity.this, ChatLookAdviceActivity.class);
                                intent.putExtra("advice", bean.getAdvice());
                                intent.putExtra("dtPhone", bean.getDtPhone());
                                intent.putExtra("ptPhone", bean.getPtPhone());
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed response or a missing field is only logged, so the screen keeps
                    // the Intent title and empty fields.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 查看计划的问题
     */
    private void getPlanData(String plan_id, final String answer) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("plan_id", plan_id);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/questionList").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(ChatLookFollowUpActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // The plan's note and title are read before result is checked, so a response
                    // without a plan object ends in the catch and no question list is shown.
                    JSONObject plan = jsonObject.getJSONObject("plan");
                    String note = plan.getString("note");
                    String title = plan.getString("title");
                    tv_title.setText(title);
                    // An empty note or the text "null" hides the note view entirely instead of
                    // showing an empty line.
                    if (note == null || TextUtils.isEmpty(note) || "null".equals(note)) {
                        tv_text_note.setVisibility(View.GONE);
                    } else {
                        tv_text_note.setText(note);
                    }
                    String result = jsonObject.getString("result");
                    if ("0".equals(result)) {
                        JSONArray list = jsonObject.getJSONArray("list");
                        List<QuestionnaireBean> beanList = new ArrayList<QuestionnaireBean>();
                        // Each entry of list is mapped in turn to a QuestionnaireBean, keeping the
                        // server's order; an empty list gives an adapter with no rows.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject jsonObject1 = list.getJSONObject(i);
                            QuestionnaireBean questionnaireBean = gson.fromJson(jsonObject1.toString(), QuestionnaireBean.class);
                            beanList.add(questionnaireBean);
                        }
                        // The layout manager and adapter are set only here, so the RecyclerView
                        // stays empty until the questions arrive with result "0".
                        LinearLayoutManager manager = new LinearLayoutManager(ChatLookFollowUpActivity.this);
                        recyclerview.setLayoutManager(manager);
                        QuestionnareAdapter adapter = new QuestionnareAdapter(beanList, ChatLookFollowUpActivity.this, answer, true);
                        recyclerview.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run before initData and setListener, which use these views; onCreate calls them in that
     * order.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_repeat_time = (TextView) findViewById(R.id.tv_repeat_time);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        ll_advice = (LinearLayout) findViewById(R.id.ll_advice);
        tv_text_note = (TextView) findViewById(R.id.tv_text_note);
        tv_advice = (TextView) findViewById(R.id.tv_advice);
        tv_repeat_count = (TextView) findViewById(R.id.tv_repeat_count);
    }
}

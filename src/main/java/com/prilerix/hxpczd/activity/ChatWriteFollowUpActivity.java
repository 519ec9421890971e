/*
 * Shows one follow-up questionnaire and submits the patient's answers. The IDs come from the
 * launching intent, and onCreate loads the follow-up details. A successful details load starts the
 * question-list request, and that request builds the list and the QuestionnareAdapter. The send
 * button works only once that adapter exists. sendAnswer then reads the adapter's answers by
 * question index, packs them into one "$"-joined string and posts it. On success it returns
 * RESULT_OK with title, planID and followUpID, and when the server reports non-zero fullMarks it
 * also opens ShowScoreActivity.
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

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.QuestionnareAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FollowUpBean;
import com.prilerix.hxpczd.bean.QuestionnaireBean;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are filled in three stages: views in initView, IDs in initData, then data and adapter
 * from the network callbacks.
 */
public class ChatWriteFollowUpActivity extends BaseActivity {

    private TextView tv_send;
    private RecyclerView recyclerview;
    private ImageView iv_back;
    /**
     * Comes from the intent and is used to load the details, to submit answers and in the returned
     * result.
     */
    private String followUpID;
    private String title;
    /**
     * Comes from the intent and is sent as plan_id when submitting; the question list itself is
     * fetched with the plan id from the details response instead.
     */
    private String planID;
    private TextView tv_title;
    private TextView tv_repeat_time;
    /**
     * Built in getPlanData in the server's list order; position i here matches key i in the
     * adapter's answer map.
     */
    private List<QuestionnaireBean> data;
    private QuestionnareAdapter adapter;
    private LinearLayout ll_advice;
    private TextView tv_text_note;
    private TextView tv_advice;
    private TextView tv_repeat_count;
    /**
     * Stays -1 when the intent has no "chat" extra; it is only passed on to ShowScoreActivity.
     */
    private int chat = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into tv_title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_write_follow_up);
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
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is assigned only after the question list loads with result "0"; until
                // then a tap does nothing, so sendAnswer never runs without data.
                if (adapter != null) {
                    sendAnswer(followUpID);
                }
            }
        });
    }

    private void initData() {
        followUpID = getIntent().getStringExtra("followUpID");
        title = getIntent().getStringExtra("title");
        planID = getIntent().getStringExtra("planID");
        // String extras that are absent come back as null.
        chat = getIntent().getIntExtra("chat", -1);
        tv_title.setText(title);
        getFollowUpData(followUpID);

    }

    /**
     * Posts {"followUp_id": id} as a JSON string in the form parameter "json".
     */
    private void getFollowUpData(String followUpID) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("followUp_id", followUpID);

        final Gson gson = new Gson();
        final String json = gson.toJson(map);

        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/followUpDetails")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(ChatWriteFollowUpActivity.this, "加载失败，请稍后重试!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A JSONException here only prints a stack trace, so the screen stays
                            // unfilled without a toast.
                            final JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                JSONObject followUpDetails = object.getJSONObject("followUpDetails");
                                final FollowUpBean bean = gson.fromJson(followUpDetails.toString(), FollowUpBean.class);
                                // Shows repeat time and unit together only when the time is
                                // non-zero and the unit is not the literal text "null". For
                                // example, 3 with unit "天" gives "每3天"; otherwise just the prefix
                                // "每" is shown.
                                if (bean.getRepeatTime()!=0&& !bean.getTimeUnit().equals("null")){
                                    tv_repeat_time.setText("每" + bean.getRepeatTime() + bean.getTimeUnit());
                                }else {
                                    tv_repeat_time.setText("每");
                                }
                                if (bean.getRepeatNum()!=0){
                                    tv_repeat_count.setText(bean.getRepeatNum() + "次");
                                }else {
                                    tv_repeat_count.setText("次");
                                }
                                // A non-null answer means the follow-up was already answered, so
                                // the send button is hidden; the same answer is handed to the
                                // adapter through getPlanData.
                                if (bean.getAnswer() != null) {
                                    tv_send.setVisibility(View.GONE);
                                }
                                // Treats both empty and the literal string "null" as having no
                                // advice.
                                if (TextUtils.isEmpty(bean.getAdvice()) || "null".equals(bean.getAdvice())) {
                                    tv_advice.setText("无");
                                } else {
                                    tv_advice.setText(bean.getAdvice());
                                }


                                // The question list is fetched only after a "0" result here, using
                                // the plan id from this response.
                                getPlanData(bean.getPlan_id(), bean.getAnswer());

                                // The advice screen can be opened only after details load; the
                                // listener captures this response's bean.
                                ll_advice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ChatWriteFollowUpActivity.this, ChatLookAdviceActivity.class);
                                        intent.putExtra("advice", bean.getAdvice());
                                        intent.putExtra("dtPhone", bean.getDtPhone());
                                        intent.putExtra("ptPhone", bean.getPtPhone());
                                        startActivity(intent);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts {"plan_id": id}; answer is passed through untouched so the adapter can show prior
     * answers.
     */
    private void getPlanData(String plan_id, final String answer) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("plan_id", plan_id);

        final Gson gson = new Gson();
        final String json = gson.toJson(map);

        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/questionList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(ChatWriteFollowUpActivity.this, "加载失败，请稍后重试!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            // The plan and its note are read before result is checked, so a
                            // response without "plan" ends in the catch and no list appears.
                            JSONObject plan = object.getJSONObject("plan");
                            String note = plan.getString("note");
                            if (note != null && !TextUtils.isEmpty(note) && !"null".equals(note)) {
                                tv_text_note.setText(note);
                            } else {
                                tv_text_note.setVisibility(View.GONE);
                            }
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                JSONArray list = object.getJSONArray("list");
                                // Replaces any earlier list; indexes follow the JSON array order.
                                data = new ArrayList<>();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject jsonObject = list.getJSONObject(i);
                                    QuestionnaireBean bean = gson.fromJson(jsonObject.toString(), QuestionnaireBean.class);
                                    data.add(bean);
                                }

                                LinearLayoutManager manager = new LinearLayoutManager(ChatWriteFollowUpActivity.this);
                                recyclerview.setLayoutManager(manager);
                                // Creating the adapter here is what enables the send button.
                                adapter = new QuestionnareAdapter(data, ChatWriteFollowUpActivity.this, answer);
                                recyclerview.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_repeat_time = (TextView) findViewById(R.id.tv_repeat_time);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        ll_advice = (LinearLayout) findViewById(R.id.ll_advice);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_text_note = (TextView) findViewById(R.id.tv_text_note);
        tv_advice = (TextView) findViewById(R.id.tv_advice);
        tv_repeat_count = (TextView) findViewById(R.id.tv_repeat_count);

    }

    /**
     * Walks the questions in order and appends one segment plus "$" for each. For example, answers
     * "A", an unanswered optional question and "5" produce "A$$5" once the trailing "$" is
     * removed.
     */
    private void sendAnswer(final String followUpID) {

        String followUp_id = followUpID;
        LinkedHashMap<Integer, String> map = adapter.getMap();
        String answer = "";
        for (int i = 0; i < data.size(); i++) {
            String s = map.get(i);

            // An unanswered mandatory question (getMandatory() == 1) stops the submit with a toast
            // giving its 1-based number. An unanswered optional question adds an empty segment so
            // later answers keep their positions.
            if (s == null) {
                if (data.get(i).getMandatory() == 1) {
                    ToastUtils.showShort(this, "第" + (i + 1) + "题为必填题, 请先填写答案后提交!");
                    return;
                } else {
                    s = "";
                    answer = answer + s + "$";
                }
            } else {
                //文本框
                if ("点击选择".equals(data.get(i).getType()) || "下拉菜单".equals(data.get(i).getType()) || data.get(i).getType().equals("文本输入框") || "数字输入框".equals(data.get(i).getType()) || "多行文本框".equals(data.get(i).getType())) {
                    // These input types store their final text, which is sent unchanged.
                    answer = answer + s + "$";
                }
                //多选
                else if (data.get(i).getType().equals("多选框")) {
                    // Drops the stored value's last character before appending.
                    s = s.substring(0, s.length() - 1);
                    answer = answer + s + "$";
                }
                //滑动选择
                else if (data.get(i).getType().equals("滑动选择")) {
                    // The slider stores an option index; it is mapped to its text by splitting the
                    // options on ";". For example, options "低;中;高" with stored "2" send "高".
                    String[] split = data.get(i).getOptions().split(";");
                    String option = split[Integer.parseInt(s)];
                    answer = answer + option + "$";
                }
                //日期
                else if ("日期".equals(data.get(i).getType())) {
                    try {
                        // Parses the date in the device's default time zone and sends epoch
                        // seconds. On a ParseException only the stack trace is printed and nothing
                        // is appended for that question.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = simpleDateFormat.parse(s);
                        long ll = date.getTime() / 1000;
                        answer = answer + ll + "$";

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (answer.length() > 0) {
            // Removes the final "$"; an empty question list leaves answer empty.
            answer = answer.substring(0, answer.length() - 1);
        }

        LinkedHashMap<String, String> answerMap = new LinkedHashMap<>();
        answerMap.put("followUp_id", followUp_id);
        answerMap.put("answer", answer);
        answerMap.put("plan_id", planID);
        // The adapter's selected values are written by hand as a JSON array string. For example,
        // black and red become ["black","red"].
        String[] selected = adapter.getSelected();
        //[\"black\",\"red\"]
        String commitSelected = "[";
        for (String string : selected) {
            commitSelected = commitSelected + "\"" + string + "\",";
        }
        commitSelected = commitSelected.substring(0, commitSelected.length() - 1);
        commitSelected = commitSelected + "]";
        // Stored as a plain string, so Gson sends it as a quoted string inside the outer JSON
        // rather than as a nested array.
        answerMap.put("selected", commitSelected);


        Gson gson = new Gson();
        String json = gson.toJson(answerMap);

        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/answerQuestions")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(ChatWriteFollowUpActivity.this, "提交答案失败，请稍后重新提交!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // fullMarks stays 0 when the server sends null. It is read before
                            // result is checked, so a missing key falls into the catch and shows
                            // the failure toast.
                            int fullMarks = 0;
                            Object fullMark = object.get("fullMarks");
                            if (!"null".equals(fullMark.toString())) {
                                fullMarks = Integer.parseInt(fullMark.toString());
                            }
                            if ("0".equals(result)) {
                                // Both branches return the same RESULT_OK extras to the caller;
                                // non-zero fullMarks additionally opens the score screen with the
                                // raw response.
                                if (fullMarks == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("title", title);
                                    intent.putExtra("planID", planID);
                                    intent.putExtra("followUpID", followUpID);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("title", title);
                                    intent.putExtra("planID", planID);
                                    intent.putExtra("followUpID", followUpID);
                                    setResult(RESULT_OK, intent);

                                    Intent intent1 = new Intent(ChatWriteFollowUpActivity.this, ShowScoreActivity.class);
                                    intent1.putExtra("followUpID", followUpID);
                                    intent1.putExtra("json", response);
                                    intent1.putExtra("chat", chat);
                                    startActivity(intent1);
                                    finish();
                                }
                            } else {
                                ToastUtils.showShort(ChatWriteFollowUpActivity.this, "提交答案失败，请稍后重新提交!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is reported to the user the same way as a
                            // failed request.
                            ToastUtils.showShort(ChatWriteFollowUpActivity.this, "提交答案失败，请稍后重新提交!");
                        }
                    }
                });
    }

}

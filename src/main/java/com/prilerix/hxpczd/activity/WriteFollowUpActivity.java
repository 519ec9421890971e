/*
 * Shows one follow-up questionnaire, collects the patient's answers and submits them. onCreate
 * binds the views first, then reads the FollowUpBean, answer and name extras and fires two
 * independent requests. The followUpDetails request fills the repeat-interval text and the advice
 * link, and the questionList request builds the question adapter. The adapter and data fields are
 * shared: sendAnswer reads answers from whichever adapter was installed last, and does nothing
 * until one exists. After a successful submit, the returned follow-up rebinds the advice link and
 * getPlanData reloads the questions with the submitted answer, replacing adapter and data again.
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

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.QuestionnareAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FollowUpBean;
import com.prilerix.hxpczd.bean.FollowUpDetailsBean;
import com.prilerix.hxpczd.bean.QuestionnaireBean;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteFollowUpActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private RecyclerView rv_list;
    private TextView tv_title;
    private FollowUpBean bean;
    private TextView tv_repeat_time;
    private LinearLayout ll_advice;
    private TextView tv_send;
    /**
     * Answer text from the launching screen; getData passes it unchanged to the
     * QuestionnareAdapter it builds.
     */
    private String answer;
    /**
     * Forwarded to LookAdviceActivity when the advice row is tapped.
     */
    private String name;
    /**
     * Copied from the bean's plan_id in initData and sent as plan_id with the submitted answers.
     */
    private String planID;
    private TextView tv_text_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because the network callbacks started there write to
        // the views it looks up.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    private void initData() {
        // The bean extra has to be present: planID, the title and both requests read from it.
        bean = (FollowUpBean) getIntent().getSerializableExtra("bean");
        answer = getIntent().getStringExtra("answer");
        name = getIntent().getStringExtra("name");
        planID = bean.getPlan_id();
        tv_title.setText(bean.getTitle());
        getFollowUp();
        getData();
    }

    /**
     * Requests the follow-up's schedule details, keyed by followUp_id and sent as a JSON string in
     * the form field json, as every request in this class is.
     */
    private void getFollowUp() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("followUp_id", bean.getFollowUp_id());
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://pczd.example:8043/pczd/appuser/followUpDetails")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure only shows a toast; the repeat text and advice row keep their
                        // layout defaults.
                        ToastUtils.showShort(WriteFollowUpActivity.this, "获取随访详情失败，请稍后重试!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            Object obj = object.get("followUpDetails");
                            // The length test skips an empty object, whose text is {} with two
                            // characters; in that case the advice row gets no click handler.
                            if (obj != null && obj.toString().length() > 2) {
                                JSONObject followUpDetails = object.getJSONObject("followUpDetails");
                                FollowUpDetailsBean followUpDetailsBean = gson.fromJson(followUpDetails.toString(), FollowUpDetailsBean.class);
                                // A zero repeat time leaves the text unchanged; otherwise
                                // repeatTime 3 produces 每3 followed by the time unit.
                                if (followUpDetailsBean.getRepeatTime() != 0) {
                                    tv_repeat_time.setText("每" + followUpDetailsBean.getRepeatTime() + followUpDetailsBean.getTimeUnit());
                                }
                                ll_advice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(WriteFollowUpActivity.this, LookAdviceActivity.class);
                                        // The advice comes from the intent's bean, not from the
                                        // details just parsed; the details only decide whether the
                                        // link is enabled.
                                        intent.putExtra("advice", bean.getAdvice());
                                        intent.putExtra("name", name);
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

    private QuestionnareAdapter adapter;
    private List<QuestionnaireBean> data;

    /**
     * Loads the plan's note and questions and installs the adapter that sendAnswer later reads.
     */
    private void getData() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("plan_id", bean.getPlan_id());
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://pczd.example:8043/pczd/appuser/questionList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.debug("TAG", "Error");
                        ToastUtils.showShort(WriteFollowUpActivity.this, "获取问卷失败，请稍后重试!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String note = object.getJSONObject("plan").getString("note");
                            // The note is hidden when it is empty or is the literal text null.
                            if (note == null || TextUtils.isEmpty(note) || "null".equals(note)) {
                                tv_text_note.setVisibility(View.GONE);
                            } else {
                                tv_text_note.setText(note);
                            }
                            // The note above is applied before the result code is checked, so it
                            // shows even when the question list is not accepted.
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                Object o = object.get("list");
                                // A list whose text is [] leaves data and adapter null, so
                                // sendAnswer stays a no-op.
                                if (o != null && o.toString().length() > 2) {
                                    data = new ArrayList<>();
                                    JSONArray array = object.getJSONArray("list");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        QuestionnaireBean bean = gson.fromJson(jsonObject.toString(), QuestionnaireBean.class);
                                        data.add(bean);
                                    }
                                    // The layout manager is set only here; getPlanData later swaps
                                    // the adapter on the same RecyclerView without setting one.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(WriteFollowUpActivity.this);
                                    rv_list.setLayoutManager(linearLayoutManager);
                                    adapter = new QuestionnareAdapter(data, WriteFollowUpActivity.this, answer);
                                    rv_list.setAdapter(adapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        setContentView(R.layout.activity_write_follow_up);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        tv_repeat_time = (TextView) findViewById(R.id.tv_repeat_time);
        ll_advice = (LinearLayout) findViewById(R.id.ll_advice);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_text_note = (TextView) findViewById(R.id.tv_text_note);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the send text register this listener in setListener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                sendAnswer();
                break;
        }
    }

    /**
     * Serialises the answers in question order into one $-separated string, checks mandatory
     * questions and posts the result with the selected values.
     */
    private void sendAnswer() {
        // Nothing can be submitted until a question list has been loaded.
        if (adapter == null || data == null || data.isEmpty()) {
            return;
        }
        String followUp_id = bean.getFollowUp_id();
        // The adapter's map is keyed by question position, so index i matches data.get(i).
        LinkedHashMap<Integer, String> map = adapter.getMap();
        String answer = "";
        for (int i = 0; i < data.size(); i++) {
            String s = map.get(i);
            // An unanswered optional question still adds its $ separator, keeping later answers in
            // position; an unanswered mandatory one stops the submit and reports a 1-based number,
            // so index 2 reports question 3.
            if (s == null) {
                if (data.get(i).getMandatory() == 1) {
                    ToastUtils.showShort(this, "第" + (i + 1) + "题为必填题, 请先填写答案后提交!");
                    return;
                } else {
                    answer += "$";
                }
            } else {
                // Single choice, dropdown, text, number and multiline answers are sent exactly as
                // the adapter stored them.
                if ("点击选择".equals(data.get(i).getType())) {
                    answer += s + "$";
                } else if ("下拉菜单".equals(data.get(i).getType())) {
                    answer += s + "$";
                } else if (data.get(i).getType().equals("文本输入框")) {
                    answer += s + "$";
                } else if ("数字输入框".equals(data.get(i).getType())) {
                    answer += s + "$";
                } else if ("多行文本框".equals(data.get(i).getType())) {
                    answer += s + "$";
                } else if (data.get(i).getType().equals("多选框")) {
                    // Multi-select values have their last character dropped before the separator
                    // is added.
                    s = s.substring(0, s.length() - 1);
                    answer += s + "$";
                } else if (data.get(i).getType().equals("滑动选择")) {
                    // The stored value is an index into the options split on ;, so options a;b;c
                    // with value 1 submit b.
                    String[] split = data.get(i).getOptions().split(";");
                    String s1 = split[Integer.parseInt(s)];
                    answer += s1 + "$";
                } else if ("日期".equals(data.get(i).getType())) {
                    // Dates are sent as epoch seconds: yyyy-MM-dd is parsed at local midnight in
                    // milliseconds and divided by 1000. A value that does not parse appends
                    // nothing, not even the separator.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        long time = sdf.parse(s).getTime();
                        time = time / 1000;
                        answer += time + "$";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // Removes the final $ left by the last question; answers A, a blank optional and 5 build
        // A$$5$ and are sent as A$$5.
        answer = answer.substring(0, answer.length() - 1);
        LinkedHashMap<String, String> answerMap = new LinkedHashMap<>();
        answerMap.put("followUp_id", followUp_id);
        answerMap.put("answer", answer);
        answerMap.put("plan_id", planID);
        // The selected values become an array-shaped string: x and y give ["x","y"] once the
        // trailing comma is cut.
        String[] selected = adapter.getSelected();
        String commitSelected = "[";
        for (String string : selected) {
            commitSelected += "\"" + string + "\",";
        }
        commitSelected = commitSelected.substring(0, commitSelected.length() - 1);
        commitSelected += "]";
        answerMap.put("selected", commitSelected);
        final Gson gson = new Gson();
        // Gson embeds the selected text as a string value, not a nested array, and the
        // LinkedHashMap keeps the four keys in insertion order.
        String json = gson.toJson(answerMap);
        LogUtils.debug("TAG", json);
        OkHttpUtils.post()
                .url("https://pczd.example:8043/pczd/appuser/answerQuestions")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure leaves every view as it was, so the user can tap send
                        // again.
                        ToastUtils.showShort(WriteFollowUpActivity.this, "提交答案失败，请稍后重新提交!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // On success the server returns the updated follow-up, which drives
                            // the rest of the screen.
                            if ("0".equals(result)) {
                                JSONObject followUpDetails = object.getJSONObject("followUpDetails");
                                final FollowUpBean bean = gson.fromJson(followUpDetails.toString(), FollowUpBean.class);
                                // Unlike getFollowUp, this text has no 每 prefix and is set even
                                // when the repeat time is zero.
                                tv_repeat_time.setText(bean.getRepeatTime() + bean.getTimeUnit());
                                // Once the returned follow-up carries an answer, the send button
                                // is hidden so it cannot be tapped again.
                                if (bean.getAnswer() != null) {
                                    tv_send.setVisibility(View.GONE);
                                }
                                // Reloads the questions with the server's answer; this replaces
                                // adapter and data, which a later sendAnswer would read.
                                getPlanData(bean.getPlan_id(), bean.getAnswer());
                                // Replaces the earlier advice handler; the chat screen also
                                // receives both phone numbers.
                                ll_advice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(WriteFollowUpActivity.this, ChatLookAdviceActivity.class);
                                        intent.putExtra("advice", bean.getAdvice());
                                        intent.putExtra("dtPhone", bean.getDtPhone());
                                        intent.putExtra("ptPhone", bean.getPtPhone());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                ToastUtils.showShort(WriteFollowUpActivity.this, "提交答案失败，请稍后重新提交!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable responses get the same failure toast as a non-zero
                            // result.
                            ToastUtils.showShort(WriteFollowUpActivity.this, "提交答案失败，请稍后重新提交!");
                        }
                    }
                });
    }

    /**
     * Sends the same questionList request as getData, but hands the given answer to the adapter
     * and installs the list even when it is empty.
     */
    private void getPlanData(String plan_id, final String answer) {
        final Gson gson = new Gson();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("plan_id", plan_id);
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://pczd.example:8043/pczd/appuser/questionList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors here are only logged, so the questions shown before the submit
                        // stay on screen.
                        LogUtils.debug("TAG", "Error" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String note = object.getJSONObject("plan").getString("note");
                            if (note == null || TextUtils.isEmpty(note) || "null".equals(note)) {
                                tv_text_note.setVisibility(View.GONE);
                            } else {
                                tv_text_note.setText(note);
                            }
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                JSONArray array = object.getJSONArray("list");
                                data = new ArrayList<QuestionnaireBean>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    QuestionnaireBean bean = gson.fromJson(jsonObject.toString(), QuestionnaireBean.class);
                                    data.add(bean);
                                }
                                adapter = new QuestionnareAdapter(data, WriteFollowUpActivity.this, answer);
                                rv_list.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}

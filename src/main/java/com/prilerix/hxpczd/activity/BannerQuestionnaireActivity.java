/*
 * Loads the questionnaire for the plan id passed in the intent extra "planId", shows it in a
 * RecyclerView through QuestionnareAdapter, and submits the user's answers. getQuestionnaire fills
 * data and adapter only on a successful, non-empty response. sendQuestionnaire returns early until
 * both exist; it then reads the adapter's answer map, keyed by question index, and joins one entry
 * per question with "$" in question order. One ProgressDialog is reused for both requests, with
 * its message switched before each show.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.QuestionnareAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.QuestionnaireBean;
import com.prilerix.hxpczd.bean.UserInfo;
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

public class BannerQuestionnaireActivity extends BaseActivity implements View.OnClickListener {

    private String planId;
    private ImageView iv_back;
    private TextView tv_send;
    private RecyclerView rv_list;
    private List<QuestionnaireBean> data;
    private QuestionnareAdapter adapter;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_questionnaire);
        planId = getIntent().getStringExtra("planId");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);

        getQuestionnaire(planId);
    }

    /*
     * 获取banner问卷数据
     */
    private void getQuestionnaire(String planId) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("plan_id", planId);
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils.post().url("https://app.example:8043/pczd/appuser/questionList").addParams("json",
                json)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String result = jsonObject.getString("result");
                    if ("0".equals(result)) {
                        Object listValue = jsonObject.get("list");
                        // An empty array serializes as "[]", which has length 2. An empty
                        // questionnaire therefore returns here with data and adapter still null
                        // and nothing shown.
                        if(listValue == null || listValue.toString().length()<=2){
                            return;
                        }

                        data = new ArrayList<>();
                        JSONArray list = jsonObject.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject li = list.getJSONObject(i);
                            QuestionnaireBean bean = gson.fromJson(li.toString(), QuestionnaireBean.class);
                            data.add(bean);
                        }
                        adapter = new QuestionnareAdapter(data, BannerQuestionnaireActivity.this, "");
                        LinearLayoutManager manager = new LinearLayoutManager(BannerQuestionnaireActivity.this);
                        rv_list.setLayoutManager(manager);
                        rv_list.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                sendQuestionnaire();
                break;
        }
    }

    /*
     * 发送问卷
     */
    private void sendQuestionnaire() {
        // 问卷尚未加载成功
        if (adapter == null || data == null) {
            return;
        }
        String answer = "";
        // Keys are question positions; a missing key means that question has no answer.
        LinkedHashMap<Integer, String> map1 = adapter.getMap();
        for (int i = 0; i < data.size(); i++) {
            String st = map1.get(i);
            if (st == null) {
                // A mandatory question blocks the submit and reports a 1-based number, so index 2
                // is reported as question 3. An optional blank still adds "$" so later answers
                // keep their place.
                if (data.get(i).getMandatory() == 1)  {
                    ToastUtils.showShort(this, "第" + (i + 1) + "题为必填题, 请先填写答案后提交!");
                    return;
                }
                answer = answer + "$";
            } else if ("点击选择".equals(data.get(i).getType()) || "下拉菜单".equals(data.get(i).getType()) ||
                    data.get(i).getType().equals("文本输入框") || "数字输入框".equals(data.get(i).getType()) ||
                    "多行文本框".equals(data.get(i).getType())) {
                // Free-form and single-choice answers are sent exactly as given.
                answer = answer + st + "$";
            } else if (data.get(i).getType().equals("多选框")) {
                // A multi-select answer loses its last character before being sent: a value of
                // length n keeps its first n-1 characters.
                st = st.substring(0, st.length() - 1);
                answer = answer + st + "$";
            } else if (data.get(i).getType().equals("滑动选择")) {
                // The slider answer is an index into the ";"-separated options: options
                // "low;mid;high" with answer "1" sends "mid".
                String[] split = data.get(i).getOptions().split(";");
                String s = split[Integer.parseInt(st)];
                answer = answer + s + "$";
            } else if ("日期".equals(data.get(i).getType())) {
                // Dates in yyyy-MM-dd form are sent as whole seconds since the epoch, read in the
                // device's default time zone. If parsing fails, or a type matches none of these
                // branches, nothing is appended for that question.
                SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdr.parse(st);
                    long l = date.getTime() / 1000;
                    answer = answer + l + "$";
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Strips the final "$": answers "A", a blank optional, then "B" build "A$$B$" and are sent
        // as "A$$B".
        if (answer.length() > 0) {
            answer = answer.substring(0, answer.length() - 1);
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("plan_id", planId);
        map.put("answer", answer);
        // respondents carries the logged-in user's phone.
        map.put("respondents", UserInfo.getPhone(this));
        Gson gson = new Gson();
        String json = gson.toJson(map);
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在提交答案...");
            dialog.show();
        } else {
            dialog.setMessage("正在提交答案...");
            dialog.show();
        }
        OkHttpUtils.post().url("https://app.example:8043/pczd/appuser/theirPapers").addParams("json",
                json)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.showShort(BannerQuestionnaireActivity.this, "网络错误，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug("TAG", response.toString());
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String result = jsonObject.getString("result");
                    // Only result "0" counts as saved and closes the screen. Any other code, a
                    // parse error or a network failure shows the same retry toast and leaves the
                    // answers on screen.
                    if ("0".equals(result)) {
                        ToastUtils.showShort(BannerQuestionnaireActivity.this, "提交成功");
                        finish();
                    } else {
                        ToastUtils.showShort(BannerQuestionnaireActivity.this, "网络错误，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(BannerQuestionnaireActivity.this, "网络错误，请稍后再试");
                }
            }
        });
    }
}

/*
 * Shows one follow-up plan taken from the launching Intent (repeat interval, repeat count and
 * advice text), then loads that plan's questionnaire from the server into a RecyclerView. onCreate
 * calls initView before initData, because initData writes into the views that initView looks up;
 * setListener then wires the back button. getData sends the plan id as a JSON string in the single
 * "json" form field and shows a progress dialog while it waits. On a usable reply it parses the
 * list and builds a QuestionnareAdapter, passing along the answer extra. Tapping the advice row
 * opens LookAdviceActivity with the advice text and a display name.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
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
import com.prilerix.hxpczd.bean.UserInfo;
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
 * 随访计划信息界面
 */

public class FollowUpInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    //问题集合
    private List<QuestionnaireBean> data;
    private RecyclerView recyclerview;
    private TextView tv_repeat_time;
    private TextView btn_send;
    private LinearLayout ll_advice;
    private TextView tv_advice;
    private TextView tv_repeat_count;
    /**
     * Plan read from the "followUpBean" extra; initData and the advice click handler both
     * dereference it, so the Intent must carry it.
     */
    private FollowUpBean followUpBean;
    /**
     * Created lazily on the first getData call and reused afterwards; both network callbacks
     * dismiss it.
     */
    private ProgressDialog dialog;
    /**
     * Optional extra; when empty, the advice screen gets a name built from a phone number instead.
     */
    private String name;
    /**
     * Optional extra handed to the adapter; null and the literal text "null" are both treated as
     * no answer.
     */
    private String answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化布局
        initView();
        //初始化数据
        initData();
        setListener();


    }

    private void setListener() {
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        //获取随访计划信息
        Intent intent = getIntent();
        followUpBean = (FollowUpBean) intent.getSerializableExtra("followUpBean");
        // A zero repeat time shows only the prefix "每" with no number or unit; repeat time 3 with
        // unit "天" gives "每3天".
        if (followUpBean.getRepeatTime() != 0) {
            tv_repeat_time.setText("每" + followUpBean.getRepeatTime() + followUpBean.getTimeUnit());
        } else {
            tv_repeat_time.setText("每");
        }
        // Same rule for the count: 5 gives "5次", and 0 gives just "次".
        if (followUpBean.getRepeatNum()!=0){
            tv_repeat_count.setText(followUpBean.getRepeatNum()+"次");
        }else {
            tv_repeat_count.setText("次");
        }
        tv_advice.setText(followUpBean.getAdvice());
        // Type 2 hides the send button; a missing extra defaults to -1 and leaves it visible.
        if (intent.getIntExtra("type", -1) == 2) {
            btn_send.setVisibility(View.GONE);
        }
        String title = intent.getStringExtra("title");
        String plan_id = intent.getStringExtra("plan_id");
        name=intent.getStringExtra("name");
        answer=intent.getStringExtra("answer");
        // The questionnaire is fetched only when both title and plan_id extras are present;
        // otherwise the title keeps its layout text and the list stays empty.
        if (title != null && plan_id != null) {
            tv_title.setText(title);
            getData(plan_id);
        }
        ll_advice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FollowUpInfoActivity.this, LookAdviceActivity.class);
                intent.putExtra("advice", followUpBean.getAdvice());
                // With no name passed in, the name is "hx" plus characters 7 to 10 of the other
                // party's phone: the patient's phone for a doctor user, the doctor's phone
                // otherwise. For example, "13812345678" gives "hx5678". substring(7,11) needs a
                // phone at least 11 characters long.
                if(TextUtils.isEmpty(name)){
                    if (UserInfo.TYPE_DOCOTR==UserInfo.getType(FollowUpInfoActivity.this)){
                        intent.putExtra("name","hx"+followUpBean.getPtPhone().substring(7,11));
                    }else {
                        intent.putExtra("name","hx"+followUpBean.getDtPhone().substring(7,11));
                    }
                }else {
                    intent.putExtra("name",name);
                }
                startActivity(intent);
            }
        });
    }

    private void getData(String id) {
        // LinkedHashMap keeps insertion order; with one key, Gson yields {"plan_id":"<id>"}.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("plan_id", id);
        final Gson gson = new Gson();
        String json = gson.toJson(map);

        // The dialog is reused on later calls, so only its message is reset before it is shown
        // again.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/questionList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(FollowUpInfoActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // The list is read only when this check on result passes; a result
                            // such as "1" leaves the screen unchanged and shows no message.
                            if ("0".endsWith(result)) {
                                Object list = object.get("list");
                                // An empty array prints as "[]", which is 2 characters, so it is
                                // skipped, and data and the adapter are replaced only when the
                                // list has content.
                                if (list != null && list.toString().length() > 2) {
                                    data = new ArrayList<>();
                                    JSONArray array = object.getJSONArray("list");
                                    for (int i = 0; i < array.length(); i++) {

                                        JSONObject jsonObject = array.getJSONObject(i);
                                        // Each element is turned back into text and mapped by Gson
                                        // onto QuestionnaireBean, in server order.
                                        QuestionnaireBean bean = gson.fromJson(jsonObject.toString(), QuestionnaireBean.class);
                                        data.add(bean);
                                    }
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(FollowUpInfoActivity.this);
                                    recyclerview.setLayoutManager(layoutManager);
                                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                    // The adapter always gets a non-null answer string, with ""
                                    // standing for no saved answer.
                                    if (answer!=null && !answer.equals("null")) {
                                        QuestionnareAdapter adapter = new QuestionnareAdapter(data, FollowUpInfoActivity.this, answer);
                                        recyclerview.setAdapter(adapter);

                                    }else {
                                        QuestionnareAdapter adapter = new QuestionnareAdapter(data, FollowUpInfoActivity.this,"");
                                        recyclerview.setAdapter(adapter);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; the dialog has already been
                            // dismissed above, so the screen just stays without a list.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        setContentView(R.layout.activity_follow_up_info);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        tv_repeat_time = (TextView) findViewById(R.id.tv_repeat_time);
        btn_send = (TextView) findViewById(R.id.btn_send);
        ll_advice = (LinearLayout) findViewById(R.id.ll_advice);
        tv_advice = (TextView) findViewById(R.id.tv_advice);
        tv_repeat_count = (TextView) findViewById(R.id.tv_repeat_count);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}

/*
 * Shows a questionnaire score summary: the score obtained, the full marks, a date and a numbered
 * list of score bands with their descriptions. The data comes from one of three intent sources,
 * checked in order: a raw JSON string, a serialized FollowUpInfo, or a FollowUpBean whose plan ID
 * triggers a POST request for the bands. Each path fills the shared data list before attaching a
 * new ScoreAdapter, which reads that list on every call. A chat flag chooses between a back arrow
 * and a complete button, and a details link opens the follow-up questionnaire with the title and
 * follow-up ID.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FollowUpBean;
import com.prilerix.hxpczd.bean.FollowUpInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分详情界面
 */
public class ShowScoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;//返回键
    private String json;
    private FollowUpBean followUpBean;//接收上一个activity传来的
    /**
     * Shared by all three loading paths and read by ScoreAdapter on every call, so each path
     * assigns it first and only then sets a fresh adapter.
     */
    private List<FollowUpInfo.SectionShowsBean> data;
    private TextView tv_questionnaire_details;//随访问卷详情
    /**
     * Only the value 1 switches the header to the complete button; any other value, including the
     * -1 default when the extra is absent, keeps the back arrow.
     */
    private int chat = -1;//判断是否是聊天界面打开的这个界面
    private String title;//随访卷的title
    private FollowUpInfo followUpInfo;
    private String followUpID;//随访编号
    private TextView tv_complete;//完成按钮
    private TextView tv_time;//随访时间
    private TextView tv_score;
    private String advice;
    private String planID;
    private String answer;
    private TextView tv_total_score;
    private ListView lv_score_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_score);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        //日期时间的textView
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_total_score = (TextView) findViewById(R.id.tv_total_score);

        tv_questionnaire_details = (TextView) findViewById(R.id.tv_questionnaire_details);
        lv_score_desc = (ListView) findViewById(R.id.lv_score_desc);
        //点事件
        iv_back.setOnClickListener(this);
        tv_questionnaire_details.setOnClickListener(this);
        tv_complete.setOnClickListener(this);

        json = getIntent().getStringExtra("json");
        chat = getIntent().getIntExtra("chat", -1);
        //根据chat的值切换返回键和完成按钮
        if (1 == chat) {
            iv_back.setVisibility(View.GONE);
            tv_complete.setVisibility(View.VISIBLE);
        } else {
            iv_back.setVisibility(View.VISIBLE);
            tv_complete.setVisibility(View.GONE);
        }

        followUpID = getIntent().getStringExtra("followUpID");
        followUpInfo = (FollowUpInfo) getIntent().getSerializableExtra("bean");


        followUpBean = (FollowUpBean) getIntent().getSerializableExtra("followUpBean");
        // The JSON string takes priority; followUpInfo is tried only when the string is null or
        // empty, and followUpBean only after that.
        if (json != null && !(TextUtils.isEmpty(json))) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                //根据获取的json来进行获取数据
                int totalScore = jsonObject.getInt("totalScore");
                tv_score.setText(String.valueOf(totalScore));
                int fullMarks = jsonObject.getInt("fullMarks");
                tv_total_score.setText("总分：" + String.valueOf(fullMarks) + "分");
                // sectionShows is read as text and handed to Gson, so it must hold a JSON array of
                // SectionShowsBean objects.
                String sectionShows = jsonObject.getString("sectionShows");

                Gson gson = new Gson();
                data = gson.fromJson(sectionShows, new TypeToken<ArrayList<FollowUpInfo.SectionShowsBean>>() {
                }.getType());
                // This path shows today's date rather than a date taken from the payload.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String time = sdf.format(date);
                tv_time.setText(time);
                ScoreAdapter adapter = new ScoreAdapter();
                lv_score_desc.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (followUpInfo != null) {
            // A missing score or the literal text "null" is shown as 0.
            if (TextUtils.isEmpty(followUpInfo.getTotalScore()) || "null".equals(followUpInfo.getTotalScore())) {
                tv_score.setText("0");
            } else {
                tv_score.setText(followUpInfo.getTotalScore());
            }

            // The full-marks label uses the same test on the total score, so when the score is
            // empty or "null" it shows 0 whatever getFullMarks returns.
            if (TextUtils.isEmpty(followUpInfo.getTotalScore()) || "null".equals(followUpInfo.getTotalScore())) {
                tv_total_score.setText("总分：" + "0" + "分");
            } else {
                tv_total_score.setText("总分：" + followUpInfo.getFullMarks() + "分");
            }
            data = followUpInfo.getSectionShows();

            ScoreAdapter adapter = new ScoreAdapter();
            lv_score_desc.setAdapter(adapter);
            //获取医嘱
            advice = followUpInfo.getAdvice();
            planID = followUpInfo.getPlan_id();
            //获取随访卷的title
            title = followUpInfo.getTitle();
            answer = followUpInfo.getAnswer();
            //获取开始时间
            int createTime = followUpInfo.getCreateTime();
            String time = timeStamp2Date(Integer.toString(createTime), "yyyy-MM-dd");
            tv_time.setText(time);

        } else if (followUpBean != null) {
            tv_score.setText(String.valueOf(followUpBean.getTotalScore()));
            tv_total_score.setText("总分：" + followUpBean.getFullMarks() + "分");
            String planID = followUpBean.getPlan_id();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String time = sdf.format(date);
            tv_time.setText(time);
            // The bands arrive asynchronously, and until the response is parsed no adapter is set,
            // so the list stays empty.
            getData(planID);

        }


    }

    /**
     * 将时间戳转换为时间
     */
    public String timeStamp2Date(String seconds, String format) {
        // Multiplies seconds by 1000 for Date, so "86400" becomes 86400000 ms, which is 1970-01-02
        // in UTC; the output uses the device's default time zone, and non-numeric input throws
        // NumberFormatException.
        Long timestamp = Long.parseLong(seconds) * 1000;
        String date = new SimpleDateFormat(format).format(new Date(timestamp));
        return date;
    }

    private void getData(String planID) {

        //请求的链接
        String url = "https://app-server.example:8043/pczd/appuser/questionList";
        // The plan ID is wrapped in a one-key JSON object such as {"plan_id":"7"} and sent as the
        // single form parameter named json.
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("plan_id", planID);
        //使用json来进行数据的封装
        Gson gson = new Gson();
        String json1 = gson.toJson(mapParams);

        OkHttpUtils
                .post()
                .url(url)
                .addParams("json", json1)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows a toast, and the list stays empty.
                        Toast.makeText(ShowScoreActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //请求成功时调用
                        LogUtils.debug("TAG", response.toString());
                        //把分段说明和分值区间解析出来，封装到集合中去
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            // Only result "0" is handled; any other value leaves the list as it
                            // was.
                            if ("0".equals(result)) {
                                String instructions = jsonObject.getJSONObject("plan").getString("instructions");
                                String piecewise = jsonObject.getJSONObject("plan").getString("piecewise");
                                // Both fields arrive as JSON-array text, so splitting on the
                                // quote-comma-quote separator leaves bracket-and-quote remnants on
                                // the first and last pieces; ["good","fair"] splits into ["good
                                // and fair"].
                                String[] instructions1 = instructions.split("\",\"");
                                // piecewise holds two bounds per band, so band i uses entries 2i
                                // and 2i+1; ["0","10","11","20"] gives bands "0-10" and "11-20"
                                // after trimming. This needs exactly twice as many piecewise
                                // entries as instructions, or the index runs past the array.
                                String[] piecewise1 = piecewise.split("\",\"");
                                data = new ArrayList<FollowUpInfo.SectionShowsBean>();
                                for (int i = 0; i < instructions1.length; i++) {
                                    FollowUpInfo.SectionShowsBean sectionShowsBean = new FollowUpInfo.SectionShowsBean();
                                    // Middle pieces carry no remnants and need no trimming.
                                    if (i != 0 && i != instructions1.length - 1) {
                                        sectionShowsBean.setInstructions(instructions1[i]);
                                        sectionShowsBean.setPiecewise(piecewise1[2 * i] + "-" + piecewise1[2 * i + 1]);
                                    } else if (i == 0) {
                                        // The first piece loses its leading two characters; when
                                        // it is also the last (a single band), the trailing two
                                        // are cut from both the text and the upper bound.
                                        String text = instructions1[i].substring(2);
                                        String upper = piecewise1[2 * i + 1];
                                        if (i == instructions1.length - 1) {
                                            text = text.substring(0, text.length() - 2);
                                            upper = upper.substring(0, upper.length() - 2);
                                        }
                                        sectionShowsBean.setInstructions(text);
                                        sectionShowsBean.setPiecewise(piecewise1[2 * i].substring(2) + "-" + upper);
                                    } else if (i == instructions1.length - 1) {
                                        // The last description and the last upper bound lose their
                                        // trailing two characters.
                                        sectionShowsBean.setInstructions(instructions1[i].substring(0, instructions1[i].length() - 2));
                                        sectionShowsBean.setPiecewise(piecewise1[2 * i] + "-" + piecewise1[2 * i + 1].substring(0, piecewise1[2 * i + 1].length() - 2));
                                    }
                                    data.add(sectionShowsBean);
                                }
                                //数据有了，给listview设置adapter
                                ScoreAdapter adapter = new ScoreAdapter();
                                lv_score_desc.setAdapter(adapter);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Back and complete both just close the screen; they differ only in which one the chat
        // flag made visible.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_complete:
                finish();
                break;
            case R.id.tv_questionnaire_details://查看随访详情
                // title is set only on the followUpInfo path, while followUpID comes straight from
                // the intent.
                Intent intent = new Intent(ShowScoreActivity.this, ChatLookFollowUpActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("followUpID", followUpID);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the activity's data field on every call rather than holding its own copy; getItem
     * returns null and getItemId returns 0, so rows are identified by position only.
     */
    class ScoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is supplied and inflates item_score_desc only
            // otherwise.
            if (convertView == null) {
                convertView = View.inflate(ShowScoreActivity.this, R.layout.item_score_desc, null);
            }
            TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            // Each row reads like "1、0-10 good": a 1-based number, the score band, a space, then
            // the description.
            tv_desc.setText("" + (position + 1) + "、" + data.get(position).getPiecewise() + " " + data.get(position).getInstructions());
            return convertView;

        }
    }
}

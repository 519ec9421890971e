/*
 * Shows a doctor's overall advice for a follow-up together with the name of the other party in the
 * conversation. onCreate fills the advice text from the Intent, then checks the stored user type.
 * A doctor account looks up the patient through getPatientInfo, and a patient account looks up the
 * doctor through getDoctorInfo. Both lookups post the phone as JSON and write into tv_name either
 * the returned name or a fallback label built from the phone. The name therefore appears only
 * after the request returns, some time after the screen is shown.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//随访分析页面查看总的医生建议的界面
public class ChatLookAdviceActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_name;
    private TextView tv_advice;
    private String advice; //传递过来  医生的建议
    /**
     * Both phones come from the launching screen; only the other party's phone is used, chosen by
     * the account type.
     */
    private String dtPhone;
    private String ptPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_look_advice);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_advice = (TextView) findViewById(R.id.tv_advice);

        advice = getIntent().getStringExtra("advice");

        dtPhone = getIntent().getStringExtra("dtPhone");
        ptPhone = getIntent().getStringExtra("ptPhone");

        // Advice that is null or empty shows the placeholder "无" instead of a blank area.
        if (TextUtils.isEmpty(advice)) {
            tv_advice.setText("无");
        } else {
            tv_advice.setText(advice);
        }

        // If the stored type matches neither constant, no lookup runs and tv_name keeps its layout
        // text.
        if (UserInfo.TYPE_DOCOTR == UserInfo.getType(this)) {
            getPatientInfo(ptPhone);
        } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(this)) {
            getDoctorInfo(dtPhone);
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 获取医生信息
     */
    private void getDoctorInfo(final String dtPhone) {
        // A LinkedHashMap keeps insertion order, so the posted JSON is simply {"phone":"..."} with
        // the doctor's phone.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", dtPhone);

        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/dtInformation").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Fallback label: "hx" plus the characters at indexes 7 to 10 of the phone, so
                // 12345678901 shows hx8901. The same label is used on network error, a non-zero
                // result, a missing name or bad JSON.
                tv_name.setText("hx" + dtPhone.substring(7, 11));
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug("TAG", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String result = jsonObject.getString("result");
                    if ("0".equals(result)) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("dtInformation");
                        // The callback reuses the request's Gson to map the dtInformation object
                        // onto DoctorInformation.
                        DoctorInformation information = gson.fromJson(jsonObject1.toString(), DoctorInformation.class);
                        // A name counts as missing when it is null, empty or the literal text
                        // "null"; any of these falls back to the phone-based label.
                        if (information.getName() != null && !information.getName().equals("null") && !TextUtils.isEmpty(information.getName())) {
                            tv_name.setText(information.getName());
                        } else {
                            tv_name.setText("hx" + dtPhone.substring(7, 11));
                        }
                    } else {
                        tv_name.setText("hx" + dtPhone.substring(7, 11));
                    }
                } catch (JSONException e) {
                    tv_name.setText("hx" + dtPhone.substring(7, 11));
                    e.printStackTrace();

                }

            }
        });
    }

    /**
     * 获取患者信息
     */
    private void getPatientInfo(final String ptPhone) {
        // Mirrors getDoctorInfo, but posts to the patient endpoint and reads the ptInformation
        // object into PatientInformationBean; the same name checks and hx-plus-four-characters
        // fallback apply in every failure branch.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", ptPhone);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/ptInformation").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                tv_name.setText("hx" + ptPhone.substring(7, 11));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String result = jsonObject.getString("result");
                    if ("0".equals(result)) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("ptInformation");
                        PatientInformationBean informationBean = gson.fromJson(jsonObject1.toString(), PatientInformationBean.class);
                        if (informationBean.getName() != null && !informationBean.getName().equals("null") && !TextUtils.isEmpty(informationBean.getName())) {
                            tv_name.setText(informationBean.getName());
                        } else {
                            tv_name.setText("hx" + ptPhone.substring(7, 11));
                        }
                    } else {
                        tv_name.setText("hx" + ptPhone.substring(7, 11));
                    }
                } catch (JSONException e) {
                    tv_name.setText("hx" + ptPhone.substring(7, 11));
                    e.printStackTrace();

                }


            }
        });
    }
}

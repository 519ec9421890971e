/*
 * Displays a patient's personal details for the phone number passed in the "phone" extra. onCreate
 * binds views, posts that phone to the patient-information endpoint, and on success fills sex, ID
 * card, birthday, address and phone. Failures show a toast, and the back icon finishes the
 * activity.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者详细信息
 */

public class PatientInformationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_sex;
    private TextView tv_id_card;
    private TextView tv_birthday;
    private TextView tv_address;
    private TextView tv_phone;
    /**
     * Created on first request and reused; both callbacks dismiss it.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();

    }

    private void setListener() {
        // The activity itself is the click listener; onClick dispatches by view id.
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        // A null extra is sent as is; the server's response decides what is shown.
        String phone = getIntent().getStringExtra("phone");
        getInfoFromNet(phone);
    }

    private void getInfoFromNet(String phone) {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        if(dialog==null)
        {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        }else
        {
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        }
        OkHttpUtils.post().url("https://service.example:8043/pczd/appuser/ptInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        if(dialog!=null)
                        {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort(PatientInformationActivity.this,"获取患者信息失败");
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        if(dialog!=null)
                        {
                            dialog.dismiss();
                        }
                        LogUtils.debug(response.toString());
                        try
                        {
                            JSONObject obj = new JSONObject(response.toString());
                            Object ptInformation = obj.get("ptInformation");
                            // A missing "ptInformation" key or a non-object value throws
                            // JSONException and reaches the catch, which shows the same toast as
                            // an empty value.
                            if(ptInformation!=null&&ptInformation.toString().length()>0)
                            {
                                PatientInformationBean bean = gson.fromJson(obj.getJSONObject("ptInformation").toString(),PatientInformationBean.class);
                                showPatientInfo(bean);
                            }else
                            {
                                ToastUtils.showShort(PatientInformationActivity.this,"获取患者信息失败");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            ToastUtils.showShort(PatientInformationActivity.this,"获取患者信息失败");
                        }
                    }
                });
    }

    private void showPatientInfo(PatientInformationBean bean) {
        LogUtils.debug("TAG", bean.toString());
        // Null string fields are skipped, leaving the layout's default text in those views.
        if(bean.getSex()!=null)
            tv_sex.setText(bean.getSex());
        if(bean.getIdcard()!=null)
        tv_id_card.setText(bean.getIdcard());
        // birthday is treated as seconds and converted to milliseconds with a long multiply. For
        // example, 0 gives the epoch date, 1970-01-01, when the device's default zone is UTC.
        tv_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(bean.getBirthday()*1000L)));
        if(bean.getAddress()!=null)
        tv_address.setText(bean.getAddress());
        if(bean.getPhone()!=null)
        tv_phone.setText(bean.getPhone());
    }

    private void initView() {
        setContentView(R.layout.activity_patient_information);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_id_card = (TextView) findViewById(R.id.tv_id_card);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; any other id falls through with no effect.
        switch(v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}

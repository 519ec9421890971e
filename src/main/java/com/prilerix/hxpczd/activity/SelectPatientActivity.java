/*
 * Shows a patient's profile for a pending contact request and lets the user accept or refuse it.
 * onCreate always builds the views, reads the NewContacts from the "data" extra and fetches
 * patient information by the request's originator. A single ProgressDialog is created the first
 * time a request runs and is reused by every later request. Each callback, success or error,
 * dismisses it. Accept and refuse post the request's relationship_id. On a result of "0", refuse
 * just finishes, while accept first opens PatientInfoActivity with the same NewContacts.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.NewContacts;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来展示患者的信息;
 * 提示是否接受该申请，是 建立医患关系
 */
public class SelectPatientActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_card;
    private TextView tv_family_name;
    private Button btn_accept;
    private TextView tv_refuse;
    private CircleImageView civ_details_head;
    /**
     * Taken from the "data" extra. It supplies the originator for the profile lookup and the
     * relationship_id for accept and refuse.
     */
    private NewContacts newContacts;
    /**
     * Shared by all three requests; each request swaps in its own message before showing it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView assigns the views that setListener and the later profile response rely on, so
        // it runs first.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        btn_accept.setOnClickListener(this);
        tv_refuse.setOnClickListener(this);
    }

    private void initData() {
        // The intent must carry a NewContacts under "data", since getOriginator is called on the
        // cast result right away.
        newContacts = (NewContacts) getIntent().getSerializableExtra("data");
        getInfoFromNet(newContacts.getOriginator());

    }

    private void initView() {
        setContentView(R.layout.activity_select_patient);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        civ_details_head = (CircleImageView) findViewById(R.id.civ_details_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_family_name = (TextView) findViewById(R.id.tv_family_name);
        btn_accept = (Button) findViewById(R.id.btn_accept);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
    }

    /**
     * Serialises a one-key map to text such as {"phone":"<value>"} and posts it as the form
     * parameter "json".
     */
    private void getInfoFromNet(String phone) {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("phone",phone);//由于是传过来的，所以采用originator
        // Final so the response callback can reuse it to map the nested patient object.
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        }
        // This request has no tag, so nothing in this class cancels it when the screen closes.
        OkHttpUtils.post().url("https://app-server.example:8043/pczd/appuser/ptInformation")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort(SelectPatientActivity.this, "获取患者信息失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LogUtils.debug(response.toString());
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            Object ptInformation = object.get("ptInformation");
                            // A missing "ptInformation" key makes get throw, which is handled in
                            // the catch block. An empty-string value fails the length check and
                            // shows the toast. A value that is not an object makes getJSONObject
                            // throw, which also ends in the catch.
                            if (ptInformation != null && ptInformation.toString() .length()>0) {
                                // The nested object is turned back into text and mapped by Gson
                                // onto PatientInformationBean.
                                PatientInformationBean bean = gson.fromJson(object.getJSONObject("ptInformation").toString(), PatientInformationBean.class);
                                showPatientInfo(bean);
                            }else
                                ToastUtils.showShort(SelectPatientActivity.this, "获取患者信息失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(SelectPatientActivity.this, "获取患者信息失败");
                        }

                    }
                });

    }

    private void showPatientInfo(PatientInformationBean bean) {
        // Builds the photo URL from the profile's photo path. The default head icon covers both
        // the loading state and a failed load.
        Glide.with(this).load("https://app-server.example:8043/pczd/appuser/loadImg?path="+bean.getPhoto())
                .placeholder(R.drawable.icon_head_default)//占位图片
                .error(R.drawable.icon_head_default)//加载失败的时候的显示图片
                .into(civ_details_head);
        // Each null check keeps the layout's existing text in place when the profile lacks that
        // field.
        if(bean.getName()!=null)
            tv_name.setText(bean.getName());
        // clinictime is treated as seconds since the epoch. The 1000L literal makes the product a
        // long count of milliseconds. For example, 86400 becomes 86,400,000 ms, which shows as
        // 1970-01-02 when the device time zone is UTC. The formatter uses the device default time
        // zone.
        tv_date.setText( new SimpleDateFormat("yyyy-MM-dd").format(new Date(bean.getClinictime()*1000L)));
        if(bean.getCardnum()!=null)
            tv_card.setText(bean.getCardnum());
        if(bean.getClanname()!=null)
            tv_family_name.setText(bean.getClanname());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_accept://表示同意申请  建立医患关系
                acceptApply();
                break;
            case R.id.tv_refuse://拒绝申请
                refuseApply();
                break;
        }

    }

    /**
     * Posts the relationship id to the refuse endpoint. Success, meaning a result of "0", simply
     * finishes this screen.
     */
    private void refuseApply() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("relationship_id",newContacts.getRelationship_id());
        Gson gson = new Gson();
        String json = gson.toJson(map);
        if(dialog==null){
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在处理...");
            dialog.show();
        }else {
            dialog.setMessage("正在处理...");
            dialog.show();
        }
        String url = "https://app-server.example:8043/pczd/appuser/refused";
        OkHttpUtils.post().url(url).addParams("json",json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                ToastUtils.showShort(SelectPatientActivity.this,"操作失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // A missing "result" key throws and shows the failure toast. Only the exact
                    // string "0" counts as success.
                    String result = object.getString("result");
                    if ("0".equals(result)){
                        //直接关闭掉该界面
                        finish();
                    }else {
                        ToastUtils.showShort(SelectPatientActivity.this,"操作失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(SelectPatientActivity.this,"操作失败");
                }
            }
        });
    }

    /**
     * Same request and dialog handling as refuseApply, but success opens the patient information
     * screen before finishing.
     */
    private void acceptApply() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("relationship_id",newContacts.getRelationship_id());
        Gson gson = new Gson();
        String json = gson.toJson(map);
        if(dialog==null){
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在处理...");
            dialog.show();
        }else {
            dialog.setMessage("正在处理...");
            dialog.show();
        }
        String url = "https://app-server.example:8043/pczd/appuser/accept";
        OkHttpUtils.post().url(url).addParams("json",json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                ToastUtils.showShort(SelectPatientActivity.this,"操作失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String result = object.getString("result");
                    if ("0".equals(result)){
                        //打开患者信息界面并关闭当前界面
                        Intent intent = new Intent(SelectPatientActivity.this,PatientInfoActivity.class);
                        // Passes the NewContacts this screen received on to PatientInfoActivity
                        // unchanged.
                        intent.putExtra("data",newContacts);
                        startActivity(intent);
                        // Finishing after startActivity removes this screen from the back stack,
                        // so Back from the patient screen does not return here.
                        finish();
                    }else {
                        ToastUtils.showShort(SelectPatientActivity.this,"操作失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(SelectPatientActivity.this,"操作失败");
                }
            }
        });
    }
}

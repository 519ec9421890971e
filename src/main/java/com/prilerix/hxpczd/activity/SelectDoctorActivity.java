/*
 * Shows the profile of a doctor whose contact request arrives in the launching intent, and lets
 * the user accept or refuse that request. onCreate either closes at once when the "data1" extra
 * equals "finish", or builds the views, reads the NewContacts extra and fetches the doctor profile
 * by the request's originator. One ProgressDialog is shared by all three POST calls: each call
 * shows it before sending, and both the error and response callbacks dismiss it. Accept and refuse
 * both post the request's relationship_id. A result of "0" closes the screen, and accept first
 * opens DoctorFriendInfoActivity with the same NewContacts. Only the profile request carries this
 * activity as its tag, so that is the only call onDestroy cancels.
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
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.NewContacts;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示申请医生的信息，接受或拒绝该申请
 */
public class SelectDoctorActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private CircleImageView civ_doctor_head;
    private TextView tv_doctor_name;
    private TextView tv_appellation;
    private TextView tv_sex;
    private TextView tv_specialty;
    private TextView tv_introduction;
    private TextView tv_department;
    private Button btn_accept;
    private TextView tv_refuse;
    /**
     * The request passed in under the "data" extra. Its originator is the phone number used for
     * the profile lookup, and its relationship_id is what accept and refuse send.
     */
    private NewContacts newContacts;
    /**
     * Created by whichever request runs first and reused afterwards with only its message changed,
     * so one dialog instance serves every call on this screen.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "data1" extra equal to "finish" makes the activity close without inflating a layout. A
        // missing extra or any other value takes the normal path, and the null check keeps equals
        // from being called on null.
        String data1 = getIntent().getStringExtra("data1");
        if(data1!=null&&data1.equals("finish")){
            finish();
        }else {
            // initView must run first: it inflates the layout and assigns every view field that
            // setListener and the profile response later use.
            initView();
            initData();
            setListener();
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        btn_accept.setOnClickListener(this);
        tv_refuse.setOnClickListener(this);
    }

    private void initData() {
        // The launching intent must carry a NewContacts under "data", because the cast result is
        // dereferenced straight away to get the originator.
        newContacts = (NewContacts) getIntent().getSerializableExtra("data");
        getInfoFromNet(newContacts.getOriginator());

    }

    private void initView() {
        setContentView(R.layout.activity_select_doctor);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        civ_doctor_head = (CircleImageView) findViewById(R.id.civ_doctor_head);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_appellation = (TextView) findViewById(R.id.tv_appellation);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_specialty = (TextView) findViewById(R.id.tv_specialty);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        tv_department = (TextView) findViewById(R.id.tv_department);
        btn_accept = (Button) findViewById(R.id.btn_accept);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
    }

    /**
     * Wraps the phone in a one-key map and serialises it with Gson into text such as
     * {"phone":"<value>"}. That text is sent as the single form parameter "json", which is the
     * same request shape the accept and refuse calls use.
     */
    private void getInfoFromNet(String phone) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone",phone);
        // Declared final so the anonymous callback below can reuse the same Gson to map the nested
        // profile object.
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        // The first call creates the dialog. Later calls, including accept and refuse, only
        // replace its message and show it again.
        if(dialog==null){
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取医生信息...");
            dialog.show();
        }else {
            dialog.setMessage("正在获取医生信息...");
            dialog.show();
        }
       // tag(this) is what allows onDestroy to cancel this request.
       OkHttpUtils.post().url("https://app-server.example:8043/pczd/appuser/dtInformation").addParams("json",json).tag(this).build().execute(new StringCallback() {
           @Override
           public void onError(Call call, Exception e, int id) {
               if (dialog!=null){
                   dialog.dismiss();
               }
               ToastUtils.showShort(SelectDoctorActivity.this,"获取医生信息失败");
           }

           @Override
           public void onResponse(String response, int id) {
               if (dialog!=null){
                   dialog.dismiss();
               }
               LogUtils.debug(response.toString());
               try {
                   JSONObject object = new JSONObject(response.toString());
                   Object dtInformation = object.get("dtInformation");
                   // JSONObject.get throws when "dtInformation" is absent, which lands in the
                   // catch block. An empty-string value fails the length test and shows the
                   // failure toast. A value that is not an object passes this test but makes
                   // getJSONObject throw, which also ends in the catch.
                   if (dtInformation != null&&dtInformation.toString() .length()>0) {
                       // Turns the nested object back into text so Gson can map its fields onto
                       // DoctorInformation.
                       DoctorInformation bean = gson.fromJson(object.getJSONObject("dtInformation").toString(), DoctorInformation.class);
                       showPatientInfo(bean);
                   }else
                       ToastUtils.showShort(SelectDoctorActivity.this,"获取医生信息失败");

               } catch (JSONException e) {
                   e.printStackTrace();
                   ToastUtils.showShort(SelectDoctorActivity.this,"获取医生信息失败");
               }
           }
       });

    }

    private void showPatientInfo(DoctorInformation bean) {
        LogUtils.debug("TAG",bean.toString());
        // The photo path from the profile is appended as the path query parameter. The default
        // head icon shows while the image loads and stays if loading fails.
        Glide.with(this).load("https://app-server.example:8043/pczd/appuser/loadImg?path="+bean.getPhoto())
                .placeholder(R.drawable.icon_head_default)//占位图片
                .error(R.drawable.icon_head_default)//加载失败的时候的显示图片
                .into(civ_doctor_head);
        tv_doctor_name.setText(bean.getName());
        tv_appellation.setText(bean.getAppellation());
        tv_sex.setText(bean.getSex());
        tv_specialty.setText(bean.getSpecialty());
        tv_introduction.setText(bean.getIntroduction());
        // Hospital and department are joined with no separator; for example, "A" and "B" display
        // as "AB". A null part appears as the text "null", following Java string concatenation.
        tv_department.setText(bean.getHospital()+bean.getDepartment());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity, which in this class is only the profile
        // fetch.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_accept:
                acceptApply();
                break;
            case R.id.tv_refuse:
                refuseApply();
                break;
        }

    }

    private void refuseApply() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Both decisions send only the relationship id; the server tells refuse and accept apart
        // by endpoint alone.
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
                ToastUtils.showShort(SelectDoctorActivity.this,"操作失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // getString throws when "result" is missing, which shows the failure toast
                    // from the catch block. Only the exact string "0" counts as success.
                    String result = object.getString("result");
                    if ("0".equals(result)){
                        //直接关闭掉该界面
                        finish();
                    }else {
                        ToastUtils.showShort(SelectDoctorActivity.this,"操作失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(SelectDoctorActivity.this,"操作失败");
                }
            }
        });
    }

    /**
     * Same request and dialog handling as refuseApply, but posts to the accept endpoint and
     * continues to the friend screen on success.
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
                ToastUtils.showShort(SelectDoctorActivity.this,"操作失败");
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
                        //打开医生好友信息界面并关闭当前界面
                        Intent intent = new Intent(SelectDoctorActivity.this,DoctorFriendInfoActivity.class);
                        // Passes on the same NewContacts, so the next screen receives the request
                        // this screen was opened with.
                        intent.putExtra("data",newContacts);
                        startActivity(intent);
                        // Finishing after startActivity removes this screen from the back stack,
                        // so Back from the friend screen does not return here.
                        finish();
                    }else {
                        ToastUtils.showShort(SelectDoctorActivity.this,"操作失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(SelectDoctorActivity.this,"操作失败");
                }
            }
        });
    }
}

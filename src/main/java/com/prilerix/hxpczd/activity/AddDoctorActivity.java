/*
 * Shows a doctor's profile for the phone number passed in the intent, unless that number is
 * already among the signed-in user's contacts. onCreate binds the views and calls getDoctorList,
 * which posts the user's own phone and scans the returned list. A match opens
 * DoctorInformationActivity with that contact and closes this screen. A miss, a network error or a
 * parse error all fall through to getDoctorInfo, which fetches the profile behind a progress
 * dialog and passes it to setDoctorInfo. setDoctorInfo fills the views and only then wires the add
 * button to VerificationInformationActivity; profile request failures show a toast and finish.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加医生的界面
 */

public class AddDoctorActivity extends BaseActivity {

    private ImageView iv_back;
    private CircleImageView civ_doctor_head;
    private TextView tv_doctor_name;
    private TextView tv_appellation;
    private TextView tv_department;
    private TextView tv_sex;
    private TextView tv_specialty;
    private TextView tv_introduction;
    private Button btn_add_doctor;
    /**
     * Target phone, read from the "name" extra; it is used both to match contacts and as the
     * "recipient" extra passed on when the add button is tapped.
     */
    private String doctorPhone;
    /**
     * Copied from the "first" extra, false when the extra is absent.
     */
    private boolean first = false;
    /**
     * Created lazily by getDoctorInfo and reused after that; it is dismissed in both callbacks of
     * the profile request.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_doctor);
        first = getIntent().getBooleanExtra("first",false);
        civ_doctor_head = (CircleImageView) findViewById(R.id.civ_doctor_head);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_appellation = (TextView) findViewById(R.id.tv_appellation);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_specialty = (TextView) findViewById(R.id.tv_specialty);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        btn_add_doctor = (Button) findViewById(R.id.btn_add_doctor);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        //获取手机号
        doctorPhone = getIntent().getStringExtra("name");
        // Starts the chain: the contact check runs first, and the profile is fetched only if the
        // number is not already a contact.
        getDoctorList(doctorPhone);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取患者列表
     * @param phone
     */
    private void getDoctorList(final String phone) {
        // The request carries the signed-in user's phone, not the target; the target phone is only
        // used to match entries in the reply.
        Map<String,String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed contacts request is not fatal: it is treated like "not a
                        // contact", and the profile is fetched directly.
                        getDoctorInfo(phone);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            // get throws JSONException when "list" is missing; the catch below
                            // handles that and still fetches the profile.
                            Object  list = object.get("list");
                            // A length above 3 skips an empty array, whose text "[]" has length 2.
                            // A JSON null prints as "null" (length 4), so it passes, and then
                            // getJSONArray throws into the catch.
                            if (list != null && list.toString().length() > 3) {
                                JSONArray list1 = object.getJSONArray("list");
                                Type type = new TypeToken<ArrayList<ContactsBean>>() {
                                }.getType();
                                ArrayList<ContactsBean> patientList = new Gson().fromJson(list1.toString(), type);
                                for (ContactsBean bean : patientList) {
                                    // A recipient equal to the target phone means the doctor is
                                    // already a contact, so the details screen gets the contact
                                    // bean instead of this add screen.
                                    if (bean.getRecipient().equals(phone)) {
                                        Intent intent = new Intent(AddDoctorActivity.this, DoctorInformationActivity.class);
                                        intent.putExtra("bean",bean);
                                        startActivity(intent);
                                        // finish plus return leaves the loop, so getDoctorInfo
                                        // below is never reached for a known contact.
                                        finish();
                                        return;
                                    }
                                }
                                // Reached only when the list was non-empty but no contact matched.
                                getDoctorInfo(phone);
                            }else {
                                getDoctorInfo(phone);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getDoctorInfo(phone);
                        }
                    }
                });
    }

    /**
     * 获取医生信息
     */
    private void getDoctorInfo(String name) {
        Map<String,String> map = new LinkedHashMap<>();
        map.put("phone",name);
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        // The dialog is built once and reused on later calls; both branches set the same message
        // and show it.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取医生信息...");
            dialog.show();
        }else {
            dialog.setMessage("正在获取医生信息...");
            dialog.show();
        }
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/dtInformation")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(AddDoctorActivity.this,"获取医生信息失败");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Dismissed before parsing, so the dialog closes whichever branch follows.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // Result "0" renders the profile and "-1" shows a toast and closes.
                            // Any other value only dismisses the dialog and leaves the views
                            // unfilled on screen.
                            if ("0".equals(result)) {
                                JSONObject dtInformation = object.getJSONObject("dtInformation");
                                DoctorInformation doctorInformation = gson.fromJson(dtInformation.toString(), DoctorInformation.class);
                                setDoctorInfo(doctorInformation);
                            }else if ("-1".equals(result)) {
                                ToastUtils.showShort(AddDoctorActivity.this,"获取医生信息失败");
                                finish();
                            }
                        } catch (JSONException e) {
                            ToastUtils.showShort(AddDoctorActivity.this,"获取医生信息失败");
                            e.printStackTrace();
                            finish();
                        }
                    }
                });
    }

    /**
     * 根据获取的医生信息进行渲染
     * @param doctorInformation
     */
    private void setDoctorInfo(DoctorInformation doctorInformation) {
        // With no photo path, Glide is skipped and the head view keeps the image the layout gives
        // it. With a path, the default head icon covers both loading and load errors.
        if (doctorInformation.getPhoto() != null) {
            Glide.with(this)
                    .load("https://server.example:8043/pczd/appuser/loadImg?path="+ doctorInformation.getPhoto())
                    .placeholder(R.drawable.icon_head_default)
                    .error(R.drawable.icon_head_default)
                    .into(civ_doctor_head);
        }

        tv_doctor_name.setText(doctorInformation.getName());
        tv_appellation.setText(doctorInformation.getAppellation());
        tv_department.setText(doctorInformation.getDepartment());
        tv_sex.setText(doctorInformation.getSex());
        tv_specialty.setText(doctorInformation.getSpecialty());
        tv_introduction.setText(doctorInformation.getIntroduction());
        // The add button gets its listener only here, so taps before the profile arrives do
        // nothing.
        btn_add_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证信息界面
                startActivity(new Intent(AddDoctorActivity.this,VerificationInformationActivity.class).putExtra("recipient",doctorPhone));
            }
        });
    }



    /**
     * Builds a centered short toast from the toast_item layout, showing the given drawable and
     * message; a new view and toast are created on every call.
     */
    private void showToast(int imgID,String msg) {
        View layout=View.inflate(this, R.layout.toast_item, (ViewGroup) findViewById(R.id.ll_toast));
        ImageView image= (ImageView) layout.findViewById(R.id.im_toast);
        image.setImageResource(imgID);
        TextView text= (TextView) layout.findViewById(R.id.tv_toast);
        text.setText(msg);
        Toast toast=new Toast(this);
        toast. setGravity(Gravity.CENTER, 0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }



}

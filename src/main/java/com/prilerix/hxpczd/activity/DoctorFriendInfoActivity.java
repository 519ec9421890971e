/*
 * Shows a doctor's profile for a NewContacts entry passed under "data", using its originator as
 * the doctor's phone. initData starts two independent requests. getInfoFromNet loads the doctor
 * record behind a progress dialog and fills the views. getNote searches the list fetched for the
 * user's own phone for that doctor and shows the saved note. The note row opens SetNoteActivity
 * with request code 111, and a result code of 12 writes the returned note back to both the label
 * and the note field.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.NewContacts;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFriendInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private CircleImageView civ_doctor_head;
    private TextView tv_doctor_name;
    private TextView tv_appellation;
    private TextView tv_sex;
    private TextView tv_specialty;
    private TextView tv_introduction;
    private TextView tv_department;
    private Button btn_to_doctor_list;
    /**
     * Created on first use and reused afterwards; both network callbacks dismiss it.
     */
    private ProgressDialog dialog;
    private NewContacts newContacts;
    private LinearLayout ll_note;
    private TextView tv_note;
    /**
     * Empty until a note is found or returned, so SetNoteActivity gets a "note" extra only once
     * one exists.
     */
    private String note="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        btn_to_doctor_list.setOnClickListener(this);
        ll_note.setOnClickListener(this);
    }

    private void initData() {
        // The "data" extra must be present; its originator is the doctor's phone for both requests
        // below.
        newContacts = (NewContacts)getIntent().getSerializableExtra("data");
        getInfoFromNet(newContacts.getOriginator());
        // Both requests run at once and may finish in either order, which works because each
        // updates different views.
        getNote();
    }

    private void getNote() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Sends the user's own phone; the doctor is then looked for inside the returned list
        // rather than queried directly.
        params.put("phone", UserInfo.getPhone(DoctorFriendInfoActivity.this));
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug(response.toString());
                        try {
                            JSONObject jsonobject = new JSONObject(response.toString());
                            // get throws JSONException when "list" is missing, and the catch only
                            // prints it, so the note stays empty.
                            Object list = jsonobject.get("list");
                            if (list != null && list.toString().length() > 0) {
                                JSONArray jsonArray = (JSONArray) list;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each entry is parsed into a ContactsBean and matched on
                                    // recipient; if several entries match, the last one's note
                                    // wins.
                                    ContactsBean bean = gson.fromJson(jsonObject.toString(), ContactsBean.class);
                                    if(bean.getRecipient().equals(newContacts.getOriginator())){
                                        tv_note.setText(bean.getNote());
                                        note = bean.getNote();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        setContentView(R.layout.activity_doctor_friend_info);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        civ_doctor_head = (CircleImageView) findViewById(R.id.civ_doctor_head);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_appellation = (TextView) findViewById(R.id.tv_appellation);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_specialty = (TextView) findViewById(R.id.tv_specialty);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        tv_department = (TextView) findViewById(R.id.tv_department);
        btn_to_doctor_list = (Button) findViewById(R.id.btn_to_doctor_list);
        ll_note = (LinearLayout) findViewById(R.id.ll_note);
        tv_note = (TextView) findViewById(R.id.tv_note);
    }

    private void getInfoFromNet(String phone) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        // The dialog is shown before the request, and each callback dismisses it before any
        // parsing, so a parse failure does not leave it on screen.
        if (dialog == null) {
            dialog = new ProgressDialog(DoctorFriendInfoActivity.this);
            dialog.setMessage("正在获取医生信息...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取医生信息...");
            dialog.show();
        }
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/dtInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort(DoctorFriendInfoActivity.this, "获取医生信息失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LogUtils.debug(response.toString());
                        try {
                            JSONObject jsonobject = new JSONObject(response.toString());
                            Object dtInformation = jsonobject.get("dtInformation");
                            // A JSON null value prints as "null" and passes this length check, so
                            // getJSONObject then throws and the catch shows the failure toast; a
                            // missing key throws at get with the same result.
                            if (dtInformation != null && dtInformation.toString().length() > 0) {
                                JSONObject object = jsonobject.getJSONObject("dtInformation");
                                DoctorInformation doctorInformation = gson.fromJson(object.toString(), DoctorInformation.class);
                                showPatientInfo(doctorInformation);
                            } else {
                                ToastUtils.showShort(DoctorFriendInfoActivity.this, "获取医生信息失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(DoctorFriendInfoActivity.this, "获取医生信息失败");
                        }
                    }
                });
    }

    /**
     * Loads the avatar by photo path, with the default head icon as placeholder and error image,
     * then copies the text fields into their labels.
     */
    private void showPatientInfo(DoctorInformation doctorInformation) {
        LogUtils.debug("TAG",doctorInformation.toString());
        Glide.with(this).load("https://server.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto())
                .placeholder(R.drawable.icon_head_default)
                .error(R.drawable.icon_head_default)
                .into(civ_doctor_head);
        tv_doctor_name.setText(doctorInformation.getName());
        tv_appellation.setText(doctorInformation.getAppellation());
        tv_sex.setText(doctorInformation.getSex());
        tv_specialty.setText(doctorInformation.getSpecialty());
        tv_introduction.setText(doctorInformation.getIntroduction());
        // Hospital and department are joined with no separator, and string concatenation prints a
        // null part as the text "null".
        tv_department.setText(doctorInformation.getHospital() + doctorInformation.getDepartment());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_to_doctor_list:
                Intent intent = new Intent(DoctorFriendInfoActivity.this, MainActivity.class);
                // The page number is sent as the String "2", not as an int extra.
                intent.putExtra("page", "2");
                startActivity(intent);
                break;
            case R.id.ll_note:
                Intent intent1 = new Intent(this,SetNoteActivity.class);
                intent1.putExtra("phone",newContacts.getOriginator());
                if(!TextUtils.isEmpty(note)){
                    intent1.putExtra("note",note);
                }
                // Request code 111 is the one onActivityResult checks for.
                startActivityForResult(intent1,111);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 12 on request 111 updates the note; any other code leaves the label and
        // field unchanged.
        if(requestCode==111&&resultCode==12){
            tv_note.setText(data.getStringExtra("note"));
            note = data.getStringExtra("note");
        }
    }
}

/*
 * Shows a person's profile chosen by phone number, or forwards to a patient or doctor detail
 * screen when that person is already a friend. onCreate first checks the local contact database. A
 * stored patient or doctor is copied into a FriendBean.MembersBean and handed to
 * PatientDataActivity or DoctorInformationActivity, and this screen finishes. Otherwise it
 * inflates its own layout and posts the user's own phone from UserInfo to fetch a doctor/patient
 * list, forwarding the same way on a match. When nothing matches, the list is empty, or the
 * request or parsing fails, it falls through to getDoctorInfo, which fetches the doctor record and
 * fills the views through showInfo.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_move_group, tv_doctor_keshi;
    private TextView tv_doctor_zhiwu;
    private ImageView iv_head_image;
    private Button btn_send_message;
    private TextView tv_doctor_name;
    private TextView tv_note;
    private TextView tv_user_info;
    /**
     * Last record parsed from a successful dtInformation response in getDoctorInfo; it stays unset
     * until then.
     */
    private DoctorInformation doctorInformation;
    /**
     * Phone number of the person being viewed, read from the launching Intent; addFriend passes it
     * on as the "recipient" extra.
     */
    private String phone;
    private ContactDAO dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao=new ContactDAO(this);
        //从本地数据库中查询是否有该医生的信息
        phone = getIntent().getStringExtra("phone");
        // String.valueOf turns a missing "phone" extra into the text "null", so the query never
        // receives a null key.
        ContactsBean contact = dao.queryContact(String.valueOf(phone));
        if(contact!=null){
            //如果好友列表中已经存在这个医生或者用户
            FriendBean.MembersBean bean2 = new FriendBean.MembersBean();
            // The stored contact is copied field by field into the same bean type the server list
            // yields, so both detail screens receive one shape of "bean" extra whichever source
            // found the person.
            bean2.setName(contact.getName());
            bean2.setRelationship_id(contact.getRelationship_id());
            bean2.setRecipient(contact.getRecipient());
            bean2.setNote(contact.getNote());
            bean2.setOriginator(contact.getOriginator());
            bean2.setPhoto(contact.getPhoto());
            bean2.setType(contact.getType());
            // Each branch finishes this screen and returns before any layout is set, so the user
            // lands on the detail screen and Back does not return here.
            if(contact.getType() == UserInfo.TYPE_PATIENT){
                Intent intent = new Intent(this, PatientDataActivity.class);
                intent.putExtra("bean",bean2);
                startActivity(intent);
                finish();
                return;
            }else if(contact.getType() ==UserInfo.TYPE_DOCOTR){
                Intent intent = new Intent(this, DoctorInformationActivity.class);
                intent.putExtra("bean",bean2);
                startActivity(intent);
                finish();
                return;
            }
        }else{
            // Only reached when the person is not in the local database.
            setContentView(R.layout.activity_doctor);
            // The request is asynchronous and its callbacks run after onCreate returns, by which
            // time the view fields below are assigned for showInfo.
            getFriendsList(phone);

            iv_back = (ImageView) findViewById(R.id.iv_back);
            iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
            tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
            tv_doctor_zhiwu = (TextView) findViewById(R.id.tv_doctor_zhiwu);
            tv_doctor_keshi = (TextView) findViewById(R.id.tv_doctor_keshi);
            tv_note = (TextView) findViewById(R.id.tv_note);
            tv_move_group = (TextView) findViewById(R.id.tv_move_group);
            tv_user_info = (TextView) findViewById(R.id.tv_user_info);
            btn_send_message = (Button) findViewById(R.id.btn_send_message);
            setListener();
        }
    }

    /**
     * 通过电话获得通讯录中的用户
     */
    private void getFriendsList(final String phone) {
        // Sends the user's own phone rather than the viewed one; the returned list is then
        // searched for the argument phone.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("phone", UserInfo.getPhone(DoctorActivity.this));
        Gson gson = new Gson();
        String json = gson.toJson(params);
        // The body is one form field named "json" holding an object such as {"phone":"..."}.
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is treated as "not a friend" and falls back to loading
                        // the doctor record.
                        getDoctorInfo(phone);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // org.json throws JSONException when "list" is absent, and the catch
                            // below turns that into the same fallback.
                            Object list = jsonObject.get("list");
                            // The length check skips an empty array: "[]" is 2 characters, fails
                            // the > 3 test, and getDoctorInfo runs instead.
                            if (list != null && list.toString().length() > 3) {
                                //GSON 将json转换实体
                                JSONArray list1 =jsonObject.getJSONArray("list");
                                // The TypeToken keeps the generic element type, so Gson builds
                                // MembersBean objects rather than plain maps.
                                Type type = new TypeToken<ArrayList<FriendBean.MembersBean>>(){}.getType();
                                ArrayList<FriendBean.MembersBean> patientList = new Gson().fromJson(list1.toString(), type);
                                //将获得好友列表中的所有人与当前用户 比较 好友列表中含有则直接进入详细信息类
                                for (FriendBean.MembersBean bean : patientList) {
                                    // Matches each entry's recipient against the viewed phone; a
                                    // matching entry whose type is neither patient nor doctor is
                                    // passed over and the search goes on.
                                    if(bean.getRecipient().equals(phone)) {
                                        if (bean.getType() == UserInfo.TYPE_PATIENT) {
                                            Intent intent = new Intent(DoctorActivity.this, PatientDataActivity.class);
                                            intent.putExtra("bean",bean);
                                            startActivity(intent);
                                            finish();
                                            return;
                                        } else if (bean.getType() ==UserInfo.TYPE_DOCOTR){
                                            Intent intent = new Intent(DoctorActivity.this, DoctorInformationActivity.class);
                                            intent.putExtra("bean",bean);
                                            startActivity(intent);
                                            finish();
                                            return;
                                        }
                                    }
                                }
                                // Reached when no entry matched, so the person is shown on this
                                // screen as a non-friend.
                                getDoctorInfo(phone);
                            }else{
                                //不是已添加的好友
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
     * Posts the viewed phone to the doctor information endpoint. When result is "0" it parses
     * dtInformation and renders it. Any other result, a parse failure or a network error only
     * shows a toast, and the views keep what the layout gave them.
     */
    private void getDoctorInfo(String phone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/dtInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(DoctorActivity.this, "系统错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                //result为0表示成功   GSON 将json转换实体
                                JSONObject dtInformation = jsonObject.getJSONObject("dtInformation");
                                // gson here is the local from the enclosing method, captured by
                                // the anonymous callback; the parsed record is also kept in the
                                // field.
                                doctorInformation = gson.fromJson(dtInformation.toString(), DoctorInformation.class);
                                showInfo(doctorInformation, phone);
                            } else {
                                ToastUtils.showShort(DoctorActivity.this, "系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(DoctorActivity.this, "系统错误");
                        }
                    }
                });
    }

    /**
     * Fills the views from a doctor record; phone is used only for the fallback name.
     */
    private void showInfo(DoctorInformation bean, String phone) {
        // The avatar is loaded from the server by the record's photo path and cropped to a circle.
        // "女" picks the female default icon as placeholder and error image, and any other or
        // missing sex picks the male one.
        if (bean.getSex() != null) {
            if (bean.getSex().equals("女")) {
                Glide.with(this).load("https://server.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto()).error(R.drawable.icon_doctor_women).placeholder(R.drawable.icon_doctor_women).transform(new GlideCircleTransform(this)).into(iv_head_image);
            } else {
                Glide.with(this).load("https://server.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto()).error(R.drawable.icon_doctor_man).placeholder(R.drawable.icon_doctor_man).transform(new GlideCircleTransform(this)).into(iv_head_image);
            }
        } else {
            Glide.with(this).load("https://server.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto()).error(R.drawable.icon_doctor_man).placeholder(R.drawable.icon_doctor_man).transform(new GlideCircleTransform(this)).into(iv_head_image);
        }
        if (bean.getName() != null) {
            tv_doctor_name.setText(bean.getName());
        } else {
            // The fallback name uses characters 7 to 10 of the phone, e.g. 12345678901 gives
            // hx8901. The phone needs at least 11 characters, or substring throws.
            tv_doctor_name.setText("hx" + phone.substring(7, 11));
        }
        tv_doctor_keshi.setText(bean.getDepartment());
        tv_doctor_zhiwu.setText(bean.getAppellation());
        tv_user_info.setText(bean.getIntroduction());
        // The note label shows the sex, and the group label repeats the department.
        tv_note.setText(bean.getSex());
        tv_move_group.setText(bean.getDepartment());
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        btn_send_message.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send_message:
                addFriend();
                break;
        }
    }

    /**
     * Opens the verification screen, handing over the viewed phone as the "recipient" extra.
     */
    private void addFriend() {
        Intent intent = new Intent(this, VerificationInformationActivity.class).putExtra("recipient",phone);
        getSharedPreferences("config", MODE_PRIVATE);
        startActivity(intent);
    }
}

/*
 * Shows a pending contact request from a patient and lets the user accept or refuse it. onCreate
 * reads the request from the intent extra "bean", shows the name and verification message, and
 * starts two separate requests, one for the patient's details and one for the user's groups.
 * Accepting posts to accept, using the default group if the groups have arrived; on success it
 * refreshes the local contact store, opens FriendPatientActivity and finishes. Refusing posts to
 * refused and finishes on success. Every request sends one form field "json" holding a
 * Gson-serialized map, and a "result" of "0" means success.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.NewFriendsBean;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPatientActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_head_image;
    private TextView tv_patient_name;
    private TextView tv_verify_info;
    private TextView tv_user_info;
    private Button btn_refuse;
    private Button btn_agree;
    /**
     * The request passed in by the caller; its relationship id is the key for both accept and
     * refuse.
     */
    private NewFriendsBean bean;
    private ContactDAO dao;
    private ContactsBean contactsBean;
    /**
     * Stays null until the ptInformation response arrives, and until then the user-info link does
     * nothing.
     */
    private PatientInformationBean patientInformationBean;
    /**
     * Stays null until myGroups returns a usable list; agreeRequest then sends no group_id.
     */
    private List<GroupBean> groupBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_patient);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
        tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
        tv_verify_info = (TextView) findViewById(R.id.tv_verify_info);
        tv_user_info = (TextView) findViewById(R.id.tv_user_info);
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        dao = new ContactDAO(this);
        // The activity needs this extra, because the next statement dereferences it straight away.
        bean = (NewFriendsBean) getIntent().getSerializableExtra("bean");
        contactsBean = new ContactsBean(bean.getRelationship_id(),
                bean.getName(), 0, bean.getType(),
                bean.getPhoto(), UserInfo.getPhone(this),
                bean.getOriginator(), "");

        // When there is no name, a label is built from characters 7 to 10 of the originator. For
        // example, "12345678901" gives "hx8901". The originator must have at least 11 characters,
        // or substring throws.
        if (TextUtils.isEmpty(bean.getName())) {
            tv_patient_name.setText("hx" + bean.getOriginator().substring(7, 11));
        } else {
            tv_patient_name.setText(bean.getName());
        }

        tv_verify_info.setText(bean.getVerifyMsg());
        // The originator is sent as the phone to look up, so the patient details belong to whoever
        // sent the request.
        getUserInfo(bean.getOriginator());

        // This is fetched now so the default group is known before the user taps agree. A tap
        // before the reply arrives accepts without a group.
        getGroupInfo();
        iv_back.setOnClickListener(this);
        tv_user_info.setOnClickListener(this);
        btn_refuse.setOnClickListener(this);
        btn_agree.setOnClickListener(this);
    }

    /**
     * Posts the current user's phone and stores the returned group list for agreeRequest. Failures
     * are ignored, so groupBeanList simply stays null.
     */
    private void getGroupInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(this));
        Gson gson = new Gson();
        String json = gson.toJson(params);

        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/myGroups")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                Object list = object.get("list");
                                // A list whose text is three characters or fewer, such as an empty
                                // array "[]", counts as no groups. A missing "list" key throws
                                // JSONException, which the catch below swallows.
                                if (list != null && list.toString().length() > 3) {
                                    groupBeanList = gson.fromJson(list.toString(), new TypeToken<ArrayList<GroupBean>>() {
                                    }.getType());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * This is the only request tagged with the activity, so onDestroy can cancel it. The other
     * requests run on after finish.
     */
    private void getUserInfo(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/ptInformation")
                .addParams("json", json)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // The ptInformation value is mapped onto PatientInformationBean and
                            // shown right away. A missing key ends in the catch, leaving the bean
                            // null and the details link inactive.
                            String info = jsonObject.getString("ptInformation");
                            patientInformationBean = gson.fromJson(info, PatientInformationBean.class);
                            showPatientInfo(patientInformationBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A null bean leaves the view's default image. A sex of "女" picks the female drawable and
     * anything else, including null, picks the male one. That drawable serves both as the
     * placeholder while loading and as the fallback on error.
     */
    private void showPatientInfo(PatientInformationBean bean) {
        if (bean != null) {
            if (bean.getSex() != null && "女".equals(bean.getSex())) {
                // The stored photo path goes into the loadImg query string as it is, and the
                // result is cropped to a circle.
                Glide.with(this).load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto() + "")
                        .error(R.drawable.icon_patient_women)
                        .placeholder(R.drawable.icon_patient_women)
                        .transform(new GlideCircleTransform(this)).into(iv_head_image);
            } else {
                Glide.with(this).load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto() + "")
                        .error(R.drawable.icon_patient_man)
                        .placeholder(R.drawable.icon_patient_man)
                        .transform(new GlideCircleTransform(this)).into(iv_head_image);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with this activity, which here means the patient-info
        // request.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_user_info:
                // Opens the detail screen only after patient info has loaded; earlier taps are
                // ignored.
                if (patientInformationBean != null) {
                    Intent intent = new Intent(VerifyPatientActivity.this, PatientDetilesActivity.class);
                    intent.putExtra("bean", patientInformationBean);
                    startActivity(intent);
                }
                break;
            case R.id.btn_refuse:
                refuseRequest(bean.getRelationship_id());
                break;
            case R.id.btn_agree:
                agreeRequest(bean.getRelationship_id());
                break;
        }
    }

    /**
     * Sends the relationship id plus, when one exists, the id of a group whose def is 1. If
     * several groups have def 1, the last one wins. For example, groups A(def 1), B(def 0) and
     * C(def 1) send C's id. A null list, or no default group, leaves group_id out.
     */
    private void agreeRequest(String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("relationship_id", uuid);
        String group_id = "";
        if (groupBeanList != null) {
            for (GroupBean bean : groupBeanList) {
                if (bean.getDef() == 1) {
                    group_id = bean.getGroup_id();
                }
            }
            if (!TextUtils.isEmpty(group_id)) {
                params.put("group_id", group_id);
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/accept")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures, a non-zero result and unparsable JSON all show the
                        // same generic error toast.
                        ToastUtils.showShort(VerifyPatientActivity.this, "系统错误，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                // The same request bean is passed on so the next screen shows this
                                // patient.
                                Intent intent = new Intent(VerifyPatientActivity.this, FriendPatientActivity.class);
                                intent.putExtra("bean", bean);
                                // Starts an asynchronous, untagged refresh of the contact list
                                // before the activity finishes. Its callback can therefore still
                                // write to the DAO after this screen has closed.
                                getAllFriend();
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.showShort(VerifyPatientActivity.this, "系统错误，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(VerifyPatientActivity.this, "系统错误，请稍后再试");
                        }
                    }
                });
    }

    /**
     * Sends only the relationship id. On success the screen closes, and on any failure it stays
     * open with an error toast so the user can try again.
     */
    private void refuseRequest(String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("relationship_id", uuid);
        Gson gson = new Gson();
        String json = gson.toJson(params);

        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/refused")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(VerifyPatientActivity.this, "系统错误，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                finish();
                            } else {
                                ToastUtils.showShort(VerifyPatientActivity.this, "系统错误，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(VerifyPatientActivity.this, "系统错误，请稍后再试");
                        }
                    }
                });
    }

    /**
     * Pulls the full doctor or patient list for the current user and writes each entry into the
     * local ContactDAO. It reads the phone through the application context, so it does not depend
     * on this activity still being alive.
     */
    private void getAllFriend() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            Object list = object.get("list");
                            // The list must be a JSON array. Anything else fails the cast, because
                            // only JSONException is caught here.
                            if (list != null && list.toString().length() > 0) {
                                JSONArray jsonArray = (JSONArray) list;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ContactsBean contactsBean = gson.fromJson(jsonObject.toString(), ContactsBean.class);
                                    // A named contact gets its pinyin name set from that name.
                                    // Without a name, both remaining branches label the contact
                                    // "hx" plus the last four characters of the recipient. For
                                    // example, "12345678901" gives "hx8901". Recipients shorter
                                    // than four characters make substring throw.
                                    if (contactsBean.getName() != null) {
                                        contactsBean.setPinyinName(contactsBean.getName());
                                    } else if (contactsBean.getFocus() != 1) {
                                        contactsBean.setName("hx" + contactsBean.getRecipient().substring(contactsBean.getRecipient().length() - 4, contactsBean.getRecipient().length()));
                                    } else {
                                        contactsBean.setName("hx" + contactsBean.getRecipient().substring(contactsBean.getRecipient().length() - 4, contactsBean.getRecipient().length()));
                                    }
                                    // Replace any stored copy of the contact with the fresh one
                                    ContactsBean bean = dao.queryContact(contactsBean.getRecipient());
                                    if (bean == null) {
                                        dao.addContact(contactsBean);
                                    } else {
                                        dao.deleteContact(contactsBean.getRecipient());
                                        dao.addContact(contactsBean);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}

/*
 * Opens the profile for the phone number passed as the "phone" extra, or forwards to a fuller
 * screen when that number is already known. It first looks the number up in the local contact
 * store. If a patient or doctor contact is found, it builds a FriendBean.MembersBean from it,
 * starts PatientDataActivity or DoctorInformationActivity, and finishes. Otherwise it shows its
 * own layout and asks the server for the current user's doctors and patients. If the number
 * appears there as a recipient, it forwards the same way. If not, it fetches the patient record
 * and displays it, with a button that starts the add-friend flow in
 * VerificationInformationActivity.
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
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_head_image;
    private TextView tv_note, tv_move_group,  tv_user_info, tv_doctor_name;
    private Button btn_send_message;
    private String phone;
    private ImageView iv_back;
    /**
     * Filled only by a successful getPatientInfo response, before showInfo renders it.
     */
    private PatientInformationBean patientInfo;

    private ContactDAO dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dao = new ContactDAO(this);

        // The number being viewed; it is reused by the network lookups, the fallback display name
        // and addFriend.
        phone = getIntent().getStringExtra("phone");

        // String.valueOf turns a missing extra into the text "null", so the query never receives a
        // null argument.
        ContactsBean bean = dao.queryContact(String.valueOf(phone));

        if (bean != null) {

            // Field-by-field copy into the server's member type, so both target screens receive
            // the same bean class whether the match came from the local store or from the server
            // list.
            FriendBean.MembersBean friendBean = new FriendBean.MembersBean();

            friendBean.setName(bean.getName());
            friendBean.setRelationship_id(bean.getRelationship_id());
            friendBean.setRecipient(bean.getRecipient());
            friendBean.setNote(bean.getNote());
            friendBean.setOriginator(bean.getOriginator());
            friendBean.setPhoto(bean.getPhoto());
            friendBean.setType(bean.getType());

            // The activity is finished right after starting the target, so the back button skips
            // this screen.
            if (bean.getType() == UserInfo.TYPE_PATIENT) { // 患者
                Intent intent = new Intent(this, PatientDataActivity.class);
                intent.putExtra("bean", friendBean);
                startActivity(intent);
                finish();
            } else if (bean.getType() == UserInfo.TYPE_DOCOTR) { // 医生
                Intent intent = new Intent(this, DoctorInformationActivity.class);
                intent.putExtra("bean", friendBean);
                startActivity(intent);
                finish();
            }

        } else {

            // The layout and views are set up only on this path, which is the only path that can
            // reach showInfo.
            setContentView(R.layout.activity_patient);

            iv_head_image = (ImageView) findViewById(R.id.iv_head_image);   // 头像
            tv_note = (TextView) findViewById(R.id.tv_note);
            tv_move_group = (TextView) findViewById(R.id.tv_move_group);
            tv_user_info = (TextView) findViewById(R.id.tv_user_info);
            tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
            btn_send_message = (Button) findViewById(R.id.btn_send_message);    // 添加

            iv_back = (ImageView) findViewById(R.id.iv_back);

            iv_back.setOnClickListener(this);
            btn_send_message.setOnClickListener(this);

            // Starts the chain of checks: friends list first, then the patient record as the
            // fallback.
            getFriendsList(phone);
        }
    }

    /**
     * 判断是否为自己的好友信息
     */
    private void getFriendsList(final String phone) {
        // The request body is a JSON object carrying the logged-in user's phone under "phone",
        // sent as the form field "json".
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));

        Gson gson = new Gson();

        String json = gson.toJson(map);

        String url = "https://api.example:8043/pczd/appuser/myDoctorsOrPatients"; // 获取我的医生列表与我的患者列表

        OkHttpUtils.post()
                .url(url)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is not fatal; the screen falls back to showing the
                        // patient record directly.
                        getPatientInfo(phone);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            // A missing "list" key throws JSONException here, which the catch
                            // below turns into the same fallback.
                            Object list = object.get("list");
                            // Skips an empty array such as "[]"; only text longer than three
                            // characters is parsed as a member list.
                            if (list != null && list.toString().length() > 3) {
                                JSONArray list2 = object.getJSONArray("list");
                                Type type = new TypeToken<ArrayList<FriendBean.MembersBean>>() {
                                }.getType();
                                ArrayList<FriendBean.MembersBean> list3 = new Gson().fromJson(list2.toString(), type);
                                for (FriendBean.MembersBean bean : list3) {
                                    // A match means the viewed number is one of the user's
                                    // contacts, and it is routed by its type exactly as the
                                    // local-store path is.
                                    if (bean.getRecipient().equals(phone)) {
                                        if (bean.getType() == UserInfo.TYPE_PATIENT) { // 患者
                                            Intent intent = new Intent(PatientActivity.this, PatientDataActivity.class);
                                            intent.putExtra("bean", bean);
                                            startActivity(intent);
                                            finish();
                                            return;
                                        } else if (bean.getType() == UserInfo.TYPE_DOCOTR) {
                                            Intent intent = new Intent(PatientActivity.this, DoctorInformationActivity.class);
                                            intent.putExtra("bean", bean);
                                            startActivity(intent);
                                            finish();
                                            return;
                                        }

                                        // A match whose type is neither patient nor doctor does
                                        // not stop the scan; later entries are still checked.
                                        continue;
                                    }
                                }
                                // No forwarding match in the list, so the viewed number is treated
                                // as a stranger and its public record is loaded.
                                getPatientInfo(phone);
                            } else {
                                getPatientInfo(phone);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getPatientInfo(phone);
                        }
                    }
                });
    }

    /**
     * Posts the viewed phone to the patient-information endpoint. A result of "0" is parsed and
     * displayed; any other result, a parse failure or a network error shows a short "system error"
     * toast.
     */
    private void getPatientInfo(String phone) {


        Map<String, String> params = new HashMap<>();
        String ptPhone = phone;
        params.put("phone", ptPhone);

        Gson gson = new Gson();
        String json = gson.toJson(params);

        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/ptInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(PatientActivity.this, "系统错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                // When "ptInformation" is present but is not an object, for
                                // example JSON null, an empty object is used instead. Gson then
                                // yields a bean with default fields, and showInfo falls back to
                                // the phone-based name.
                                JSONObject ptInformation = object.get("ptInformation") instanceof JSONObject ? object.getJSONObject("ptInformation") : new JSONObject();
                                // Reuses the Gson created in the enclosing method, which the
                                // callback captures.
                                patientInfo = gson.fromJson(ptInformation.toString(), PatientInformationBean.class);
                                showInfo(patientInfo, phone);
                            } else {
                                ToastUtils.showShort(PatientActivity.this, "系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(PatientActivity.this, "系统错误");
                        }
                    }
                });
    }

    /**
     * 展示病人的信息
     *
     * @param bean
     */
    private void showInfo(PatientInformationBean bean, String phone) {
        // Only the exact value "女" (female) selects the female placeholder; null or any other
        // value uses the male one.
        if (bean.getSex() != null && bean.getSex().equals("女")) {
            // The avatar URL is the image endpoint plus the stored photo path. The same drawable
            // serves as placeholder and error image, and the result is cropped to a circle.
            Glide.with(getApplicationContext())
                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto())
                    .error(R.drawable.icon_patient_women)
                    .placeholder(R.drawable.icon_patient_women)
                    .transform(new GlideCircleTransform(this))
                    .into(iv_head_image);
        } else {
            Glide.with(getApplicationContext())
                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto())
                    .error(R.drawable.icon_patient_man)
                    .placeholder(R.drawable.icon_patient_man)
                    .transform(new GlideCircleTransform(this))
                    .into(iv_head_image);
        }

        if (bean.getName() != null) {
            tv_doctor_name.setText(bean.getName());
        } else {
            // Without a name, the label is "hx" plus characters 7 to 10 of the phone. For example,
            // "12345678901" gives "hx8901".
            tv_doctor_name.setText("hx" + phone.substring(7, 11));
        }

        tv_user_info.setText(bean.getCardnum());
        tv_note.setText(bean.getSex());

        // Zero means no clinic time and leaves the view's layout text. Otherwise the value is
        // seconds, multiplied by 1000L in long arithmetic to get the milliseconds Date expects,
        // then formatted in the device time zone.
        if (bean.getClinictime() != 0) {
            tv_move_group.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(bean.getClinictime() * 1000L)));
        }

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
            default:
                break;
        }
    }

    private void addFriend() {
        // Hands the viewed number to the verification screen as the friend-request recipient.
        startActivity(new Intent(this, VerificationInformationActivity.class).putExtra("recipient", phone));
    }
}

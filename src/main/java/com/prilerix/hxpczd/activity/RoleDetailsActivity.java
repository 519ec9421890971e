/*
 * Handles a scanned QR string by splitting it on a fixed URL prefix: the part before the prefix is
 * a role tag and the part after it is a phone number. A doctor tag ("dt") forwards the number to
 * AddDoctorActivity and closes this screen. A patient tag ("pt") first fetches the user's own
 * contact list and opens PatientDataActivity if the number is already there. Otherwise it loads
 * the patient's profile from the server and shows it on this screen. Anything else shows a toast
 * and closes. The add button then opens VerificationInformationActivity with the stored phone.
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

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫之后进入的界面（扫的医生或者患者的二维码）
 */
public class RoleDetailsActivity extends BaseActivity {

    private CircleImageView civ_details_head;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_card;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_address;
    private TextView tv_phone;
    private Button btn_add;
    private ImageView iv_new_role_back;
    /**
     * Phone taken from the scanned text. getPatientInfo assigns the number it fetched, and the add
     * button sends it as the recipient extra.
     */
    private String phone;
    /**
     * Progress dialog created on first use and reused for later fetches.
     */
    private ProgressDialog dialog;
    private TextView tv_patient_sex;
    /**
     * Flag read from the launching intent and passed unchanged to AddDoctorActivity.
     */
    private boolean first = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        first = getIntent().getBooleanExtra("first", false);

        // Must be non-null, since it is split immediately.
        String result = getIntent().getStringExtra("result");
        String p = "http://api.example:8099/pczd/appuser/";
        // String.split treats the prefix as a regular expression, so its dots match any character.
        // For "pt" + prefix + "123" the result is ["pt", "123"]. Text without the prefix yields a
        // single element, so phone becomes null and the final else branch runs.
        String[] split = result.split(p);
        phone = split.length > 1 ? split[1] : null;
        //如果是患者的二维码，拿患者的电话与自己的好友列表比对，如果相同直接进患者详情页
        if (split.length > 1 && "pt".equals(split[0])) {
            // The lookup runs asynchronously. setInfo, reached from its callbacks, relies on the
            // views that initViews binds further down.
            getFriendsList(split[1]);
        }//如果是医生的二维码，拿出电话号码，交给添加医生的界面
        else if (split.length > 1 && "dt".equals(split[0])) {
            //跳转到添加医生的界面，添加医生
            Intent intent = new Intent(this, AddDoctorActivity.class);
            intent.putExtra("name", split[1]);
            intent.putExtra("first", first);
            startActivity(intent);
            // This screen closes right after forwarding, but the remaining onCreate steps still
            // run.
            finish();
        } else {
            ToastUtils.showShort(this, "不是系统二维码");
            finish();
        }
        // Layout and views are set up on every branch, including those that have already called
        // finish.
        setContentView(R.layout.activity_role_details);
        initViews();
        initData();
    }

    /**
     * Only wires the add button. It sends whatever the phone field holds at tap time.
     */
    private void initData() {

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RoleDetailsActivity.this, VerificationInformationActivity.class).putExtra("recipient", phone));
            }
        });
    }


    /**
     * 拿云端的患者的信息
     *
     * @param phone 患者的电话号码
     */
    private void getPatientInfo(String phone) {
        // Sends {"phone": phone} as the json form field. LinkedHashMap keeps insertion order, so
        // Gson writes the keys in that order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        this.phone = phone;
        Gson gson = new Gson();
        String json = gson.toJson(map);
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        }
        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/ptInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    // A network failure closes the screen after the toast, since there is nothing
                    // to show.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort(RoleDetailsActivity.this, "获取患者信息失败");
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                // A missing key throws JSONException and lands in the catch, which
                                // closes the screen. An empty value returns early and leaves the
                                // screen open and blank. The cast below expects a JSON object.
                                Object ptInformation = jsonObject.get("ptInformation");
                                if (ptInformation == null || ptInformation.toString().length() <= 0) {
                                    return;
                                }
                                JSONObject ptInfo = (JSONObject) ptInformation;
                                PatientInformationBean patientInformationBean = gson.fromJson(ptInfo.toString(), PatientInformationBean.class);
                                setInfo(patientInformationBean);
                            } else if ("-1".equals(result)) {
                                ToastUtils.showShort(RoleDetailsActivity.this, "获取患者信息失败");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(RoleDetailsActivity.this, "获取患者信息失败");
                            finish();
                        }

                    }
                });


    }

    /**
     * Fetches the signed-in user's own contacts, using UserInfo's phone rather than the scanned
     * one, and looks for the scanned phone among their recipients. An empty list, no match or a
     * parse error all fall back to getPatientInfo. Only a network error closes the screen.
     */
    private void getFriendsList(final String phone) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(RoleDetailsActivity.this, "获取好友列表失败");
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            Object list = jsonObject.get("list");
                            // An empty array serializes as "[]" (2 characters), so it takes this
                            // branch. Any list text of 3 characters or fewer is treated the same
                            // way.
                            if (list == null || list.toString().length() <= 3) {

                                //未找到，拿云端数据
                                getPatientInfo(phone);
                                return;
                            }

                            JSONArray list1 = jsonObject.getJSONArray("list");
                            Type type = new TypeToken<ArrayList<ContactsBean>>() {
                            }.getType();
                            ArrayList<ContactsBean> patientList = new Gson().fromJson(list1.toString(), type);

                            boolean has = false;
                            // Every contact whose recipient equals the scanned phone starts
                            // PatientDataActivity with that bean. has records that at least one
                            // matched, so the server lookup is skipped.
                            for (ContactsBean bean : patientList) {
                                if (bean.getRecipient().equals(phone)) {
                                    //找到了，跳到患者
                                    has = true;
                                    //患者详情页要的数据
                                    Intent intent = new Intent(RoleDetailsActivity.this, PatientDataActivity.class);
                                    intent.putExtra("bean", bean);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                            if (!has) {
                                //没找到,拿云端信息
                                getPatientInfo(phone);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //列表不可用，拿云端信息
                            getPatientInfo(phone);
                        }
                    }
                });
    }

    /**
     * Fills each field from the bean and writes an empty string for null text and for zero dates,
     * so no field keeps earlier text. The photo is the exception: with a null path the head image
     * is left as it is.
     */
    private void setInfo(PatientInformationBean patientInformationBean) {

        if (patientInformationBean.getPhoto() != null) {
            // The photo value is appended as the path query parameter. The default head icon shows
            // while loading and on error.
            Glide.with(this).load("https://api.example:8043/pczd/appuser/loadImg?path=" + patientInformationBean.getPhoto())
                    .placeholder(R.drawable.icon_head_default)
                    .error(R.drawable.icon_head_default)
                    .into(civ_details_head);
        }
        if (patientInformationBean.getName() != null) {
            tv_name.setText(patientInformationBean.getName());
        } else {
            tv_name.setText("");
        }
        if (patientInformationBean.getClinictime() != 0) {
            // Times are stored in seconds and converted to milliseconds for Date. For example,
            // 86400 becomes 86,400,000 ms, which formats as 1970-01-02 in a UTC zone; formatting
            // uses the device's default zone.
            tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(patientInformationBean.getClinictime() * 1000)));
        } else {
            tv_date.setText("");
        }
        if (patientInformationBean.getCardnum() != null) {
            tv_card.setText(patientInformationBean.getCardnum());
        } else {
            tv_card.setText("");
        }
        if (patientInformationBean.getSex() != null) {
            tv_sex.setText(patientInformationBean.getSex());
            // Sex is shown in two separate views, and both are set or cleared together.
            tv_patient_sex.setText(patientInformationBean.getSex());
        } else {
            tv_sex.setText("");
            tv_patient_sex.setText("");
        }
        if (patientInformationBean.getBirthday() != 0) {
            tv_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(patientInformationBean.getBirthday() * 1000)));
        } else {
            tv_birthday.setText("");
        }
        if (patientInformationBean.getAddress() != null) {
            tv_address.setText(patientInformationBean.getAddress());
        } else {
            tv_address.setText("");
        }
        if (patientInformationBean.getPhone() != null) {
            tv_phone.setText(patientInformationBean.getPhone());
        } else {
            tv_phone.setText("");
        }

    }

    /**
     * Binds the layout's views and must run after setContentView and before setInfo writes into
     * them. The back icon simply closes the screen.
     */
    private void initViews() {
        civ_details_head = (CircleImageView) findViewById(R.id.civ_details_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        btn_add = (Button) findViewById(R.id.btn_add);
        iv_new_role_back = (ImageView) findViewById(R.id.iv_new_role_back);
        tv_patient_sex = (TextView) findViewById(R.id.tv_patient_sex);


        iv_new_role_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a centered short toast from the toast_item layout, with the given drawable in
     * im_toast and msg in tv_toast.
     */
    private void showToast(int imgID, String msg) {
        View layout = View.inflate(this, R.layout.toast_item, (ViewGroup) findViewById(R.id.ll_toast));
        ImageView image = (ImageView) layout.findViewById(R.id.im_toast);
        image.setImageResource(imgID);
        TextView text = (TextView) layout.findViewById(R.id.tv_toast);
        text.setText(msg);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}

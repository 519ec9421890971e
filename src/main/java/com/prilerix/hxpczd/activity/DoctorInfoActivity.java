/*
 * Shows a logged-in doctor's profile and routes edits of it. On each resume it posts the user's
 * phone, wrapped as JSON in a "json" form field, to the server and parses the returned
 * "dtInformation" object into doctorInformation. When the request fails, it parses the same shape
 * from a copy kept in the "Cache" preferences. The parsed model fills the labels, loads the head
 * image and enables the head row, and the row listeners read it to open SetDoctorInfoActivity or a
 * sex dialog that posts the change directly, so every edit path needs a prior successful parse.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the shared click listener for the seven editable rows; the back arrow and the head row
 * get their own anonymous listeners instead.
 */
public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_doctor_head;
    private CircleImageView iv_doctor_head;
    private TextView tv_doctor_name;
    private TextView tv_doctor_sex;
    private TextView tv_doctor_appellation;
    private TextView tv_doctor_department;
    private TextView tv_doctor_specialty;
    private TextView tv_doctor_introduction;
    private TextView tv_doctor_hospital;
    private LinearLayout ll_name;
    private LinearLayout ll_sex;
    private LinearLayout ll_appellation;
    private LinearLayout ll_department;
    private LinearLayout ll_specialty;
    private LinearLayout ll_introduction;
    private LinearLayout ll_hospital;
    private ImageView iv_back;
    /**
     * Opened in onCreate and read only in the error path of onResume, to recover the last profile
     * JSON stored under "dt" followed by the phone.
     */
    private SharedPreferences prefs;

    /**
     * Null until a server or cached response with a non-empty dtInformation object is parsed;
     * onClick checks it, while setInfo, updateSex and the head-row listener dereference it
     * directly and depend on being reached only after a parse.
     */
    private DoctorInformation doctorInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);

        // Every view is looked up once here, before onResume starts the request whose callbacks
        // write into these fields.
        ll_doctor_head = (LinearLayout) findViewById(R.id.ll_doctor_head);
        iv_doctor_head = (CircleImageView) findViewById(R.id.iv_doctor_head);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctor_sex = (TextView) findViewById(R.id.tv_doctor_sex);
        tv_doctor_appellation = (TextView) findViewById(R.id.tv_doctor_appellation);
        tv_doctor_department = (TextView) findViewById(R.id.tv_doctor_department);
        tv_doctor_specialty = (TextView) findViewById(R.id.tv_doctor_specialty);
        tv_doctor_introduction = (TextView) findViewById(R.id.tv_doctor_introduction);
        tv_doctor_hospital = (TextView) findViewById(R.id.tv_doctor_hospital);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_appellation = (LinearLayout) findViewById(R.id.ll_appellation);
        ll_department = (LinearLayout) findViewById(R.id.ll_department);
        ll_specialty = (LinearLayout) findViewById(R.id.ll_specialty);
        ll_introduction = (LinearLayout) findViewById(R.id.ll_introduction);
        ll_hospital = (LinearLayout) findViewById(R.id.ll_hospital);
        iv_back = (ImageView) findViewById(R.id.iv_back);


        // The back arrow simply closes this screen without returning any result.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The file name "Cache" and the key built in onError have to match where the profile copy
        // is stored, or the offline fallback finds nothing.
        prefs = getSharedPreferences("Cache", Context.MODE_PRIVATE);

        // All seven rows share onClick, which tells them apart by view id.
        ll_name.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_appellation.setOnClickListener(this);
        ll_department.setOnClickListener(this);
        ll_specialty.setOnClickListener(this);
        ll_introduction.setOnClickListener(this);
        ll_hospital.setOnClickListener(this);

    }


    /**
     * Loading here instead of in onCreate means the profile is fetched again whenever this screen
     * returns to the foreground, for example after SetDoctorInfoActivity or SetDoctorHeadActivity
     * finishes, so edits made there appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The body is a one-entry map serialised by Gson, e.g. {"phone":"123"}, sent as the value
        // of the form field "json".
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("phone", UserInfo.getPhone(this));
        // Declared final so both callbacks can reuse it to map dtInformation onto
        // DoctorInformation.
        final Gson gson = new Gson();
        String s = gson.toJson(map);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/dtInformation")
                .addParams("json", s)
                .build()
                .execute(new StringCallback() {
                    // Any transport failure lands here; the screen is then filled from the cached
                    // copy using the same parsing steps as onResponse.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // fall back to the cached doctor information
                        String doctorJson = prefs.getString("dt" + UserInfo.getPhone(DoctorInfoActivity.this), "");
                        // If no entry is cached, the default value does not parse as a JSON
                        // object, the constructor throws, and the catch leaves the screen as laid
                        // out.
                        try {
                            JSONObject jsonObject = new JSONObject(doctorJson);
                            // get throws JSONException when the key is absent, so a missing
                            // dtInformation ends in the catch rather than at the null check below.
                            Object dtInformation = jsonObject.get("dtInformation");

                            if (dtInformation != null) {
                                // The length test skips an empty object: {} has length 2 and is
                                // ignored, while {"name":"A"} has length 12 and is parsed.
                                if (dtInformation.toString().length() > 2) {
                                    JSONObject object = jsonObject.getJSONObject("dtInformation");
                                    // Gson maps the object's keys onto DoctorInformation; keys
                                    // absent from the JSON leave their values unset, which is why
                                    // each field is checked for null before use.
                                    doctorInformation = gson.fromJson(object.toString(), DoctorInformation.class);

                                    // The head image is fetched only when both photo path and sex
                                    // are known; sex picks the placeholder and error drawable, and
                                    // any value other than "男" takes the women drawable.
                                    if (doctorInformation.getPhoto() != null && doctorInformation.getSex() != null) {
                                        // 有头像的加载头像
                                        if (doctorInformation.getSex().equals("男")) {
                                            Glide.with(DoctorInfoActivity.this)
                                                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto())
                                                    .placeholder(R.drawable.icon_doctor_man).error(R.drawable.icon_doctor_man)
                                                    .into(new SimpleTarget<GlideDrawable>() {
                                                        @Override
                                                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                            // On success the decoded drawable is put into the
                                                            // circular head view by hand, because the load
                                                            // target is a SimpleTarget rather than the view
                                                            // itself.
                                                            iv_doctor_head.setImageDrawable(glideDrawable);
                                                        }
                                                    });
                                        } else {
                                            Glide.with(DoctorInfoActivity.this)
                                                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto())
                                                    .placeholder(R.drawable.icon_doctor_women).error(R.drawable.icon_doctor_women)
                                                    .into(new SimpleTarget<GlideDrawable>() {
                                                        @Override
                                                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                            iv_doctor_head.setImageDrawable(glideDrawable);
                                                        }
                                                    });
                                        }
                                    }
                                    // Each label is written only when its value is non-null, so a
                                    // missing field keeps whatever text the label already shows,
                                    // from the layout or from an earlier load.
                                    if (doctorInformation.getName() != null) {
                                        tv_doctor_name.setText(doctorInformation.getName());
                                    }

                                    if (doctorInformation.getSex() != null) {
                                        tv_doctor_sex.setText(doctorInformation.getSex());
                                    }

                                    if (doctorInformation.getAppellation() != null) {
                                        tv_doctor_appellation.setText(doctorInformation.getAppellation());
                                    }

                                    if (doctorInformation.getDepartment() != null) {
                                        tv_doctor_department.setText(doctorInformation.getDepartment());
                                    }
                                    if (doctorInformation.getSpecialty() != null) {
                                        tv_doctor_specialty.setText(doctorInformation.getSpecialty());
                                    }
                                    if (doctorInformation.getIntroduction() != null) {
                                        tv_doctor_introduction.setText(doctorInformation.getIntroduction());
                                    }
                                    if (doctorInformation.getHospital() != null) {
                                        tv_doctor_hospital.setText(doctorInformation.getHospital());
                                    }
                                    // The head row becomes clickable only after a successful
                                    // parse, so taps before that do nothing; the listener reads
                                    // the field at tap time and so uses the latest loaded model.
                                    ll_doctor_head.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(DoctorInfoActivity.this, SetDoctorHeadActivity.class);
                                            // ID is always sent, sex only when non-empty and the
                                            // photo path only when non-null, so the sex and head
                                            // extras can be absent in SetDoctorHeadActivity.
                                            intent.putExtra("ID", doctorInformation.getDt_archives_id());
                                            if (!TextUtils.isEmpty(doctorInformation.getSex())) {
                                                intent.putExtra("sex", doctorInformation.getSex());
                                            }
                                            if (doctorInformation.getPhoto() != null) {
                                                intent.putExtra("head", doctorInformation.getPhoto());
                                            }
                                            startActivity(intent);
                                        }
                                    });

                                }
                            }

                        } catch (JSONException e1) {
                            // A malformed cache entry is only logged; the screen keeps its
                            // previous content.
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            Object dtInformation = jsonObject.get("dtInformation");

                            if (dtInformation != null) {
                                // Same empty-object filter as in the fallback: {} is ignored and
                                // the screen keeps its earlier values.
                                if (dtInformation.toString().length() > 2) {
                                    JSONObject object = jsonObject.getJSONObject("dtInformation");
                                    doctorInformation = gson.fromJson(object.toString(), DoctorInformation.class);

                                    // As in onError, sex chooses between the man and women
                                    // drawables and the loaded image replaces the head view's
                                    // content.
                                    if (doctorInformation.getPhoto() != null && doctorInformation.getSex() != null) {
                                        // 有头像的加载头像
                                        if (doctorInformation.getSex().equals("男")) {
                                            Glide.with(DoctorInfoActivity.this)
                                                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto())
                                                    .placeholder(R.drawable.icon_doctor_man).error(R.drawable.icon_doctor_man)
                                                    .into(new SimpleTarget<GlideDrawable>() {
                                                        @Override
                                                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                            iv_doctor_head.setImageDrawable(glideDrawable);
                                                        }
                                                    });
                                        } else {
                                            Glide.with(DoctorInfoActivity.this)
                                                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto())
                                                    .placeholder(R.drawable.icon_doctor_women).error(R.drawable.icon_doctor_women)
                                                    .into(new SimpleTarget<GlideDrawable>() {
                                                        @Override
                                                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                            iv_doctor_head.setImageDrawable(glideDrawable);
                                                        }
                                                    });
                                        }
                                    }
                                    if (doctorInformation.getName() != null) {
                                        tv_doctor_name.setText(doctorInformation.getName());
                                    }

                                    if (doctorInformation.getSex() != null) {
                                        tv_doctor_sex.setText(doctorInformation.getSex());
                                    }

                                    if (doctorInformation.getAppellation() != null) {
                                        tv_doctor_appellation.setText(doctorInformation.getAppellation());
                                    }

                                    if (doctorInformation.getDepartment() != null) {
                                        tv_doctor_department.setText(doctorInformation.getDepartment());
                                    }
                                    if (doctorInformation.getSpecialty() != null) {
                                        tv_doctor_specialty.setText(doctorInformation.getSpecialty());
                                    }
                                    if (doctorInformation.getIntroduction() != null) {
                                        tv_doctor_introduction.setText(doctorInformation.getIntroduction());
                                    }
                                    if (doctorInformation.getHospital() != null) {
                                        tv_doctor_hospital.setText(doctorInformation.getHospital());
                                    }
                                    // Re-registered on each successful load, replacing the
                                    // previous listener on the head row.
                                    ll_doctor_head.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(DoctorInfoActivity.this, SetDoctorHeadActivity.class);
                                            intent.putExtra("ID", doctorInformation.getDt_archives_id());
                                            if (!TextUtils.isEmpty(doctorInformation.getSex())) {
                                                intent.putExtra("sex", doctorInformation.getSex());
                                            }
                                            if (doctorInformation.getPhoto() != null) {
                                                intent.putExtra("head", doctorInformation.getPhoto());
                                            }
                                            startActivity(intent);
                                        }
                                    });

                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not the expected JSON is only logged, with no message
                            // to the user, and the fields stay as they were.
                            e.printStackTrace();
                        }


                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_name:
                if (doctorInformation != null) {
                    // E.g. the name row sends defValue set to the current name, title "设置名字" and
                    // type "name".
                    setInfo(doctorInformation.getName(), "设置名字", "name");
                }
                break;
            case R.id.ll_sex:
                if (doctorInformation != null) {
                    // Sex is not edited in SetDoctorInfoActivity; it uses a local two-choice
                    // dialog and is sent directly from here.
                    setSex();
                }
                break;
            case R.id.ll_hospital:
                if (doctorInformation != null) {
                    setInfo(doctorInformation.getHospital(), "设置医院", "hospital");
                }
                break;
            case R.id.ll_appellation:
                if (doctorInformation != null) {
                    setInfo(doctorInformation.getAppellation(), "设置职称", "appellation");
                }
                break;
            case R.id.ll_department:
                if (doctorInformation != null) {
                    setInfo(doctorInformation.getDepartment(), "设置科室", "department");
                }
                break;
            case R.id.ll_specialty:
                if (doctorInformation != null) {
                    setInfo(doctorInformation.getSpecialty(), "设置专长", "specialty");
                }
                break;
            case R.id.ll_introduction:
                if (doctorInformation != null) {
                    setInfo(doctorInformation.getIntroduction(), "设置个人简介", "introduction");
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable two-option dialog; tapping an option colours it, sends the change
     * through updateSex and dismisses the dialog, so the dialog is left only by choosing one.
     */
    private void setSex() {
        View view = View.inflate(this, R.layout.dialog_set_sex, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // show() runs before the custom view is set because AlertDialog installs its own layout
        // when first shown, which would otherwise replace the view set on the window.
        if (!viewDialog.isShowing()) {
            viewDialog.show();
        }
        viewDialog.setCancelable(false);
        // Clearing this flag lets the dialog window interact with the soft keyboard.
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(view);

        final TextView rb_man = (TextView) view.findViewById(R.id.rb_man);
        final TextView rb_women = (TextView) view.findViewById(R.id.rb_women);
        rb_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour change precedes updateSex and dismiss within the same tap, and the
                // request then runs asynchronously after the dialog has closed.
                rb_man.setTextColor(getResources().getColor(R.color.textColor));
                updateSex("男");
                viewDialog.dismiss();
            }
        });

        rb_women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_women.setTextColor(getResources().getColor(R.color.textColor));
                updateSex("女");
                viewDialog.dismiss();
            }
        });

    }

    /**
     * Posts the archive id and the new sex as JSON; the value is stored locally and shown only
     * after the server replies with result "0", so a failed call leaves the old sex both on screen
     * and in the model.
     */
    private void updateSex(final String sex) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Depends on doctorInformation being loaded; the only route here is through the check in
        // onClick.
        params.put("dt_archives_id", doctorInformation.getDt_archives_id());
        params.put("sex", sex);
        final Gson gson = new Gson();
        String json = gson.toJson(params);

        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/updateDtPhoto")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure shows the same toast as a refusal from the server.
                        ToastUtils.showShort(DoctorInfoActivity.this, "修改失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when result is missing, and the catch turns that
                            // into the failure toast as well.
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                ToastUtils.showShort(DoctorInfoActivity.this, "修改成功!");
                                // Updating the model as well as the label keeps the sex extra sent
                                // by the head row in step without waiting for the next onResume
                                // reload.
                                doctorInformation.setSex(sex);
                                tv_doctor_sex.setText(sex);
                            } else {
                                ToastUtils.showShort(DoctorInfoActivity.this, "修改失败，请稍后再试！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(DoctorInfoActivity.this, "修改失败，请稍后再试！");
                        }
                    }
                });
    }

    /**
     * Opens the generic editor: defValue pre-fills it, title labels it, type says which field to
     * change and id identifies the doctor record. No result is awaited, because onResume reloads
     * the profile when this screen returns.
     */
    private void setInfo(String defValue, String title, String type) {
        Intent intent = new Intent(DoctorInfoActivity.this, SetDoctorInfoActivity.class);
        // defValue may be null when that field was missing in the loaded profile.
        intent.putExtra("defValue", defValue);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("id", doctorInformation.getDt_archives_id());
        startActivity(intent);
    }

}

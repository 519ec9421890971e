/*
 * Shows the signed-in user's profile tab and switches its layout between doctor and patient by the
 * user type that UserInfo stores. initView binds the views, starts any first-run guide, wires the
 * rows for the current role and fetches that role's profile. initData sets the title, wires the
 * rows shared by both roles, and keeps the host MainActivity and the "Cache" preferences, and
 * onResume fetches the profile again. Each fetch posts the phone number as JSON, caches the raw
 * reply under "user" plus the phone, and falls back to that cached reply when the request fails.
 * The parsed profile is kept in a field and passed as an extra to the screens the rows open, while
 * the exit row clears the login state and closes the host activity.
 */
package com.prilerix.hxpczd.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.AboutUsActivity;
import com.prilerix.hxpczd.activity.ArchivesInfoActivity;
import com.prilerix.hxpczd.activity.DoctorInfoActivity;
import com.prilerix.hxpczd.activity.FeedbackActivity;
import com.prilerix.hxpczd.activity.GuideActivity;
import com.prilerix.hxpczd.activity.HistorySymptomActivity;
import com.prilerix.hxpczd.activity.IllnessHistoryActivity;
import com.prilerix.hxpczd.activity.LoginActivity;
import com.prilerix.hxpczd.activity.MainActivity;
import com.prilerix.hxpczd.activity.MyCollectionActivity;
import com.prilerix.hxpczd.activity.MyQRCodeActivity;
import com.prilerix.hxpczd.activity.NowSymptomActivity;
import com.prilerix.hxpczd.activity.SetDoctorNoticeActivity;
import com.prilerix.hxpczd.activity.SetHeadImageActivity;
import com.prilerix.hxpczd.activity.UpdatePasswordActivity;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    private TextView tv_title_bar_title;
    private LinearLayout ll_mine_update_password;
    private LinearLayout ll_mine_opinion;
    private LinearLayout ll_mine_about_us;
    private LinearLayout ll_doctor_info;
    private CircleImageView iv_mine_user_image;
    private TextView tv_mine_username;
    private TextView tv_mine_user_job;
    private TextView tv_mine_station;
    private LinearLayout ll_mine_archives;
    private LinearLayout ll_mine_history;
    private LinearLayout ll_mine_history_symptom;
    private LinearLayout ll_mine_now_symptom;
    private LinearLayout ll_mine_er_code;
    private CircleImageView iv_mine_patienr_image;
    private LinearLayout ll_exit;
    /**
     * Last patient profile that was parsed. It stays null until a live or cached reply yields one,
     * and the patient rows pass it as the "bean" extra, so a tap made before any data arrives
     * sends null.
     */
    private PatientInformationBean patientInformationBean;
    private TextView tv_patient_name;
    private LinearLayout ll_mine_collection;
    private MainActivity activity;
    /**
     * Last doctor profile parsed from "dtInformation". The doctor row passes it as the "info"
     * extra, and it is null until a reply has been parsed.
     */
    private DoctorInformation doctorInformation;
    /**
     * The "Cache" preferences, assigned in initData. They hold the raw profile reply under "user"
     * plus the phone, and the doctor and patient fetches write to that same key.
     */
    private SharedPreferences prefs;
    /**
     * The "guide" preferences, read by showGuide for the first-run flags.
     */
    private SharedPreferences guide;
    private LinearLayout ll_mine_notice;
    private LinearLayout ll_patient_info;
    private LinearLayout ll_mine_patient;
    /**
     * Contact store that is emptied with deleteAll when the user confirms exit.
     */
    private ContactDAO dao;
    /**
     * Request code for the combined camera and storage request made by the current-symptom row.
     * onRequestPermissionsResult acts only on this value.
     */
    private static final int PERMISSIONS_REQUEST_MAKE_PHOTO_READ_PHOTO = 11;

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_mine, null);
        // Every view field is bound here. setListener and setTitle, called from initData, read
        // these fields, so initView must run before initData.
        tv_title_bar_title = (TextView) view.findViewById(R.id.tv_title_bar_title);
        ll_mine_update_password = (LinearLayout) view.findViewById(R.id.ll_mine_update_password);
        ll_mine_opinion = (LinearLayout) view.findViewById(R.id.ll_mine_opinion);
        ll_mine_about_us = (LinearLayout) view.findViewById(R.id.ll_mine_about_us);
        ll_doctor_info = (LinearLayout) view.findViewById(R.id.ll_doctor_info);
        ll_mine_notice = (LinearLayout) view.findViewById(R.id.ll_mine_notice);
        ll_patient_info = (LinearLayout) view.findViewById(R.id.ll_patient_info);
        ll_mine_patient = (LinearLayout) view.findViewById(R.id.ll_mine_patient);
        iv_mine_user_image = (CircleImageView) view.findViewById(R.id.iv_mine_user_image);
        tv_mine_username = (TextView) view.findViewById(R.id.tv_mine_username);
        tv_mine_user_job = (TextView) view.findViewById(R.id.tv_mine_user_job);
        tv_mine_station = (TextView) view.findViewById(R.id.tv_mine_station);
        ll_mine_archives = (LinearLayout) view.findViewById(R.id.ll_mine_archives);
        ll_mine_history = (LinearLayout) view.findViewById(R.id.ll_mine_history);
        ll_mine_history_symptom = (LinearLayout) view.findViewById(R.id.ll_mine_history_symptom);
        ll_mine_now_symptom = (LinearLayout) view.findViewById(R.id.ll_mine_now_symptom);
        ll_mine_er_code = (LinearLayout) view.findViewById(R.id.ll_mine_er_code);
        iv_mine_patienr_image = (CircleImageView) view.findViewById(R.id.iv_mine_patienr_image);
        ll_exit = (LinearLayout) view.findViewById(R.id.ll_exit);
        tv_patient_name = (TextView) view.findViewById(R.id.tv_patient_name);
        ll_mine_collection = (LinearLayout) view.findViewById(R.id.ll_mine_collection);
        // The collection row is wired for both roles, before the role branch.
        ll_mine_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MyCollectionActivity.class));
            }
        });
        // Runs for both roles, because showGuide checks the user type itself.
        showGuide();
        dao=new ContactDAO(getActivity());
        // The type is read from UserInfo on each call. A type that matches neither constant leaves
        // every role row at its layout default and fetches nothing.
        if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())) {
            // Doctor layout: the doctor header and the notice row are shown, and both patient
            // sections are hidden.
            ll_doctor_info.setVisibility(View.VISIBLE);
            ll_mine_notice.setVisibility(View.VISIBLE);
            ll_patient_info.setVisibility(View.GONE);
            ll_mine_patient.setVisibility(View.GONE);
            ll_mine_notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDoctorNotice();
                }
            });
            // Fetches the doctor profile at once, and onResume fetches it again each time the tab
            // resumes.
            showDoctorInfo();
        } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())) {
            // Patient layout, the mirror of the doctor branch: the patient header and the patient
            // rows are shown.
            ll_doctor_info.setVisibility(View.GONE);
            ll_mine_notice.setVisibility(View.GONE);
            ll_patient_info.setVisibility(View.VISIBLE);
            ll_mine_patient.setVisibility(View.VISIBLE);
            // Each patient row reads patientInformationBean at tap time, not when the listener is
            // built, so it passes whatever profile was parsed last.
            ll_mine_archives.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArchivesInfoActivity.class);
                    intent.putExtra("bean", patientInformationBean);
                    startActivity(intent);
                }
            });
            ll_mine_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IllnessHistoryActivity.class);
                    intent.putExtra("bean", patientInformationBean);
                    startActivity(intent);
                }
            });
            ll_mine_history_symptom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HistorySymptomActivity.class);
                    intent.putExtra("bean", patientInformationBean);
                    startActivity(intent);
                }
            });
            ll_mine_now_symptom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both CAMERA and READ_EXTERNAL_STORAGE must already be granted to open the
                    // symptom screen directly. Otherwise the row asks for both at once under code
                    // 11, and the screen can open later from onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(context, NowSymptomActivity.class);
                        intent.putExtra("bean", patientInformationBean);
                        startActivity(intent);
                    }else {
                        ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_MAKE_PHOTO_READ_PHOTO);
                    }
                }
            });
            // Starts the asynchronous patient fetch, so the bean is still null when initView
            // returns.
            showPatientInfo();
        }
        return view;
    }

    /**
     * 页面引导
     */
    private void showGuide() {
        // Mode 0 is Context.MODE_PRIVATE.
        guide = context.getSharedPreferences("guide", 0);
        // A missing flag reads as false, so a user with no stored flag counts as a first visit.
        // This method only reads the two flags and writes neither of them.
        boolean doctorFirstMine = guide.getBoolean("doctorFirstMine", false);
        if (!doctorFirstMine) {
            // Each guide opens only for its own role. The boolean extra names which guide is being
            // requested.
            if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())) {
                startActivity(new Intent(App.getmContext(), GuideActivity.class).putExtra("doctor_first_mine", true));
            }
        }
        boolean patientFirstMine = guide.getBoolean("patientFirstMine", false);
        if (!patientFirstMine) {
            if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())) {
                startActivity(new Intent(App.getmContext(), GuideActivity.class).putExtra("patient_first_mine", true));
            }
        }
    }

    /**
     * 设置医生公告
     */
    private void setDoctorNotice() {
        startActivity(new Intent(context, SetDoctorNoticeActivity.class));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored here, apart from the call to super.
        if(requestCode==PERMISSIONS_REQUEST_MAKE_PHOTO_READ_PHOTO) {
            // Checks the results by index in the order of the request array: index 0 is CAMERA and
            // index 1 is READ_EXTERNAL_STORAGE. An empty array, as from an interrupted request, or
            // any single denial shows the denial toast.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, NowSymptomActivity.class);
                intent.putExtra("bean", patientInformationBean);
                startActivity(intent);
            }else{
                Toast.makeText(context, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 展示患者信息并保存到缓存里面
     */
    private void showPatientInfo() {
        // The phone from UserInfo is the only request field. Gson turns the map into, for example,
        // {"phone":"12345678901"}, which is sent as the form parameter "json".
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("phone", UserInfo.getPhone(App.getmContext()));
        Gson gson = new Gson();
        String json = gson.toJson(params);

        // The callbacks run after the request completes, and they write patientInformationBean and
        // the patient avatar and name.
        OkHttpUtils.post().url("https://app-server.example:8043/pczd/appuser/ptInformation").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Offline fallback that reads the last raw reply cached by a doctor or patient
                // fetch. With nothing cached, the views keep whatever they already show.
                String user = prefs.getString("user" + UserInfo.getPhone(App.getmContext()), "");
                if (!TextUtils.isEmpty(user)) {
                    try {
                        JSONObject result = new JSONObject(user);
                        // A reply without "result" makes getString throw, and the exception is
                        // only printed.
                        String resultCode = result.getString("result");
                        if (resultCode.equals("0")) {
                            // JSONObject.get throws JSONException when the key is absent, so a
                            // reply without "ptInformation" ends in the catch. A key that is
                            // present with an empty value takes the else branch instead.
                            Object ptInformation_empty = result.get("ptInformation");
                            if (ptInformation_empty != null && !TextUtils.isEmpty(ptInformation_empty.toString())) {
                                JSONObject ptInformation = result.getJSONObject("ptInformation");
                                patientInformationBean = parserPatientInfo(ptInformation);
                                if (patientInformationBean != null) {
                                    // Only the exact value "女" selects the women icon as
                                    // placeholder and error image. Any other sex, including null,
                                    // uses the man icon.
                                    if ("女".equals(patientInformationBean.getSex())) {
                                        // The image URL is the loadImg endpoint followed by the
                                        // photo path as stored. The SimpleTarget puts the loaded
                                        // drawable, or the placeholder, into the patient avatar.
                                        Glide.with(context).load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + patientInformationBean.getPhoto()).placeholder(R.drawable.icon_patient_women).error(R.drawable.icon_patient_women).into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                iv_mine_patienr_image.setImageDrawable(resource);
                                            }
                                        });
                                    } else {
                                        Glide.with(context).load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + patientInformationBean.getPhoto()).placeholder(R.drawable.icon_patient_man).error(R.drawable.icon_patient_man).into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                iv_mine_patienr_image.setImageDrawable(resource);
                                            }
                                        });
                                    }
                                    if (patientInformationBean != null) {
                                        // A null or empty name falls back to "hx" plus characters
                                        // 7 to 10 of the bean's phone. For example, 12345678901
                                        // gives hx8901.
                                        if (patientInformationBean.getName() != null && !patientInformationBean.getName().equals("")) {
                                            tv_patient_name.setText(patientInformationBean.getName());
                                        } else {
                                            tv_patient_name.setText("hx" + patientInformationBean.getPhone().substring(7, 11));
                                        }
                                    }

                                }

                            } else {
                                // An empty "ptInformation" still leaves a non-null, empty bean, so
                                // the rows pass an empty profile instead of null. The name here
                                // comes from the phone stored in UserInfo.
                                patientInformationBean = new PatientInformationBean();
                                tv_patient_name.setText("hx" + UserInfo.getPhone(App.getmContext()).substring(7, 11));
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // The raw reply is cached before it is parsed, so a reply that later fails to
                // parse, or has a non-zero result, still replaces the earlier cache entry. commit
                // writes to disk synchronously.
                prefs.edit().putString("user" + UserInfo.getPhone(App.getmContext()), response.toString()).commit();
                try {
                    // From here on, the handling repeats the cache path in onError, this time on
                    // the live reply.
                    JSONObject result = new JSONObject(response);
                    String resultCode = result.getString("result");
                    // A result other than "0" leaves both the bean and the views unchanged.
                    if (resultCode.equals("0")) {
                        Object ptInformation_empty = result.get("ptInformation");
                        if (ptInformation_empty != null && !TextUtils.isEmpty(ptInformation_empty.toString())) {
                            JSONObject ptInformation = result.getJSONObject("ptInformation");
                            patientInformationBean = parserPatientInfo(ptInformation);
                            if (patientInformationBean != null) {
                                if ("女".equals(patientInformationBean.getSex())) {
                                    Glide.with(context).load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + patientInformationBean.getPhoto()).placeholder(R.drawable.icon_patient_women).error(R.drawable.icon_patient_women).into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            iv_mine_patienr_image.setImageDrawable(resource);
                                        }
                                    });
                                } else {
                                    Glide.with(context).load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + patientInformationBean.getPhoto()).placeholder(R.drawable.icon_patient_man).error(R.drawable.icon_patient_man).into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            iv_mine_patienr_image.setImageDrawable(resource);
                                        }
                                    });
                                }
                                if (patientInformationBean != null) {
                                    if (patientInformationBean.getName() != null && !patientInformationBean.getName().equals("")) {
                                        tv_patient_name.setText(patientInformationBean.getName());
                                    } else {
                                        tv_patient_name.setText("hx" + patientInformationBean.getPhone().substring(7, 11));
                                    }
                                }

                            }

                        } else {
                            // Same empty-profile fallback as in onError: a non-null blank bean and
                            // a name built from the stored phone.
                            patientInformationBean = new PatientInformationBean();
                            tv_patient_name.setText("hx" + UserInfo.getPhone(App.getmContext()).substring(7, 11));

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the host activity's new-follow-up flag whenever this tab resumes. activity is
        // assigned in initData, so initData must have run first.
        activity.setNewFollowUp(false);
        // Fetching on every resume lets changes made in the screens opened from this tab show when
        // the user returns.
        if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())) {
            showDoctorInfo();
        }
        if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())) {
            showPatientInfo();
        }
    }

    /**
     * 解析患者信息
     *
     * @param ptInformation
     * @return PatientInformationBean
     */
    private PatientInformationBean parserPatientInfo(JSONObject ptInformation) {
        // Maps the JSON fields onto PatientInformationBean by field name. A new Gson is created
        // per call, so no state is kept between calls.
        Gson gson = new Gson();
        PatientInformationBean informationBean = gson.fromJson(ptInformation.toString(), PatientInformationBean.class);
        return informationBean;
    }

    /**
     * 展示医生信息
     */
    private void showDoctorInfo() {
        // Same request body as the patient fetch, sent to the doctor information endpoint.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("phone", UserInfo.getPhone(App.getmContext()));
        // Declared final so the anonymous callback can reuse it for fromJson.
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post().url("https://app-server.example:8043/pczd/appuser/dtInformation").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Falls back to the same "user" plus phone cache entry that the patient path uses.
                String user = prefs.getString("user" + UserInfo.getPhone(App.getmContext()), "");
                if (!TextUtils.isEmpty(user)) {
                    try {
                        JSONObject result = new JSONObject(user);
                        // Unlike the patient path, no result code is checked. A missing
                        // "dtInformation" key throws, and the exception is only printed.
                        Object dtInformation_empty = result.get("dtInformation");
                        if (dtInformation_empty != null && !TextUtils.isEmpty(dtInformation_empty.toString())) {
                            // Parses the value's string form, so Gson can map fields only when
                            // "dtInformation" holds a JSON object.
                            doctorInformation = gson.fromJson(dtInformation_empty.toString(), DoctorInformation.class);
                            // The avatar loads only when both photo and sex are present; otherwise
                            // the view keeps its current image. Exactly "男" picks the man icon,
                            // and any other non-null sex picks the women icon.
                            if (doctorInformation.getPhoto() != null && doctorInformation.getSex() != null) {
                                if (doctorInformation.getSex().equals("男")) {
                                    Glide.with(context).load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto()).placeholder(R.drawable.icon_doctor_man).error(R.drawable.icon_doctor_man).into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            iv_mine_user_image.setImageDrawable(resource);
                                        }
                                    });

                                } else {
                                    Glide.with(context).load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto()).placeholder(R.drawable.icon_doctor_women).error(R.drawable.icon_doctor_women).into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            iv_mine_user_image.setImageDrawable(resource);
                                        }
                                    });
                                }
                            }
                            // Each text is set only when its value is non-null, so a missing value
                            // leaves the earlier text in place.
                            if (doctorInformation.getName() != null) {
                                tv_mine_username.setText(doctorInformation.getName());
                            }
                            if (doctorInformation.getAppellation() != null) {
                                tv_mine_user_job.setText(doctorInformation.getAppellation());
                            }
                            if (doctorInformation.getDepartment() != null) {
                                tv_mine_station.setText(doctorInformation.getDepartment());
                            }
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                }
            }

            @Override
            public void onResponse(String response, int id) {
                // Caches the reply before parsing, as the patient path does, overwriting the
                // shared key.
                prefs.edit().putString("user" + UserInfo.getPhone(App.getmContext()), response.toString()).commit();
                try {
                    JSONObject result = new JSONObject(response);
                    Object dtInformation_empty = result.get("dtInformation");
                    if (dtInformation_empty != null && !TextUtils.isEmpty(dtInformation_empty.toString())) {
                        // Replaces doctorInformation on every parsed reply, so the doctor row
                        // always passes the latest profile.
                        doctorInformation = gson.fromJson(dtInformation_empty.toString(), DoctorInformation.class);
                        if (doctorInformation.getPhoto() != null && doctorInformation.getSex() != null) {
                            if (doctorInformation.getSex().equals("男")) {
                                Glide.with(context).load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto()).placeholder(R.drawable.icon_doctor_man).error(R.drawable.icon_doctor_man).into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        iv_mine_user_image.setImageDrawable(resource);
                                    }
                                });

                            } else {
                                Glide.with(context).load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto()).placeholder(R.drawable.icon_doctor_women).error(R.drawable.icon_doctor_women).into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        iv_mine_user_image.setImageDrawable(resource);
                                    }
                                });
                            }
                        }
                        if (doctorInformation.getName() != null) {
                            tv_mine_username.setText(doctorInformation.getName());
                        }
                        if (doctorInformation.getAppellation() != null) {
                            tv_mine_user_job.setText(doctorInformation.getAppellation());
                        }
                        if (doctorInformation.getDepartment() != null) {
                            tv_mine_station.setText(doctorInformation.getDepartment());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void initData() {
        super.initData();
        // setTitle and setListener use view fields bound in initView.
        setTitle();
        setListener();
        // The host must be a MainActivity, or this cast throws ClassCastException. onResume relies
        // on this reference.
        activity = (MainActivity) getActivity();
        // Assigned here, although the fetch callbacks started from initView read it, so a reply
        // has to arrive after this line has run.
        prefs = activity.getSharedPreferences("Cache", Context.MODE_PRIVATE);
    }

    /**
     * 设置监听器
     */
    private void setListener() {

        // The QR code, password, feedback and about rows simply open their screens, with no extras
        // and for both roles.
        ll_mine_er_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyQRCodeActivity.class);
                startActivity(intent);
            }
        });

        ll_mine_update_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UpdatePasswordActivity.class));
            }
        });

        ll_mine_opinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FeedbackActivity.class));
            }
        });

        ll_mine_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AboutUsActivity.class));
            }
        });

        // Opens the head-image screen with the archive id as "ID". It adds "head" when a photo
        // path exists and "sex" when the sex is non-empty, and it sends an empty ID when no
        // profile has been parsed yet.
        ll_patient_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetHeadImageActivity.class);
                if (patientInformationBean != null) {
                    String id = patientInformationBean.getPt_archives_id();
                    if (patientInformationBean.getPhoto() != null) {
                        intent.putExtra("head", patientInformationBean.getPhoto());
                    }
                    if (!TextUtils.isEmpty(patientInformationBean.getSex())) {
                        intent.putExtra("sex", patientInformationBean.getSex());
                    }
                    intent.putExtra("ID", id);
                    startActivity(intent);
                } else {
                    intent.putExtra("ID", "");
                    startActivity(intent);
                }

            }
        });

        ll_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit asks for confirmation first. Nothing is cleared until the confirm button is
                // pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("您确定退出吗？");
                // The negative button carries the confirm label and performs the sign-out. The
                // positive button carries the cancel label with a null listener, so it only
                // dismisses the dialog.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login screen is started before the cleanup steps and before finish,
                        // so it is the screen left once the host closes.
                        startActivity(new Intent(context, LoginActivity.class));
                        // Only "password" is removed from the "config" preferences; every other
                        // key there stays.
                        SharedPreferences preferences = context.getSharedPreferences("config",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.remove("password");
                        edit.commit();// 提交状态
                        // The chat logout runs asynchronously with true as its first argument.
                        // Both outcomes are only logged, so the steps below run without waiting
                        // for it.
                        EMClient.getInstance().logout(true, new EMCallBack() {

                            @Override
                            public void onSuccess() {
                                LogUtils.debug("TAG", "退出成功");
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }

                            @Override
                            public void onError(int code, String message) {
                                LogUtils.debug("TAG", "退出失败" + code + "-----" + message);
                            }
                        });
                        // Tells the analytics library that the account has signed off.
                        MobclickAgent.onProfileSignOff();//统计退出帐号
                        // Empties the whole contact store through ContactDAO before the host
                        // activity finishes.
                        dao.deleteAll();//退出的时候删除所有数据
                        ((Activity) context).finish();

                    }
                });

                // A null listener means this button only closes the dialog.
                builder.setPositiveButton("取消", null);
                builder.show();

            }
        });

        // Passes doctorInformation as "info", which is null until a doctor reply has been parsed.
        ll_doctor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DoctorInfoActivity.class);
                intent.putExtra("info", doctorInformation);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置界面标题栏文字
     */
    private void setTitle() {
        // The title text is fixed and the same for both roles.
        tv_title_bar_title.setText("平喘之道");

    }
}

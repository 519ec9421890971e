/*
 * Shows one patient's record to the signed-in user and offers contact actions: follow or unfollow,
 * edit the note, delete the friend, chat and phone. The patient arrives as a
 * FriendBean.MembersBean in the launching intent. Its recipient value is the key for every lookup:
 * the info request, the cache key, the chat id and the dialled number. getPatientInfo posts that
 * value, caches the raw reply in SharedPreferences and passes the parsed PatientInformationBean to
 * showPatientInfo, which fills the views and the three picture strips. When the network fails, the
 * cached reply is parsed instead. Four header rows expand and collapse their sections, each
 * tracked by its own boolean.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.HorizontalImageAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.prilerix.hxpczd.view.HorizontalListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller with no state beyond its fields. onCreate must run initView, then initData,
 * then setListener, because each step reads what the step before it set.
 */
public class PatientDataActivity extends BaseActivity {

    /**
     * Header rows the user taps. Each is paired in setListener with one ll_ container, one arrow
     * ImageView and one boolean below.
     */
    private LinearLayout history_click;
    private LinearLayout data_click;
    private LinearLayout now_symptom_click;
    private LinearLayout patient_info_click;
    /**
     * Open flags for the four sections, one per header. They start false, so the first tap on a
     * header makes its section VISIBLE and switches its arrow to icon_up. They are changed only
     * inside the click handlers, so they stay in step with the visibility that those handlers set.
     */
    private boolean patient_info_open = false;
    private boolean now_symptom = false;
    private boolean data = false;
    private boolean history = false;

    // 点击后显示或隐藏的布局
    private LinearLayout ll_patient_info;
    private LinearLayout ll_now_symptom;
    private LinearLayout ll_data;
    private LinearLayout ll_history;
    // 展开/收起的箭头图标
    private ImageView iv_patient_info;
    private ImageView iv_now_symptom;
    private ImageView iv_data;
    private ImageView iv_history;
    // 医疗资料的让横向滑动的listview
    private HorizontalListView hlv_record;
    private HorizontalListView hlv_result;
    private HorizontalListView hlv_medication;

    // 医疗资料
    private TextView tv_patient_sex; // 性别
    /**
     * Filled only when the birthday timestamp is non-zero. Otherwise it keeps whatever the layout
     * gave it.
     */
    private TextView tv_patient_birthday;
    private TextView tv_patient_name; // 名字
    private TextView tv_patient_date; // 登记时间
    private TextView tv_patient_card; // 身份证号码
    private TextView tv_family_name; // 居住地(户籍)
    private TextView tv_patient_address; // 现住址
    private TextView tv_parent_name; // 患者联系人
    private TextView tv_patient_relation; // 联系人与患者关系
    private TextView tv_patient_first_asthma; //初次哮喘时间
    private TextView tv_patient_first_cough; // 初次咳嗽/咳痰时间
    private TextView tv_patient_confirm_asthma; //确诊哮喘时间
    private TextView tv_patient_confirm_cough; // 确诊咳嗽时间

    /**
     * Each of these shows 有 when the server value is 1 and 无 for any other value except -1. A
     * value of -1 leaves the view's text untouched.
     */
    private TextView tv_patient_cough; //咳嗽/咳痰
    private TextView tv_patient_asthma; // 喘息
    private TextView tv_patient_stuffy; //胸部压闷感
    private TextView tv_patient_breath; //呼吸困难
    private TextView tv_patient_night_disease;//夜间憋醒
    private TextView tv_patient_limited;//运动/日常活动受限
    private TextView tv_patient_runnynose; //流涕
    private TextView tv_patient_stuffynose;// 鼻塞
    private TextView tv_patient_sneezing; //喷嚏
    private TextView tv_patient_nasal_itching;//鼻痒
    private TextView tv_patient_eye_itching;//眼痒
    private TextView tv_patient_eczema; //湿疹症状
    private TextView tv_patient_height;//身高
    private TextView tv_patient_weight;//体重

    /**
     * 非急性发作期的症状
     */
    private TextView tv_patient_cough2; //咳嗽/咳痰
    /**
     * Same tri-state display as the first symptom group, read from the getters ending in 2.
     */
    private TextView tv_patient_breathing2; // 喘息
    private TextView tv_patient_stuffy2; //胸部压闷感
    private TextView tv_patient_breath2; //呼吸困难
    private TextView tv_patient_night_disease2;//夜间憋醒
    private TextView tv_patient_limited2;//运动/日常活动受限
    private TextView tv_patient_runnynose2; //流涕
    private TextView tv_patient_stuffynose2;// 鼻塞
    private TextView tv_patient_sneezing2; //喷嚏
    private TextView tv_patient_nasal_itching2;//鼻痒
    private TextView tv_patient_eye_itching2;//眼痒
    private TextView tv_patient_eczema2; //湿疹症状

    /**
     * Tri-state like the symptom views, except gestational age, which is a string shown with 周
     * appended.
     */
    private TextView tv_patient_diarrhea; //拉稀
    private TextView tv_patient_bloody; //大便带血
    private TextView tv_patient_history_pretermbirth; //早产史
    private TextView tv_patient_gestationalage; //孕周数

    private TextView tv_patient_tuberculosis;//结核病
    private TextView tv_patient_allergicrhinitis; //过敏性鼻炎
    private TextView tv_patient_history_eczema; //湿疹


    private TextView tv_patient_history_allergicdisease; //其他过敏性疾病
    private TextView tv_patient_other_medicalhistory; //其他重要疾病史
    private TextView tv_patient_family_history_asthma; //家族40岁前哮喘
    private TextView tv_patient_history_feeding; // 喂养方式

    /**
     * These containers become VISIBLE only when their yes/no flag is exactly 1, and GONE for any
     * other value except -1. At -1 they keep their layout visibility.
     */
    private LinearLayout ll_patient_history_allergicdisease_name; // 隐藏父容器
    private TextView tv_patient_history_allergicdisease_name; //其他过敏性疾病名称

    private LinearLayout ll_patient_family_history_asthma_name; // 隐藏文本的父容器
    private TextView tv_patient_family_history_asthma_name; // 家族40岁前哮喘名称


    /**
     * Shows icon_focused when bean.getFocus() is 1 and icon_focus otherwise. It is set in initData
     * and changed again only after a follow request succeeds.
     */
    private ImageView iv_focus; //  添加关注
    private ImageView iv_change_note; // 去设置备注
    private CircleImageView civ_details_head; //患者头像
    private Button btn_delete; // 删除好友
    private Button btn_send_message; //发送消息
    /**
     * Read from the intent extra "bean" in initData and never replaced. It must be non-null,
     * because almost every handler dereferences it. Its focus value is updated in place after
     * follow changes, so later taps see the new state.
     */
    private FriendBean.MembersBean bean;
    private ImageView iv_back;
    /**
     * Used only after a successful delete, to remove the local contact whose key is the recipient.
     */
    private ContactDAO dao;
    /**
     * Private preferences file named "Cache". The key "pt" plus the recipient holds the last raw
     * patient-info response.
     */
    private SharedPreferences prefs;
    /**
     * Created on the first getPatientInfo call and reused on later calls. It is dismissed in both
     * callbacks.
     */
    private ProgressDialog dialog;
    private RelativeLayout rl_call_patient;  // 打电话

    /**
     * Request code for the CALL_PHONE runtime prompt. onRequestPermissionsResult matches on it to
     * place the call once the user grants.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 11; //拨打电话
    /**
     * Set only when the diagnosis type string is non-empty.
     */
    private TextView tv_now_illness;
    private TextView tv_patient_family_history_smoking;
    /**
     * Shown with the smoking detail only when parentsSmoke is 1. It is GONE for any other value,
     * including -1, unlike the other two detail containers.
     */
    private LinearLayout ll_patient_family_history_smoking_name;
    private TextView tv_patient_family_history_smoking_name;



    /**
     * setContentView and the view lookups must come first, because initData sets iv_focus and the
     * listeners need bean already loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    /**
     * Wires every click handler. Each handler reads bean at click time, so bean must already be
     * set by initData.
     */
    private void setListener() {
        // 基本信息
        patient_info_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same open/close pattern is repeated for all four sections. Collapsing sets
                // GONE, which frees the space, and shows the down arrow. Expanding sets VISIBLE
                // and shows the up arrow. The flag is flipped last in each branch.
                if (patient_info_open){
                    ll_patient_info.setVisibility(View.GONE);
                    iv_patient_info.setImageResource(R.drawable.icon_down);
                    patient_info_open = false;
                }else {
                    ll_patient_info.setVisibility(View.VISIBLE);
                    iv_patient_info.setImageResource(R.drawable.icon_up);
                    patient_info_open = true;
                }
            }
        });
        // 现在症状
        now_symptom_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (now_symptom){
                    ll_now_symptom.setVisibility(View.GONE);
                    iv_now_symptom.setImageResource(R.drawable.icon_down);
                    now_symptom = false;
                }else {
                    ll_now_symptom.setVisibility(View.VISIBLE);
                    iv_now_symptom.setImageResource(R.drawable.icon_up);
                    now_symptom = true;
                }
            }
        });
        // 数据过程
        data_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data){
                    ll_data.setVisibility(View.GONE);
                    iv_data.setImageResource(R.drawable.icon_down);
                    data = false;
                }else {
                    ll_data.setVisibility(View.VISIBLE);
                    iv_data.setImageResource(R.drawable.icon_up);
                    data = true;
                }
            }
        });
        // 病史
        history_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history){
                    ll_history.setVisibility(View.GONE);
                    iv_history.setImageResource(R.drawable.icon_down);
                    history = false;
                }else {
                    ll_history.setVisibility(View.VISIBLE);
                    iv_history.setImageResource(R.drawable.icon_up);
                    history = true;
                }
            }
        });

        // 添加/删除关注
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A focus value of 1 means the patient is followed, so the tap unfollows. Any
                // other value, 0 included, sends a follow request. The icon and bean change only
                // when the server replies with success.
                if (1 == bean.getFocus()){
                    deleteFollow(); // 取消关注
                }else {
                    addFollow(); // 添加关注
                }
            }
        });

        // 去设置备注
        iv_change_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SetNoteActivity always gets the phone. The note extra is added only when the
                // note is neither null nor empty, so the receiver sees no "note" extra in that
                // case.
                Intent intent = new Intent(PatientDataActivity.this, SetNoteActivity.class);
                intent.putExtra("phone", bean.getRecipient());
                String note = bean.getNote();
                if (!TextUtils.isEmpty(note)) {
                    LogUtils.debug("TAG",note);
                    intent.putExtra("note", note);
                }
                startActivity(intent);
            }
        });

        // 返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // 删除好友
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as a final local before the dialog is built, so the anonymous callback
                // can use it after the click handler returns.
                final String relationship_id = bean.getRelationship_id();
                // 询问用户是否删除
                AlertDialog.Builder builder  = new AlertDialog.Builder( PatientDataActivity.this ) ;
                builder.setTitle("确定删除好友？" ) ;
                builder.setMessage("删除该好友会将您和他的聊天记录一并删除，是否确定？" ) ;
                // The negative slot carries the 确定 label and runs the delete. The positive slot
                // carries 取消 and does nothing. Swapping the listeners would swap which label
                // deletes.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 调用删除好友的方法
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        // Serialized by Gson into a single-key JSON object such as
                        // {"relationship_id":"42"}. It is sent as the form field "json", as in
                        // every other request here.
                        map.put("relationship_id",relationship_id);
                        Gson gson = new Gson();
                        String json = gson.toJson(map);

                        OkHttpUtils
                                .post()
                                .url("https://app-server.example:8043/pczd/appuser/refused")
                                .addParams("json", json)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ToastUtils.showShort(PatientDataActivity.this, "系统错误, 删除失败!");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            // The server's "result" field decides success, and
                                            // only the exact string "0" counts. A missing field
                                            // throws JSONException and falls into the catch, which
                                            // shows the same failure toast.
                                            JSONObject jsonObject = new JSONObject(response.toString());
                                            String result = jsonObject.getString("result");
                                            if ("0".equals(result)) {
                                                ToastUtils.showShort(PatientDataActivity.this, "删除成功!");
                                                // The local contact row goes first, then the chat
                                                // conversation is deleted with its stored messages,
                                                // as the dialog text warns. finish then closes the
                                                // screen, so the deleted friend's record is not left
                                                // on view.
                                                dao.deleteContact(bean.getRecipient());
                                                EMClient.getInstance().chatManager().deleteConversation(bean.getRecipient(), true);
                                                finish();
                                            } else {
                                                ToastUtils.showShort(PatientDataActivity.this, "系统错误, 删除失败!");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtils.showShort(PatientDataActivity.this, "系统错误, 删除失败!");
                                        }
                                    }
                                });
                    }
                } ) ;
                // Empty listener. The dialog closes by default when any button is pressed.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                } ) ;
                builder.show();
            }
        });

        // 发消息
        btn_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ECChatActivity receives the recipient as userId, the single-chat type and the
                // whole bean, so it can show the friend without another lookup.
                Intent intent = new Intent(PatientDataActivity.this, ECChatActivity.class);
                intent.putExtra("userId", bean.getRecipient());
                intent.putExtra("chatType", EMMessage.ChatType.Chat);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });

        // 拨打电话
        rl_call_patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请拨打电话权限
                if (ContextCompat.checkSelfPermission(PatientDataActivity.this,
                        android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    ActivityCompat.requestPermissions(PatientDataActivity.this,
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            PERMISSIONS_REQUEST_CALL_PHONE);

                } else {
                    //拨打电话
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getRecipient()));
                    // ACTION_CALL dials at once rather than opening the dialer, which is why the
                    // CALL_PHONE grant is checked first. When the grant is missing, the request
                    // above is made and the call is placed from onRequestPermissionsResult
                    // instead.
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Loads the patient, prepares the DAO and cache, sets the follow icon, then starts the network
     * fetch. prefs must be assigned before getPatientInfo, because its error callback reads the
     * cache.
     */
    private void initData() {
        // Casts the serialized extra. If the launching intent lacks "bean", this is null and the
        // next line throws.
        bean = (FriendBean.MembersBean) getIntent().getSerializableExtra("bean");
        dao = new ContactDAO(getApplicationContext());
        prefs = getSharedPreferences("Cache", MODE_PRIVATE);

        if (1 == bean.getFocus()) {
            iv_focus.setImageResource(R.drawable.icon_focused);
        } else {
            iv_focus.setImageResource(R.drawable.icon_focus);
        }

        // Asynchronous. The views are filled later from the OkHttp callback, so the screen first
        // shows layout defaults under the progress dialog.
        getPatientInfo();
    }

    /**
     * Handles only request code 11. Other codes fall through after the superclass call. An empty
     * grantResults array, which happens when the prompt is interrupted, is treated as a refusal
     * and shows the 权限拒绝 toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //拨打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getRecipient()));
                startActivity(intent);
            }else {
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }

    }


    // 显示患者信息
    private void showPatientInfo(PatientInformationBean patientInformationBean) {
        // 头像
        if ("女".equals(patientInformationBean.getSex())) {
            // Fills every view from one PatientInformationBean, starting with the avatar. A sex of
            // 女 picks the women placeholder and error image, and any other value, null included,
            // picks the man images. The photo path is appended to the server's loadImg endpoint,
            // and Glide caches both source and result on disk.
            Glide.with(PatientDataActivity.this)
                    .load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + patientInformationBean.getPhoto())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.icon_patient_women)
                    .error(R.drawable.icon_patient_women)
                    .into(new SimpleTarget<GlideDrawable>() {
                        // A SimpleTarget delivers the drawable manually instead of binding Glide
                        // to the view, so only a successful load replaces what the CircleImageView
                        // shows.
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            civ_details_head.setImageDrawable(resource);
                        }
                    });

        }else {
            Glide.with(PatientDataActivity.this)
                    .load("https://app-server.example:8043/pczd/appuser/loadImg?path=" + patientInformationBean.getPhoto())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.icon_patient_man)
                    .error(R.drawable.icon_patient_man)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            civ_details_head.setImageDrawable(resource);
                        }
                    });
        }
        // When the name is null or empty, shows hx followed by phone characters at indexes 7 to
        // 10. An 11-character phone gives its last four characters. A phone shorter than 11
        // characters throws StringIndexOutOfBoundsException here.
        if (TextUtils.isEmpty(patientInformationBean.getName())) {
            tv_patient_name.setText("hx" + patientInformationBean.getPhone().substring(7, 11));
        } else {
            tv_patient_name.setText(patientInformationBean.getName());
        }

        // Text fields copied straight from the bean are not guarded. A null getter result clears
        // the view rather than keeping the layout text.
        tv_patient_sex.setText(patientInformationBean.getSex());
        // Timestamps arrive in seconds and are multiplied by a long 1000 to get the milliseconds
        // that Date expects. For example, 86400 becomes 86400000, one day after the epoch. Long
        // arithmetic avoids int overflow for any value above 2147483 seconds. Zero means unset and
        // leaves the view unchanged.
        if (patientInformationBean.getBirthday() != 0) {
            tv_patient_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(patientInformationBean.getBirthday() * 1000l)));
        }
        if (patientInformationBean.getClinictime() != 0) {
            tv_patient_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(patientInformationBean.getClinictime() * 1000l)));
        }

        // 身份证号
        tv_patient_card.setText(patientInformationBean.getCardnum());
        // 居住地(户籍)
        tv_family_name.setText(patientInformationBean.getClanname());

        // 现住址
        tv_patient_address.setText(patientInformationBean.getAddress());
        // 联系人
        tv_parent_name.setText(patientInformationBean.getClanname());
        // 关系
        tv_patient_relation.setText(patientInformationBean.getRelationship());

        // 第一次哮喘时间
        if (patientInformationBean.getFirstAsthmaTime() != 0) {
            // Same seconds-to-date conversion and zero guard as the birthday. SimpleDateFormat
            // uses the device's default time zone, so the shown day can differ between zones.
            tv_patient_first_asthma.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(patientInformationBean.getFirstAsthmaTime() * 1000l)));
        }

        // 初次咳嗽时间
        if (patientInformationBean.getFirstCoughTime() != 0) {
            tv_patient_first_cough.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(patientInformationBean.getFirstCoughTime() * 1000l)));
        }

        // 第一次确认哮喘时间
        if (patientInformationBean.getConfirmAsthmaTime() != 0) {
            tv_patient_confirm_asthma.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(patientInformationBean.getConfirmAsthmaTime() * 1000l)));
        }

        // 第一次确认咳嗽时间
        if (patientInformationBean.getConfirmCoughTime() != 0) {
            tv_patient_confirm_cough.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(patientInformationBean.getConfirmCoughTime() * 1000l)));
        }

        // 咳嗽/咳痰
        if (patientInformationBean.getCough() != -1) {
            // Tri-state pattern used by every flag below: -1 leaves the view alone, 1 shows 有, and
            // any other value (0 or unexpected codes) shows 无.
            tv_patient_cough.setText(patientInformationBean.getCough()==1?"有":"无");
        }

        // 哮喘
        if (patientInformationBean.getBreathing() != -1) {
            tv_patient_asthma.setText(patientInformationBean.getBreathing()==1?"有":"无");
        }

        // 胸闷
        if (patientInformationBean.getStuffy() != -1) {
            tv_patient_stuffy.setText(patientInformationBean.getStuffy()==1?"有":"无");
        }

        // 呼吸困难
        if (patientInformationBean.getBreath() != -1) {
            tv_patient_breath.setText(patientInformationBean.getBreath()==1?"有":"无");
        }

        // 夜间憋醒
        if (patientInformationBean.getNightDisease() != -1) {
            tv_patient_night_disease.setText(patientInformationBean.getNightDisease()==1?"有":"无");
        }

        // 活动受限
        if (patientInformationBean.getLimited() != -1) {
            tv_patient_limited.setText(patientInformationBean.getLimited()==1?"有":"无");
        }

        // 流涕
        if (patientInformationBean.getRunnynose() != -1) {
            tv_patient_runnynose.setText(patientInformationBean.getRunnynose()==1?"有":"无");
        }

        // 鼻塞
        if (patientInformationBean.getStuffynose() != -1) {
            tv_patient_stuffynose.setText(patientInformationBean.getStuffynose()==1?"有":"无");
        }

        // 喷嚏
        if (patientInformationBean.getSneezing() != -1) {
            tv_patient_sneezing.setText(patientInformationBean.getSneezing()==1?"有":"无");
        }

        // 鼻痒
        if (patientInformationBean.getNasalItching() != -1) {
            tv_patient_nasal_itching.setText(patientInformationBean.getNasalItching()==1?"有":"无");
        }

        // 眼痒
        if (patientInformationBean.getEyeItching() != -1) {
            tv_patient_eye_itching.setText(patientInformationBean.getEyeItching()==1?"有":"无");
        }

        // 湿疹
        if (patientInformationBean.getEczema() != -1) {
            tv_patient_eczema.setText(patientInformationBean.getEczema()==1?"有":"无");
        }

        // 身高
        if (patientInformationBean.getHeight() != 0) {
            // Zero means not recorded and keeps the layout text. Any other value is shown with a
            // cm suffix, and the weight below with kg, with no range check.
            tv_patient_height.setText(patientInformationBean.getHeight() + "cm");
        }

        // 体重
        if (patientInformationBean.getWeight() != 0) {
            tv_patient_weight.setText(patientInformationBean.getWeight() + "kg");
        }

        // Runs between the two symptom groups. Its picture-null guards mean a patient without
        // pictures leaves the strips empty, and the remaining fields are still filled.
        showImages(patientInformationBean); // 展示图片 1 2 3

        /**
         * 非急性发作期的症状
         */
        // 咳嗽/咳痰
        if (patientInformationBean.getCough2() != -1) {
            // The second symptom set reads the getters ending in 2 and writes to the matching
            // views ending in 2, with the same -1, 1 and other mapping.
            tv_patient_cough2.setText(patientInformationBean.getCough2()==1?"有":"无");
        }

        // 哮喘
        if (patientInformationBean.getBreathing2() != -1) {
            tv_patient_breathing2.setText(patientInformationBean.getBreathing2()==1?"有":"无");
        }

        // 胸闷
        if (patientInformationBean.getStuffy2() != -1) {
            tv_patient_stuffy2.setText(patientInformationBean.getStuffy2()==1?"有":"无");
        }

        // 呼吸困难
        if (patientInformationBean.getBreath2() != -1) {
            tv_patient_breath2.setText(patientInformationBean.getBreath2()==1?"有":"无");
        }

        // 夜间憋醒
        if (patientInformationBean.getNightDisease2() != -1) {
            tv_patient_night_disease2.setText(patientInformationBean.getNightDisease2()==1?"有":"无");
        }

        // 活动受限
        if (patientInformationBean.getLimited2() != -1) {
            tv_patient_limited2.setText(patientInformationBean.getLimited2()==1?"有":"无");
        }

        // 流涕
        if (patientInformationBean.getRunnynose2() != -1) {
            tv_patient_runnynose2.setText(patientInformationBean.getRunnynose2()==1?"有":"无");
        }

        // 鼻塞
        if (patientInformationBean.getStuffynose2() != -1) {
            tv_patient_stuffynose2.setText(patientInformationBean.getStuffynose2()==1?"有":"无");
        }

        // 喷嚏
        if (patientInformationBean.getSneezing2() != -1) {
            tv_patient_sneezing2.setText(patientInformationBean.getSneezing2()==1?"有":"无");
        }

        // 鼻痒
        if (patientInformationBean.getNasalItching2() != -1) {
            tv_patient_nasal_itching2.setText(patientInformationBean.getNasalItching2()==1?"有":"无");
        }

        // 眼痒
        if (patientInformationBean.getEyeItching2() != -1) {
            tv_patient_eye_itching2.setText(patientInformationBean.getEyeItching2()==1?"有":"无");
        }

        // 湿疹
        if (patientInformationBean.getEczema2() != -1) {
            tv_patient_eczema2.setText(patientInformationBean.getEczema2()==1?"有":"无");
        }

        // 拉稀
        if (patientInformationBean.getDiarrhea() != -1) {
            // Digestive and birth-history flags follow the same tri-state rule.
            tv_patient_diarrhea.setText(patientInformationBean.getDiarrhea()==1?"有":"无");
        }

        // 大便带血
        if (patientInformationBean.getBloody() != -1) {
            tv_patient_bloody.setText(patientInformationBean.getBloody()==1?"有":"无");
        }

        // 是否有早产史
        if (patientInformationBean.getHistoryPretermbirth() != -1) {
            tv_patient_history_pretermbirth.setText(patientInformationBean.getHistoryPretermbirth()==1?"有":"无");
        }

        // 孕周数     gestationalage
        if (!TextUtils.isEmpty(patientInformationBean.getGestationalage())){
            // Gestational age is a string, so the guard is emptiness rather than -1. A value of
            // "38" is shown as 38周.
            tv_patient_gestationalage.setText(patientInformationBean.getGestationalage() + "周");
        }


        // 结核病
        if (patientInformationBean.getTuberculosis() != -1) {
            tv_patient_tuberculosis.setText(patientInformationBean.getTuberculosis()==1?"有":"无");
        }

        // 过敏性鼻炎
        if (patientInformationBean.getAllergicrhinitis() != -1) {
            tv_patient_allergicrhinitis.setText(patientInformationBean.getAllergicrhinitis()==1?"有":"无");
        }

        // 湿疹
        if (patientInformationBean.getHistoryEczema() != -1) {
            tv_patient_history_eczema.setText(patientInformationBean.getHistoryEczema()==1?"有":"无");
        }

        // 其他过敏性疾病
        if (patientInformationBean.getHistoryAllergicdisease() != -1) {
            // When the flag is 1, the name row is shown and filled from getDiseaseName. Any other
            // value except -1 hides it. At -1 neither the yes/no text nor the container is
            // touched.
            tv_patient_history_allergicdisease.setText(patientInformationBean.getHistoryAllergicdisease()==1?"有":"无");
            if (patientInformationBean.getHistoryAllergicdisease()==1){
                ll_patient_history_allergicdisease_name.setVisibility(View.VISIBLE);
                tv_patient_history_allergicdisease_name.setText(patientInformationBean.getDiseaseName());
            }else {
                ll_patient_history_allergicdisease_name.setVisibility(View.GONE);
            }
        }

        // 其他重要疾病史
        tv_patient_other_medicalhistory.setText(patientInformationBean.getOtherMedicalhistory());

        // 家族40岁前哮喘
        if (patientInformationBean.getFamilyHistoryAsthma() != -1) {
            // Same reveal-on-1 rule for the family asthma detail, filled from getIsHistoryAsthma.
            tv_patient_family_history_asthma.setText(patientInformationBean.getFamilyHistoryAsthma()==1?"有":"无");
            if (patientInformationBean.getFamilyHistoryAsthma()==1){
                ll_patient_family_history_asthma_name.setVisibility(View.VISIBLE);
                tv_patient_family_history_asthma_name.setText(patientInformationBean.getIsHistoryAsthma());
            }else {
                ll_patient_family_history_asthma_name.setVisibility(View.GONE);
            }
        }

        // 喂养
        tv_patient_history_feeding.setText(patientInformationBean.getHistoryFeeding());

        // 现在疾病
        if (!TextUtils.isEmpty(patientInformationBean.getDiagnosisType())){
            // Left unchanged when the diagnosis type is null or empty.
            tv_now_illness.setText(patientInformationBean.getDiagnosisType());
        }

        // 父母是否吸烟
        if (patientInformationBean.getParentsSmoke() != -1) {
            // When the flag is 1, the smoking detail row is shown and filled from getIsSmoke.
            tv_patient_family_history_smoking.setText(patientInformationBean.getParentsSmoke()==1?"有":"无");
            if (patientInformationBean.getParentsSmoke()==1){
                ll_patient_family_history_smoking_name.setVisibility(View.VISIBLE);
                tv_patient_family_history_smoking_name.setText(patientInformationBean.getIsSmoke());
            }else {
                ll_patient_family_history_smoking_name.setVisibility(View.GONE);
            }
        }else {
            // Unlike the two detail rows above, this one is also forced GONE when the flag is -1,
            // so an unknown smoking status never shows a stale detail row.
            ll_patient_family_history_smoking_name.setVisibility(View.GONE);
        }


    }

    //删除关注
    private void deleteFollow() {
        // Builds {"relationship_id": id, "focus": "0"}. LinkedHashMap keeps the keys in insertion
        // order in the JSON.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("relationship_id", bean.getRelationship_id());
        map.put("focus", "0");

        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        // The request carries no tag, so onDestroy does not cancel it and the callback can run
        // after the screen closes.
        OkHttpUtils.post()
                .url("https://app-server.example:8043/pczd/appuser/focusDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(PatientDataActivity.this, "网络错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            // Only on result "0" are the icon and bean.focus reset, so a failed
                            // request leaves both showing the followed state. getString throws on
                            // a missing result, which the catch reports as a network error.
                            if (result.equals("0")) {
                                iv_focus.setImageResource(R.drawable.icon_focus);
                                bean.setFocus(0);
                            } else {
                                ToastUtils.showShort(PatientDataActivity.this, "系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(PatientDataActivity.this, "网络错误");
                        }
                    }
                });
    }

    // 添加关注
    private void addFollow() {
        // Mirror of deleteFollow with focus "1". The same endpoint serves both directions, and
        // only this field differs.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("relationship_id", bean.getRelationship_id());
        map.put("focus", "1");

        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        OkHttpUtils.post()
                .url("https://app-server.example:8043/pczd/appuser/focusDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(PatientDataActivity.this, "网络错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if (result.equals("0")) {
                                iv_focus.setImageResource(R.drawable.icon_focused);
                                // Updating bean keeps the next tap on iv_focus in step, because
                                // that handler reads bean.getFocus() to choose the request.
                                bean.setFocus( 1 );
                            } else {
                                ToastUtils.showShort(PatientDataActivity.this, "系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(PatientDataActivity.this, "网络错误");
                        }
                    }
                });
    }

    /**
     * Fills the three horizontal strips. For each non-null picture string, the strip's adapter
     * gets the raw paths and its click listener gets a parallel list of full URLs, so a tapped
     * position indexes into the full list. The three blocks differ only in the getter and the
     * target view.
     */
    private void showImages(PatientInformationBean patientInformationBean) {
        // 病历
        final String picture1 = patientInformationBean.getPicture1();
        if (picture1 != null) {
            // Paths are separated by semicolons. "a.jpg;b.jpg" gives two entries, trailing
            // separators are dropped by split, and an empty string gives a single empty entry.
            final String array1[] = picture1.split(";");
            List<String> medicalRecordPathList = new ArrayList<>();
            for (String string : array1) {
                medicalRecordPathList.add(string);
            }
            // Entries that already start with the server's appuser path are kept as they are.
            // Every other entry is appended to the loadImg endpoint, so ShowImageActivity always
            // receives loadable URLs.
            final ArrayList<String> data = new ArrayList<String>();
            for (String string : medicalRecordPathList) {
                if (string.startsWith("https://app-server.example:8043/pczd/appuser/")) {
                    data.add(string);
                } else
                    data.add("https://app-server.example:8043/pczd/appuser/loadImg?path=" + string);
            }
            // The adapter receives the raw split paths, not the expanded URLs, so any URL building
            // for the thumbnails happens in HorizontalImageAdapter.
            HorizontalImageAdapter adapter1 = new HorizontalImageAdapter(PatientDataActivity.this, medicalRecordPathList);
            hlv_record.setAdapter(adapter1);
            // Passes the whole URL list plus the tapped index, so ShowImageActivity can open at
            // that image and page through the rest. The list is final so the listener can capture
            // it.
            hlv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(PatientDataActivity.this, ShowImageActivity.class);
                    intent.putStringArrayListExtra("images", data);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }
        // 图2
        final String picture2 = patientInformationBean.getPicture2();
        // Same handling for the second picture field. Here the adapter is set before the URL list
        // is built, which does not matter because the adapter only sees the raw list.
        if (picture2 != null) {
            final String array2[] = picture2.split(";");
            List<String> inspectionResultPathList = new ArrayList<>();
            for (String string : array2) {
                inspectionResultPathList.add(string);
            }
            HorizontalImageAdapter adapter2 = new HorizontalImageAdapter(PatientDataActivity.this, inspectionResultPathList);
            hlv_result.setAdapter(adapter2);
            final ArrayList<String> data = new ArrayList<String>();
            for (String string : inspectionResultPathList) {
                if (string.startsWith("https://app-server.example:8043/pczd/appuser/")) {
                    data.add(string);
                } else
                    data.add("https://app-server.example:8043/pczd/appuser/loadImg?path=" + string);
            }
            hlv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(PatientDataActivity.this, ShowImageActivity.class);
                    intent.putStringArrayListExtra("images", data);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

        // 图3
        final String picture3 = patientInformationBean.getPicture3();
        // Third picture field, same flow as the second.
        if (picture3 != null) {
            final String array3[] = picture3.split(";");
            List<String> pharmacyResultPathList = new ArrayList<>();
            for (String string : array3) {
                pharmacyResultPathList.add(string);
            }
            HorizontalImageAdapter adapter3 = new HorizontalImageAdapter(PatientDataActivity.this, pharmacyResultPathList);
            hlv_medication.setAdapter(adapter3);
            final ArrayList<String> data = new ArrayList<>();
            for (String string : pharmacyResultPathList) {
                if (string.startsWith("https://app-server.example:8043/pczd/appuser/")) {
                    data.add(string);
                } else
                    data.add("https://app-server.example:8043/pczd/appuser/loadImg?path=" + string);
            }
            hlv_medication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(PatientDataActivity.this, ShowImageActivity.class);
                    intent.putStringArrayListExtra("images", data);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Posts {"phone": recipient} under the shared ProgressDialog. Success caches and shows the
     * reply, and failure falls back to the cached reply. Only this request is tagged with the
     * activity, so onDestroy cancels it if it is still pending.
     */
    private void getPatientInfo() {
        LinkedHashMap<String,String> map2 = new LinkedHashMap<>();
        // The recipient is used as the phone key on the server and as the suffix of the cache key.
        map2.put("phone",bean.getRecipient());
        final Gson gson = new Gson();
        String json = gson.toJson(map2);
        // Reuses an existing dialog, so repeated calls never stack more than one progress window.
        if (dialog == null) {
            dialog = new ProgressDialog(PatientDataActivity.this);
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        }
        // The tag lets OkHttpUtils.cancelTag(this) in onDestroy drop the request, so its callbacks
        // do not touch views after the activity is gone.
        OkHttpUtils
                .post()
                .url("https://app-server.example:8043/pczd/appuser/ptInformation")
                .tag(this)
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is dismissed before the cache fallback, so the user is not
                        // left under a spinner while the stored data is shown.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // 网络失败时使用缓存的患者信息
                        String result = prefs.getString("pt" + bean.getRecipient(), "");
                        // With no cached entry, the failure is silent: no toast, and the views
                        // keep their layout defaults.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                Object object = jsonObject.get("ptInformation");
                                // The cached text is the full earlier response, so it is parsed
                                // exactly like a live reply. A missing ptInformation key throws
                                // JSONException, which is caught and shown as a network error.
                                if (object != null && object.toString().length() > 0) {
                                    // The cast assumes ptInformation is a JSON object. Gson then
                                    // maps its fields onto PatientInformationBean.
                                    PatientInformationBean patientInformationBean = gson.fromJson(((JSONObject) object).toString(), PatientInformationBean.class);
                                    showPatientInfo(patientInformationBean);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                ToastUtils.showShort(PatientDataActivity.this, "网络错误");
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Dismissed before parsing, so a parse failure still clears the spinner.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            Object object = jsonObject.get("ptInformation");
                            // The write runs after get("ptInformation") has succeeded, so a
                            // response without that key is never cached. commit writes
                            // synchronously on the main thread before the views are filled.
                            prefs.edit().putString("pt" + bean.getRecipient(), response.toString()).commit();
                            // An empty ptInformation serializes to a zero-length string and is
                            // skipped, and the views keep their defaults.
                            if (object != null && object.toString().length() > 0) {
                                PatientInformationBean patientInformationBean = gson.fromJson(((JSONObject) object).toString(), PatientInformationBean.class);
                                showPatientInfo(patientInformationBean);
                            }
                        } catch (JSONException e) {
                            // Covers a response that is not JSON or lacks ptInformation. Nothing
                            // is cached in that case, and the earlier cache entry stays as it was.
                            e.printStackTrace();
                            ToastUtils.showShort(PatientDataActivity.this, "系统错误");
                        }
                    }
                });
    }


    /**
     * Inflates activity_patient_data and binds every field. Any id missing from that layout would
     * give a null field and fail later, in the first method that uses it.
     */
    private void initView() {
        setContentView(R.layout.activity_patient_data);


        history_click = (LinearLayout) findViewById(R.id.history);
        data_click = (LinearLayout) findViewById(R.id.data);
        now_symptom_click = (LinearLayout) findViewById(R.id.now_symptom);
        patient_info_click = (LinearLayout) findViewById(R.id.patient_info);

        iv_patient_info = (ImageView) findViewById(R.id.iv_patient_info);
        ll_patient_info = (LinearLayout) findViewById(R.id.ll_patient_info);
        ll_now_symptom = (LinearLayout) findViewById(R.id.ll_now_symptom);
        iv_now_symptom = (ImageView) findViewById(R.id.iv_now_symptom);
        iv_data = (ImageView) findViewById(R.id.iv_data);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        iv_history = (ImageView) findViewById(R.id.iv_history);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        // 医疗资料
        hlv_record = (HorizontalListView) this.findViewById(R.id.hlv_record);
        hlv_result = (HorizontalListView) this.findViewById(R.id.hlv_result);
        hlv_medication = (HorizontalListView) this.findViewById(R.id.hlv_medication);


        tv_patient_sex = (TextView) this.findViewById(R.id.tv_patient_sex); // 性别
        tv_patient_birthday = (TextView) this.findViewById(R.id.tv_patient_birthday);
        tv_patient_name = (TextView) this.findViewById(R.id.tv_patient_name); // 名字
        tv_patient_date = (TextView) this.findViewById(R.id.tv_patient_date); // 登记时间
        tv_patient_card = (TextView) this.findViewById(R.id.tv_patient_card); // 身份证号码
        tv_family_name = (TextView) this.findViewById(R.id.tv_family_name); // 居住地(户籍)
        tv_patient_address = (TextView) this.findViewById(R.id.tv_patient_address); // 现住址
        tv_parent_name = (TextView) this.findViewById(R.id.tv_parent_name); // 联系人,这里是名字
        tv_patient_relation = (TextView) this.findViewById(R.id.tv_patient_relation); //联系人关系
        tv_patient_first_asthma = (TextView) this.findViewById(R.id.tv_patient_first_asthma);// 第一次哮喘时间
        tv_patient_first_cough = (TextView) this.findViewById(R.id.tv_patient_first_cough); // 第一次咳嗽时间
        tv_patient_confirm_asthma = (TextView) this.findViewById(R.id.tv_patient_confirm_asthma); //确诊哮喘时间
        tv_patient_confirm_cough = (TextView) this.findViewById(R.id.tv_patient_confirm_cough); //确认咳嗽时间
        tv_patient_cough = (TextView) this.findViewById(R.id.tv_patient_cough); //咳嗽咳痰
        tv_patient_asthma = (TextView) this.findViewById(R.id.tv_patient_asthma); //喘息
        tv_patient_stuffy = (TextView) this.findViewById(R.id.tv_patient_stuffy); //胸闷
        tv_patient_breath = (TextView) this.findViewById(R.id.tv_patient_breath); //呼吸困难
        tv_patient_night_disease = (TextView) this.findViewById(R.id.tv_patient_night_disease); //夜间憋醒
        tv_patient_limited = (TextView) this.findViewById(R.id.tv_patient_limited); //活动受限
        tv_patient_runnynose = (TextView) this.findViewById(R.id.tv_patient_runnynose); //流涕
        tv_patient_stuffynose = (TextView) this.findViewById(R.id.tv_patient_stuffynose); //鼻塞
        tv_patient_sneezing = (TextView) this.findViewById(R.id.tv_patient_sneezing); //喷嚏
        tv_patient_nasal_itching = (TextView) this.findViewById(R.id.tv_patient_nasal_itching); //鼻痒
        tv_patient_eye_itching = (TextView) this.findViewById(R.id.tv_patient_eye_itching); //眼痒
        tv_patient_eczema = (TextView) this.findViewById(R.id.tv_patient_eczema); //湿疹
        tv_patient_height = (TextView) this.findViewById(R.id.tv_patient_height); //身高
        tv_patient_weight = (TextView) this.findViewById(R.id.tv_patient_weight); //体重


        /**
         * 非急性发作期的症状
         */

        tv_patient_cough2 = (TextView) this.findViewById(R.id.tv_patient_cough2); //咳嗽咳痰
        tv_patient_breathing2 = (TextView) this.findViewById(R.id.tv_patient_breathing2); //喘息
        tv_patient_stuffy2 = (TextView) this.findViewById(R.id.tv_patient_stuffy2); //胸闷
        tv_patient_breath2 = (TextView) this.findViewById(R.id.tv_patient_breath2); //呼吸困难
        tv_patient_night_disease2 = (TextView) this.findViewById(R.id.tv_patient_night_disease2); //夜间憋醒
        tv_patient_limited2 = (TextView) this.findViewById(R.id.tv_patient_limited2); //活动受限
        tv_patient_runnynose2 = (TextView) this.findViewById(R.id.tv_patient_runnynose2); //流涕
        tv_patient_stuffynose2 = (TextView) this.findViewById(R.id.tv_patient_stuffynose2); //鼻塞
        tv_patient_sneezing2 = (TextView) this.findViewById(R.id.tv_patient_sneezing2); //喷嚏
        tv_patient_nasal_itching2 = (TextView) this.findViewById(R.id.tv_patient_nasal_itching2); //鼻痒
        tv_patient_eye_itching2 = (TextView) this.findViewById(R.id.tv_patient_eye_itching2); //眼痒
        tv_patient_eczema2 = (TextView) this.findViewById(R.id.tv_patient_eczema2); //湿疹

        tv_patient_diarrhea = (TextView) this.findViewById(R.id.tv_patient_diarrhea); //拉稀
        tv_patient_bloody = (TextView) this.findViewById(R.id.tv_patient_bloody); //大便带血
        tv_patient_history_pretermbirth = (TextView) this.findViewById(R.id.tv_patient_history_pretermbirth); //早产史
        tv_patient_gestationalage = (TextView) this.findViewById(R.id.tv_patient_gestationalage); //孕周数


        tv_patient_tuberculosis = (TextView) this.findViewById(R.id.tv_patient_tuberculosis); //结核病
        tv_patient_allergicrhinitis = (TextView) this.findViewById(R.id.tv_patient_allergicrhinitis); //过敏性鼻炎
        tv_patient_history_eczema = (TextView) this.findViewById(R.id.tv_patient_history_eczema); //湿疹


        tv_patient_history_allergicdisease = (TextView) this.findViewById(R.id.tv_patient_history_allergicdisease); //其他过敏性疾病
        tv_patient_other_medicalhistory = (TextView) this.findViewById(R.id.tv_patient_other_medicalhistory);//其他重要疾病史
        tv_patient_family_history_asthma = (TextView) this.findViewById(R.id.tv_patient_family_history_asthma); //家族40岁以前哮喘
        tv_patient_history_feeding = (TextView) this.findViewById(R.id.tv_patient_history_feeding); //喂养方式
        ll_patient_history_allergicdisease_name = (LinearLayout) this.findViewById(R.id.ll_patient_history_allergicdisease_name); //隐藏父容器
        tv_patient_history_allergicdisease_name = (TextView) this.findViewById(R.id.tv_patient_history_allergicdisease_name); //过敏性疾病名称

        ll_patient_family_history_asthma_name = (LinearLayout) this.findViewById(R.id.ll_patient_family_history_asthma_name);  //隐藏的父容器
        tv_patient_family_history_asthma_name = (TextView) this.findViewById(R.id.tv_patient_family_history_asthma_name); //家族40岁前哮喘名称



        iv_focus = (ImageView) this.findViewById(R.id.iv_focus);
        iv_change_note = (ImageView) this.findViewById(R.id.iv_change_note);
        civ_details_head = (CircleImageView) this.findViewById(R.id.civ_details_head);
        btn_delete = (Button) this.findViewById(R.id.btn_delete);
        btn_send_message = (Button) this.findViewById(R.id.btn_send_message);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        rl_call_patient = (RelativeLayout) this.findViewById(R.id.rl_call_patient);

        tv_now_illness = (TextView) this.findViewById(R.id.tv_now_illness);
        tv_patient_family_history_smoking = (TextView) this.findViewById(R.id.tv_patient_family_history_smoking);
        ll_patient_family_history_smoking_name = (LinearLayout) this.findViewById(R.id.ll_patient_family_history_smoking_name);
        tv_patient_family_history_smoking_name = (TextView) this.findViewById(R.id.tv_patient_family_history_smoking_name);
    }

    /**
     * Cancels only the tagged patient-info request. The follow and delete requests are untagged
     * and can still deliver their callbacks after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }


}

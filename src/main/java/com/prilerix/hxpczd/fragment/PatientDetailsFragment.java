/*
 * Shows one patient's record inside PatientDetailsActivity. initData takes a ContactsBean from the
 * host, posts its recipient phone to the patient-information endpoint, and showPatientInfo copies
 * the returned PatientInformationBean into the text views and the three image strips. Four header
 * rows each toggle their section and arrow through a boolean flag, and tapping an image strip
 * opens ShowImageActivity at that image. The follow icon and the ContactsBean focus value are
 * changed together: a tap sends the opposite focus state, and only a server result of "0" updates
 * both. The note icon opens SetNoteActivity with the phone and any existing note.
 */
package com.prilerix.hxpczd.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.PatientDetailsActivity;
import com.prilerix.hxpczd.activity.SetNoteActivity;
import com.prilerix.hxpczd.activity.ShowImageActivity;
import com.prilerix.hxpczd.adapter.HorizontalImageAdapter;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.PatientInformationBean;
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
 * Extends BaseFragment, whose inherited context field is used here for inflation, Glide, the
 * progress dialog, toasts and intents; initView must bind every view before initData runs, since
 * all later methods write to these fields.
 */
public class PatientDetailsFragment extends BaseFragment {

    /**
     * Follow icon whose image is switched between icon_focused and icon_focus to match the cached
     * focus value, 1 meaning followed.
     */
    private ImageView iv_focus;
    /**
     * Avatar loaded by Glide from the photo path; the default head drawable is shown while loading
     * and on error.
     */
    private CircleImageView civ_details_head;
    // 基本信息
    private TextView tv_patient_sex;
    private TextView tv_patient_birthday;
    private TextView tv_patient_name;
    /**
     * Clinic date, shown as yyyy-MM-dd from a seconds timestamp.
     */
    private TextView tv_patient_date;
    private TextView tv_patient_card;
    private TextView tv_family_name;
    private TextView tv_patient_address;
    private TextView tv_parent_name;
    private TextView tv_patient_relation;

    // 第一次喘时间 , 咳嗽时间 , 确定喘时间 ,  确定咳嗽时间
    private TextView tv_patient_first_asthma;
    private TextView tv_patient_first_cough;
    private TextView tv_patient_confirm_asthma;
    private TextView tv_patient_confirm_cough;

    // 咳嗽, 喘息, 胸闷, 气短
    private TextView tv_patient_cough;
    private TextView tv_patient_asthma;
    private TextView tv_patient_stuffy;
    private TextView tv_patient_breath;
    // 夜间, 运动受限 , 流清涕 ,流脓涕
    private TextView tv_patient_night_disease;
    private TextView tv_patient_limited;
    private TextView tv_patient_runnynose;
    private TextView tv_patient_stuffynose;
    // 打喷嚏, 鼻痒, 眼痒, 湿疹
    private TextView tv_patient_sneezing;
    private TextView tv_patient_nasal_itching;
    private TextView tv_patient_eye_itching;
    private TextView tv_patient_eczema;

    // 身高, 体重
    private TextView tv_patient_height;
    private TextView tv_patient_weight;
    // 咳嗽, 喘息, 胸闷, 气短
    private TextView tv_patient_cough2;
    private TextView tv_patient_breathing2;
    private TextView tv_patient_stuffy2;
    private TextView tv_patient_breath2;
    // 夜间, 运动受限 , 流清涕 ,流脓涕
    private TextView tv_patient_night_disease2;
    private TextView tv_patient_limited2;
    private TextView tv_patient_runnynose2;
    private TextView tv_patient_stuffynose2;
    // 打喷嚏, 鼻痒, 眼痒, 湿疹
    private TextView tv_patient_sneezing2;
    private TextView tv_patient_nasal_itching2;
    private TextView tv_patient_eye_itching2;
    private TextView tv_patient_eczema2;
    // 腹泻, 伴血便
    private TextView tv_patient_diarrhea;
    private TextView tv_patient_bloody;
    // 病史 : 早产, 孕周, 结核病, 过敏性鼻炎, 湿疹, 其他过敏性疾病, 其他疾病史
    private TextView tv_patient_history_pretermbirth;
    /**
     * Gestational age text, shown with the 周 suffix appended.
     */
    private TextView tv_patient_gestationalage;
    private TextView tv_patient_tuberculosis;
    private TextView tv_patient_allergicrhinitis;
    private TextView tv_patient_history_eczema;
    private TextView tv_patient_history_allergicdisease;
    private TextView tv_patient_other_medicalhistory;
    // 家族史 : 是否有家族哮喘史, 是否有亲属吸烟, 吸烟关系, 哺乳史
    private TextView tv_patient_family_history_asthma;
    private TextView tv_patient_family_history_asthma_name;
    private TextView tv_patient_family_history_smoking;
    private TextView tv_patient_family_history_smoking_name;
    private TextView tv_patient_history_feeding;
    // 检查资料
    private HorizontalListView hlv_record;     // 病历资料
    private HorizontalListView hlv_result;     // 检验结果
    private HorizontalListView hlv_medication;     // 用药资料

    // 一些隐藏的控件
    private LinearLayout ll_patient_family_history_asthma_name;
    private LinearLayout ll_patient_family_history_smoking_name;
    private LinearLayout ll_patient_history_allergicdisease_name;
    private TextView tv_patient_history_allergicdisease_name;

    private RelativeLayout rl_call_patient;

    /**
     * Header rows whose taps toggle the section bodies below; bound to the layout ids
     * patient_info, now_symptom, data and history.
     */
    private LinearLayout patient_info_click;
    private LinearLayout now_symptom_click;
    private LinearLayout data_click;
    private LinearLayout history_click;


    private ImageView iv_patient_info;
    private ImageView iv_now_symptom;
    private ImageView iv_data;
    private ImageView iv_history;
    private ImageView iv_change_note;

    /**
     * Section bodies shown or hidden by the header taps in setListener.
     */
    private LinearLayout ll_patient_info;
    private LinearLayout ll_now_symptom;
    private LinearLayout ll_data;
    private LinearLayout ll_history;

    /**
     * Expanded state per section: false means the next tap makes the section visible and swaps the
     * arrow to icon_up, true means the next tap hides it and swaps to icon_down.
     */
    private boolean patient_info_open = false;
    private boolean now_symptom = false;
    private boolean data = false;
    private boolean history = false;

    /**
     * Host activity, cast in initData; the cast throws ClassCastException if the fragment is
     * hosted by any other activity.
     */
    private PatientDetailsActivity activity;
    /**
     * Contact taken from the host; supplies the recipient phone for the fetch and note screen, the
     * relationship id for follow requests, and the focus flag that the follow methods update after
     * a successful reply.
     */
    private ContactsBean bean;
    /**
     * Created on the first fetch and reused after that; dismissed in both callbacks of
     * getPatientInfo.
     */
    private ProgressDialog dialog;

    /**
     * Shows the diagnosis type; left unchanged when the server sends an empty or null one.
     */
    private TextView tv_now_illness;

    @Override
    public View initView() {
        // Inflated without a parent; the returned view becomes the fragment's content and the
        // fields below keep references into it for the later network callbacks.
        View view = View.inflate(context, R.layout.fragment_patient_info, null);
        // 电话联系患者
        rl_call_patient = (RelativeLayout) view.findViewById(R.id.rl_call_patient);

        // 病史: 过敏性疾病 名称
        ll_patient_history_allergicdisease_name = (LinearLayout) view.findViewById(R.id.ll_patient_history_allergicdisease_name);
        tv_patient_history_allergicdisease_name = (TextView) view.findViewById(R.id.tv_patient_history_allergicdisease_name);
        // 病史
        history_click = (LinearLayout) view.findViewById(R.id.history);
        // Header of the examination-data section that holds the three image strips.
        data_click = (LinearLayout) view.findViewById(R.id.data);

        // 主诉用药
        now_symptom_click = (LinearLayout) view.findViewById(R.id.now_symptom);

        // 基本信息
        patient_info_click = (LinearLayout) view.findViewById(R.id.patient_info);

        // 基本信息展开的箭头
        iv_patient_info = (ImageView) view.findViewById(R.id.iv_patient_info);
        ll_patient_info = (LinearLayout) view.findViewById(R.id.ll_patient_info);
        // 主诉用药展开的箭头
        ll_now_symptom = (LinearLayout) view.findViewById(R.id.ll_now_symptom);
        iv_now_symptom = (ImageView) view.findViewById(R.id.iv_now_symptom);
        // 检查资料展开的箭头
        iv_data = (ImageView) view.findViewById(R.id.iv_data);
        ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
        // 病史展开箭头
        iv_history = (ImageView) view.findViewById(R.id.iv_history);
        ll_history = (LinearLayout) view.findViewById(R.id.ll_history);

        // 病历资料, 检验结果, 用药资料
        hlv_record = (HorizontalListView) view.findViewById(R.id.hlv_record);
        hlv_result = (HorizontalListView) view.findViewById(R.id.hlv_result);
        hlv_medication = (HorizontalListView) view.findViewById(R.id.hlv_medication);

        // Basic information views, filled in showPatientInfo.
        tv_patient_sex = (TextView) view.findViewById(R.id.tv_patient_sex);
        tv_patient_birthday = (TextView) view.findViewById(R.id.tv_patient_birthday);
        tv_patient_name = (TextView) view.findViewById(R.id.tv_patient_name);
        tv_patient_date = (TextView) view.findViewById(R.id.tv_patient_date);
        tv_patient_card = (TextView) view.findViewById(R.id.tv_patient_card);
        tv_family_name = (TextView) view.findViewById(R.id.tv_family_name);
        tv_patient_address = (TextView) view.findViewById(R.id.tv_patient_address);
        tv_parent_name = (TextView) view.findViewById(R.id.tv_parent_name);
        tv_patient_relation = (TextView) view.findViewById(R.id.tv_patient_relation);

        tv_patient_first_asthma = (TextView) view.findViewById(R.id.tv_patient_first_asthma);
        tv_patient_first_cough = (TextView) view.findViewById(R.id.tv_patient_first_cough);
        tv_patient_confirm_asthma = (TextView) view.findViewById(R.id.tv_patient_confirm_asthma);
        tv_patient_confirm_cough = (TextView) view.findViewById(R.id.tv_patient_confirm_cough);

        tv_patient_cough = (TextView) view.findViewById(R.id.tv_patient_cough);
        tv_patient_asthma = (TextView) view.findViewById(R.id.tv_patient_asthma);
        tv_patient_stuffy = (TextView) view.findViewById(R.id.tv_patient_stuffy);
        tv_patient_breath = (TextView) view.findViewById(R.id.tv_patient_breath);
        tv_patient_night_disease = (TextView) view.findViewById(R.id.tv_patient_night_disease);
        tv_patient_limited = (TextView) view.findViewById(R.id.tv_patient_limited);
        tv_patient_runnynose = (TextView) view.findViewById(R.id.tv_patient_runnynose);
        tv_patient_stuffynose = (TextView) view.findViewById(R.id.tv_patient_stuffynose);
        tv_patient_sneezing = (TextView) view.findViewById(R.id.tv_patient_sneezing);
        tv_patient_nasal_itching = (TextView) view.findViewById(R.id.tv_patient_nasal_itching);
        tv_patient_eye_itching = (TextView) view.findViewById(R.id.tv_patient_eye_itching);
        tv_patient_eczema = (TextView) view.findViewById(R.id.tv_patient_eczema);

        tv_patient_height = (TextView) view.findViewById(R.id.tv_patient_height);
        tv_patient_weight = (TextView) view.findViewById(R.id.tv_patient_weight);

        tv_patient_cough2 = (TextView) view.findViewById(R.id.tv_patient_cough2);
        tv_patient_breathing2 = (TextView) view.findViewById(R.id.tv_patient_breathing2);
        tv_patient_stuffy2 = (TextView) view.findViewById(R.id.tv_patient_stuffy2);
        tv_patient_breath2 = (TextView) view.findViewById(R.id.tv_patient_breath2);
        tv_patient_night_disease2 = (TextView) view.findViewById(R.id.tv_patient_night_disease2);
        tv_patient_limited2 = (TextView) view.findViewById(R.id.tv_patient_limited2);
        tv_patient_runnynose2 = (TextView) view.findViewById(R.id.tv_patient_runnynose2);
        tv_patient_stuffynose2 = (TextView) view.findViewById(R.id.tv_patient_stuffynose2);
        tv_patient_sneezing2 = (TextView) view.findViewById(R.id.tv_patient_sneezing2);
        tv_patient_nasal_itching2 = (TextView) view.findViewById(R.id.tv_patient_nasal_itching2);
        tv_patient_eye_itching2 = (TextView) view.findViewById(R.id.tv_patient_eye_itching2);
        tv_patient_eczema2 = (TextView) view.findViewById(R.id.tv_patient_eczema2);
        tv_patient_diarrhea = (TextView) view.findViewById(R.id.tv_patient_diarrhea);
        tv_patient_bloody = (TextView) view.findViewById(R.id.tv_patient_bloody);
        tv_patient_history_pretermbirth = (TextView) view.findViewById(R.id.tv_patient_history_pretermbirth);
        tv_patient_gestationalage = (TextView) view.findViewById(R.id.tv_patient_gestationalage);
        tv_patient_tuberculosis = (TextView) view.findViewById(R.id.tv_patient_tuberculosis);
        tv_patient_allergicrhinitis = (TextView) view.findViewById(R.id.tv_patient_allergicrhinitis);
        tv_patient_history_eczema = (TextView) view.findViewById(R.id.tv_patient_history_eczema);
        tv_patient_history_allergicdisease = (TextView) view.findViewById(R.id.tv_patient_history_allergicdisease);
        tv_patient_other_medicalhistory = (TextView) view.findViewById(R.id.tv_patient_other_medicalhistory);
        tv_patient_family_history_asthma = (TextView) view.findViewById(R.id.tv_patient_family_history_asthma);
        tv_patient_history_feeding = (TextView) view.findViewById(R.id.tv_patient_history_feeding);

        iv_focus = (ImageView) view.findViewById(R.id.iv_focus);
        iv_change_note = (ImageView) view.findViewById(R.id.iv_change_note);

        civ_details_head = (CircleImageView) view.findViewById(R.id.civ_details_head);

        // 家族哮喘名称
        ll_patient_family_history_asthma_name = (LinearLayout) view.findViewById(R.id.ll_patient_family_history_asthma_name);
        tv_patient_family_history_asthma_name = (TextView) view.findViewById(R.id.tv_patient_family_history_asthma_name);

        rl_call_patient = (RelativeLayout) view.findViewById(R.id.rl_call_patient);

        // 当前诊断信息
        tv_now_illness = (TextView) view.findViewById(R.id.tv_now_illness);

        // 父母是否吸烟
        tv_patient_family_history_smoking = (TextView) view.findViewById(R.id.tv_patient_family_history_smoking);
        ll_patient_family_history_smoking_name = (LinearLayout) view.findViewById(R.id.ll_patient_family_history_smoking_name);
        tv_patient_family_history_smoking_name = (TextView) view.findViewById(R.id.tv_patient_family_history_smoking_name);

        return view;
    }

    @Override
    public void initData() {
        super.initData();
        activity = (PatientDetailsActivity) getActivity();
        // 获取填充值
        bean = activity.getBean();
        // Set the follow icon from the cached flag at once, so it is right before any network
        // reply; any value other than 1 shows the unfollowed icon.
        if (1 == bean.getFocus()) {
            iv_focus.setImageResource(R.drawable.icon_focused);
        } else {
            iv_focus.setImageResource(R.drawable.icon_focus);
        }
        // The bean must be assigned before these two calls: the request reads bean.getRecipient()
        // and the listeners read bean when tapped.
        getPatientInfo();
        setListener();

    }

    /**
     * Runs from the response callback of getPatientInfo after the dialog is dismissed. The
     * parameter bean is the fetched PatientInformationBean and hides the ContactsBean field of the
     * same name throughout this method. Most fields are written only when they carry a value:
     * timestamps of 0, integer answers of -1 and empty strings leave the view's text as it was,
     * while a few strings are set with no check.
     */
    private void showPatientInfo(PatientInformationBean bean) {
        // The photo path is appended as the path query parameter of the image-loading endpoint;
        // the same default drawable covers loading and failure.
        Glide.with(context)
                .load("https://app.example:8043/api/appuser/loadImg?path=" + bean.getPhoto())
                .placeholder(R.drawable.icon_head_default)
                .error(R.drawable.icon_head_default)
                .into(civ_details_head);
        // With no name, a label is built from the phone: substring(7, 11) takes the characters at
        // indexes 7 to 10, so an 11-digit phone 12345678901 yields 8901. The phone needs at least
        // 11 characters, or substring throws StringIndexOutOfBoundsException.
        if (TextUtils.isEmpty(bean.getName())) {
            tv_patient_name.setText("hx" + bean.getPhone().substring(7, 11));
        } else {
            tv_patient_name.setText(bean.getName());
        }
        tv_patient_sex.setText(bean.getSex());
        // Timestamps arrive in seconds; multiplying by 1000L gives the milliseconds Date expects,
        // and the long literal makes the product long. For example 86400 becomes 86400000 ms,
        // which is 1970-01-02 in UTC, though SimpleDateFormat formats in the device's default
        // zone. 0 means no date and leaves the view blank.
        if (bean.getBirthday() != 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            tv_patient_birthday.setText(format.format(new Date(bean.getBirthday() * 1000L)));
        }
        // Clinic time uses the same seconds-to-milliseconds conversion and the same 0 skip.
        if (bean.getClinictime() != 0) {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            tv_patient_date.setText(format1.format(new Date(bean.getClinictime() * 1000L)));
        }
        // Card, family name, address and relationship are set even when null, which a TextView
        // shows as empty text.
        tv_patient_card.setText(bean.getCardnum());
        tv_family_name.setText(bean.getClanname());
        tv_patient_address.setText(bean.getAddress());
        tv_parent_name.setText(bean.getClanname());
        tv_patient_relation.setText(bean.getRelationship());

        // The four onset and diagnosis dates follow the birthday pattern, each block building its
        // own formatter.
        if (bean.getFirstAsthmaTime() != 0) {
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            tv_patient_first_asthma.setText(format2.format(new Date(bean.getFirstAsthmaTime() * 1000L)));
        }
        if (bean.getFirstCoughTime() != 0) {
            SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
            tv_patient_first_cough.setText(format3.format(new Date(bean.getFirstCoughTime() * 1000L)));
        }
        if (bean.getConfirmAsthmaTime() != 0) {
            SimpleDateFormat format4 = new SimpleDateFormat("yyyy-MM-dd");
            tv_patient_confirm_asthma.setText(format4.format(new Date(bean.getConfirmAsthmaTime() * 1000L)));
        }
        if (bean.getConfirmCoughTime() != 0) {
            SimpleDateFormat format5 = new SimpleDateFormat("yyyy-MM-dd");
            tv_patient_confirm_cough.setText(format5.format(new Date(bean.getConfirmCoughTime() * 1000L)));
        }
        // Yes/no answers are integers: 1 shows 有, any other value except -1 shows 无, and -1 leaves
        // the text untouched. For example 0 shows 无, and 2 would also show 无.
        if (bean.getCough() != -1) {
            tv_patient_cough.setText(bean.getCough() == 1 ? "有" : "无");
        }
        if (bean.getBreathing() != -1) {
            tv_patient_asthma.setText(bean.getBreathing() == 1 ? "有" : "无");
        }
        if (bean.getStuffy() != -1) {
            tv_patient_stuffy.setText(bean.getStuffy() == 1 ? "有" : "无");
        }
        if (bean.getBreath() != -1) {
            tv_patient_breath.setText(bean.getBreath() == 1 ? "有" : "无");
        }
        if (bean.getNightDisease() != -1) {
            tv_patient_night_disease.setText(bean.getNightDisease() == 1 ? "有" : "无");
        }
        if (bean.getLimited() != -1) {
            tv_patient_limited.setText(bean.getLimited() == 1 ? "有" : "无");
        }
        if (bean.getRunnynose() != -1) {
            tv_patient_runnynose.setText(bean.getRunnynose() == 1 ? "有" : "无");
        }
        if (bean.getStuffynose() != -1) {
            tv_patient_stuffynose.setText(bean.getStuffynose() == 1 ? "有" : "无");
        }
        if (bean.getSneezing() != -1) {
            tv_patient_sneezing.setText(bean.getSneezing() == 1 ? "有" : "无");
        }
        if (bean.getNasalItching() != -1) {
            tv_patient_nasal_itching.setText(bean.getNasalItching() == 1 ? "有" : "无");
        }
        if (bean.getEyeItching() != -1) {
            tv_patient_eye_itching.setText(bean.getEyeItching() == 1 ? "有" : "无");
        }
        if (bean.getEczema() != -1) {
            tv_patient_eczema.setText(bean.getEczema() == 1 ? "有" : "无");
        }
        // A height or weight of 0 counts as missing; otherwise the number is shown with its unit,
        // so 120 becomes 120cm.
        if (bean.getHeight() != 0) {
            tv_patient_height.setText(bean.getHeight() + "cm");
        }
        if (bean.getWeight() != 0) {
            tv_patient_weight.setText(bean.getWeight() + "kg");
        }
        // 检查资料
        showImages(bean);

        // Second symptom set, read from the getters with suffix 2, using the same -1 skip and 1 =
        // 有 mapping.
        if (bean.getCough2() != -1) {
            tv_patient_cough2.setText(bean.getCough2() == 1 ? "有" : "无");
        }
        if (bean.getBreathing2() != -1) {
            tv_patient_breathing2.setText(bean.getBreathing2() == 1 ? "有" : "无");
        }
        if (bean.getStuffy2() != -1) {
            tv_patient_stuffy2.setText(bean.getStuffy2() == 1 ? "有" : "无");
        }
        if (bean.getBreath2() != -1) {
            tv_patient_breath2.setText(bean.getBreath2() == 1 ? "有" : "无");
        }
        if (bean.getNightDisease2() != -1) {
            tv_patient_night_disease2.setText(bean.getNightDisease2() == 1 ? "有" : "无");
        }
        if (bean.getLimited2() != -1) {
            tv_patient_limited2.setText(bean.getLimited2() == 1 ? "有" : "无");
        }
        if (bean.getRunnynose2() != -1) {
            tv_patient_runnynose2.setText(bean.getRunnynose2() == 1 ? "有" : "无");
        }
        if (bean.getStuffynose2() != -1) {
            tv_patient_stuffynose2.setText(bean.getStuffynose2() == 1 ? "有" : "无");
        }
        if (bean.getSneezing2() != -1) {
            tv_patient_sneezing2.setText(bean.getSneezing2() == 1 ? "有" : "无");
        }
        if (bean.getNasalItching2() != -1) {
            tv_patient_nasal_itching2.setText(bean.getNasalItching2() == 1 ? "有" : "无");
        }
        if (bean.getEyeItching2() != -1) {
            tv_patient_eye_itching2.setText(bean.getEyeItching2() == 1 ? "有" : "无");
        }
        if (bean.getEczema2() != -1) {
            tv_patient_eczema2.setText(bean.getEczema2() == 1 ? "有" : "无");
        }
        if (bean.getDiarrhea() != -1) {
            tv_patient_diarrhea.setText(bean.getDiarrhea() == 1 ? "有" : "无");
        }
        if (bean.getBloody() != -1) {
            tv_patient_bloody.setText(bean.getBloody() == 1 ? "有" : "无");
        }
        if (bean.getHistoryPretermbirth() != -1) {
            tv_patient_history_pretermbirth.setText(bean.getHistoryPretermbirth() == 1 ? "有" : "无");
        }
        // Gestational age is a string; empty or null skips it, otherwise 周 is appended, so 38
        // shows 38周.
        if (!TextUtils.isEmpty(bean.getGestationalage())) {
            tv_patient_gestationalage.setText(bean.getGestationalage() + "周");
        }
        if (bean.getTuberculosis() != -1) {
            tv_patient_tuberculosis.setText(bean.getTuberculosis() == 1 ? "有" : "无");
        }
        if (bean.getAllergicrhinitis() != -1) {
            tv_patient_allergicrhinitis.setText(bean.getAllergicrhinitis() == 1 ? "有" : "无");
        }
        if (bean.getHistoryEczema() != -1) {
            tv_patient_history_eczema.setText(bean.getHistoryEczema() == 1 ? "有" : "无");
        }
        // For -1 the name row keeps whatever visibility the layout gave it; otherwise the row is
        // shown with the disease name for 1 and hidden for any other value.
        if (bean.getHistoryAllergicdisease() != -1) {
            tv_patient_history_allergicdisease.setText(bean.getHistoryAllergicdisease() == 1 ? "有" : "无");
            // 如果为有显示过敏性疾病的名称 , 默认为无
            if (bean.getHistoryAllergicdisease() == 1) {
                ll_patient_history_allergicdisease_name.setVisibility(View.VISIBLE);
                tv_patient_history_allergicdisease_name.setText(bean.getDiseaseName());
            } else {
                ll_patient_history_allergicdisease_name.setVisibility(View.GONE);
            }
        }
        // Written with no check, so a null or empty value clears the view; feeding history below
        // is handled the same way.
        tv_patient_other_medicalhistory.setText(bean.getOtherMedicalhistory());

        // Same pattern as the allergic-disease row: the relative row appears only for 1, and -1
        // leaves its visibility untouched.
        if (bean.getFamilyHistoryAsthma() != -1) {
            tv_patient_family_history_asthma.setText(bean.getFamilyHistoryAsthma() == 1 ? "有" : "无");

            // 显示家族哮喘名称
            if (bean.getFamilyHistoryAsthma() == 1) {
                ll_patient_family_history_asthma_name.setVisibility(View.VISIBLE);
                tv_patient_family_history_asthma_name.setText(bean.getIsHistoryAsthma());
            } else {
                ll_patient_family_history_asthma_name.setVisibility(View.GONE);
            }
        }
        tv_patient_history_feeding.setText(bean.getHistoryFeeding());

        if (!TextUtils.isEmpty(bean.getDiagnosisType())) {
            tv_now_illness.setText(bean.getDiagnosisType());
        }

        // 父母是否吸烟
        if (bean.getParentsSmoke() != -1) {
            // The smoking-name row ends up visible only when the answer is 1: it is hidden here
            // for other answers and in the else branch for -1, unlike the allergic-disease and
            // family-asthma rows.
            tv_patient_family_history_smoking.setText(bean.getParentsSmoke() == 1 ? "有" : "无");

            // 显示吸烟名称
            if (bean.getParentsSmoke() == 1) {
                ll_patient_family_history_smoking_name.setVisibility(View.VISIBLE);
                tv_patient_family_history_smoking_name.setText(bean.getIsSmoke());
            } else {
                ll_patient_family_history_smoking_name.setVisibility(View.GONE);
            }
        } else {
            ll_patient_family_history_smoking_name.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the three strips from picture1, picture2 and picture3, each holding paths joined by
     * semicolons; a null field leaves its strip with no adapter and no click listener. Each strip
     * gets two parallel lists: raw paths go to the thumbnail adapter and full URLs go to the
     * viewer, built in the same order so a tapped position points at the same image in both.
     */
    private void showImages(PatientInformationBean bean) {
        // 病历资料
        final String record = bean.getPicture1();
        if (null != record) {
            // String.split drops trailing empty pieces, so a.jpg;b.jpg; gives two paths, while an
            // empty string gives one empty path.
            String[] split = record.split(";");
            List<String> medicalRecordPathList = new ArrayList<>();
            for (String str : split) {
                medicalRecordPathList.add(str);
            }
            // 将路径转换为网络路径
            final ArrayList<String> data = new ArrayList<>();
            for (String path : medicalRecordPathList) {
                // Paths already under the app server's appuser prefix are kept as they are; any
                // other path is passed as the path parameter of the image-loading endpoint, so
                // x/1.jpg becomes a loadImg URL with path=x/1.jpg.
                if (path.startsWith("https://app.example:8043/api/appuser/")) {
                    data.add(path);
                } else {
                    data.add("https://app.example:8043/api/appuser/loadImg?path=" + path);
                }
            }
            // The adapter receives the raw paths, not the converted URLs held in data.
            HorizontalImageAdapter recordAdapter = new HorizontalImageAdapter(context, medicalRecordPathList);
            hlv_record.setAdapter(recordAdapter);

            // data is final so the listener can capture it; the viewer receives the whole list and
            // opens at the tapped position.
            hlv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putStringArrayListExtra("images", data);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }
        // 检验结果
        final String result = bean.getPicture2();
        // Test results follow the same steps as the record strip, with the adapter set before the
        // URL list is built; neither list depends on the other, so the order does not matter.
        if (null != result) {
            String[] split = result.split(";");
            List<String> inspectionResultPathList = new ArrayList<>();
            for (String str : split) {
                inspectionResultPathList.add(str);
            }
            HorizontalImageAdapter resultAdapter = new HorizontalImageAdapter(context, inspectionResultPathList);
            hlv_result.setAdapter(resultAdapter);

            // 将路径转换为网络路径
            final ArrayList<String> data = new ArrayList<>();
            for (String path : inspectionResultPathList) {
                if (path.startsWith("https://app.example:8043/api/appuser/")) {
                    data.add(path);
                } else {
                    data.add("https://app.example:8043/api/appuser/loadImg?path=" + path);
                }
            }

            hlv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putStringArrayListExtra("images", data);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }
        // 用药资料
        final String pharmacy = bean.getPicture3();
        // Medication images, handled the same way as the two strips above.
        if (null != pharmacy) {
            String[] split = pharmacy.split(";");
            List<String> pharmacyResultPathList = new ArrayList<>();
            for (String str : split) {
                pharmacyResultPathList.add(str);
            }
            HorizontalImageAdapter pharmacyAdapter = new HorizontalImageAdapter(context, pharmacyResultPathList);
            hlv_medication.setAdapter(pharmacyAdapter);

            // 将路径转换为网络路径
            final ArrayList<String> data = new ArrayList<>();
            for (String path : pharmacyResultPathList) {
                if (path.startsWith("https://app.example:8043/api/appuser/")) {
                    data.add(path);
                } else {
                    data.add("https://app.example:8043/api/appuser/loadImg?path=" + path);
                }
            }
            hlv_medication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putStringArrayListExtra("images", data);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Sends the recipient phone as a one-key JSON object in the form field named json, shows the
     * shared progress dialog while waiting, and hands the ptInformation object of the reply to
     * showPatientInfo. Both failure paths dismiss the dialog and show the 网络错误 toast.
     */
    private void getPatientInfo() {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("phone", bean.getRecipient());
        // Final so the response callback can reuse it for parsing the reply.
        final Gson gson = new Gson();
        String json = gson.toJson(linkedHashMap);
        // Reuse the dialog across calls; either way it is shown before the request starts, so both
        // callbacks have something to dismiss.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取患者信息...");
            dialog.show();
        }
        OkHttpUtils.post()
                .url("https://app.example:8043/api/appuser/ptInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Dismiss first so the dialog closes whatever the outcome.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort(context, "网络错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // get throws JSONException when the key is absent, which the catch
                            // below turns into the 網络错误 toast.
                            Object ptInformation = jsonObject.get("ptInformation");
                            // A value whose text is empty ends the callback with nothing
                            // displayed.
                            if (ptInformation == null || ptInformation.toString().length() <= 0) {
                                return;
                            }
                            // This local bean hides the ContactsBean field; the nested object is
                            // turned back into a string so Gson can map it.
                            PatientInformationBean bean = gson.fromJson(((JSONObject) ptInformation).toString(), PatientInformationBean.class);
                            showPatientInfo(bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(context, "网络错误");
                        }
                    }
                });

    }

    /**
     * Wires the four expand/collapse headers, the follow icon and the note icon; called once from
     * initData after the bean is set.
     */
    private void setListener() {
        // Each header handler is the same toggle: it reads its flag, shows or hides the section,
        // swaps the arrow, then stores the new state.
        patient_info_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patient_info_open) {
                    ll_patient_info.setVisibility(View.GONE);
                    iv_patient_info.setImageResource(R.drawable.icon_down);
                    patient_info_open = false;
                } else {
                    ll_patient_info.setVisibility(View.VISIBLE);
                    iv_patient_info.setImageResource(R.drawable.icon_up);
                    patient_info_open = true;
                }
            }
        });

        now_symptom_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (now_symptom) {
                    ll_now_symptom.setVisibility(View.GONE);
                    iv_now_symptom.setImageResource(R.drawable.icon_down);
                    now_symptom = false;
                } else {
                    ll_now_symptom.setVisibility(View.VISIBLE);
                    iv_now_symptom.setImageResource(R.drawable.icon_up);
                    now_symptom = true;
                }
            }
        });


        data_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data) {
                    ll_data.setVisibility(View.GONE);
                    iv_data.setImageResource(R.drawable.icon_down);
                    data = false;
                } else {
                    ll_data.setVisibility(View.VISIBLE);
                    iv_data.setImageResource(R.drawable.icon_up);
                    data = true;
                }
            }
        });

        history_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history) {
                    ll_history.setVisibility(View.GONE);
                    iv_history.setImageResource(R.drawable.icon_down);
                    history = false;
                } else {
                    ll_history.setVisibility(View.VISIBLE);
                    iv_history.setImageResource(R.drawable.icon_up);
                    history = true;
                }
            }
        });

        // 是否关注
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached focus value picks the request: 1 sends unfollow, anything else sends
                // follow. The value only changes after a successful reply, so after a failure the
                // next tap sends the same request again.
                if (1 == bean.getFocus()) {
                    deleteFollow();
                } else {
                    addFollow();
                }
            }
        });

        // 修改备注
        iv_change_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone names whose note is edited; the note extra is added only when
                // non-empty, so for an empty note the intent carries no note key.
                Intent intent = new Intent(context, SetNoteActivity.class);
                intent.putExtra("phone", bean.getRecipient());
                if (!TextUtils.isEmpty(bean.getNote())) {
                    intent.putExtra("note", bean.getNote());
                }
                startActivity(intent);
            }
        });

    }

    /**
     * Posts focus 0 for this relationship_id. On result "0" the icon becomes icon_focus and the
     * cached focus becomes 0, so the next tap calls addFollow; any other result shows 系统错误 and
     * changes neither.
     */
    private void deleteFollow() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("relationship_id", bean.getRelationship_id());
        map.put("focus", "0");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        OkHttpUtils.post()
                .url("https://app.example:8043/api/appuser/focusDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(context, "网络错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // getString throws JSONException if result is missing, which the catch
                            // below reports as a network error.
                            String result = jsonObject.getString("result");
                            if (result.equals("0")) {
                                iv_focus.setImageResource(R.drawable.icon_focus);
                                bean.setFocus(0);
                            } else {
                                ToastUtils.showShort(context, "系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(context, "网络错误");
                        }
                    }
                });
    }

    /**
     * Mirror of deleteFollow with focus 1: success shows icon_focused and caches 1, so the next
     * tap calls deleteFollow.
     */
    private void addFollow() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("relationship_id", bean.getRelationship_id());
        map.put("focus", "1");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        OkHttpUtils.post()
                .url("https://app.example:8043/api/appuser/focusDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(context, "网络错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            // Only the string "0" counts as success; every other result leaves the
                            // icon and cached focus as they were.
                            if (result.equals("0")) {
                                iv_focus.setImageResource(R.drawable.icon_focused);
                                bean.setFocus(1);
                            } else {
                                ToastUtils.showShort(context, "系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(context, "网络错误");
                        }
                    }
                });
    }

}

/*
 * Collects present-or-absent answers for fourteen symptoms, shows them on a form, and posts them
 * as one JSON string to a server that either adds a new symptom record or updates an existing one.
 * All answers gather in the shared info map. onCreate seeds it from a passed
 * PatientInformationBean when editing, each step dialog writes into it, and the submit listener
 * adds the phone or the record id, serialises the map with Gson and sends it through OkHttpUtils.
 * The step dialogs form a fixed chain: choosing an option opens the next question, and the back
 * button reopens the previous one with a different animation. In auto mode the chain opens at
 * once, and a successful add records step 4 in the "config" preferences and moves on to
 * SetInfoActivity.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each symptom has three members with the same stem: an ll_ row on the form that opens its dialog,
 * a tv_ label showing 有 (present) or 无 (absent), and a String field holding the last choice made
 * in its dialog. The JSON key sent for a symptom is written separately in the dialog code and in
 * onCreate, and it does not always match the stem. For example, tightness is sent as "stuffy",
 * coryza as "runnynose" and hematochezia as "bloody", so renaming a field never changes the
 * payload.
 */
public class HistorySymptomActivity extends BaseActivity {

    private LinearLayout ll_cough;
    private LinearLayout ll_breathing;
    private LinearLayout ll_tightness;
    private LinearLayout ll_dyspnoea;
    private LinearLayout ll_nightsymptom;
    private LinearLayout ll_activitylimited;
    private LinearLayout ll_coryza;
    private LinearLayout ll_rhinobyon;
    private LinearLayout ll_sneeze;
    private LinearLayout ll_rhinocnesmus;
    private LinearLayout ll_eyeitch;
    private LinearLayout ll_eczema;
    private LinearLayout ll_diarrhea;
    private LinearLayout ll_hematochezia;
    private TextView tv_cough;
    private TextView tv_breathing;
    private TextView tv_tightness;
    private TextView tv_dyspnoea;
    private TextView tv_nightsymptom;
    private TextView tv_activitylimited;
    private TextView tv_coryza;
    private TextView tv_rhinobyon;
    private TextView tv_sneeze;
    private TextView tv_rhinocnesmus;
    private TextView tv_eyeitch;
    private TextView tv_eczema;
    private TextView tv_diarrhea;
    private TextView tv_hematochezia;
    private ImageView iv_encyclopedia_back;
    /**
     * Record passed in for editing. In auto mode onCreate never reads it, so it stays null there,
     * and both a null bean and a bean without a historySymptoms_id send submit down the add path.
     */
    private PatientInformationBean bean;
    /**
     * Last choice made in the cough dialog, "有" or "无", or null until one is made. The first
     * dialog's next button refuses to proceed while it holds neither value. The String fields
     * below play the same role for the other symptoms. Only their dialogs set them; onCreate does
     * not, even when it prefills labels from the bean.
     */
    private String cough;
    private String breathing;
    private String tightness;
    private String dyspnoea;
    private String nightsymptom;
    private String activitylimited;
    private String coryza;
    private String rhinobyon;
    private String sneeze;
    private String rhinocnesmus;
    private String eyeitch;
    private String eczema;
    private String diarrhea;
    private String hematochezia;
    /**
     * Request payload, mapping each symptom key to "1" or "0" (or the bean's raw number when
     * prefilled), plus "phone" or "historySymptoms_id" added at submit time. A LinkedHashMap keeps
     * insertion order, so the JSON lists keys in the order they were first put. Answering a
     * question again replaces the value without moving or duplicating the key.
     */
    private LinkedHashMap<String, String> info;
    /**
     * Built on the first submit and reused by later ones. Both network callbacks dismiss it before
     * they look at the result, so it never outlives a finished request.
     */
    private ProgressDialog progressDialog;
    private TextView tv_submit_info;
    /**
     * True when the activity was launched with the "auto" extra. In that case the question chain
     * opens immediately, submit always adds a new record, and success continues to SetInfoActivity
     * instead of just closing.
     */
    private boolean auto;
    /**
     * The private "config" preferences. Only the successful-add callback in auto mode writes to
     * them.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_symptom);
        // Views and their click listeners are bound first. The listeners read info, auto and bean
        // only when clicked, so assigning those fields in the lines that follow is early enough.
        initViews();
        setSwipeBackEnable(false);
        // Must exist before any dialog option or submit can be clicked, because every one of them
        // writes into this map.
        info = new LinkedHashMap<>();
        Intent intent = getIntent();
        // When the extra is absent this is false, which selects the edit path that reads the bean.
        auto = intent.getBooleanExtra("auto", false);
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Nothing is prefilled in auto mode: the cough dialog opens right away and the user walks
        // the chain from the first question.
        if (auto) {
            showDialog();
        } else {
            // If the extra is missing, bean stays null, the form starts with its layout text, and
            // submit later adds a new record.
            bean = (PatientInformationBean) intent.getSerializableExtra("bean");
            if (bean != null) {
                // A value of -1 means the record has no answer for this symptom, so the label
                // keeps its layout text and the key stays out of info. For any other value the
                // label shows 有 only for 1 and 无 otherwise, and info receives the number
                // unchanged. Submitting without opening a dialog therefore resends the stored
                // values. Example: getCough2() = 0 shows 无 and puts "cough" -> "0"; getCough2() =
                // 1 shows 有 and puts "cough" -> "1".
                if (bean.getCough2() != -1) {
                    tv_cough.setText((bean.getCough2() == 1) ? "有" : "无");
                    info.put("cough", bean.getCough2() + "");
                }
                if (bean.getBreathing2() != -1) {
                    tv_breathing.setText((bean.getBreathing2() == 1) ? "有" : "无");
                    info.put("breathing", bean.getBreathing2() + "");
                }
                if (bean.getStuffy2() != -1) {
                    tv_tightness.setText((bean.getStuffy2() == 1) ? "有" : "无");
                    info.put("stuffy", bean.getStuffy2() + "");
                }
                if (bean.getBreath2() != -1) {
                    tv_dyspnoea.setText((bean.getBreath2() == 1) ? "有" : "无");
                    info.put("breath", bean.getBreath2() + "");
                }
                if (bean.getNightDisease2() != -1) {
                    tv_nightsymptom.setText((bean.getNightDisease2() == 1) ? "有" : "无");
                    info.put("nightDisease", bean.getNightDisease2() + "");
                }
                if (bean.getLimited2() != -1) {
                    tv_activitylimited.setText((bean.getLimited2() == 1) ? "有" : "无");
                    info.put("limited", bean.getLimited2() + "");
                }
                // The order of these puts sets the JSON key order for prefilled answers.
                // "stuffynose" is put before "runnynose" here, although the dialogs ask about
                // runny nose first.
                if (bean.getStuffynose2() != -1) {
                    tv_rhinobyon.setText((bean.getStuffynose2() == 1) ? "有" : "无");
                    info.put("stuffynose", bean.getStuffynose2() + "");
                }
                if (bean.getRunnynose2() != -1) {
                    tv_coryza.setText((bean.getRunnynose2() == 1) ? "有" : "无");
                    info.put("runnynose", bean.getRunnynose2() + "");
                }
                if (bean.getNasalItching2() != -1) {
                    tv_rhinocnesmus.setText((bean.getNasalItching2() == 1) ? "有" : "无");
                    info.put("nasalItching", bean.getNasalItching2() + "");
                }
                if (bean.getEyeItching2() != -1) {
                    tv_eyeitch.setText((bean.getEyeItching2() == 1) ? "有" : "无");
                    info.put("eyeItching", bean.getEyeItching2() + "");
                }
                if (bean.getEczema2() != -1) {
                    tv_eczema.setText((bean.getEczema2() == 1) ? "有" : "无");
                    info.put("eczema", bean.getEczema2() + "");
                }
                if (bean.getDiarrhea2() != -1) {
                    tv_diarrhea.setText((bean.getDiarrhea2() == 1) ? "有" : "无");
                    info.put("diarrhea", bean.getDiarrhea2() + "");
                }
                // This getter and key drop the 2 suffix that the other getters use. The label and
                // the key still follow the same -1 rule.
                if (bean.getBloody() != -1) {
                    tv_hematochezia.setText((bean.getBloody() == 1) ? "有" : "无");
                    info.put("bloody", bean.getBloody() + "");
                }
                if (bean.getSneezing2() != -1) {
                    tv_sneeze.setText((bean.getSneezing2() == 1) ? "有" : "无");
                    info.put("sneezing", bean.getSneezing2() + "");
                }
                if (bean.getDiarrhea() != -1) {
                    tv_diarrhea.setText((bean.getDiarrhea() == 1) ? "有" : "无");
                    info.put("diarrhea", bean.getDiarrhea() + "");
                }
            }
        }
    }

    /**
     * Binds every form view and installs all click handlers: submit, one row per symptom that
     * opens that symptom's dialog, and the back icon. onCreate calls it before anything else
     * touches the views.
     */
    private void initViews() {
        tv_cough = (TextView) findViewById(R.id.tv_cough);
        tv_breathing = (TextView) findViewById(R.id.tv_breathing);
        tv_tightness = (TextView) findViewById(R.id.tv_tightness);
        tv_dyspnoea = (TextView) findViewById(R.id.tv_dyspnoea);
        tv_nightsymptom = (TextView) findViewById(R.id.tv_nightsymptom);
        tv_activitylimited = (TextView) findViewById(R.id.tv_activitylimited);
        tv_coryza = (TextView) findViewById(R.id.tv_coryza);
        tv_rhinobyon = (TextView) findViewById(R.id.tv_rhinobyon);
        tv_sneeze = (TextView) findViewById(R.id.tv_sneeze);
        tv_rhinocnesmus = (TextView) findViewById(R.id.tv_rhinocnesmus);
        tv_eyeitch = (TextView) findViewById(R.id.tv_eyeitch);
        tv_eczema = (TextView) findViewById(R.id.tv_eczema);
        tv_diarrhea = (TextView) findViewById(R.id.tv_diarrhea);
        tv_hematochezia = (TextView) findViewById(R.id.tv_hematochezia);
        tv_submit_info = (TextView) findViewById(R.id.tv_submit_info);
        ll_cough = (LinearLayout) findViewById(R.id.ll_cough);
        ll_breathing = (LinearLayout) findViewById(R.id.ll_breathing);
        ll_tightness = (LinearLayout) findViewById(R.id.ll_tightness);
        ll_dyspnoea = (LinearLayout) findViewById(R.id.ll_dyspnoea);
        ll_nightsymptom = (LinearLayout) findViewById(R.id.ll_nightsymptom);
        ll_activitylimited = (LinearLayout) findViewById(R.id.ll_activitylimited);
        ll_coryza = (LinearLayout) findViewById(R.id.ll_coryza);
        ll_rhinobyon = (LinearLayout) findViewById(R.id.ll_rhinobyon);
        ll_sneeze = (LinearLayout) findViewById(R.id.ll_sneeze);
        ll_rhinocnesmus = (LinearLayout) findViewById(R.id.ll_rhinocnesmus);
        ll_eyeitch = (LinearLayout) findViewById(R.id.ll_eyeitch);
        ll_eczema = (LinearLayout) findViewById(R.id.ll_eczema);
        ll_diarrhea = (LinearLayout) findViewById(R.id.ll_diarrhea);
        ll_hematochezia = (LinearLayout) findViewById(R.id.ll_hematochezia);
        iv_encyclopedia_back = (ImageView) findViewById(R.id.iv_encyclopedia_back);

        // Sends whatever info holds at the moment of the click. The JSON therefore carries only
        // the keys that were answered in a dialog or prefilled from the bean, plus phone or record
        // id.
        tv_submit_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an existing record id the symptoms are added, otherwise updated
                if (auto || bean == null || bean.getHistorySymptoms_id() == null) {
                    // The phone identifies the user for a new record. It is put here rather than
                    // in onCreate, so it lands after any symptom keys already present. Example in
                    // auto mode after choosing the first option on all fourteen questions:
                    // {"cough":"1","breathing":"1","stuffy":"1",...,"bloody":"1","phone":<stored
                    // phone>}.
                    info.put("phone", UserInfo.getPhone(HistorySymptomActivity.this));
                    Gson gson = new Gson();
                    // Gson turns the String-to-String map into a flat JSON object. It is sent as
                    // the form field "json" rather than as a raw request body.
                    String json = gson.toJson(info);
                    LogUtils.debug("TAG", json);
                    // Shows "正在提交..." (submitting). The dialog object is created once and shown
                    // again on later submits.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(HistorySymptomActivity.this);
                        progressDialog.setMessage("正在提交...");
                        progressDialog.show();
                    } else {
                        progressDialog.show();
                    }
                    // Posts to the add endpoint. OkHttpUtils invokes exactly one of the two
                    // callbacks below when the call ends.
                    OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/addHistorySymptoms").addParams("json", json).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network or HTTP failure: the progress dialog closes, a generic error
                            // toast appears, and the screen stays open with info intact so the
                            // user can submit again.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            LogUtils.debug("Error", e.toString());
                            ToastUtils.showShort(HistorySymptomActivity.this, "系统错误, 请稍后再提交！");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            try {
                                // The reply must be a JSON object with string fields "result" and
                                // "remark". If the text is not JSON or either field is missing, a
                                // JSONException is thrown and the same error toast is shown.
                                JSONObject jsonObject = new JSONObject(response);
                                String remark = jsonObject.getString("remark");
                                String result = jsonObject.getString("result");
                                // "0" means the record was stored. Any other result shows the
                                // generic error and keeps the screen open.
                                if (result.equals("0")) {
                                    if (auto) {
                                        Intent intent = new Intent(HistorySymptomActivity.this, SetInfoActivity.class);
                                        // commit() writes synchronously, so step1 = 4 is saved
                                        // before SetInfoActivity starts. The same number also
                                        // travels in the "step" extra.
                                        prefs.edit().putInt("step1", 4).commit();
                                        intent.putExtra("step", 4);
                                        startActivity(intent);
                                    }
                                    // finish() runs in both modes after a successful add. Outside
                                    // auto mode that is the only effect, and the caller's screen
                                    // comes back.
                                    finish();
                                } else {
                                    ToastUtils.showShort(HistorySymptomActivity.this, "系统错误, 请稍后再提交！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShort(HistorySymptomActivity.this, "系统错误, 请稍后再提交！");
                            }
                        }
                    });
                } else {
                    // Update path: the existing record id is added instead of the phone. Example:
                    // a bean with cough2 = 1 and every other value -1, submitted without opening a
                    // dialog, sends {"cough":"1","historySymptoms_id":<id>}.
                    info.put("historySymptoms_id", bean.getHistorySymptoms_id());
                    Gson gson = new Gson();
                    String json = gson.toJson(info);
                    LogUtils.debug("TAG", json);
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(HistorySymptomActivity.this);
                        progressDialog.setMessage("正在提交...");
                        progressDialog.show();
                    } else {
                        progressDialog.show();
                    }
                    // Posts to the update endpoint with the same form-field payload as the add
                    // call. Its error and parse handling mirror the add branch.
                    OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/updateHistorySymptoms").addParams("json", json).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            LogUtils.debug("Error", e.toString());
                            ToastUtils.showShort(HistorySymptomActivity.this, "系统错误, 请稍后再提交！");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            LogUtils.debug("TAG", response.toString());
                            LogUtils.debug("TAG", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String remark = jsonObject.getString("remark");
                                String result = jsonObject.getString("result");
                                // A successful update shows "修改成功" (changed successfully) and
                                // closes the screen. auto plays no part here, because an auto
                                // launch always takes the add branch.
                                if (result.equals("0")) {
                                    ToastUtils.showShort(HistorySymptomActivity.this, "修改成功");
                                    finish();
                                } else {
                                    ToastUtils.showShort(HistorySymptomActivity.this, "系统错误, 请稍后再提交！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShort(HistorySymptomActivity.this, "系统错误, 请稍后再提交！");
                            }
                        }
                    });
                }
            }
        });
        // Each row opens its symptom's dialog with the forward animation. Every option opens the
        // next question, so starting from a row walks the chain from that symptom to the last one
        // unless the user cancels.
        ll_cough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFirstDialog(1);
            }
        });
        // Opens the wheezing question directly; the chain then continues from there.
        ll_breathing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSecondDialog(1);
            }
        });
        ll_tightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirdDialog(1);
            }
        });
        ll_dyspnoea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFourthDialog(1);
            }
        });
        ll_nightsymptom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFifthDialog(1);
            }
        });
        ll_activitylimited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSixthDialog(1);
            }
        });
        // The runny-nose row opens the seventh dialog and the nasal-congestion row the eighth;
        // their order on the form does not affect the chain.
        ll_coryza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeventhDialog(1);
            }
        });
        ll_rhinobyon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEighthDialog(1);
            }
        });
        ll_sneeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNinthDialog(1);
            }
        });
        ll_rhinocnesmus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTenthDialog(1);
            }
        });
        ll_eyeitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEleventhDialog(1);
            }
        });
        ll_eczema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTwelfthDialog(1);
            }
        });
        ll_diarrhea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirteenthDialog(1);
            }
        });
        // The last row opens the final question, which closes on a choice without opening another.
        ll_hematochezia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFourteenthDialog(1);
            }
        });
        // Closes the screen without submitting. Answers gathered in info are lost along with the
        // activity.
        iv_encyclopedia_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Entry point for auto mode: starts the chain at the cough question with the forward
     * animation.
     */
    private void showDialog() {
        showFirstDialog(1);
    }

    /**
     * First question (咳嗽, cough, key "cough"). type chooses the window animation: 1 for forward
     * moves and for opening from the form, 2 when reached through the wheezing dialog's back
     * button. The chain shares one layout, dialog_select_sex_number, whose two rows ll_sex_male
     * and ll_sex_female are relabelled 有 and 无. This is the only step that hides btn_pre and keeps
     * btn_next.
     */
    private void showFirstDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // show() comes before setContentView because AlertDialog builds its own content while
        // showing, and that would replace a view set earlier.
        viewDialog.show();
        // The back key and outside touches cannot close it. Only an option row, a step button or
        // the cancel icon does.
        viewDialog.setCancelable(false);
        // AlertDialog may set FLAG_ALT_FOCUSABLE_IM; clearing it lets this window interact with
        // the soft keyboard.
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        // With no earlier question, the back button is removed and next takes the single-button
        // background.
        btn_pre.setVisibility(View.GONE);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setTextColor(Color.WHITE);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("咳嗽");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        // The check-mark images stay hidden. The choice shows up on the form label, not inside the
        // dialog.
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        // Type 1 applies dialogAnim and type 2 applies dialog2Anim. Any other value leaves the
        // window without an explicit animation style.
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking 有 records "1", picking 无 records "0". The next question opens before
                // this dialog is dismissed, so one dialog stays on screen during the handoff.
                // Example: picking 有 leaves cough = "有", info "cough" -> "1" and the form label 有.
                cough = "有";
                info.put("cough", "1");
                showSecondDialog(1);
                viewDialog.dismiss();
                tv_cough.setText(cough);
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same step for 无: "cough" -> "0" and the label 无.
                cough = "无";
                info.put("cough", "0");
                showSecondDialog(1);
                viewDialog.dismiss();
                tv_cough.setText(cough);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cough is a field, so it keeps a choice made in an earlier cough dialog. If the
                // dialog is reopened from the row after a choice, next can reuse that choice
                // without picking again. Before any choice it is null, and the toast "请先选择"
                // (choose first) appears.
                if (!"有".equals(cough) && !"无".equals(cough)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_cough.setText(cough);
                    if ("有".equals(cough)) {
                        info.put("cough", "1");
                    } else {
                        info.put("cough", "0");
                    }
                    showSecondDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Cancel stops the chain at this question. Answers already written to info stay and are
        // sent with the next submit.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });

    }

    /**
     * Second question (喘息, wheezing, key "breathing"). From this step to the last, btn_next is
     * hidden and btn_pre takes the single-button background, so the visible controls are the two
     * options, back and cancel. type has the same meaning as in the first dialog.
     */
    private void showSecondDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Content is installed after show() for the same reason as in the first dialog.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("喘息");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // The field, label and info entry change together, so the form and the payload always
        // agree. The third question opens before this one is dismissed.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                breathing = "有";
                tv_breathing.setText(breathing);
                showThirdDialog(1);
                viewDialog.dismiss();
                info.put("breathing", "1");
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                breathing = "无";
                tv_breathing.setText(breathing);
                showThirdDialog(1);
                viewDialog.dismiss();
                info.put("breathing", "0");
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(breathing) && !"无".equals(breathing)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_breathing.setText(breathing);
                    showThirdDialog(1);
                    viewDialog.dismiss();
                    if ("有".equals(breathing)) {
                        info.put("breathing", "1");
                    } else {
                        info.put("breathing", "0");
                    }
                }
            }
        });
        // Back reopens the cough question with the reverse animation and closes this one. The
        // cough answer already in info is kept until a new choice replaces it.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFirstDialog(2);
                viewDialog.dismiss();
            }
        });
        // Closing here leaves wheezing unanswered if no option was picked, and its key then stays
        // out of info unless it was prefilled.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Third question (胸闷, chest tightness). The field is tightness but the JSON key is "stuffy",
     * the same key onCreate fills from getStuffy2(). Forward leads to shortness of breath; back
     * returns to wheezing.
     */
    private void showThirdDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Shown first, then given its content; the wheezing or shortness-of-breath dialog that
        // opened it is dismissed right after.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("胸闷");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Example: picking 无 sets tightness = "无", the label to 无 and info "stuffy" -> "0", then
        // opens the fourth question.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tightness = "有";
                tv_tightness.setText(tightness);
                info.put("stuffy", "1");
                showFourthDialog(1);
                viewDialog.dismiss();
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tightness = "无";
                tv_tightness.setText(tightness);
                info.put("stuffy", "0");
                showFourthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(tightness) && !"无".equals(tightness)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_tightness.setText(tightness);
                    if ("有".equals(tightness)) {
                        info.put("stuffy", "1");
                    } else {
                        info.put("stuffy", "0");
                    }
                    showFourthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back returns to the wheezing question with the type-2 animation.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondDialog(2);
                viewDialog.dismiss();
            }
        });
        // Cancel ends the chain; a later tap on the tightness row restarts it from here.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Fourth question (气急, shortness of breath). The field is dyspnoea and the JSON key is
     * "breath", matching getBreath2() in onCreate. Forward leads to night symptoms.
     */
    private void showFourthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Window content is set after show(), as in every step of the chain.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("气急");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "breath" -> "1" for 有, or "0" for 无 below, and moves to the night-symptom
        // question.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dyspnoea = "有";
                tv_dyspnoea.setText(dyspnoea);
                info.put("breath", "1");
                showFifthDialog(1);
                viewDialog.dismiss();
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dyspnoea = "无";
                tv_dyspnoea.setText(dyspnoea);
                info.put("breath", "0");
                showFifthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(dyspnoea) && !"无".equals(dyspnoea)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_dyspnoea.setText(dyspnoea);
                    if ("有".equals(dyspnoea)) {
                        info.put("breath", "1");
                    } else {
                        info.put("breath", "0");
                    }
                    showFifthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back reopens chest tightness with the reverse animation.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirdDialog(2);
                viewDialog.dismiss();
            }
        });
        // Cancel closes without recording anything for this question.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Fifth question (夜间症状, night symptoms). The field is nightsymptom and the JSON key
     * "nightDisease", prefilled from getNightDisease2(). It sits between shortness of breath and
     * activity limitation.
     */
    private void showFifthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Same window set-up as the other steps: shown, made non-cancelable, then given its
        // content.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("夜间症状");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "nightDisease" and advances to activity limitation. Re-answering later
        // overwrites the same key in place.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nightsymptom = "有";
                tv_nightsymptom.setText(nightsymptom);
                info.put("nightDisease", "1");
                showSixthDialog(1);
                viewDialog.dismiss();
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nightsymptom = "无";
                tv_nightsymptom.setText(nightsymptom);
                info.put("nightDisease", "0");
                showSixthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(nightsymptom) && !"无".equals(nightsymptom)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_nightsymptom.setText(nightsymptom);
                    if ("有".equals(nightsymptom)) {
                        info.put("nightDisease", "1");
                    } else {
                        info.put("nightDisease", "0");
                    }
                    showSixthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back returns to shortness of breath.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFourthDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Sixth question (活动受限, activity limitation). The JSON key is "limited". Forward leads into
     * the nose and eye questions, starting with runny nose.
     */
    private void showSixthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Shown before its content is set, like the rest of the chain.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("活动受限");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "limited" -> "1" and opens the runny-nose question.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activitylimited = "有";
                tv_activitylimited.setText(activitylimited);
                info.put("limited", "1");
                showSeventhDialog(1);
                viewDialog.dismiss();
            }
        });
        // Records "limited" -> "0" and opens the runny-nose question.
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activitylimited = "无";
                tv_activitylimited.setText(activitylimited);
                info.put("limited", "0");
                showSeventhDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(activitylimited) && !"无".equals(activitylimited)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_activitylimited.setText(activitylimited);
                    if ("有".equals(activitylimited)) {
                        info.put("limited", "1");
                    } else {
                        info.put("limited", "0");
                    }
                    showSeventhDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back reopens night symptoms with the type-2 animation.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFifthDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Seventh question (流涕, runny nose). The field is coryza, the label tv_coryza and the JSON key
     * "runnynose", prefilled from getRunnynose2(). Back leads to activity limitation, forward to
     * nasal congestion.
     */
    private void showSeventhDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Same show-then-set-content order as the earlier steps.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("流涕");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Example: picking 有 gives coryza = "有", label 有 and "runnynose" -> "1".
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coryza = "有";
                tv_coryza.setText(coryza);
                info.put("runnynose", "1");
                showEighthDialog(1);
                viewDialog.dismiss();
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coryza = "无";
                tv_coryza.setText(coryza);
                info.put("runnynose", "0");
                showEighthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(coryza) && !"无".equals(coryza)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_coryza.setText(coryza);
                    if ("有".equals(coryza)) {
                        info.put("runnynose", "1");
                    } else {
                        info.put("runnynose", "0");
                    }
                    showEighthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back reopens activity limitation.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSixthDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Eighth question (鼻塞, nasal congestion). The field is rhinobyon and the JSON key
     * "stuffynose", prefilled from getStuffynose2(). Note that "stuffy" is the chest-tightness
     * key, while this one is "stuffynose".
     */
    private void showEighthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Window handling matches the other steps.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("鼻塞");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "stuffynose" and moves on to sneezing.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rhinobyon = "有";
                tv_rhinobyon.setText(rhinobyon);
                info.put("stuffynose", "1");
                showNinthDialog(1);
                viewDialog.dismiss();
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rhinobyon = "无";
                tv_rhinobyon.setText(rhinobyon);
                info.put("stuffynose", "0");
                showNinthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(rhinobyon) && !"无".equals(rhinobyon)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_rhinobyon.setText(rhinobyon);
                    if ("有".equals(rhinobyon)) {
                        info.put("stuffynose", "1");
                    } else {
                        info.put("stuffynose", "0");
                    }
                    showNinthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back returns to runny nose with the reverse animation.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeventhDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Ninth question (喷嚏, sneezing). The field is sneeze and the JSON key "sneezing", prefilled
     * from getSneezing2(). It sits between nasal congestion and nasal itching.
     */
    private void showNinthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Shown, then locked against back-key dismissal, then given its content.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("喷嚏");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "sneezing" -> "1" and opens nasal itching.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sneeze = "有";
                tv_sneeze.setText(sneeze);
                info.put("sneezing", "1");
                showTenthDialog(1);
                viewDialog.dismiss();
            }
        });
        // Records "sneezing" -> "0" and opens nasal itching.
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sneeze = "无";
                tv_sneeze.setText(sneeze);
                info.put("sneezing", "0");
                showTenthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(sneeze) && !"无".equals(sneeze)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_sneeze.setText(sneeze);
                    if ("有".equals(sneeze)) {
                        info.put("sneezing", "1");
                    } else {
                        info.put("sneezing", "0");
                    }
                    showTenthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back reopens nasal congestion.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEighthDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Tenth question (鼻痒, nasal itching). The field is rhinocnesmus and the JSON key
     * "nasalItching", prefilled from getNasalItching2(). Forward leads to itchy eyes.
     */
    private void showTenthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Same window set-up as the rest of the chain.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("鼻痒");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "nasalItching" and advances to itchy eyes before dismissing this dialog.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rhinocnesmus = "有";
                tv_rhinocnesmus.setText(rhinocnesmus);
                info.put("nasalItching", "1");
                showEleventhDialog(1);
                viewDialog.dismiss();
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rhinocnesmus = "无";
                tv_rhinocnesmus.setText(rhinocnesmus);
                info.put("nasalItching", "0");
                showEleventhDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(rhinocnesmus) && !"无".equals(rhinocnesmus)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_rhinocnesmus.setText(rhinocnesmus);
                    if ("有".equals(rhinocnesmus)) {
                        info.put("nasalItching", "1");
                    } else {
                        info.put("nasalItching", "0");
                    }
                    showEleventhDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back reopens sneezing with the type-2 animation.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNinthDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Eleventh question (眼痒, itchy eyes). The field is eyeitch and the JSON key "eyeItching",
     * prefilled from getEyeItching2(). Forward leads to eczema.
     */
    private void showEleventhDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Shown before its content is installed, as elsewhere.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("眼痒");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "eyeItching" and opens the eczema question.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eyeitch = "有";
                tv_eyeitch.setText(eyeitch);
                info.put("eyeItching", "1");
                showTwelfthDialog(1);
                viewDialog.dismiss();
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eyeitch = "无";
                tv_eyeitch.setText(eyeitch);
                info.put("eyeItching", "0");
                showTwelfthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(eyeitch) && !"无".equals(eyeitch)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_eyeitch.setText(eyeitch);
                    if ("有".equals(eyeitch)) {
                        info.put("eyeItching", "1");
                    } else {
                        info.put("eyeItching", "0");
                    }
                    showTwelfthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back returns to nasal itching.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTenthDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Twelfth question (湿疹, eczema). The field, label and JSON key all use "eczema", prefilled
     * from getEczema2(). Forward leads to diarrhoea.
     */
    private void showTwelfthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Same window handling as every other step.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("湿疹");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "eczema" -> "1" and opens the diarrhoea question.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eczema = "有";
                tv_eczema.setText(eczema);
                info.put("eczema", "1");
                showThirteenthDialog(1);
                viewDialog.dismiss();
            }
        });
        // Records "eczema" -> "0" and opens the diarrhoea question.
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eczema = "无";
                tv_eczema.setText(eczema);
                info.put("eczema", "0");
                showThirteenthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(eczema) && !"无".equals(eczema)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_eczema.setText(eczema);
                    if ("有".equals(eczema)) {
                        info.put("eczema", "1");
                    } else {
                        info.put("eczema", "0");
                    }
                    showThirteenthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back reopens itchy eyes.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEleventhDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Thirteenth question, titled 腹泻(持续两周以上), diarrhoea lasting over two weeks. The JSON key is
     * "diarrhea". Forward leads to the last question, blood in stool.
     */
    private void showThirteenthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Shown, made non-cancelable and given its content in the usual order.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("腹泻(持续两周以上)");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Records "diarrhea" and opens the final question. An answer here replaces any diarrhoea
        // value prefilled in onCreate.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diarrhea = "有";
                tv_diarrhea.setText(diarrhea);
                info.put("diarrhea", "1");
                showFourteenthDialog(1);
                viewDialog.dismiss();
            }
        });
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diarrhea = "无";
                tv_diarrhea.setText(diarrhea);
                info.put("diarrhea", "0");
                showFourteenthDialog(1);
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(diarrhea) && !"无".equals(diarrhea)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_diarrhea.setText(diarrhea);
                    if ("有".equals(diarrhea)) {
                        info.put("diarrhea", "1");
                    } else {
                        info.put("diarrhea", "0");
                    }
                    showFourteenthDialog(1);
                    viewDialog.dismiss();
                }
            }
        });
        // Back returns to eczema with the reverse animation.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTwelfthDialog(2);
                viewDialog.dismiss();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

    /**
     * Last question (便血, blood in stool). The field is hematochezia and the JSON key "bloody",
     * prefilled from getBloody(). Its options close the dialog without opening another, which ends
     * the chain. Nothing is sent until the form's submit control is tapped.
     */
    private void showFourteenthDialog(int type) {
        View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
        final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Same show-then-set-content order as the earlier steps.
        viewDialog.show();
        viewDialog.setCancelable(false);
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(view);
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setText("确定");
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_title.setText("便血");
        tv_first.setText("有");
        tv_second.setText("无");
        LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
        LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
        ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
        ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
        iv_sex_male.setVisibility(View.GONE);
        iv_sex_female.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        btn_pre.setTextColor(Color.WHITE);
        btn_pre.setBackgroundResource(R.drawable.shape_next_only);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        if (type == 1) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        } else if (type == 2) {
            Window window = viewDialog.getWindow();
            window.setWindowAnimations(R.style.dialog2Anim);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();   //获取对话框当前的参数值
        }
        // Final step: records "bloody" -> "1" and closes. After a full walk every label on the
        // form is filled, and info holds all fourteen symptom keys.
        ll_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hematochezia = "有";
                tv_hematochezia.setText(hematochezia);
                info.put("bloody", "1");
                viewDialog.dismiss();
            }
        });
        // Records "bloody" -> "0" and closes, ending the chain the same way.
        ll_sex_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hematochezia = "无";
                tv_hematochezia.setText(hematochezia);
                info.put("bloody", "0");
                viewDialog.dismiss();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"有".equals(hematochezia) && !"无".equals(hematochezia)) {
                    ToastUtils.showShort(HistorySymptomActivity.this, "请先选择");
                } else {
                    tv_hematochezia.setText(hematochezia);
                    if ("有".equals(hematochezia)) {
                        info.put("bloody", "1");
                    } else {
                        info.put("bloody", "0");
                    }
                    viewDialog.dismiss();
                }
            }
        });
        // Back reopens the diarrhoea question, so the user can still revise earlier answers before
        // submitting.
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirteenthDialog(2);
                viewDialog.dismiss();
            }
        });
        // Cancel closes the last question without recording it. Earlier answers remain in info.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
    }

}

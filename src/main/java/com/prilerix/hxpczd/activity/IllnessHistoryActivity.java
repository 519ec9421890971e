/*
 * Collects a child's medical history through a chain of modal question dialogs and sends it to the
 * server as one JSON form parameter. onCreate either starts the chain at the preterm-birth
 * question (auto mode) or fills the summary rows from a PatientInformationBean passed in the
 * intent. Each summary row can also reopen its own question, and the chain then carries on from
 * that point. Each answer is written both to a summary TextView and to the shared info map, with
 * yes/no answers stored as "1"/"0". The submit button serializes info with Gson and posts it to an
 * add or an update path, chosen by whether an existing record id is known.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.prilerix.hxpczd.view.WheelView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:病史信息页面
 *
 */
public class IllnessHistoryActivity extends BaseActivity {

	/**
	 * Request body being built, keyed by the field names the server expects. onCreate prefills it
	 * from the bean and the dialogs overwrite entries as the user answers. Because it is a
	 * LinkedHashMap, Gson writes the keys in first-insertion order, and a later put on an existing
	 * key keeps that key's original position.
	 */
	private LinkedHashMap<String,String> info;
    
    /**
     * Choices for the gestational-weeks wheel: 31 strings from "20" to "50". Index i holds the
     * text of 20 + i, so index 18 is "38".
     */
    private static final String[] GESTATIONALAGE = new String[]{
    		"20",
    		"21",
    		"22",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28",
            "29",
            "30",
            "31",
            "32",
            "33",
            "34",
            "35",
            "36",
            "37",
            "38",
            "39",
            "40",
            "41",
            "42",
            "43",
            "44",
            "45",
            "46",
            "47",
            "48",
            "49",
            "50"
        };
    /**
     * Last yes/no choice ("有" or "无") made in each question dialog, or null if none was made yet.
     * Option-row clicks set these, and the matching next-button handlers only accept one of the
     * two values.
     */
    private String bornEarly;
    private String tuberculosis;
    private String rhinitis;
    private String eczema;
    private String allergy;
    private String asthma_history;
    private String other;
    private String feed;

    /**
     * Summary labels on the main page that show each current answer; the dialogs and the bean
     * prefill both write to them.
     */
    private TextView tv_born_early,
                     tv_gestational_weeks,
                     tv_tuberculosis,
                     tv_rhinitis,
                     tv_eczema,
                     tv_allergy,
                     tv_other,
                     tv_asthma_history,
                     tv_feed;
    /**
     * Tappable summary rows; initViews wires each one to reopen its question dialog with the
     * forward animation.
     */
    private LinearLayout ll_born_early,
                         ll_gestational_weeks,
                         ll_tuberculosis,
                         ll_rhinitis,
                         ll_eczema,
                         ll_allergy,
                         ll_other,
                         ll_asthma_history;
    LinearLayout ll_feed;
	private TextView tv_submit_info;
	/**
	 * Created on the first submit and reused on later submits; both network callbacks dismiss it
	 * before handling the result.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The "config" preferences file. The add callback writes the onboarding step number here when
	 * running in auto mode.
	 */
	private SharedPreferences prefs;
	/**
	 * True when the page is opened as a step of a guided setup. It starts the dialog chain
	 * immediately, forces the add path on submit and, on success, moves on to SetInfoActivity.
	 */
	private boolean auto;
	private ImageView iv_encyclopedia_back;
	private TextView tv_isSmoke;
	private LinearLayout ll_isSmoke;
    /**
     * The allergy-name, asthma-relative and smoker rows start hidden in the layout logic here.
     * They become visible only after the matching question is answered "有", either from the bean
     * or from a dialog.
     */
    private TextView tv_allergy_name;
    private LinearLayout ll_allergy_name;
    private TextView tv_asthma_history_name;
    private LinearLayout ll_asthma_history_name;
    private TextView tv_isSmoke_name;
    private LinearLayout ll_isSmoke_name;
    /**
     * Reassigned with a fresh list each time the asthma-relative or smoker dialog opens, so it
     * only holds whichever list was shown last.
     */
    private List<String> relations;
    /**
     * Rebuilt each time the feeding dialog opens.
     */
    private List<String> feedings;
    /**
     * Existing record passed in by the caller; it is null in auto mode. Its
     * relevantMedicalHistory_id decides whether submit adds a record or updates one.
     */
    private PatientInformationBean bean;
    
	/**
	 * Builds the views first, then reads the intent. In auto mode it opens the first question at
	 * once; otherwise it copies each known field of the bean into both the labels and info, so a
	 * submit without any edits resends the stored values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the prefill below, because the prefill writes into the view fields that
		// initViews assigns.
		initViews();
		setSwipeBackEnable(false);
		Intent intent = getIntent();
		// Defaults to false, so a caller that omits the extra gets the prefill path.
		auto = intent.getBooleanExtra("auto", false);
		prefs = getSharedPreferences("config",MODE_PRIVATE);
		
		info = new LinkedHashMap<>();
		
		// Auto mode skips the bean entirely and leaves info empty until the dialogs fill it.
		if(auto){
			showDialog();//自动弹出对话框
		}else{
			bean = (PatientInformationBean)intent.getSerializableExtra("bean");
			if(bean!=null){
				// For the int fields, -1 means "not recorded": such a field is neither shown nor
				// put into info. Any other value shows "有" only for 1, but is stored exactly as
				// received. For example, tuberculosis 0 shows "无" and stores "0".
				if(bean.getHistoryPretermbirth()!=-1){
					tv_born_early.setText(bean.getHistoryPretermbirth() == 1 ? "有" : "无");
					info.put("historyPretermbirth", ""+bean.getHistoryPretermbirth());
				}
				// The label is set even when the value is null, but the key is only added for a
				// real value. The check guards against a Java null and also against the literal
				// text "null".
				tv_gestational_weeks.setText(bean.getGestationalage());
				if(bean.getGestationalage()!=null&&!bean.getGestationalage().equals("null")){
					info.put("gestationalage", bean.getGestationalage());
				}	
				if(bean.getTuberculosis()!=-1){
					tv_tuberculosis.setText(bean.getTuberculosis() == 1 ? "有" : "无");
					info.put("tuberculosis", ""+bean.getTuberculosis());
				}
				if(bean.getAllergicrhinitis()!=-1){
					tv_rhinitis.setText(bean.getAllergicrhinitis() == 1 ? "有" : "无");
					info.put("allergicrhinitis", ""+bean.getAllergicrhinitis());
				}
				if(bean.getHistoryEczema()!=-1){
					tv_eczema.setText(bean.getHistoryEczema() == 1 ? "有" : "无");
					info.put("historyEczema", ""+bean.getHistoryEczema());
				}
				// The allergy-name row is shown only for an answer of 1. The name text is copied
				// into the row either way; its key is added separately below.
				if(bean.getHistoryAllergicdisease()!=-1){
					tv_allergy.setText(bean.getHistoryAllergicdisease() == 1 ? "有" : "无");
					if(bean.getHistoryAllergicdisease() == 1){
	            		ll_allergy_name.setVisibility(View.VISIBLE);
	            	}else{
	            		ll_allergy_name.setVisibility(View.GONE);
	            	}
					tv_allergy_name.setText(bean.getDiseaseName());
					info.put("historyAllergicdisease", ""+bean.getHistoryAllergicdisease());
				}
				tv_other.setText(bean.getOtherMedicalhistory());
				if(bean.getOtherMedicalhistory()!=null && !"null".equals(bean.getOtherMedicalhistory())){
					info.put("otherMedicalhistory", bean.getOtherMedicalhistory());
				}
				// The relative's name is copied into the row only when the answer is 1.
				if(bean.getFamilyHistoryAsthma()!=-1){
					tv_asthma_history.setText(bean.getFamilyHistoryAsthma() == 1 ? "有" : "无");
					if(bean.getFamilyHistoryAsthma() == 1){
					    ll_asthma_history_name.setVisibility(View.VISIBLE);
					    tv_asthma_history_name.setText(bean.getIsHistoryAsthma());
					}else{
						ll_asthma_history_name.setVisibility(View.GONE);
					}
					info.put("familyHistoryAsthma", ""+bean.getFamilyHistoryAsthma());
				}
				// Same pattern as the other text fields: the label is set unconditionally, and the
				// key is added only for a real value.
				tv_feed.setText(bean.getHistoryFeeding());
				if(bean.getHistoryFeeding()!=null && !"null".equals(bean.getHistoryFeeding())){
					info.put("historyFeeding", bean.getHistoryFeeding());
				}
				//过敏性疾病名称
				if(bean.getDiseaseName()!=null && !bean.getDiseaseName().equals("null"))info.put("diseaseName", bean.getDiseaseName());
				//是谁的
				if(bean.getIsHistoryAsthma()!=null && !bean.getIsHistoryAsthma().equals("null"))info.put("isHistoryAsthma", bean.getIsHistoryAsthma());

				// A non-empty smoker value marks the smoking label "有" and reveals the smoker row.
				// The parentsSmoke check below runs afterwards, so when that flag is recorded it
				// decides what the label finally shows.
				if(bean.getIsSmoke()!=null&&!bean.getIsSmoke().equals("null")&& !TextUtils.isEmpty(bean.getIsSmoke())){
					info.put("isSmoke", bean.getIsSmoke());
					tv_isSmoke.setText("有");
					ll_isSmoke_name.setVisibility(View.VISIBLE);
					tv_isSmoke_name.setText(bean.getIsSmoke());
				}
				// When set, this runs after the isSmoke block, so its "有"/"无" replaces the label
				// text chosen there.
				if(bean.getParentsSmoke()!=-1){
					tv_isSmoke.setText(bean.getParentsSmoke() == 1 ? "有" : "无");
					info.put("parentsSmoke", ""+bean.getParentsSmoke());
				}
			}
		}
	}
	
	/**
	 * Inflates the page, looks up every view this activity writes to, and attaches the click
	 * handlers. These are the submit button, one handler per summary row that opens that row's
	 * question with type 1, and the back arrow.
	 */
	private void initViews() {
		setContentView(R.layout.activity_illness_history);
		tv_born_early=(TextView)findViewById(R.id.tv_born_early);
	    tv_gestational_weeks=(TextView)findViewById(R.id.tv_gestational_weeks);
	    tv_tuberculosis=(TextView)findViewById(R.id.tv_tuberculosis);
	    tv_rhinitis=(TextView)findViewById(R.id.tv_rhinitis);
	    tv_eczema=(TextView)findViewById(R.id.tv_eczema);
	    tv_allergy=(TextView)findViewById(R.id.tv_allergy);
	    tv_other=(TextView)findViewById(R.id.tv_other);
	    tv_asthma_history=(TextView)findViewById(R.id.tv_asthma_history);
	    tv_feed=(TextView)findViewById(R.id.tv_feed);
	    tv_submit_info=(TextView)findViewById(R.id.tv_submit_info);
	    
	    ll_born_early=(LinearLayout)findViewById(R.id.ll_born_early);
	    ll_gestational_weeks=(LinearLayout)findViewById(R.id.ll_gestational_weeks);
	    ll_tuberculosis=(LinearLayout)findViewById(R.id.ll_tuberculosis);
	    ll_rhinitis=(LinearLayout)findViewById(R.id.ll_rhinitis);
	    ll_eczema=(LinearLayout)findViewById(R.id.ll_eczema);
	    ll_allergy=(LinearLayout)findViewById(R.id.ll_allergy);
	    ll_other=(LinearLayout)findViewById(R.id.ll_other);
	    ll_asthma_history=(LinearLayout)findViewById(R.id.ll_asthma_history);
	    ll_feed=(LinearLayout)findViewById(R.id.ll_feed);
	    
	    iv_encyclopedia_back=(ImageView)findViewById(R.id.iv_encyclopedia_back);

	    tv_isSmoke=(TextView)findViewById(R.id.tv_isSmoke);
	    ll_isSmoke=(LinearLayout)findViewById(R.id.ll_isSmoke);
	    
	    ll_allergy_name = (LinearLayout)findViewById(R.id.ll_allergy_name);
	    tv_allergy_name = (TextView)findViewById(R.id.tv_allergy_name);
	    
	    ll_asthma_history_name = (LinearLayout)findViewById(R.id.ll_asthma_history_name);
	    tv_asthma_history_name = (TextView)findViewById(R.id.tv_asthma_history_name);
	    
	    ll_isSmoke_name = (LinearLayout)findViewById(R.id.ll_isSmoke_name);
	    tv_isSmoke_name = (TextView)findViewById(R.id.tv_isSmoke_name);
	    
	    // Sends the whole info map as a single form parameter named "json". It does no validation
	    // of its own, so keys the user never answered are simply absent from the body.
	    tv_submit_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Takes the add path when the page is in auto mode, has no bean, or the bean has
				// no record id; this path adds the user's phone to info. Otherwise the update path
				// adds relevantMedicalHistory_id instead. These puts stay in info, so a second
				// submit after a failure sends them again.
				if(auto || bean==null || bean.getRelevantMedicalHistory_id()==null){
					//新创建信息，这里比较简单，直接赋个手机号
					info.put("phone", UserInfo.getPhone(IllnessHistoryActivity.this));
					Gson gson=new Gson();
					// With a LinkedHashMap the JSON keys follow first-insertion order; for
					// example, a fresh auto run begins with historyPretermbirth, then
					// gestationalage.
					String json = gson.toJson(info);
					LogUtils.debug("TAG",json);
					// Lazily creates one progress dialog for the activity and just shows it again
					// on later submits.
					if(progressDialog==null){
			        	progressDialog=new ProgressDialog(IllnessHistoryActivity.this);
			        	progressDialog.setMessage("正在提交...");
			        	progressDialog.show();
			        }else{
			        	progressDialog.show();
			        }
					// OkHttpUtils delivers onError/onResponse on the main thread in its default
					// setup, which the UI calls in both callbacks rely on.
					OkHttpUtils
					                .post()
					                .addParams("json", json)
					                .url("https://server.example:8043/pczd/appuser/addRelevantMedicalHistory")
					                .build()
					                .execute(new StringCallback() {
					                    @Override
					                    public void onError(Call call, Exception e, int id) {
				                    		// Dismisses the progress dialog first so the spinner
				                    		// does not stay up after a network failure; the user
				                    		// can then tap submit again.
				                    		if(progressDialog!=null){
								        		progressDialog.dismiss();
								        	}
					                        LogUtils.debug("Error");
											ToastUtils.showShort(IllnessHistoryActivity.this, "网络错误，请稍后再试");
					                    }

					                    @Override
					                    public void onResponse(String response, int id) {
					                    	if(progressDialog!=null){
								        		progressDialog.dismiss();
								        	}
					                        LogUtils.debug("TAG", response.toString());
					                        try {
												// Both "remark" and "result" are read with
												// getString, so a response missing either key throws
												// JSONException and ends in the generic error toast.
												// For example, {"result":"0","remark":""} succeeds,
												// {"result":"1","remark":"x"} shows the toast, and
												// {"result":"0"} also shows the toast.
												JSONObject json = new JSONObject(response);

												json.getString("remark");
												String result = json.getString("result");
												if("0".equals(result)){
													// Only in auto mode: records step 3 in preferences
													// and opens SetInfoActivity with the same step
													// number. The page then closes in both modes.
													if(auto){
														Intent intent=new Intent(IllnessHistoryActivity.this,SetInfoActivity.class);
														// commit() writes synchronously, so the stored step
														// is on disk before the next activity starts.
														prefs.edit().putInt("step1", 3).commit();
														intent.putExtra("step", 3);
														startActivity(intent);
													}
													finish();
												}else{
													ToastUtils.showShort(IllnessHistoryActivity.this, "网络错误，请稍后再试");
												}
											} catch (JSONException e) {
												// A malformed body is treated like a network
												// failure, and the page stays open for a retry.
												e.printStackTrace();
												ToastUtils.showShort(IllnessHistoryActivity.this, "网络错误，请稍后再试");
											}
					                    }
					                });
				}else{
					LogUtils.debug("TAG", "修改信息");
					// Identifies which stored record the server should update; the phone number is
					// not sent on this path.
					info.put("relevantMedicalHistory_id", bean.getRelevantMedicalHistory_id());
					Gson gson=new Gson();
					String json = gson.toJson(info);
					LogUtils.debug("TAG",json);
					if(progressDialog==null){
			        	progressDialog=new ProgressDialog(IllnessHistoryActivity.this);
			        	progressDialog.setMessage("正在提交...");
			        	progressDialog.show();
			        }else{
			        	progressDialog.show();
			        }
					OkHttpUtils
					                .post()
					                .addParams("json", json)
					                .url("https://server.example:8043/pczd/appuser/updateRelevantMedicalHistory")
					                .build()
					                .execute(new StringCallback() {
					                    @Override
					                    public void onError(Call call, Exception e, int id) {
				                    		if(progressDialog!=null){
								        		progressDialog.dismiss();
								        	}
					                        LogUtils.debug("Error");
											ToastUtils.showShort(IllnessHistoryActivity.this, "网络错误，请稍后再试");
					                    }

					                    @Override
					                    public void onResponse(String response, int id) {
					                    	if(progressDialog!=null){
								        		progressDialog.dismiss();
								        	}
					                        LogUtils.debug("TAG", response.toString());
					                        LogUtils.debug("TAG", response);
					                        try {
												JSONObject json = new JSONObject(response);

												json.getString("remark");
												String result = json.getString("result");
												// Only a result of "0" closes the page; any other
												// value leaves the user's answers on screen.
												if("0".equals(result)){
													ToastUtils.showShort(IllnessHistoryActivity.this, "添加相关病史成功");
													finish();
												}else{
													ToastUtils.showShort(IllnessHistoryActivity.this, "网络错误，请稍后再试");
												}
											} catch (JSONException e) {
												e.printStackTrace();
												ToastUtils.showShort(IllnessHistoryActivity.this, "网络错误，请稍后再试");
											}
					                    }
					                });
				}

			}
		});
	    
	    
	    // Tapping a row opens its question; answering it then continues the chain forward, so
	    // editing one item walks through all later questions unless the user closes a dialog.
	    ll_born_early.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFirstDialog(1);
			}
		});
	    
	    ll_gestational_weeks.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSecondDialog(1);
			}
		});
	    ll_tuberculosis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showThirdDialog(1);
			}
		});
	    ll_rhinitis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFourthDialog(1);
			}
		});
	    ll_eczema.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFifthDialog(1);
			}
		});
	    ll_allergy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSixthDialog(1);
			}
		});
	    // The "other history" row jumps straight to the free-text dialog, skipping the allergy
	    // questions before it.
	    ll_other.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNinthDialog(1);
			}
		});
	    ll_asthma_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEleventhDialog(1);
			}
		});
	    ll_feed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showThirteenthDialog(1);
			}
		});
		
	    // Leaves without submitting; answers collected so far are discarded with the activity.
	    iv_encyclopedia_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    ll_isSmoke.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFourteenDialog(1);
			}
		});
	    // The three hidden detail rows reopen their own detail dialogs; these rows can only be
	    // tapped after a "有" answer has made them visible.
	    ll_allergy_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSeventhDialog(1);
			}
		});
	    ll_isSmoke_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFifteenDialog(1);
			}
		});
	    ll_asthma_history_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTwelfthDialog(1);
			}
		});
	}
	
	/**
	 * 自动弹出对话框，依次询问各项病史。
	 */
	private void showDialog() {
		//首先针对早产史进行提问
		showFirstDialog(1);
	}
	
	/**
	 * Preterm-birth question and the start of the chain. Choosing either option stores "1" or "0",
	 * updates the label and moves on to the gestational-weeks dialog. type 1 selects the forward
	 * animation style, type 2 the backward one used by back buttons, and any other value leaves
	 * the window's default.
	 */
	private void showFirstDialog(int type){
		//早产史选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_select_sex_number, null);
		// Each call inflates and shows a new dialog. A dialog closes only through an option, next,
		// back or close, because setCancelable(false) blocks outside taps and the back key.
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		// The first question has nothing before it, so its back button is hidden and the next
		// button takes the single-button background.
		btn_pre.setVisibility(View.GONE);//第一个对话框没有上一步
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		btn_next.setTextColor(Color.WHITE);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化左边选项按钮
		TextView tv_first =(TextView)dialog_view.findViewById(R.id.tv_first);
		//实例化右边选项按钮
		TextView tv_second =(TextView)dialog_view.findViewById(R.id.tv_second);
		//设置对话框标题,这里的逻辑是如果是早产史对话框就设置为早产史三个字。如果是哮喘家族史对话框就设置为哮喘家族史，
		// 其它等等都是这个道理。
		tv_title.setText("早产史");
		//设置左选项
		tv_first.setText("有");
		//设置右选项
		tv_second.setText("无");
		
		// These two rows are the "有" and "无" options; the layout ids are reused from a different
		// dialog.
		LinearLayout ll_sex_male=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_male);//整个选项部分
		LinearLayout ll_sex_female=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_female);
		ImageView iv_sex_male=(ImageView)dialog_view.findViewById(R.id.iv_sex_male);
		iv_sex_male.setVisibility(View.GONE);
		ImageView iv_sex_female=(ImageView)dialog_view.findViewById(R.id.iv_sex_female);
		iv_sex_female.setVisibility(View.GONE);
		
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		// The same block appears in every question dialog. Only setWindowAnimations affects the
		// dialog; its style depends on whether the step was reached forward (1) or by going back
		// (2).
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		// Picking an option commits the answer at once and advances, so the next button is only
		// needed to accept a choice made on an earlier pass.
		ll_sex_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bornEarly="有";
				tv_born_early.setText(bornEarly);
				if("有".equals(bornEarly)){
					info.put("historyPretermbirth", "1");
				}else{
					info.put("historyPretermbirth", "0");
				}
				// The next dialog is shown before this one is dismissed, so there is always a
				// dialog on screen during the move.
				showSecondDialog(1);//接下来是孕周对话框
				viewDialog.dismiss();
			}
		});
		ll_sex_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bornEarly="无";
				tv_born_early.setText(bornEarly);
				if("有".equals(bornEarly)){
					info.put("historyPretermbirth", "1");
				}else{
					info.put("historyPretermbirth", "0");
				}
				showSecondDialog(1);//接下来是孕周对话框
				viewDialog.dismiss();
			}
		});
		//下一步按钮的背景要换一种
		btn_next.setBackgroundResource(R.drawable.shape_next_only);
		// Accepts only a choice already stored in bornEarly; on a first visit that field is null,
		// so the user gets the "请先选择" toast.
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				if("有".equals(bornEarly)||"无".equals(bornEarly)){
					tv_born_early.setText(bornEarly);
					if("有".equals(bornEarly)){
						info.put("historyPretermbirth", "1");
					}else{
						info.put("historyPretermbirth", "0");
					}
					showSecondDialog(1);//接下来是孕周对话框
					viewDialog.dismiss();
				}else{
					ToastUtils.showShort(IllnessHistoryActivity.this, "请先选择");
				}
			}
		});
		// Closing stops the chain but keeps every answer already written to info and the labels;
		// submit can still be pressed.
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Gestational-weeks picker. It shows GESTATIONALAGE on a wheel, stores the selected text (for
	 * example "38") under gestationalage, and continues to the tuberculosis question.
	 */
	private void showSecondDialog(int type){
		//The second dialog box is used to show the gestational weeks
		View dialog_view = View.inflate(this, R.layout.dialog_where_view, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		//设置标题
		tv_title.setText("孕周");
		
		final WheelView wheel_view_wv=(WheelView)dialog_view.findViewById(R.id.wheel_view_wv);
		wheel_view_wv.setOffset(1);
		wheel_view_wv.setItems(Arrays.asList(GESTATIONALAGE));
		// Starts at index 18 each time it opens, even if the user picked a different week before;
		// a previously stored value is not restored.
		wheel_view_wv.setSeletion(18);//默认选中38周
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		
		
		// Saves whatever the wheel shows without validation. There is no "unknown" option, so
		// passing this step always writes a week between 20 and 50.
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				String seletedItem = wheel_view_wv.getSeletedItem();
				tv_gestational_weeks.setText(seletedItem);
				info.put("gestationalage", seletedItem);
				showThirdDialog(1);//接下来是结核对话框
				viewDialog.dismiss();
				
			}
		});
		
		// Back dismisses first, then reopens the preterm question with the backward animation;
		// that question's earlier answer is not re-highlighted.
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showFirstDialog(2);
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Tuberculosis question: stores "1"/"0" under tuberculosis and continues to the
	 * allergic-rhinitis question. Back returns to the gestational-weeks picker.
	 */
	private void showThirdDialog(int type){
		//肺结核选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_select_sex_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化左边选项按钮
		TextView tv_first =(TextView)dialog_view.findViewById(R.id.tv_first);
		//实例化右边选项按钮
		TextView tv_second =(TextView)dialog_view.findViewById(R.id.tv_second);
		//设置对话框标题
		tv_title.setText("肺结核");
		//设置左选项
		tv_first.setText("有");
		//设置右选项
		tv_second.setText("无");
		
		LinearLayout ll_sex_male=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_male);//整个选项部分
		LinearLayout ll_sex_female=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_female);
		ImageView iv_sex_male=(ImageView)dialog_view.findViewById(R.id.iv_sex_male);
		ImageView iv_sex_female=(ImageView)dialog_view.findViewById(R.id.iv_sex_female);
		iv_sex_male.setVisibility(View.GONE);//三角隐藏
		iv_sex_female.setVisibility(View.GONE);
		// From this dialog on, the yes/no dialogs hide the next button and restyle back as the
		// only button. Moving forward here therefore happens only through the two option rows.
		btn_next.setVisibility(View.GONE);//下一步按钮隐藏，只留上一步按钮
		btn_pre.setTextColor(Color.WHITE);
		btn_pre.setBackgroundResource(R.drawable.shape_next_only);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		// Both option handlers compare the value they just assigned, so the "有" row always stores
		// "1" and the "无" row always stores "0".
		ll_sex_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuberculosis="有";
				tv_tuberculosis.setText(tuberculosis);
				if("有".equals(tuberculosis)){
					info.put("tuberculosis", "1");
				}else{
					info.put("tuberculosis", "0");
				}
				showFourthDialog(1);//接下来是过敏性鼻炎对话框
				viewDialog.dismiss();
			}
		});
		ll_sex_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuberculosis="无";
				tv_tuberculosis.setText(tuberculosis);
				if("有".equals(tuberculosis)){
					info.put("tuberculosis", "1");
				}else{
					info.put("tuberculosis", "0");
				}
				showFourthDialog(1);//接下来是过敏性鼻炎对话框
				viewDialog.dismiss();
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				if("有".equals(tuberculosis)||"无".equals(tuberculosis)){
					tv_tuberculosis.setText(tuberculosis);
					if("有".equals(tuberculosis)){
						info.put("tuberculosis", "1");
					}else{
						info.put("tuberculosis", "0");
					}
					showFourthDialog(1);//接下来是过敏性鼻炎对话框
					viewDialog.dismiss();
				}else{
					ToastUtils.showShort(IllnessHistoryActivity.this, "请先选择");
				}
				
			}
		});
		
		// Reopens gestational weeks with type 2. That picker resets to 38, so pressing its next
		// button again overwrites the stored week.
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				showSecondDialog(2);
				viewDialog.dismiss();
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Allergic-rhinitis question: stores "1"/"0" under allergicrhinitis and continues to the
	 * eczema question. Back returns to tuberculosis.
	 */
	private void showFourthDialog(int type){
		//过敏性鼻炎选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_select_sex_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化左边选项按钮
		TextView tv_first =(TextView)dialog_view.findViewById(R.id.tv_first);
		//实例化右边选项按钮
		TextView tv_second =(TextView)dialog_view.findViewById(R.id.tv_second);
		//设置对话框标题
		tv_title.setText("变应性鼻炎");
		//设置左选项
		tv_first.setText("有");
		//设置右选项
		tv_second.setText("无");
		
		LinearLayout ll_sex_male=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_male);//整个选项部分
		LinearLayout ll_sex_female=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_female);
		ImageView iv_sex_male=(ImageView)dialog_view.findViewById(R.id.iv_sex_male);
		ImageView iv_sex_female=(ImageView)dialog_view.findViewById(R.id.iv_sex_female);
		iv_sex_male.setVisibility(View.GONE);//三角隐藏
		iv_sex_female.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);//下一步按钮隐藏，只留上一步按钮
		btn_pre.setTextColor(Color.WHITE);
		btn_pre.setBackgroundResource(R.drawable.shape_next_only);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		// Updates the label and info before opening the eczema dialog, so closing that dialog
		// still keeps this answer.
		ll_sex_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rhinitis="有";
				tv_rhinitis.setText(rhinitis);
				if("有".equals(rhinitis)){
					info.put("allergicrhinitis", "1");
				}else{
					info.put("allergicrhinitis", "0");
				}
				showFifthDialog(1);//接下来是湿疹史对话框
				viewDialog.dismiss();
			}
		});
		ll_sex_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rhinitis="无";
				tv_rhinitis.setText(rhinitis);
				if("有".equals(rhinitis)){
					info.put("allergicrhinitis", "1");
				}else{
					info.put("allergicrhinitis", "0");
				}
				showFifthDialog(1);//接下来是湿疹史对话框
				viewDialog.dismiss();
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				if("有".equals(rhinitis)||"无".equals(rhinitis)){
					tv_rhinitis.setText(rhinitis);
					if("有".equals(rhinitis)){
						info.put("allergicrhinitis", "1");
					}else{
						info.put("allergicrhinitis", "0");
					}
					showFifthDialog(1);//接下来是湿疹史对话框
					viewDialog.dismiss();
				}else{
					ToastUtils.showShort(IllnessHistoryActivity.this, "请先选择");
				}
				
			}
		});
		
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				showThirdDialog(2);
				viewDialog.dismiss();
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Eczema question: stores "1"/"0" under historyEczema and continues to the allergic-disease
	 * question. Back returns to rhinitis.
	 */
	private void showFifthDialog(int type){
		//湿疹史选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_select_sex_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化左边选项按钮
		TextView tv_first =(TextView)dialog_view.findViewById(R.id.tv_first);
		//实例化右边选项按钮
		TextView tv_second =(TextView)dialog_view.findViewById(R.id.tv_second);
		//设置对话框标题
		tv_title.setText("湿疹史");
		//设置左选项
		tv_first.setText("有");
		//设置右选项
		tv_second.setText("无");
		
		LinearLayout ll_sex_male=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_male);//整个选项部分
		LinearLayout ll_sex_female=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_female);
		ImageView iv_sex_male=(ImageView)dialog_view.findViewById(R.id.iv_sex_male);
		ImageView iv_sex_female=(ImageView)dialog_view.findViewById(R.id.iv_sex_female);
		iv_sex_male.setVisibility(View.GONE);//三角隐藏
		iv_sex_female.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);//下一步按钮隐藏，只留上一步按钮
		btn_pre.setTextColor(Color.WHITE);
		btn_pre.setBackgroundResource(R.drawable.shape_next_only);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		// Same option handling as the previous yes/no questions, only with a different key and
		// next step.
		ll_sex_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eczema="有";
				tv_eczema.setText(eczema);
				if("有".equals(eczema)){
					info.put("historyEczema", "1");
				}else{
					info.put("historyEczema", "0");
				}
				showSixthDialog(1);//接下来是过敏性疾病史对话框
				viewDialog.dismiss();
			}
		});
		ll_sex_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eczema="无";
				tv_eczema.setText(eczema);
				if("有".equals(eczema)){
					info.put("historyEczema", "1");
				}else{
					info.put("historyEczema", "0");
				}
				showSixthDialog(1);//接下来是过敏性疾病史对话框
				viewDialog.dismiss();
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				if("有".equals(eczema)||"无".equals(eczema)){
					tv_eczema.setText(eczema);
					if("有".equals(eczema)){
						info.put("historyEczema", "1");
					}else{
						info.put("historyEczema", "0");
					}
					showSixthDialog(1);//接下来是过敏性疾病史对话框
					viewDialog.dismiss();
				}else{
					ToastUtils.showShort(IllnessHistoryActivity.this, "请先选择");
				}
				
			}
		});
		
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				showFourthDialog(2);
				viewDialog.dismiss();
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Allergic-disease question and the first branch in the chain. "有" reveals the name row and
	 * asks for the disease name; "无" hides that row and skips straight to the other-history text
	 * dialog.
	 */
	private void showSixthDialog(int type){
		//其他过敏性疾病史选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_select_sex_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化左边选项按钮
		TextView tv_first =(TextView)dialog_view.findViewById(R.id.tv_first);
		//实例化右边选项按钮
		TextView tv_second =(TextView)dialog_view.findViewById(R.id.tv_second);
		//设置对话框标题
		tv_title.setText("其他过敏性疾病史");
		//设置左选项
		tv_first.setText("有");
		//设置右选项
		tv_second.setText("无");
		
		LinearLayout ll_sex_male=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_male);//整个选项部分
		LinearLayout ll_sex_female=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_female);
		ImageView iv_sex_male=(ImageView)dialog_view.findViewById(R.id.iv_sex_male);
		ImageView iv_sex_female=(ImageView)dialog_view.findViewById(R.id.iv_sex_female);
		iv_sex_male.setVisibility(View.GONE);//三角隐藏
		iv_sex_female.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);//下一步按钮隐藏，只留上一步按钮
		btn_pre.setTextColor(Color.WHITE);
		btn_pre.setBackgroundResource(R.drawable.shape_next_only);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		

		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		
		ll_sex_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allergy="有";
				tv_allergy.setText(allergy);
				// Only the flag is stored here; diseaseName stays as it was until the name dialog
				// saves a new one.
				info.put("historyAllergicdisease", "1");
				ll_allergy_name.setVisibility(View.VISIBLE);
				showSeventhDialog(1);//接下来是过敏性疾病名称对话框
				viewDialog.dismiss();
			}
		});
		// Choosing "无" blanks diseaseName to an empty string rather than removing the key, so the
		// JSON still carries the key with no text.
		ll_sex_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allergy="无";
				tv_allergy.setText(allergy);
				ll_allergy_name.setVisibility(View.GONE);
				showNinthDialog(1);//接下来是论询其他疾病了
				info.put("historyAllergicdisease", "0");
				info.put("diseaseName", "");//因为没有过敏性疾病名称了。
				viewDialog.dismiss();
			}
		});
		
		// Branches the same way as the option rows, for a choice already stored in allergy from an
		// earlier pass.
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				if("有".equals(allergy)||"无".equals(allergy)){
					tv_allergy.setText(allergy);
					if("有".equals(allergy)){
						info.put("historyAllergicdisease", "1");
						showSeventhDialog(1);//接下来是过敏性疾病名称对话框
					}else if("无".equals(allergy)){
						showNinthDialog(1);//接下来是论询其他疾病了
						info.put("historyAllergicdisease", "0");
							
					}
					viewDialog.dismiss();
				}else{
					ToastUtils.showShort(IllnessHistoryActivity.this, "请先选择");
				}
				
			}
		});
		
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				showFifthDialog(2);
				viewDialog.dismiss();
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Free-text dialog for the allergic disease name. It prefills from info, refuses an empty
	 * entry, and on success stores diseaseName and continues to the other-history dialog. Back
	 * returns to the allergic-disease question.
	 */
	private void showSeventhDialog(final int type){
		//过敏性疾病名称输入对话框
		View dialog_view = View.inflate(this, R.layout.dialog_fill_in_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		//设置标题
		tv_title.setText("过敏性疾病名称");
		//输入框
		final EditText et_number=(EditText)dialog_view.findViewById(R.id.et_number);
		// Reads the current value from info rather than from the bean, so it shows the latest
		// answer, including one typed earlier in this session.
		String diseaseName = info.get("diseaseName");
		if(diseaseName!=null){
			et_number.setText(diseaseName);
		}
		// Puts the cursor after any prefilled text so typing appends to it.
		et_number.setSelection(et_number.getText().length());
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				String number = et_number.getText().toString().trim();
				// The input is trimmed before checking, so input made only of spaces counts as
				// empty and is rejected.
				if(TextUtils.isEmpty(number)){
					ToastUtils.showShort(IllnessHistoryActivity.this, "请先输入信息");
				}else{
					tv_allergy_name.setText(number);
					info.put("diseaseName", number);
					showNinthDialog(1);
					viewDialog.dismiss();
				}
				
			}
		});
		
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showSixthDialog(2);
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Free-text dialog for any other medical history. An empty entry is allowed and saved as "无";
	 * any text is saved as typed. Both cases continue to the asthma family-history question.
	 */
	private void showNinthDialog(final int type){
		//其他病史输入对话框
		View dialog_view = View.inflate(this, R.layout.dialog_fill_in_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		//设置标题
		tv_title.setText("其他病史，无，则直接点击下一步");
		//输入框
		final EditText et_number=(EditText)dialog_view.findViewById(R.id.et_number);
		String otherMedicalhistory = info.get("otherMedicalhistory");
		// The stored value is shown in the box unless it is exactly "0" or "1"; an earlier "无"
		// answer is shown as that text.
		if(otherMedicalhistory!=null && !otherMedicalhistory.equals("0")&&!otherMedicalhistory.equals("1")){
			et_number.setText(otherMedicalhistory);
		}
		et_number.setSelection(et_number.getText().length());
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				String number = et_number.getText().toString().trim();
				// An empty or all-space entry records "无" in both the label and info, so this key
				// always has a value after the step.
				if(TextUtils.isEmpty(number)){
					//没有其他疾病史，那么直接就进入到哮喘家族史对话框
					tv_other.setText("无");
					showEleventhDialog(1);
					viewDialog.dismiss();
					info.put("otherMedicalhistory", "无");
				}else{
					tv_other.setText(number);
					showEleventhDialog(1);
					viewDialog.dismiss();
					info.put("otherMedicalhistory", number);
				}
				
			}
		});
		
		// Goes back to the allergic-disease question, not to the name dialog, even when the user
		// came through the name dialog.
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showSixthDialog(2);
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Asthma family-history question and the second branch. "有" reveals the relative row and opens
	 * the relative picker; "无" hides that row and skips to the parental-smoking question. Back
	 * returns to the other-history dialog.
	 */
	private void showEleventhDialog(int type){
		//哮喘家族史选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_select_sex_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化左边选项按钮
		TextView tv_first =(TextView)dialog_view.findViewById(R.id.tv_first);
		//实例化右边选项按钮
		TextView tv_second =(TextView)dialog_view.findViewById(R.id.tv_second);
		//设置对话框标题
		tv_title.setText("哮喘家族史");
		//设置左选项
		tv_first.setText("有");
		//设置右选项
		tv_second.setText("无");
		
		LinearLayout ll_sex_male=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_male);//整个选项部分
		LinearLayout ll_sex_female=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_female);
		ImageView iv_sex_male=(ImageView)dialog_view.findViewById(R.id.iv_sex_male);
		ImageView iv_sex_female=(ImageView)dialog_view.findViewById(R.id.iv_sex_female);
		iv_sex_male.setVisibility(View.GONE);//三角隐藏
		iv_sex_female.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);//下一步按钮隐藏，只留上一步按钮
		btn_pre.setTextColor(Color.WHITE);
		btn_pre.setBackgroundResource(R.drawable.shape_next_only);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		// Stores the flag only; which relative has asthma is saved by the picker that opens next.
		ll_sex_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				asthma_history="有";
				tv_asthma_history.setText(asthma_history);
				showTwelfthDialog(1);//接下来是哮喘家族名称史对话框
				ll_asthma_history_name.setVisibility(View.VISIBLE);
				info.put("familyHistoryAsthma", "1");
				viewDialog.dismiss();
			}
		});
		// Unlike the allergy and smoking branches, choosing "无" here leaves any earlier
		// isHistoryAsthma value in info unchanged.
		ll_sex_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				asthma_history="无";
				tv_asthma_history.setText(asthma_history);
				showFourteenDialog(1);//接下来是论询家长抽烟对话框
				ll_asthma_history_name.setVisibility(View.GONE);
				info.put("familyHistoryAsthma", "0");
				viewDialog.dismiss();
			}
		});
		
		// Handles a choice already stored in asthma_history, sending "有" to the relative picker
		// and "无" to the smoking question.
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				if("有".equals(asthma_history)||"无".equals(asthma_history)){
					tv_asthma_history.setText(asthma_history);
					if("有".equals(asthma_history)){
						showTwelfthDialog(1);//接下来是哮喘家族名称史对话框
						info.put("familyHistoryAsthma", "1");
					}else if("无".equals(asthma_history)){
						showFourteenDialog(1);//接下来是论询家长抽烟对话框
						info.put("familyHistoryAsthma", "0");
					}
					viewDialog.dismiss();
				}else{
					ToastUtils.showShort(IllnessHistoryActivity.this, "请先选择");
				}
				
			}
		});
		
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				showNinthDialog(2);
				viewDialog.dismiss();
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	
	
	/**
	 * Picker for which relative has asthma, built from an eight-entry list. It stores the selected
	 * text under isHistoryAsthma and continues to the parental-smoking question.
	 */
	private void showTwelfthDialog(int type){
		//哮喘家族史的亲属选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_where_view, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		//设置标题
		tv_title.setText("如果有，是孩子的");
		
		final WheelView wheel_view_wv=(WheelView)dialog_view.findViewById(R.id.wheel_view_wv);
		wheel_view_wv.setOffset(1);
		// A new list is built on every open, and the wheel starts at index 0 ("父亲") regardless of
		// any earlier pick.
		relations = new ArrayList<>();
		relations.add("父亲");
		relations.add("母亲");
		relations.add("爷爷");
		relations.add("奶奶");
		relations.add("外公");
		relations.add("外婆");
		relations.add("兄弟");
		relations.add("姐妹");
		wheel_view_wv.setItems(relations);
		wheel_view_wv.setSeletion(0);//默认选中第一项
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		
		
		// Saves the wheel's current text without checks, so passing this step always records one
		// of the eight relations.
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				String seletedItem = wheel_view_wv.getSeletedItem();
				tv_asthma_history_name.setText(seletedItem);
				showFourteenDialog(1);//接下来是家长抽烟对话框
				info.put("isHistoryAsthma", seletedItem);
				viewDialog.dismiss();
				
			}
		});
		
		// Back returns to the asthma family-history question with the backward animation.
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showEleventhDialog(2);
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	

	/**
	 * Parental-smoking question and the third branch. "有" reveals the smoker row and opens the
	 * smoker picker; "无" hides it and goes straight to feeding. Back returns to the asthma
	 * family-history question.
	 */
	private void showFourteenDialog(int type){
		//家长抽烟选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_select_sex_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化左边选项按钮
		TextView tv_first =(TextView)dialog_view.findViewById(R.id.tv_first);
		//实例化右边选项按钮
		TextView tv_second =(TextView)dialog_view.findViewById(R.id.tv_second);
		//设置对话框标题
		tv_title.setText("家长抽烟");
		//设置左选项
		tv_first.setText("有");
		//设置右选项
		tv_second.setText("无");
		
		LinearLayout ll_sex_male=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_male);//整个选项部分
		LinearLayout ll_sex_female=(LinearLayout)dialog_view.findViewById(R.id.ll_sex_female);
		ImageView iv_sex_male=(ImageView)dialog_view.findViewById(R.id.iv_sex_male);
		ImageView iv_sex_female=(ImageView)dialog_view.findViewById(R.id.iv_sex_female);
		iv_sex_male.setVisibility(View.GONE);//三角隐藏
		iv_sex_female.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);//下一步按钮隐藏，只留上一步按钮
		btn_pre.setTextColor(Color.WHITE);
		btn_pre.setBackgroundResource(R.drawable.shape_next_only);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		// Stores this question's choice in the asthma_history field, which showEleventhDialog also
		// writes.
		ll_sex_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				asthma_history="有";
				tv_isSmoke.setText(asthma_history);
				ll_isSmoke_name.setVisibility(View.VISIBLE);//将它之前隐藏的内容显示出来
				showFifteenDialog(1);//接下来是抽烟情况对话框
				info.put("parentsSmoke", "1");
				viewDialog.dismiss();
			}
		});
		ll_sex_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				asthma_history="无";
				tv_isSmoke.setText(asthma_history);
				showThirteenthDialog(1);//接下来是喂养史对话框
				ll_isSmoke_name.setVisibility(View.GONE);
				info.put("parentsSmoke", "0");
				// Choosing "无" also blanks isSmoke to an empty string, which keeps the key in the
				// JSON with no text.
				info.put("isSmoke", "");
				viewDialog.dismiss();
			}
		});
		
		// Handles a choice read from asthma_history, sending "有" to the smoker picker and "无" to
		// the feeding question.
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				if("有".equals(asthma_history)||"无".equals(asthma_history)){
					tv_isSmoke.setText(asthma_history);
					if("有".equals(asthma_history)){
						showFifteenDialog(1);//接下来是抽烟情况对话框
						info.put("parentsSmoke", "1");
					}else if("无".equals(asthma_history)){
						showThirteenthDialog(1);//接下来是喂养史对话框
						info.put("parentsSmoke", "0");
						
					}
					viewDialog.dismiss();
				}else{
					ToastUtils.showShort(IllnessHistoryActivity.this, "请先选择");
				}
				
			}
		});
		
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				showEleventhDialog(2);
				viewDialog.dismiss();
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	/**
	 * Picker for who smokes: father, mother or someone else. It stores the selected text under
	 * isSmoke and continues to the feeding question. Back returns to the smoking question.
	 */
	private void showFifteenDialog(int type){
		//抽烟的家人选择对话框
		View dialog_view = View.inflate(this, R.layout.dialog_where_view, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		//设置标题
		tv_title.setText("如果有，是孩子的");
		
		final WheelView wheel_view_wv=(WheelView)dialog_view.findViewById(R.id.wheel_view_wv);
		wheel_view_wv.setOffset(1);
		// Replaces the relations field with this three-entry list, and the wheel starts at "父亲" on
		// every open.
		relations = new ArrayList<>();
		relations.add("父亲");
		relations.add("母亲");
		relations.add("其他人");
		wheel_view_wv.setItems(relations);
		wheel_view_wv.setSeletion(0);//默认选中第一项
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		
		
		// Records the wheel's text as shown, so the stored value is always one of the three
		// entries.
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步按钮事件
				String seletedItem = wheel_view_wv.getSeletedItem();
				tv_isSmoke_name.setText(seletedItem);
				showThirteenthDialog(1);//接下来是喂养史对话框
				info.put("isSmoke", seletedItem);
				viewDialog.dismiss();
				
			}
		});
		
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showFourteenDialog(2);
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Feeding-history picker and the last step of the chain. Confirming stores the choice under
	 * historyFeeding and only closes the dialog; sending the data still needs the submit button on
	 * the page.
	 */
	private void showThirteenthDialog(int type){
		//喂养史选择对话框，也是最后一步
		View dialog_view = View.inflate(this, R.layout.dialog_where_view, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this, R.style.dialog).create();
		viewDialog.show();
		viewDialog.setCancelable(false);//点击界面其他地方不消失
		viewDialog.getWindow()
				  .clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //设置为可编辑,clear掉FLAG_ALT_FOCUSABLE_IM，才会弹出软键盘
		viewDialog.getWindow()
				  .setContentView(dialog_view);
		//实例化上一笔按钮
		Button btn_pre=(Button)dialog_view.findViewById(R.id.btn_pre);
		//实例化下一笔按钮
		Button btn_next=(Button)dialog_view.findViewById(R.id.btn_next);
		// Relabels the shared next button, since no further question follows this one.
		btn_next.setText("确定");
		//实例化对话框标题
		TextView tv_title=(TextView)dialog_view.findViewById(R.id.tv_title);
		//实例化关闭按钮
		ImageView iv_cancle=(ImageView)dialog_view.findViewById(R.id.iv_cancel);
		
		//设置标题
		tv_title.setText("喂养史");
		
		final WheelView wheel_view_wv=(WheelView)dialog_view.findViewById(R.id.wheel_view_wv);
		wheel_view_wv.setOffset(1);
		// Three feeding types, rebuilt on every open, with the wheel starting at index 0 ("人工喂养").
		feedings = new ArrayList<>();
		feedings.add("人工喂养");
		feedings.add("母乳喂养");
		feedings.add("混合喂养");
		wheel_view_wv.setItems(feedings);
		wheel_view_wv.setSeletion(0);//默认选中第一项
		if(type==1){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogAnim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		else if(type==2){
			Window dialogWindow = viewDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog2Anim);
			WindowManager winManager = getWindowManager();
			winManager.getDefaultDisplay();
			dialogWindow.getAttributes();
		}
		
		
		// Saves the selection and ends the chain without opening another dialog.
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//确定按钮事件
				String seletedItem = wheel_view_wv.getSeletedItem();
				tv_feed.setText(seletedItem);
				info.put("historyFeeding", seletedItem);
				viewDialog.dismiss();
				
			}
		});
		
		// Always returns to the smoking question, even when the user reached this step through the
		// smoker picker.
		btn_pre.setOnClickListener(new View.OnClickListener() {//上一步按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showFourteenDialog(2);
			}
		});
		
		iv_cancle.setOnClickListener(new View.OnClickListener() {// 关闭按钮事件
			
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	

}

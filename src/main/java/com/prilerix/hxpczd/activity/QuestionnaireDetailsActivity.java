/*
 * Shows one questionnaire plan's questions and lets the user set options and send it to a
 * recipient as a follow-up. onCreate builds the views, reads the intent extras (recipient bean,
 * plan id, prior answer, title, source type) and may open a guide screen. It then posts the plan
 * id to fetch the plan note and question list into a RecyclerView. The repeat period, repeat count
 * and advice are collected through a child activity, an in-place number dialog and another child
 * activity, and are kept in fields. sendQuestionnaire later reads those fields to build the JSON
 * body. When the source type is 101, a successful send returns the plan and follow-up ids to the
 * caller; otherwise it shows a toast and closes.
 */
package com.prilerix.hxpczd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.QuestionnareAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.QuestionnaireBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireDetailsActivity extends BaseActivity implements OnClickListener{

	private ImageView iv_back;
	private LinearLayout ll_repeat_time;
	private LinearLayout ll_repeat_count;
	private LinearLayout ll_advice;
	private TextView tv_repeat_time;
	private TextView tv_repeat_count;
	private TextView tv_send;
	private RecyclerView rv_list;
	private ProgressDialog dialog;
	private List<QuestionnaireBean> data;
	private TextView tv_title;
	/**
	 * Holds the child activity's day and week extras joined together, e.g. "2周". It stays null
	 * until a period is picked, and then no period is sent.
	 */
	private String repeat_time;  //重复周期
	/**
	 * Digits-only text, normalized through Integer.parseInt when set from the dialog; null or
	 * empty means repeatNum is left out of the send body.
	 */
	private String repeat_count; //重复次数
	private ScrollView sv_view;
	private TextView tv_text_note;
	private String advice;  //对患者的建议
	private FriendBean.MembersBean bean;
	private String plan_id;
	private SharedPreferences prefs;
	/**
	 * Passed unchanged to the adapter together with the question list.
	 */
	private String answer;
	private TextView tv_advice;
	/**
	 * Request codes for startActivityForResult; onActivityResult also checks a separate custom
	 * result code for each one.
	 */
	private static final int REPEAT_TIME = 11;
	private static final int REPEAT_COUNT = 12;
	private static final int SET_ADVICE = 13;
	/**
	 * Stays -1 when the caller passes no type; only 101 selects the branch that hands ids back
	 * through setResult.
	 */
	private int type = -1;  //获取来源
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		setListener();
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the scroll to the top each time the screen returns to the foreground, including
		// after a child activity closes.
		sv_view.smoothScrollTo(0, 0);
	}
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		iv_back.setOnClickListener(this);
		ll_repeat_time.setOnClickListener(this);
		ll_repeat_count.setOnClickListener(this);
		ll_advice.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		bean = (FriendBean.MembersBean) getIntent().getSerializableExtra("bean");
		plan_id = getIntent().getStringExtra("plan_id");
		answer = getIntent().getStringExtra("answer");
		tv_title.setText(getIntent().getStringExtra("title"));
		type = getIntent().getIntExtra("type", -1);
		shouGuide();
		getQuestionList(plan_id);
	}
	/**
	 * 显示指导页
	 */
	private void shouGuide() {
		prefs = getSharedPreferences("guide", Context.MODE_PRIVATE);
        // The guide opens only for doctor accounts whose "guide" preferences hold no true
        // isFirstSend; this class only reads that flag.
        boolean isFirstSend = prefs.getBoolean("isFirstSend", false);
        if(!isFirstSend && UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())){
        	Intent intent = new Intent(this,GuideActivity.class);
        	intent.putExtra("doctor_first_send", true);
        	startActivity(intent);
        }
		
	}
	/**
	 * 获取问卷问题列表
	 * @param plan_id 
	 */
	private void getQuestionList(String plan_id) {
		// The plan id is wrapped as {"plan_id": ...} JSON and sent as one form field named json,
		// the same envelope sendQuestionnaire uses.
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("plan_id", plan_id);
		Gson gson= new Gson();
		String json = gson.toJson(map);
		OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/questionList").addParams("json", json).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.showShort(QuestionnaireDetailsActivity.this, "获取问卷失败");
			}
			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject object = new JSONObject(response.toString());
					// The note is read before result is checked, so it is shown or hidden even if
					// the list part fails. A missing plan object throws JSONException, and nothing
					// below it runs.
					String note = object.getJSONObject("plan").getString("note");
					// org.json returns the text "null" for a JSON null, so that string is treated
					// like an empty note and the note view is hidden.
					if(note != null && !TextUtils.isEmpty(note) && !"null".equals(note)){
						tv_text_note.setText(note);
					}else{
						tv_text_note.setVisibility(View.GONE);
					}
					String result = object.getString("result");
					if("0".equals(result)){
						Object list = object.get("list");
						//列表非空时才显示
						if(list != null && list.toString().length() > 2){
							data = new ArrayList<>();
							JSONArray array = object.getJSONArray("list");
							for(int i = 0; i<array.length(); i++){
								JSONObject jsonObject = array.getJSONObject(i);
								// Each array element goes through its string form into a
								// QuestionnaireBean with Gson, so field mapping lives in the bean
								// class.
								QuestionnaireBean bean = gson.fromJson(jsonObject.toString(), QuestionnaireBean.class);
								data.add(bean);
							}
							LinearLayoutManager layoutManager = new LinearLayoutManager(QuestionnaireDetailsActivity.this);
							rv_list.setLayoutManager(layoutManager);
							layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
							QuestionnareAdapter adapter = new QuestionnareAdapter(data,QuestionnaireDetailsActivity.this,answer);
							rv_list.setAdapter(adapter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		setContentView(R.layout.activity_questionnaire_details);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_repeat_time = (LinearLayout) findViewById(R.id.ll_repeat_time);
		ll_repeat_count = (LinearLayout) findViewById(R.id.ll_repeat_count);
		ll_advice = (LinearLayout) findViewById(R.id.ll_advice);
		tv_repeat_time = (TextView) findViewById(R.id.tv_repeat_time);
		tv_repeat_count = (TextView) findViewById(R.id.tv_repeat_count);
		tv_send = (TextView) findViewById(R.id.tv_send);
		rv_list = (RecyclerView) findViewById(R.id.rv_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
		sv_view = (ScrollView) findViewById(R.id.sv_view);
		tv_text_note = (TextView) findViewById(R.id.tv_text_note);
		tv_advice = (TextView) findViewById(R.id.tv_advice);
		
	}
	
	@Override
	public void onClick(View v) {
		// All five views registered in setListener are routed here by view id.
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_send:
			sendQuestionnaire();
			break;
		case R.id.ll_repeat_time:
		   setRepeatTime();
			break;
		case R.id.ll_repeat_count:
			setRepeatCount();
			break;
		case R.id.ll_advice:
			setAdvice();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送问卷
	 */
	private void sendQuestionnaire() {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		// The sender is the logged-in user and the recipient comes from the intent bean, so the
		// bean must be present before sending.
		String dtPhone = UserInfo.getPhone(this);
		String ptPhone = bean.getRecipient();
		String timeUnit = "";
		String repeatTime = "";
		// The period ends in a unit character, and splitting on it leaves the number. For example,
		// "3周" gives timeUnit 周 and repeatTime 3. Any other ending, or null, sends neither key.
		if(repeat_time != null && repeat_time.endsWith("周")){
				String[] split = repeat_time.split("周");
				timeUnit = "周";
				repeatTime = split[0];
		}else if(repeat_time != null && repeat_time.endsWith("天")){
			String[] split = repeat_time.split("天");
			timeUnit = "天";
			repeatTime = split[0];
		}
		// timeUnit and repeatTime are added together or not at all.
		if(!TextUtils.isEmpty(timeUnit)){
			map.put("timeUnit", timeUnit);
			map.put("repeatTime", repeatTime);
		}
		String repeatNum = repeat_count;
		if(repeatNum != null && !TextUtils.isEmpty(repeatNum)){
			map.put("repeatNum", repeat_count);
		}
		if(advice != null && !TextUtils.isEmpty(advice)){
			map.put("advice", advice);
		}
		// LinkedHashMap keeps insertion order, so the optional keys come before these
		// always-present keys in the JSON.
		map.put("dtPhone", dtPhone);
		map.put("ptPhone", ptPhone);
		map.put("plan_id", plan_id);
		final Gson gson = new Gson();
		String json = gson.toJson(map);
		LogUtils.debug("TAG", json);
		// One ProgressDialog is reused across sends; a second send shows the existing instance
		// again.
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在发送...");
			dialog.show();
		}else{
			dialog.setMessage("正在发送...");
			dialog.show();
		}
		// Both branches post the same body to the same endpoint and differ only in how success is
		// reported.
		if(101 == type){
			OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/sendFollowUp").addParams("json", json).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					if(dialog != null){
						dialog.dismiss();
					}
					showToast(R.drawable.icon_uncollection_toast, "发送失败");
				}
				@Override
				public void onResponse(String response, int id) {
					LogUtils.debug("TAG", response.toString());
					// Dismissing before parsing closes the progress dialog whatever the parse
					// result.
					if(dialog != null){
						dialog.dismiss();
					}
					try {
						JSONObject object = new JSONObject(response.toString());
						String result = object.getString("result");
						// On success the caller gets the title and plan_id it passed in, plus the
						// server's followUp_id. A missing followUp_id throws JSONException and
						// ends in the failure toast.
						if("0".equals(result)){
							Intent data = new Intent();
							data.putExtra("title", getIntent().getStringExtra("title"));
							data.putExtra("planID", getIntent().getStringExtra("plan_id"));
							data.putExtra("followUpID", object.getString("followUp_id"));
							QuestionnaireDetailsActivity.this.setResult(Activity.RESULT_OK, data);
							QuestionnaireDetailsActivity.this.finish();
						}else{
							showToast(R.drawable.icon_uncollection_toast, "发送失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(R.drawable.icon_uncollection_toast, "发送失败");
					}
				}
			});
		}else{
			OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/sendFollowUp").addParams("json", json).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					if(dialog != null){
						dialog.dismiss();
					}
					showToast(R.drawable.icon_uncollection_toast, "发送失败");
				}
				@Override
				public void onResponse(String response, int id) {
					if(dialog != null){
						dialog.dismiss();
					}
					try {
						JSONObject object = new JSONObject(response.toString());
						String result = object.getString("result");
						// A success toast is shown and the screen closes without setting a result.
						if("0".equals(result)){
							showToast(R.drawable.icon_collection_toast, "发送成功");
							QuestionnaireDetailsActivity.this.finish();
						}else{
							showToast(R.drawable.icon_uncollection_toast, "发送失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(R.drawable.icon_uncollection_toast, "发送失败");
					}
				}
			});
		}
		
		
	}

	/**
	 * 填写建议
	 */
	private void setAdvice() {
		Intent intent = new Intent(this,SetAdviceActivity.class);
		if(!TextUtils.isEmpty(bean.getName())){
			intent.putExtra("name", bean.getName());
		}else{
			// Without a name, a label is built from "hx" plus recipient characters 7 to 10. For
			// example, an 11-digit recipient yields its last four digits.
			intent.putExtra("name", "hx"+bean.getRecipient().substring(7,11));
		}
		// Passing the current advice lets the child screen prefill it for editing.
		if(advice != null){
			intent.putExtra("advice", advice);
		}
		startActivityForResult(intent, SET_ADVICE);
	}


	/**
	 * 设置重复次数
	 */
	private void setRepeatCount() {
		View view = View.inflate(this, R.layout.dialog_fill_in_number, null);
		final AlertDialog viewDialog = new android.app.AlertDialog.Builder(QuestionnaireDetailsActivity.this,R.style.dialog).create();
		// A newly created dialog is not yet showing, so this shows it. Clearing
		// FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom layout bring up the soft keyboard.
		if (!viewDialog.isShowing()) {
			viewDialog.show();  
        }
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);  
        Button btn_pre = (Button)view.findViewById(R.id.btn_pre);  
        Button btn_next = (Button)view.findViewById(R.id.btn_next);  
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        iv_cancel.setVisibility(View.GONE);
        tv_title.setText("填写总次数");
        btn_pre.setText("取消");
        btn_next.setText("确定");
        final EditText et_number = (EditText) view.findViewById(R.id.et_number);
        et_number.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        btn_next.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
				// Empty input does nothing and leaves the dialog open. parseInt fails on text past
				// Integer.MAX_VALUE, e.g. "99999999999", which gives the too-large message. Zero
				// is rejected. A valid entry like "007" is stored and shown as "7".
				repeat_count = et_number.getText().toString().trim();
				if(!TextUtils.isEmpty(repeat_count)){
					Integer integer;
					try{
						integer = Integer.parseInt(repeat_count);
					}catch(NumberFormatException e){
						ToastUtils.showShort(QuestionnaireDetailsActivity.this, "重复次数过大");
						return;
					}
					if(integer<=0){
						ToastUtils.showShort(QuestionnaireDetailsActivity.this, "重复次数应该大于一次");
					}else{
						repeat_count =String.valueOf(integer);
						tv_repeat_count.setText(repeat_count+"次");
						viewDialog.dismiss();
					}
				}
				
			}
		});
        btn_pre.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
	/**
	 * 设置重复周期
	 */
	private void setRepeatTime() {
		Intent intent = new Intent(this,SetRepeatTimeActivity.class);
		startActivityForResult(intent, REPEAT_TIME);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request is matched with its own custom result code (100, 101, 103), so a cancelled
		// child, whose code is RESULT_CANCELED, changes nothing. Day and week are concatenated,
		// e.g. "2" and "周" give "2周", shown as "每2周", which is the form sendQuestionnaire splits.
		if(requestCode == REPEAT_TIME && resultCode == 100){
			String day = data.getStringExtra("day");
			String week = data.getStringExtra("week");
			repeat_time = day+week;
			tv_repeat_time.setText("每"+repeat_time);
		}else if(requestCode == REPEAT_COUNT && resultCode == 101){
			repeat_count = data.getStringExtra("count");
			tv_repeat_count.setText(repeat_count+"次");
		}else if(requestCode == SET_ADVICE && resultCode == 103){
			advice = data.getStringExtra("advice");
			tv_advice.setText(advice);
			// Returns the scroll to the top right after the new advice text is set.
			sv_view.scrollTo(0, 0);
		}
	}
	/**
	 * 显示自定义Toast
	 * @param imgID 图片ID
	 * @param msg 提示信息
	 */
	private void showToast(int imgID,String msg) {
		// Builds a centered short toast whose custom view pairs the given icon with the message.
		// Callers pass one icon for success and another for failure.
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

/*
 * Lets the user write a verification message and send a contact request to the recipient named in
 * the launching intent, optionally filed under one of the user's groups. On create it fetches the
 * user's groups; if the first one is marked default (def == 1), it is preselected and its id
 * stored in group_id. Tapping the group label opens SelectGroupActivity, and an OK result
 * overwrites group_id and the label. Sending posts the trimmed message, both phones and any
 * group_id. On success, a patient's first send also clears the isPatientFirst flag in the "config"
 * preferences and opens SetInfoActivity at step 1.
 */
package com.prilerix.hxpczd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationInformationActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code that onActivityResult checks to recognise the group picker's result.
	 */
	private static final int SELECT_GROUP = 11;
	private ImageView iv_back;
	private TextView tv_send;
	private TextView tv_select_group;
	private EditText et_information;
	/**
	 * Stays null until a myGroups response with result "0" arrives, so the picker may be opened
	 * without a list.
	 */
	private List<GroupBean> groupData;
	private String recipient;
	/**
	 * Null means no group is chosen, and sendApply then leaves the group_id key out of the
	 * request.
	 */
	private String group_id;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_information);
		et_information = (EditText) findViewById(R.id.et_information);
		tv_select_group = (TextView) findViewById(R.id.tv_select_group);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_send = (TextView) findViewById(R.id.tv_send);
		prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		recipient = getIntent().getStringExtra("recipient");
		tv_select_group.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		// Asynchronous, so the user can tap the group label or send before the groups have loaded.
		getGroupData();
	}

	/**
	 * Every request in this class wraps its parameters into one form field named "json", e.g.
	 * {"phone":"<user phone>"}.
	 */
	private void getGroupData() {
		Map<String, String> params = new HashMap<>();
		params.put("phone", UserInfo.getPhone(this));
		final Gson gson = new Gson();
		String json = gson.toJson(params);
		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/myGroups")
				.addParams(
						"json",
						json).build()
				.execute(new StringCallback() {
					// Failures are ignored: groupData stays null and the label keeps its layout
					// text.
					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(
									response.toString());
							// getString throws JSONException when "result" is missing; the catch
							// below swallows it.
							String result = object.getString("result");

							if ("0".equals(result)) {

								JSONArray list = object.getJSONArray("list");
								groupData = gson
										.fromJson(
												list.toString(),
												new TypeToken<ArrayList<GroupBean>>() {
												}.getType());
								// 仅当第一个分组为默认分组时预先选中
								if (groupData.size() > 0 && 1 == groupData.get(0).getDef()) {
									tv_select_group.setText("分组  "
											+ groupData.get(0)
													.getGroup_name());
									group_id =groupData.get(0)
											.getGroup_id();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_select_group:
			Intent intent = new Intent(this, SelectGroupActivity.class);
			if (groupData != null) {
				// Gson built the list from an ArrayList TypeToken, and ArrayList is Serializable,
				// so the cast holds.
				intent.putExtra("groutData", (Serializable) groupData);
			}
			startActivityForResult(intent, SELECT_GROUP);
			break;
		case R.id.tv_send:
			sendApply();
			break;
		default:
			break;
		}
	}

	private void sendApply() {
		// Trimming makes input of only spaces count as empty, so it gets the prompt toast instead
		// of a request.
		String infomation = et_information.getText().toString().trim();
		if (infomation == null || TextUtils.isEmpty(infomation)) {
			ToastUtils.showShort(this, "请先填写验证信息");
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("originator", UserInfo.getPhone(this));
		params.put("recipient", recipient);
		// A group_id chosen neither by default nor in the picker is not sent at all.
		if (group_id!=null) {
			params.put("group_id", group_id);
		}
		params.put("verifyMsg", infomation);
		Gson gson = new Gson();
		String json = gson.toJson(params);
		LogUtils.debug("TAG", json);
		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/addMyDoctorsOrPatients")
				.addParams(
						"json",
						json).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils.showShort(VerificationInformationActivity.this,
								"系统错误，请求发送失败。");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(
									response.toString());
							String result = object.getString("result");
							// Result "0" is success, "-3" gets its own toast, and any other value
							// gets the generic failure toast.
							if ("0".equals(result)) {
								ToastUtils.showShort(VerificationInformationActivity.this,
										"好友请求发送成功");
								if (UserInfo.TYPE_PATIENT==UserInfo.getType(VerificationInformationActivity.this)) {
									// The flag defaults to true, so a patient's first successful
									// send leads to SetInfoActivity, and the saved false value
									// sends later ones straight to finish.
									boolean isPatientFirst = prefs.getBoolean("isPatientFirst", true);
									if (isPatientFirst) {
										prefs.edit().putBoolean("isPatientFirst", false).apply();
										startActivity(new Intent(VerificationInformationActivity.this, SetInfoActivity.class).putExtra("step", 1));
										finish();
									} 
								}
								finish();
							}else if ("-3".equals(result)) {
								ToastUtils.showShort(VerificationInformationActivity.this,
										"患者不能添加患者");
							}else {
								ToastUtils.showShort(VerificationInformationActivity.this,
										"系统错误，请求发送失败。");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(VerificationInformationActivity.this,
									"系统错误，请求发送失败。");
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current group_id and label unchanged.
		if (Activity.RESULT_OK == resultCode) {

			if (requestCode == SELECT_GROUP) {
				String group_name = data.getStringExtra("group_name");
				group_id = data.getStringExtra("group_id");
				tv_select_group.setText("分组  " + group_name);
			}
		}
	}
}

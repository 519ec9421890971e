/*
 * Shows an incoming contact request passed as a NewFriendsBean under the extra "bean" and lets the
 * user accept or refuse it. On create it fills the message and name, then starts two independent
 * requests: the sender's details from dtInformation, which fill the title fields and avatar, and
 * the user's groups. Accepting posts relationship_id plus the default group's id when one is
 * known. On success it refreshes the local contact table through getAllFriend and opens
 * FriendDoctorActivity. Refusing posts relationship_id and closes on result "0". Only the details
 * request is tagged, so onDestroy cancels just that one.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.NewFriendsBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDoctorActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back,iv_head_image;
	private TextView tv_doctor_name,tv_doctor_zhiwu,tv_doctor_keshi,tv_verify_info,tv_user_info;
	private DoctorInformation doctorInformation;
	private Button btn_refuse,btn_agree;
	/**
	 * Null until groups load; agreeRequest then sends no group_id.
	 */
	private List<GroupBean> groupBeanList;
	private NewFriendsBean bean;
	private ContactDAO dao;
	private ContactsBean contactsBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_doctor);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_doctor_zhiwu = (TextView) findViewById(R.id.tv_doctor_zhiwu);
		tv_doctor_keshi = (TextView) findViewById(R.id.tv_doctor_keshi);
		tv_verify_info = (TextView) findViewById(R.id.tv_verify_info);
		tv_user_info = (TextView) findViewById(R.id.tv_user_info);
		btn_refuse = (Button) findViewById(R.id.btn_refuse);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		dao = new ContactDAO(this);
		// The extra must be present: the lines below dereference bean at once and would throw on
		// null.
		bean  = (NewFriendsBean) getIntent().getSerializableExtra("bean");
		contactsBean = new ContactsBean(bean.getRelationship_id(), bean.getName(), 0, bean.getType(), bean.getPhoto(), UserInfo.getPhone(this), bean.getOriginator(), "");
		tv_verify_info.setText(bean.getVerifyMsg());
		tv_doctor_name.setText(bean.getName());
		//获取医生信息与用户分组数据
		getDoctorInfo(bean.getOriginator());
		getGroupData();
		iv_back.setOnClickListener(this);
		tv_user_info.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
	}
	/** 获取分组数据*/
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

					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						LogUtils.debug("TAG", response.toString());
						try {
							JSONObject object = new JSONObject(
									response.toString());
							String result = object.getString("result");
							if ("0".equals(result)) {
								// get throws JSONException if "list" is absent, which the catch
								// handles.
								Object list = object.get("list");
								// An empty array prints as "[]" (2 chars) and is skipped, leaving
								// groupBeanList null.
								if (list != null && list.toString().length() >3) {
									groupBeanList = gson
											.fromJson(
													list.toString(),
													new TypeToken<ArrayList<GroupBean>>() {
													}.getType());	
								}
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void getDoctorInfo(String phone) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		final Gson gson = new Gson();
		String json = gson.toJson(params);
		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/dtInformation")
				.addParams(
						"json",
						json).tag(this).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(
									response.toString());
							// getString returns the nested object's JSON text, which Gson then
							// maps onto DoctorInformation.
							String dtInformation = object.getString("dtInformation");
							doctorInformation = gson.fromJson(dtInformation, DoctorInformation.class);
							showInfo(doctorInformation);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Fills department and appellation, then loads the photo through the loadImg endpoint, cropped
	 * to a circle.
	 */
	private void showInfo(DoctorInformation bean) {
		tv_doctor_keshi.setText(bean.getDepartment());
		tv_doctor_zhiwu.setText(bean.getAppellation());
		// Sex "女" picks the women's icon as placeholder and error image; any other value, null
		// included, picks the men's icon.
		if ("女".equals(bean.getSex())) {
			Glide.with(this).load("https://server.example:8043/pczd/appuser/loadImg?path="+bean.getPhoto()).error(R.drawable.icon_doctor_women).placeholder(R.drawable.icon_doctor_women).transform(new GlideCircleTransform(this)).into(iv_head_image);
		} else {
			Glide.with(this).load("https://server.example:8043/pczd/appuser/loadImg?path="+bean.getPhoto()).error(R.drawable.icon_doctor_man).placeholder(R.drawable.icon_doctor_man).transform(new GlideCircleTransform(this)).into(iv_head_image);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only tagged requests; groups, accept, refuse and friend-list calls started here
		// still deliver their callbacks.
		OkHttpUtils.getInstance().cancelTag(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_user_info:
			// Ignored until the details request has succeeded.
			if (doctorInformation!=null) {
				Intent intent = new Intent(this, DoctorIndormationActivity.class);
				intent.putExtra("bean", doctorInformation);
				startActivity(intent);
			}
			break;
		case R.id.btn_refuse:
			refuseRequest(bean.getRelationship_id());
			break;
		case R.id.btn_agree:
			agreeRequest(bean.getRelationship_id());
			break;
		default:
			break;
		}
	}
	
	/** 同意好友请求 */
	private void agreeRequest(String uuid) {
		Map<String, String> params = new HashMap<>();
		params.put("relationship_id", uuid);
		// The loop keeps the last group with def == 1: for groups [A def 0, B def 1, C def 1], C's
		// id is sent; if none match, the empty string keeps the key out.
		String group_id = "";
		if (groupBeanList!=null) {
			for (GroupBean bean : groupBeanList) {
				if (bean.getDef()==1) {
					group_id =bean.getGroup_id();
				}
			}
			if (!TextUtils.isEmpty(group_id)) {
				params.put("group_id", group_id);
			}
		}
		Gson gson = new Gson();
		String json = gson.toJson(params);
		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/accept")
				.addParams(
						"json",
						json).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils.showShort(VerifyDoctorActivity.this,
								"系统错误，请稍后再试");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(
									response.toString());
							String result = object.getString("result");
							if ("0".equals(result)) {
								Intent intent = new Intent(VerifyDoctorActivity.this, 	FriendDoctorActivity.class);
								intent.putExtra("bean", bean);
								// Started before finish; its callback still writes to the dao this
								// activity created.
								getAllFriend();
								startActivity(intent);
								finish();
							} else {
								ToastUtils.showShort(VerifyDoctorActivity.this,
										"系统错误，请稍后再试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(VerifyDoctorActivity.this,
									"系统错误，请稍后再试");
						}

					}
				});

	}
	/** 拒绝好友请求 */
	private void refuseRequest(String uuid) {
		Map<String, String> params = new HashMap<>();
		params.put("relationship_id", uuid);
		Gson gson = new Gson();
		String json = gson.toJson(params);
		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/refused")
				.addParams(
						"json",
						json).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils.showShort(VerifyDoctorActivity.this,
								"系统错误，请稍后再试");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(
									response.toString());
							String result = object.getString("result");
							if ("0".equals(result)) {
								// Only result "0" closes the screen; other results leave it open
								// so the user can retry.
								finish();
							} else {
								ToastUtils.showShort(VerifyDoctorActivity.this,
										"系统错误，请稍后再试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(VerifyDoctorActivity.this,
									"系统错误，请稍后再试");
						}

					}
				});
	}
	/** 获取好友列表 */
	private void getAllFriend() {
		// The map holds one key, so LinkedHashMap changes nothing about the JSON produced here.
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("phone", UserInfo.getPhone(App.getmContext()));
		final Gson gson = new Gson();
		String json = gson.toJson(map);
		OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/myDoctorsOrPatients").addParams("json",json).build().execute(new StringCallback() {

			@Override
			public void onResponse(String responedBody, int id) {
				try {
					JSONObject json = new JSONObject(responedBody.toString());
					
					// get throws JSONException when "list" is missing, and the cast below expects
					// a JSONArray.
					Object list = json.get("list");
					if (list!=null&&list.toString().length()>0) {
						JSONArray myDoctorsList = (JSONArray) list;
						for (int i = 0; i < myDoctorsList.length(); i++) {
							JSONObject jsonBean = myDoctorsList.getJSONObject(i);
							ContactsBean  bean = gson.fromJson(jsonBean.toString(), ContactsBean.class);
							// With no name, it is built as "hx" plus the recipient's last four
							// characters: recipient "13800001234" gives "hx1234".
							if (bean.getName()!=null) {
								bean.setPinyinName(bean.getName());
							} else {
								if (bean.getFocus()!=1) {
									bean.setName("hx"+bean.getRecipient().substring(bean.getRecipient().length()-4,bean.getRecipient().length()));
								} else {
									bean.setName("hx"+bean.getRecipient().substring(bean.getRecipient().length()-4,bean.getRecipient().length()));
								}
							}
							// Upsert by recipient: an existing row is deleted and the server copy
							// added, so the local table mirrors the latest list.
							ContactsBean queryContact = dao.queryContact(bean.getRecipient());
							if (queryContact==null) {
								dao.addContact(bean);
							} else {
								dao.deleteContact(bean.getRecipient());
								dao.addContact(bean);	
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Failures are ignored; the local contact table keeps its previous contents.
			@Override
			public void onError(Call call, Exception e, int id) {
			}
		});
	}
}

/*
 * Shows one doctor's profile for a contact passed in through the intent, and lets the user follow
 * or unfollow, edit a note, chat, or delete the friend. On creation the activity binds its views
 * and reads the contact bean. It then opens the contact store and the "Cache" preferences, shows
 * the stored note, and posts the contact's phone to fetch the profile. A successful profile
 * response is cached under "dt" plus the phone and displayed; a failed request falls back to that
 * cached copy. Follow and delete requests change local state only after the server answers with
 * result "0", so the screen follows what the server accepted.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.hyphenate.chat.EMClient;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

// 获取医生信息
public class DoctorInformationActivity extends BaseActivity {
	/**
	 * Its icon is set from the bean's focus value, both when the profile is shown and after each
	 * successful follow or unfollow call.
	 */
	private ImageView iv_follow;
	private Button btn_delete;
	/**
	 * Supplies the recipient phone, relationship id, note and focus flag, and is changed in place
	 * when the note or follow state changes.
	 */
	private FriendBean.MembersBean bean; // 传递过来的医生对象
	/**
	 * Created on the first profile fetch and reused by any later fetch.
	 */
	private ProgressDialog dialog;
	private TextView tv_hospital; // 医院
	private TextView tv_doctor_name;
	private TextView tv_appellation;
	private TextView tv_department;
	private TextView tv_sex;
	private TextView tv_specialty;
	private TextView tv_introduction;	
	private CircleImageView civ_doctor_head; // 医生头像
	/**
	 * Used only after a confirmed friend deletion, to drop the local contact.
	 */
	private ContactDAO dao;
	private Button btn_send_message;
	private ImageView iv_back;
	/**
	 * Holds the last good profile response for each phone, read back when the network request
	 * fails.
	 */
	private SharedPreferences prefs;
	private TextView tv_note;
	/**
	 * Sent both as the request code and as the "tag" extra, and checked again in onActivityResult.
	 */
	private static final int SET_NOTE = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initData writes tv_note and starts a fetch whose
		// callbacks fill the views; setListener comes last because its handlers read the bean that
		// initData loads.
		initView();
		initData();
		setListener();
	}

	private void initData() {
		// Everything below calls the bean's getters directly, so the activity expects this extra
		// to be present.
		bean = (FriendBean.MembersBean) getIntent().getSerializableExtra("bean");
		
		// 实例化联系人工具类
		dao = new ContactDAO(getApplicationContext());
		
		//加载缓存
		prefs  = getSharedPreferences("Cache", MODE_PRIVATE);
		tv_note.setText(bean.getNote());
		
		// 获取医生信息从网络
		getDoctorInfoFromNet(bean.getRecipient());
	}

	//UI初始化
	private void initView() {
		setContentView(R.layout.activity_doctor_information);
		civ_doctor_head = (CircleImageView) findViewById(R.id.civ_doctor_head);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_appellation = (TextView) findViewById(R.id.tv_appellation);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_specialty = (TextView) findViewById(R.id.tv_specialty);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		iv_follow = (ImageView) findViewById(R.id.iv_follow);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		btn_send_message = (Button) findViewById(R.id.btn_send_message);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_note = (TextView) findViewById(R.id.tv_note);
		
	}
	
	// 获取设置的备注信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 12 from the note screen is accepted; any other code, such as a cancel,
		// leaves the note unchanged.
		if (requestCode == SET_NOTE && resultCode == 12) {
			String note = data.getStringExtra("note");
			// The note is stored back into the bean as well, so the next tap on the note passes
			// the new value to the note screen.
			bean.setNote(note);
			tv_note.setText(note);
		}
	}
	
	//设置监听
	private void setListener() {
		// 关注/取消关注按钮
		iv_follow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtils.debug("TAG", bean.toString());
				// 如果原来关注了, 点击后表示取消关注
				if (1 == bean.getFocus()) {
					deleteFollow();
				}
				// 如果原来还未关注, 点击后表示添加关注
				else {
					addFollow();
				}
			}
		});
		
		tv_note.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DoctorInformationActivity.this, SetNoteActivity.class);
				// The note extra is added only when it is non-empty, so the note screen gets no
				// "note" extra for a null or "" note.
				intent.putExtra("phone", bean.getRecipient());
				intent.putExtra("tag", SET_NOTE);
				String note = bean.getNote();
				if (!TextUtils.isEmpty(note)) {
					intent.putExtra("note", note);
				}
				startActivityForResult(intent, SET_NOTE);
			}
		});
		
		// 返回按钮
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
		
		// 删除好友按钮
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Captured before the dialog opens so the confirm handler can use it.
				final String relationship_id = bean.getRelationship_id();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(DoctorInformationActivity.this);
				builder.setTitle("确定删除好友？");
				builder.setMessage("删除该好友会将您和他的聊天记录一并删除，是否确定？");
				// The negative button is labelled "confirm" and carries the deletion, while the
				// positive button is labelled "cancel" and does nothing.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 创建请求数据
						Map<String, String> map = new LinkedHashMap<>();
						map.put("relationship_id", relationship_id);
						Gson gson = new Gson();
						String json = gson.toJson(map);
						OkHttpUtils
						.post()
						.url("https://server.example:8043/pczd/appuser/refused")
						.addParams("json", json)
						.build()
						.execute(new StringCallback() {
							public void onError(Call call, Exception e, int arg2) 
							{
								ToastUtils.showShort(DoctorInformationActivity.this, "系统错误, 删除失败!");
							}
							public void onResponse(String response, int arg1) {
								// 解析数据
								try {
									JSONObject obj = new JSONObject(response.toString());
									String result = obj.getString("result");
									// Only result "0" removes the local contact and chat history,
									// so a refused or failed call leaves both in place.
									if ("0".equals(result)) {
										ToastUtils.showShort(DoctorInformationActivity.this, "删除成功!");
										// 删除联系人
										dao.deleteContact(bean.getRecipient());
										// 删除会话和消息
										EMClient.getInstance().chatManager().deleteConversation(bean.getRecipient(), true);
										// 退出界面
										finish();
									} else {
										ToastUtils.showShort(DoctorInformationActivity.this, "系统错误, 删除失败!");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.showShort(DoctorInformationActivity.this, "系统错误, 删除失败!");
								}
							}
						});
					}
				});
				
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				builder.show();
			}
		});
		
		// 发消息
		btn_send_message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DoctorInformationActivity.this, ECChatActivity.class);
				intent.putExtra("userId", bean.getRecipient());
				// The whole bean is passed along with the user id, so the chat screen has the same
				// contact data.
				intent.putExtra("bean", bean);
				startActivity(intent);	
			}
		});

	}

	// 取消关注
	private void deleteFollow() {
		// Sends focus "0" for the relationship; the icon and the bean's focus change only if the
		// server returns result "0".
		Map<String, String> map = new LinkedHashMap<>();
		map.put("relationship_id", bean.getRelationship_id());
		map.put("focus", "0");
		Gson gson = new Gson();
		String json = gson.toJson(map);
		OkHttpUtils
		.post()
		.url("https://server.example:8043/pczd/appuser/focusDoctorsOrPatients")
		.addParams("json", json)
		.build()
		.execute(new StringCallback() {
			public void onError(Call call, Exception e, int id) {
				ToastUtils.showShort(DoctorInformationActivity.this, "网络错误");
			}
			public void onResponse(String response, int id) {
				LogUtils.debug("TAG", response.toString());
				try {
					JSONObject object = new JSONObject(response.toString());
					if (object.getString("result").equals("0")) {
						iv_follow.setImageResource(R.drawable.icon_follow);
						bean.setFocus(0);
					}else {
						ToastUtils.showShort(DoctorInformationActivity.this, "系统错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(DoctorInformationActivity.this, "网络错误");
				}
			}
			
		});
		
	}

	// 关注
	private void addFollow() {
		// Same request as deleteFollow but with focus "1", for example
		// {"relationship_id":"r1","focus":"1"}; on result "0" the followed icon is shown and focus
		// becomes 1.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("relationship_id", bean.getRelationship_id());
		map.put("focus", "1");
		Gson gson = new Gson();
		String json = gson.toJson(map);
		LogUtils.debug("TAG", json);
		OkHttpUtils
		.post()
		.url("https://server.example:8043/pczd/appuser/focusDoctorsOrPatients")
		.addParams("json", json)
		.build()
		.execute(new StringCallback() {
			public void onError(Call call, Exception e, int id) {
				ToastUtils.showShort(DoctorInformationActivity.this, "网络错误");
			}
			public void onResponse(String response, int id) {
				LogUtils.debug("TAG", response.toString());
				try {
					JSONObject object = new JSONObject(response.toString());
					if (object.getString("result").equals("0")) {
						iv_follow.setImageResource(R.drawable.icon_followed);
						bean.setFocus(1);
					}else {
						ToastUtils.showShort(DoctorInformationActivity.this, "系统错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(DoctorInformationActivity.this, "网络错误");
				}
			}
		});
		
	}

	/**
	 * Shows the progress dialog and posts the phone. On success it parses the "dtInformation"
	 * object into a DoctorInformation, caches the raw response and displays it. On error it
	 * rebuilds the same object from the cached response.
	 */
	private void getDoctorInfoFromNet(final String phone) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("phone", phone);
		final Gson gson = new Gson();
		final String json = gson.toJson(map);
		//加载提示框
		if (dialog == null) {
			dialog = new ProgressDialog(DoctorInformationActivity.this);
			dialog.setMessage("正在获取医生信息...");
			dialog.show();
		} else {
			dialog.setMessage("正在获取医生信息...");
			dialog.show();
		}
		
		OkHttpUtils
		.post()
		.url("https://server.example:8043/pczd/appuser/dtInformation")
		.addParams("json", json)
		.build()
		.execute(new StringCallback() {
			public void onError(Call call, Exception e, int id) {
				if (dialog != null) {
					dialog.dismiss();
				}
				
				// 网络失败时使用缓存的医生信息
				String string = prefs.getString("dt" + phone, "");
				try {
					JSONObject object = new JSONObject(string);
					JSONObject dtInformation = object.getJSONObject("dtInformation");
					DoctorInformation doctorInformation = gson.fromJson(dtInformation.toString(), DoctorInformation.class);
					showDoctorInfomation(doctorInformation);
					
				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastUtils.showShort(DoctorInformationActivity.this, "网络错误");
				}
				
			}
			public void onResponse(String response, int id) {
				if (dialog != null) {
					dialog.dismiss();
				}
				
				JSONObject object = null;
				try {
					object = new JSONObject(response.toString());
					JSONObject dtInformation = object.getJSONObject("dtInformation");
					DoctorInformation doctorInformation = gson.fromJson(dtInformation.toString(), DoctorInformation.class);
					// The cache is written only after "dtInformation" has parsed, so a response
					// without that object never replaces a good cached copy.
					prefs.edit().putString("dt" + phone, response.toString()).commit();
					showDoctorInfomation(doctorInformation);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(DoctorInformationActivity.this, "系统错误");
				}
			}
		});
	}
	
	// 显示医生信息
	private void showDoctorInfomation(DoctorInformation doctorInformation) {
		// 显示头像
		Glide.with(this)
		.load("https://server.example:8043/pczd/appuser/loadImg?path=" + doctorInformation.getPhoto())
		.placeholder(R.drawable.icon_doctor_default)
		.error(R.drawable.icon_doctor_default)
		.into(civ_doctor_head);
		// 显示名称
		tv_doctor_name.setText(doctorInformation.getName());
		// 显示职称
		tv_appellation.setText(doctorInformation.getAppellation());
		// 显示科室
		tv_department.setText(doctorInformation.getDepartment());
		// 显示性别
		tv_sex.setText(doctorInformation.getSex());
		// 显示擅长
		tv_specialty.setText(doctorInformation.getSpecialty());
		// 显示简介
		tv_introduction.setText(doctorInformation.getIntroduction());
		// 显示医院
		tv_hospital.setText(doctorInformation.getHospital());
		
		// The follow icon comes from the bean's focus, not from the fetched profile, so it matches
		// the value the list passed in or the last successful follow call.
		if (bean.getFocus() == 1) {
			// 设置关注图标
			iv_follow.setImageResource(R.drawable.icon_followed);
		}else {
			iv_follow.setImageResource(R.drawable.icon_follow);
		}
	}

	// 显示带图片的toast
	private void showToast(int imgID, String msg) {
		// 获取映射文件对象 且 实例化为视图对象
		View layout = View.inflate(DoctorInformationActivity.this, R.layout.toast_item, (ViewGroup) findViewById(R.id.ll_toast));
		// The icon and text views are looked up inside the inflated toast layout, not in the
		// activity's own layout.
		ImageView image = (ImageView) layout.findViewById(R.id.im_toast);
		image.setImageResource(imgID);
		TextView text = (TextView) layout.findViewById(R.id.tv_toast);
		text.setText(msg);
		// 显示吐司
		Toast toast = new Toast(DoctorInformationActivity.this);
		// The custom view replaces the default toast look; the zero offsets keep it in the exact
		// screen center.
		toast.setGravity(Gravity.CENTER, 0, 0); // 在屏幕上居中显示
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

}

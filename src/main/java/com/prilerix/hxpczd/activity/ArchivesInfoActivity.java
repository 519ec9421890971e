/*
 * Collects one child patient's archive record and posts it to the server as a JSON string in the
 * form parameter "json". The record is built in the ordered map `info`, which a chain of modal
 * dialogs fills one field at a time. Each step's Next stores its value, updates the matching text
 * view and opens the following step, and Previous reopens the earlier step. The address step runs
 * as a separate picker activity whose result either continues the chain or returns to the weight
 * step. The submit tap sends `info` to the add endpoint when the screen was opened with "auto" and
 * no archive id is known, and to the update endpoint otherwise. An existing record comes from the
 * "bean" extra or from a lookup by the user's phone.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.prilerix.hxpczd.utils.RegularUtils;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.prilerix.hxpczd.view.SelectAddressPopWindow;
import com.prilerix.hxpczd.view.WheelView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善档案信息
 * 
 */
public class ArchivesInfoActivity extends BaseActivity {

	/**
	 * Each tv_ view shows the current value of one record field, and the matching ll_ row below is
	 * its tap target for opening the dialog that edits that field.
	 */
	private TextView tv_visit_date;
	private TextView tv_visit_card_number;
	private TextView tv_patient_name;
	private TextView tv_patient_sex;
	private TextView tv_id_number;
	private TextView tv_birthday;
	private TextView tv_address;
	private TextView tv_relatives_relation;
	private TextView tv_relatives_name;
	private TextView tv_phone_number;
	private TextView tv_first_asthma;
	private TextView tv_first_cough;
	private TextView tv_confirm_asthma;
	private TextView tv_confirm_cough;
	private TextView tv_submit_info;
	private LinearLayout ll_visit_date;
	private LinearLayout ll_visit_card_number;
	private LinearLayout ll_patient_name;
	private LinearLayout ll_patient_sex;
	private LinearLayout ll_id_number;
	private LinearLayout ll_birthday;
	private LinearLayout ll_address;
	private LinearLayout ll_relatives_relation;
	private LinearLayout ll_relatives_name;
	private LinearLayout ll_phone_number;
	private LinearLayout ll_first_asthma;
	private LinearLayout ll_first_cough;
	private LinearLayout ll_confirm_asthma;
	private LinearLayout ll_confirm_cough;
	private TextView tv_height;
	private TextView tv_weight;
	private LinearLayout ll_height;
	LinearLayout ll_weight;
	/**
	 * Last sex chosen in the sex dialog; it is kept between openings of that dialog and assigned
	 * only by the two sex rows.
	 */
	private String sex;
	private List<String> relations;
	private String relation;
	private ImageView iv_encyclopedia_back;
	/**
	 * True when the caller passed "auto"; it starts the dialog chain at once, and on a successful
	 * submit it moves on to SetInfoActivity instead of simply closing.
	 */
	private boolean auto;
	/**
	 * Request body built up by the dialogs and serialized by Gson at submit time; insertion order
	 * is kept, so keys appear in the JSON in the order they were first set.
	 */
	private LinkedHashMap<String, String> info;
	/**
	 * Created on the first submit and reused afterwards, so repeated submits show the same dialog
	 * instead of stacking new ones.
	 */
	private ProgressDialog progressDialog;
	private List<String> heightdefault;
	private String height;
	private List<String> weightdefault;
	/**
	 * Existing archive, from the intent or from getPatientInfo; submit reads its pt_archives_id to
	 * pick between adding and updating.
	 */
	private PatientInformationBean bean;
	private SelectAddressPopWindow popWindow;
	/**
	 * Shared preferences file "config"; a successful auto submit writes the step marker "step1"
	 * here.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		// Views must be bound before the listeners are attached and before showBeanInfo writes
		// into them.
		initViews();
		Intent intent = getIntent();
		auto = intent.getBooleanExtra("auto", false);
		// Created before setListener and showBeanInfo, because both write into it.
		info = new LinkedHashMap<>();
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		setListener();
		// 获取个人信息,为null时从服务器获取
		bean = (PatientInformationBean) intent.getSerializableExtra("bean");
		// The lookup is asynchronous, so bean is still null for the rest of onCreate and is filled
		// in later by the response callback.
		if (bean == null)
			getPatientInfo();
		// In auto mode the screen keeps the defaults from initViews and the chain starts at the
		// visit date step. A bean loaded meanwhile still steers the submit towards updating.
		if (auto) {
			showDialog();
		} else {
			// When bean was null this call does nothing; the lookup's callback calls showBeanInfo
			// again once data arrives.
			showBeanInfo();
		}
	}

	/**
	 * Copies a loaded archive onto the screen. Only the string fields (card number, name, sex, ID,
	 * relationship, relative name, contact phone) are also put into info. Dates, address, height
	 * and weight are only displayed, so they are sent on submit only if the user re-enters them in
	 * their dialogs.
	 */
	private void showBeanInfo() {
			if (bean != null) {
				// Timestamps in the bean are seconds and zero means unset; multiplying by 1000L
				// turns seconds into the milliseconds Date expects, as a long.
				if (0 != bean.getClinictime()) {
					tv_visit_date.setText(new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date(bean.getClinictime() * 1000L)));
				}
				// A null field leaves both info and the screen untouched, so any default text or
				// earlier value stays.
				if (null != bean.getCardnum()) {
					info.put("cardnum", bean.getCardnum());
					tv_visit_card_number.setText(bean.getCardnum());
				}
				if (null != bean.getName()) {
					info.put("name", bean.getName());
					tv_patient_name.setText(bean.getName());
				}
				if (null != bean.getSex()) {
					info.put("sex", bean.getSex());
					tv_patient_sex.setText(bean.getSex());
				}
				if (null != bean.getIdcard()) {
					info.put("idcard", bean.getIdcard());
					tv_id_number.setText(bean.getIdcard());
				}
				if (0 != bean.getBirthday()) {
					tv_birthday.setText(new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date(bean.getBirthday() * 1000L)));
				}
				// The address is shown but not copied into info; it is only added when the address
				// picker returns.
				if (null != bean.getAddress()) {
					tv_address.setText(bean.getAddress());
				}
				if (null != bean.getRelationship()) {
					info.put("relationship", bean.getRelationship());
					tv_relatives_relation.setText(bean.getRelationship());
				}
				if (null != bean.getClanname()) {
					info.put("clanname", bean.getClanname());
					tv_relatives_name.setText(bean.getClanname());
				}
				if (null != bean.getContactphone()) {
					info.put("contactphone", bean.getContactphone());
					tv_phone_number.setText(bean.getContactphone());
				}
				// Logs the raw first asthma timestamp at error level under tag "TAG".
				Log.e("TAG", bean.getFirstAsthmaTime() + "");
				if (0 != bean.getFirstAsthmaTime()) {
					tv_first_asthma
							.setText(new SimpleDateFormat("yyyy-MM-dd")
									.format(new Date(bean.getFirstAsthmaTime() * 1000L)));
				}
				if (0 != bean.getFirstCoughTime()) {
					tv_first_cough.setText(new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date(bean.getFirstCoughTime() * 1000L)));
				}
				if (0 != bean.getConfirmAsthmaTime()) {
					tv_confirm_asthma.setText(new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date(bean.getConfirmAsthmaTime() * 1000L)));
				}
				if (0 != bean.getConfirmCoughTime()) {
					tv_confirm_cough.setText(new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date(bean.getConfirmCoughTime() * 1000L)));
				}
				// Height and weight are numbers, shown via string concatenation; zero is treated
				// as absent.
				if (0 != bean.getHeight()) {
					tv_height.setText(bean.getHeight() + "");
				}
				if (0 != bean.getWeight()) {
					tv_weight.setText(bean.getWeight() + "");
				}
			}
	}

	/**
	 * Looks up the archive belonging to the logged-in phone number. On success it replaces bean
	 * and, outside auto mode, refreshes the screen.
	 */
	private void getPatientInfo() {
		// Body is a one-key map, serialized by Gson to a JSON object with a single "phone" entry.
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("phone", UserInfo.getPhone(this));
		final Gson gson = new Gson();
		String json = gson.toJson(map);
		OkHttpUtils.post().url("https://records.server.example:8043/pczd/appuser/ptInformation").addParams("json", json)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						// Failure is only logged; bean stays as it was, so a later auto submit
						// takes the add path.
						LogUtils.debug("TAG", "ERROR");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(response);
							// getString throws when "result" is missing; that JSONException is
							// caught below and the response is ignored.
							if (object.getString("result").equals("0")) {
								// 该用户档案信息存在
								Object ptInformation = object
										.get("ptInformation");
								// get() throws when the key is absent, which is caught below; an
								// empty value is skipped here so bean is not replaced.
								if (ptInformation != null
										&& !TextUtils.isEmpty(ptInformation
												.toString())) {
									// getJSONObject throws if the value is not an object, for
									// example a plain string, and that case also ends in the
									// catch.
									JSONObject ptInformation2 = object
											.getJSONObject("ptInformation");
									bean = gson
											.fromJson(
													ptInformation2.toString(),
													PatientInformationBean.class);
									// In auto mode the screen belongs to the dialog chain, so the
									// loaded data only sets bean and is not written over the
									// user's entries.
									if (!auto) {
										showBeanInfo();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initViews() {
		// The layout must be set before any findViewById, or every lookup returns null.
		setContentView(R.layout.activity_archives_info);
		tv_visit_date = (TextView) findViewById(R.id.tv_visit_date);
		tv_visit_card_number = (TextView) findViewById(R.id.tv_visit_card_number);
		tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
		tv_patient_sex = (TextView) findViewById(R.id.tv_patient_sex);
		tv_id_number = (TextView) findViewById(R.id.tv_id_number);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_relatives_relation = (TextView) findViewById(R.id.tv_relatives_relation);
		tv_relatives_name = (TextView) findViewById(R.id.tv_relatives_name);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_first_asthma = (TextView) findViewById(R.id.tv_first_asthma);
		tv_first_cough = (TextView) findViewById(R.id.tv_first_cough);
		tv_confirm_asthma = (TextView) findViewById(R.id.tv_confirm_asthma);
		tv_confirm_cough = (TextView) findViewById(R.id.tv_confirm_cough);
		tv_submit_info = (TextView) findViewById(R.id.tv_submit_info);
		ll_visit_date = (LinearLayout) findViewById(R.id.ll_visit_date);
		ll_visit_card_number = (LinearLayout) findViewById(R.id.ll_visit_card_number);
		ll_patient_name = (LinearLayout) findViewById(R.id.ll_patient_name);
		ll_patient_sex = (LinearLayout) findViewById(R.id.ll_patient_sex);
		ll_id_number = (LinearLayout) findViewById(R.id.ll_id_number);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		
		ll_relatives_relation = (LinearLayout) findViewById(R.id.ll_relatives_relation);
		ll_relatives_name = (LinearLayout) findViewById(R.id.ll_relatives_name);
		ll_phone_number = (LinearLayout) findViewById(R.id.ll_phone_number);
		ll_first_asthma = (LinearLayout) findViewById(R.id.ll_first_asthma);
		ll_first_cough = (LinearLayout) findViewById(R.id.ll_first_cough);
		ll_confirm_asthma = (LinearLayout) findViewById(R.id.ll_confirm_asthma);
		ll_confirm_cough = (LinearLayout) findViewById(R.id.ll_confirm_cough);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		ll_height = (LinearLayout) findViewById(R.id.ll_height);
		ll_weight = (LinearLayout) findViewById(R.id.ll_weight);
		iv_encyclopedia_back = (ImageView) findViewById(R.id.iv_encyclopedia_back);
		// Default address text for display only; info gets an "address" key only from the picker
		// result.
		tv_address.setText("四川省成都市武侯区");
		// Shows the logged-in phone; info gets "contactphone" only from the phone dialog or from a
		// loaded bean.
		tv_phone_number.setText(UserInfo.getPhone(this));
	}

	private void setListener() {
		tv_submit_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Add path: auto mode and no archive id known, either because no bean exists or
				// because it lacks pt_archives_id. For example, auto with a loaded bean that has
				// an id goes to the update branch, and non-auto always updates even with no bean.
				if (auto
						&& (bean == null || bean.getPt_archives_id() == null)) {
					// 需要添加档案并且到下一个界面
					// 提交个人信息
					info.put("phone", UserInfo.getPhone(ArchivesInfoActivity.this));
					Gson gson = new Gson();
					String json = gson.toJson(info);
					// First submit builds and shows the progress dialog; later submits only show
					// the existing one again.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(ArchivesInfoActivity.this);
						progressDialog.setMessage("正在提交...");
						progressDialog.show();
					} else {
						progressDialog.show();
					}
					OkHttpUtils.post().url("https://server.example:8043/pczdIM/addPtarchives")
							.addParams("json", json).build()
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e,
										int id) {
									// Network failure: the user sees the error toast, the progress
									// dialog is closed and the screen stays open for another try.
									ToastUtils.showShort(
											ArchivesInfoActivity.this,
											"系统错误, 请稍后再试!");
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}

								@Override
								public void onResponse(String response, int id) {
									// Dismissed before parsing, so every outcome below, including
									// a parse error, leaves no progress dialog on screen.
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									try {
										JSONObject obj = new JSONObject(
												response);
										// remark is read before result; a response without
										// "remark" throws here and is reported as an error even
										// when the result is "0".
										String remark = obj
												.getString("remark");
										if (obj.getString("result").equals("0")) {
											if (auto) {
												Intent intent = new Intent(
														ArchivesInfoActivity.this,
														SetInfoActivity.class);
												// commit() writes synchronously, so the step marker
												// is stored before the next activity starts.
												prefs.edit()
														.putInt("step1", 2)
														.commit();
												// Passes the step number and the trimmed name shown
												// on screen to SetInfoActivity.
												intent.putExtra("step", 2);
												// 名字
												intent.putExtra(
														"name",
														tv_patient_name
																.getText()
																.toString()
																.trim());

												startActivity(intent);
											}
											// The screen closes on every successful add.
											finish();
										} else {
											ToastUtils.showShort(
													ArchivesInfoActivity.this,
													"系统错误, 请稍后再试!");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtils.showShort(
												ArchivesInfoActivity.this,
												"系统错误, 请稍后再试!");
									}
								}
							});

				} else {
					// 修改已有档案信息
					Gson gson = new Gson();
					// 档案ID
					if (bean != null) {
						// The archive id is included only when a bean exists; without one the
						// update request carries no id.
						info.put("pt_archives_id", bean.getPt_archives_id());
					}
					info.put("phone", UserInfo.getPhone(ArchivesInfoActivity.this));
					// Same map as the add path, now with the id and the phone added, serialized in
					// insertion order.
					String updatePtarchives = gson.toJson(info);
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(ArchivesInfoActivity.this);
						progressDialog.setMessage("正在提交...");
						progressDialog.show();
					} else {
						progressDialog.show();
					}
					OkHttpUtils.post().url("https://server.example:8043/pczdIM/updatePtarchives")
							.addParams("json", updatePtarchives).build()
							.execute(new StringCallback() {

								@Override
								public void onError(Call call, Exception e,
										int id) {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									ToastUtils.showShort(
											ArchivesInfoActivity.this,
											"系统错误, 请稍后再试!");
								}

								@Override
								public void onResponse(String response, int id) {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									try {
										JSONObject obj = new JSONObject(
												response);
										String remark = obj
												.getString("remark");
										if (obj.getString("result").equals("0")) {
											// After a successful update, auto mode advances
											// exactly as the add path does; otherwise a success
											// toast is shown and the screen closes.
											if (auto) {
												Intent intent = new Intent(
														ArchivesInfoActivity.this,
														SetInfoActivity.class);
												prefs.edit()
														.putInt("step1", 2)
														.commit();
												intent.putExtra("step", 2);
												// 名字
												intent.putExtra(
														"name",
														tv_patient_name
																.getText()
																.toString()
																.trim());
												startActivity(intent);
											} else {
												ToastUtils.showShort(
														ArchivesInfoActivity.this,
														"添加成功");
											}
											finish();
										} else {
											// A non-"0" result or a malformed response leaves the
											// screen open with a network error toast.
											ToastUtils.showShort(
													ArchivesInfoActivity.this,
													"网络错误，请稍后再试");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtils.showShort(
												ArchivesInfoActivity.this,
												"网络错误，请稍后再试");
									}
								}
							});

				}
			}
		});
		// Tapping a row opens that field's dialog with forward animation (type 1). Its Next button
		// then carries on through the rest of the chain from that point, not just the single
		// field.
		ll_visit_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFirstDialog(1);
			}
		});
		ll_visit_card_number.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSecondDialog(1);
			}
		});
		ll_patient_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showThirdDialog(1);
			}
		});
		ll_patient_sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFourthDialog(1);
			}
		});
		ll_id_number.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFifthDialog(1);
			}
		});
		ll_birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSixthDialog(1);
			}
		});
		// The address row starts the picker activity instead of opening a dialog.
		ll_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 showSeventhDialog(1);
			}
		});
		ll_relatives_relation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEighthDialog(1);
			}
		});
		ll_relatives_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNinthDialog(1);
			}
		});
		ll_phone_number.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTenthDialog(1);
			}
		});
		ll_first_asthma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEleventhDialog(1);
			}
		});
		ll_first_cough.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTwelfthDialog(1);
			}
		});
		ll_confirm_asthma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showThirteenthDialog(1);
			}
		});
		ll_confirm_cough.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFourteenthDialog(1);
			}
		});
		ll_height.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFifteenthDialog(1);
			}
		});
		ll_weight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSixteenthDialog(1);
			}
		});
		iv_encyclopedia_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without submitting; everything collected in info is discarded with the
				// activity.
				finish();
			}
		});
	}

	/**
	 * Entry point of the auto chain, which always begins at the visit date step.
	 */
	private void showDialog() {
		showFirstDialog(1);
	}

	/**
	 * Visit date step, the first in the chain. It stores the picked day in info as "clinictime",
	 * in seconds since the epoch, and then opens the card number step.
	 */
	private void showFirstDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_select_time, null);
		// Every dialog in this class follows the same setup: create, show, make non-cancelable,
		// clear the IME flag, then set the custom view.
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			// The dialog is shown before its content is set, because AlertDialog installs its own
			// content on first show and would replace a view set earlier.
			viewDialog.show();
		}
		// Back and outside touches do not close the dialog; only the cancel icon or a
		// Next/Previous button does.
		viewDialog.setCancelable(false);
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it sees no input fields, which keeps the
		// soft keyboard away; clearing it lets any EditText in the custom view raise the keyboard.
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		TextView btn_step = (TextView) view.findViewById(R.id.btn_step);
		// Skip and Previous are hidden because this date is not optional and there is no earlier
		// step.
		btn_step.setVisibility(View.GONE);
		final DatePicker dp_date = (DatePicker) view
				.findViewById(R.id.dp_date);
		btn_pre.setVisibility(View.GONE);
		// Restores a date stored in an earlier pass. The seconds value is turned back into
		// milliseconds, formatted as yyyy-MM-dd and split, and the month is lowered by one for the
		// zero-based DatePicker. For example, a formatted month "03" and day "07" become
		// updateDate(year, 2, 7).
		String clinictime = info.get("clinictime");
		if (clinictime != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String format = simpleDateFormat.format(Long
					.parseLong(clinictime) * 1000);
			String[] split = format.split("-");
			dp_date.updateDate(Integer.parseInt(split[0]),
					Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
		}
		final Button btn_next = (Button) view.findViewById(R.id.btn_next);
		btn_next.setBackgroundResource(R.drawable.shape_next_only);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		// Type 1 (forward steps and row taps) uses the dialogAnim window animation; type 2
		// (reached by a Previous button) uses dialog2Anim.
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMonth() is zero-based, so one is added for display; month index 2 and day 7
				// produce text ending in "-3-7", without zero padding.
				int year = dp_date.getYear();
				int month = dp_date.getMonth();
				int dayOfMonth = dp_date.getDayOfMonth();
				tv_visit_date.setText(year + "-" + (month + 1) + "-"
						+ dayOfMonth);
				viewDialog.dismiss();
				// 添加到info中
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					// The unpadded text still parses with "yyyy-MM-dd", because SimpleDateFormat
					// accepts one-digit numeric fields. The result is local midnight, and dividing
					// getTime() by 1000 stores whole seconds. On a ParseException the previous
					// value in info is kept.
					date = format.parse(year + "-" + (month + 1) + "-"
							+ dayOfMonth);
					long clinictime = date.getTime() / 1000;
					info.put("clinictime", String.valueOf(clinictime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Chains on to the card number step, whether the chain started here or from a row
				// tap.
				showSecondDialog(1);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing ends the chain but keeps every value already stored in info and on
				// screen.
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Card number step; an empty entry is rejected and the dialog stays open. A valid entry is
	 * stored as "cardnum" and leads to the name step.
	 */
	private void showSecondDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_fill_in_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		final EditText et_number = (EditText) view
				.findViewById(R.id.et_number);
		String cardnum = info.get("cardnum");
		if (cardnum != null) {
			et_number.setText(cardnum);
		}
		// Puts the cursor after any prefilled text so typing appends to it.
		et_number.setSelection(et_number.getText().length());
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = et_number.getText().toString().trim();
				// Input is trimmed first, so whitespace alone counts as empty.
				if (TextUtils.isEmpty(number)) {
					ToastUtils.showShort(ArchivesInfoActivity.this, "请先输入就诊卡号");
					return;
				}
				tv_visit_card_number.setText(number);
				// 添加到info中
				info.put("cardnum", number);
				viewDialog.dismiss();
				showThirdDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous reopens the visit date step with the backward animation; the card
				// number typed here is not saved.
				showFirstDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Name step, reusing the number entry layout with a different title. It stores "name", which
	 * is also the value later sent to SetInfoActivity.
	 */
	private void showThirdDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_fill_in_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_title.setText("宝贝姓名");

		final EditText et_number = (EditText) view
				.findViewById(R.id.et_number);
		String name = info.get("name");
		if (name != null) {
			et_number.setText(name);
		}
		et_number.setSelection(et_number.getText().length());
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = et_number.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					ToastUtils.showShort(ArchivesInfoActivity.this, "请先输入宝贝姓名");
					return;
				}
				tv_patient_name.setText(number);
				// 添加到info中
				info.put("name", number);
				viewDialog.dismiss();
				// Chains on to the sex step.
				showFourthDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showSecondDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Sex step. Each of the two rows commits its value immediately and jumps to the birthday step,
	 * so the ID step is reached only from its own row.
	 */
	private void showFourthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		// Next is hidden and Previous is restyled as the single button at the bottom of the
		// dialog.
		btn_pre.setBackgroundResource(R.drawable.shape_next_only);
		btn_next.setVisibility(View.GONE);
		btn_pre.setTextColor(Color.WHITE);
		LinearLayout ll_sex_male = (LinearLayout) view
				.findViewById(R.id.ll_sex_male);
		LinearLayout ll_sex_female = (LinearLayout) view
				.findViewById(R.id.ll_sex_female);
		ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
		ImageView iv_sex_female = (ImageView) view
				.findViewById(R.id.iv_sex_female);
		// Both check marks start hidden and are never shown, so a sex chosen earlier is not marked
		// here.
		iv_sex_male.setVisibility(View.GONE);
		iv_sex_female.setVisibility(View.GONE);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		ll_sex_male.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the shared field, the screen text and info together, then replaces this
				// dialog with the birthday step.
				sex = "男";
				tv_patient_sex.setText(sex);
				// 添加到info中
				info.put("sex", sex);
				viewDialog.dismiss();
				showSixthDialog(1);
			}
		});
		ll_sex_female.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "女";
				tv_patient_sex.setText(sex);
				// 添加到info中
				info.put("sex", sex);
				viewDialog.dismiss();
				showSixthDialog(1);
			}
		});
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepts only the two values that the rows assign; anything else, including null,
				// shows a prompt and keeps the dialog open.
				if (!("男".equals(sex) || "女".equals(sex))) {
					ToastUtils.showShort(ArchivesInfoActivity.this, "请先选择性别");
					return;
				}
				tv_patient_sex.setText(sex);
				// 添加到info中
				info.put("sex", sex);
				viewDialog.dismiss();
				showSixthDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous returns to the name step.
				showThirdDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * ID number step, opened from the ID row. A valid number is stored as "idcard", and the
	 * birthday step that follows presets its picker from it.
	 */
	private void showFifthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_fill_in_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_title.setText("身份证号");
		final EditText et_number = (EditText) view
				.findViewById(R.id.et_number);
		String idcard = info.get("idcard");
		if (idcard != null) {
			et_number.setText(idcard);
		}
		et_number.setSelection(et_number.getText().length());
		// The input type is forced to numeric after the prefill, which brings up a number keyboard
		// for this field.
		et_number.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = et_number.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					ToastUtils.showShort(ArchivesInfoActivity.this, "请先输入身份证号码");
					return;
				}
				// The trimmed value must pass RegularUtils.isIDCard; otherwise a toast is shown
				// and the dialog stays open.
				if (!RegularUtils.isIDCard(number)) {
					ToastUtils.showShort(ArchivesInfoActivity.this, "身份证号码有误");
					return;
				}
				tv_id_number.setText(number);
				// 添加到info中
				info.put("idcard", number);
				viewDialog.dismiss();
				showSixthDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous goes back to the sex step.
				showFourthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Birthday step. The picker starts from the stored birthday, or from the date in a valid
	 * 18-character ID when one is on screen. The result is stored as "birthday" in seconds and
	 * leads to the height step.
	 */
	private void showSixthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_select_time, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		TextView btn_step = (TextView) view.findViewById(R.id.btn_step);
		btn_step.setVisibility(View.GONE);
		tv_title.setText("生日");
		final DatePicker dp_date = (DatePicker) view
				.findViewById(R.id.dp_date);
		// Same restore as the visit date step: seconds to milliseconds, formatted, split and the
		// month lowered by one.
		String birthday = info.get("birthday");
		if (birthday != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String format = simpleDateFormat.format(Long
					.parseLong(birthday) * 1000);
			String[] split = format.split("-");
			dp_date.updateDate(Integer.parseInt(split[0]),
					Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
		}
		// 18位身份证号第7到14位为出生日期
		String idNumber = tv_id_number.getText().toString().trim();
		// Runs after the restore above, so a valid 18-character ID shown on screen overrides a
		// stored birthday.
		if (idNumber != null && idNumber.length() == 18) {
			if (RegularUtils.isIDCard(idNumber)) {
				// Characters 7 to 14 are read as one eight-digit number yyyymmdd. For 19990512:
				// year = 19990512 / 10000 = 1999, month = 19990512 / 100 % 100 = 5, day = 19990512
				// % 100 = 12.
				idNumber = idNumber.substring(6, 14);
				int i = Integer.parseInt(idNumber);
				int year = i / 10000;
				int mouth = i / 100 % 100;
				int day = i % 100;
				// The month is lowered by one because DatePicker months are zero-based.
				dp_date.updateDate(year, mouth - 1, day);
			}
		}
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dp_date.getYear();
				int month = dp_date.getMonth();
				int dayOfMonth = dp_date.getDayOfMonth();
				tv_birthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				viewDialog.dismiss();
				// 添加到info中
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = format.parse(year + "-" + (month + 1) + "-"
							+ dayOfMonth);
					long birthday = date.getTime() / 1000;
					info.put("birthday", String.valueOf(birthday));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Chains on to the height step.
				showFifteenthDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous goes to the sex step, the step before this one in the chain.
				showFourthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Address step. Both rows that can lead here are made unclickable, and the picker activity is
	 * started with request code 11; the type argument is not used.
	 */
	private void showSeventhDialog(int type) {
		ll_weight.setClickable(false);
		ll_address.setClickable(false);
		startActivityForResult(new Intent(this, SelectAddressActivity.class),
				11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 11, including a cancel, makes the two rows clickable again.
		if (requestCode == 11) {
			ll_weight.setClickable(true);
			ll_address.setClickable(true);
		}
		if (requestCode == 11 && resultCode == RESULT_OK) {
			// A result without "key" is treated as 14, which only records the address.
			int key = data.getIntExtra("key", 14);
			String data2 = data.getStringExtra("data");
			// Key 12 records the address, blocks the calling thread for 500 ms and then continues
			// the chain with the relative name step.
			if (key == 12) {
				tv_address.setText(data2);
				info.put("address", data2);
				SystemClock.sleep(500);
				showNinthDialog(1);
			}
			// Key 14 records the address and ends there, without opening another dialog.
			if (key == 14) {
				tv_address.setText(data2);
				info.put("address", data2);
			}
			// Key 13 stores no address and reopens the weight step, so the user can step back from
			// the picker.
			if(key==13){
				SystemClock.sleep(500);
				showSixteenthDialog(1);
			}
		}
	}

	/**
	 * Relationship step, with a wheel of four fixed choices. Next stores the selected text as
	 * "relationship" and moves to the phone step.
	 */
	private void showEighthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_where_view, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_title.setText("您与孩子的关系");
		final WheelView wheel_view_wv = (WheelView) view
				.findViewById(R.id.wheel_view_wv);
		wheel_view_wv.setOffset(1);
		// The list is rebuilt and the selection reset to the first entry on every opening, so an
		// earlier choice is not shown again.
		relations = new ArrayList<>();
		relations.add("父母");
		relations.add("祖孙");
		relations.add("同胞");
		relations.add("其他");
		wheel_view_wv.setItems(relations);
		wheel_view_wv.setSeletion(0);
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String seletedItem = wheel_view_wv.getSeletedItem();
				tv_relatives_relation.setText(seletedItem);
				info.put("relationship", seletedItem);
				// The phone step is opened before this dialog is dismissed; both happen in the
				// same click.
				showTenthDialog(1);
				viewDialog.dismiss();
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous returns to the relative name step, which comes before this one in the
				// chain.
				showNinthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Relative name step, reached from the address result or its row. It stores "clanname" and
	 * moves to the relationship step.
	 */
	private void showNinthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_fill_in_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);

		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("您的姓名");
		final EditText et_number = (EditText) view
				.findViewById(R.id.et_number);
		String clanname = info.get("clanname");
		if (clanname != null) {
			et_number.setText(clanname);
		}
		et_number.setSelection(et_number.getText().length());
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = et_number.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					ToastUtils.showShort(ArchivesInfoActivity.this, "请先输入您的姓名");
					return;
				}
				tv_relatives_name.setText(number);
				info.put("clanname", number);
				viewDialog.dismiss();
				showEighthDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous starts the address picker again instead of opening a dialog.
				showSeventhDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Contact phone step. It prefills a stored number, or otherwise the login phone, and requires
	 * a number that one of the RegularUtils checks accepts before storing "contactphone".
	 */
	private void showTenthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_fill_in_number, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_title.setText("您的联系电话");
		final EditText et_number = (EditText) view
				.findViewById(R.id.et_number);
		// When no contact phone has been stored, the field is prefilled with the login phone, so
		// pressing Next at once stores that number.
		String contactphone = info.get("contactphone");
		if (contactphone != null) {
			et_number.setText(contactphone);
		} else {
			et_number.setText(UserInfo.getPhone(this));
		}
		et_number.setSelection(et_number.getText().length());
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = et_number.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					ToastUtils.showShort(ArchivesInfoActivity.this, "请先输入您的电话号码");
					return;
				}
				// The number passes if either isMobileExact or isTel accepts it; if both reject
				// it, a toast is shown and the dialog stays open.
				if (!(RegularUtils.isMobileExact(number) || RegularUtils
						.isTel(number))) {
					ToastUtils.showShort(ArchivesInfoActivity.this, "请输入正确的电话号码");
					return;
				}
				tv_phone_number.setText(number);
				// 添加到info中
				info.put("contactphone", number);
				viewDialog.dismiss();
				// Chains on to the first asthma date step.
				showEleventhDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showEighthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * First asthma date step, which is optional. Skip clears the value and Next stores
	 * "firstAsthmaTime" in seconds; both continue to the first cough step.
	 */
	private void showEleventhDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_select_time, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		TextView btn_step = (TextView) view.findViewById(R.id.btn_step);
		tv_title.setText("初次诊断哮喘的日期\n如无请点击跳过");
		final DatePicker dp_date = (DatePicker) view
				.findViewById(R.id.dp_date);
		String firstAsthmaTime = info.get("firstAsthmaTime");
		// isEmpty covers both a missing key and an empty string, so a cleared value is never
		// passed to parseLong.
		if (!TextUtils.isEmpty(firstAsthmaTime)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String format = simpleDateFormat.format(Long
					.parseLong(firstAsthmaTime) * 1000);
			String[] split = format.split("-");
			dp_date.updateDate(Integer.parseInt(split[0]),
					Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
		}
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		// Skip removes the key from info, so the field is left out of the submitted JSON instead
		// of being sent empty.
		btn_step.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_first_asthma.setText("");
				info.remove("firstAsthmaTime");
				showTwelfthDialog(1);
				viewDialog.dismiss();
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dp_date.getYear();
				int month = dp_date.getMonth();
				int dayOfMonth = dp_date.getDayOfMonth();
				tv_first_asthma.setText(year + "-" + (month + 1) + "-"
						+ dayOfMonth);
				viewDialog.dismiss();
				// 添加到info中
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = format.parse(year + "-" + (month + 1) + "-" + dayOfMonth);
					long firstAsthmaTime = date.getTime() / 1000;
					info.put("firstAsthmaTime", String.valueOf(firstAsthmaTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Chains on to the first cough date step.
				showTwelfthDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showTenthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * First chronic cough date step, built like the asthma one: skippable, storing
	 * "firstCoughTime" in seconds, then opening the confirmed asthma step.
	 */
	private void showTwelfthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_select_time, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView btn_step = (TextView) view.findViewById(R.id.btn_step);
		tv_title.setText("初次诊断慢性咳嗽日期\n如无请点击跳过");

		final DatePicker dp_date = (DatePicker) view
				.findViewById(R.id.dp_date);
		String firstCoughTime = info.get("firstCoughTime");
		if (!TextUtils.isEmpty(firstCoughTime)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String format = simpleDateFormat.format(Long
					.parseLong(firstCoughTime) * 1000);
			String[] split = format.split("-");
			dp_date.updateDate(Integer.parseInt(split[0]),
					Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
		}
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_step.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_first_cough.setText("");
				// Removing the key means a skipped date is not sent at all.
				info.remove("firstCoughTime");
				showThirteenthDialog(1);
				viewDialog.dismiss();
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dp_date.getYear();
				int month = dp_date.getMonth();
				int dayOfMonth = dp_date.getDayOfMonth();
				tv_first_cough.setText(year + "-" + (month + 1) + "-"
						+ dayOfMonth);
				viewDialog.dismiss();
				// 添加到info中
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = format.parse(year + "-" + (month + 1) + "-"
							+ dayOfMonth);
					long firstCoughTime = date.getTime() / 1000;
					info.put("firstCoughTime", String.valueOf(firstCoughTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				showThirteenthDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous goes back to the first asthma step.
				showEleventhDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Confirmed asthma date step. Its skip button is hidden, so Next, which stores
	 * "confirmAsthmaTime", is the only way forward.
	 */
	private void showThirteenthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_select_time, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView btn_step = (TextView) view.findViewById(R.id.btn_step);
		btn_step.setVisibility(View.GONE);
		tv_title.setText("确定哮喘的日期");
		final DatePicker dp_date = (DatePicker) view
				.findViewById(R.id.dp_date);
		String confirmAsthmaTime = info.get("confirmAsthmaTime");
		if (!TextUtils.isEmpty(confirmAsthmaTime)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String format = simpleDateFormat.format(Long
					.parseLong(confirmAsthmaTime) * 1000);
			String[] split = format.split("-");
			dp_date.updateDate(Integer.parseInt(split[0]),
					Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
		}
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_step.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_confirm_asthma.setText("");
				info.remove("confirmAsthmaTime");
				showFourteenthDialog(1);
				viewDialog.dismiss();
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dp_date.getYear();
				int month = dp_date.getMonth();
				int dayOfMonth = dp_date.getDayOfMonth();
				tv_confirm_asthma.setText(year + "-" + (month + 1) + "-"
						+ dayOfMonth);
				viewDialog.dismiss();
				// 添加到info中
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = format.parse(year + "-" + (month + 1) + "-"
							+ dayOfMonth);
					long confirmAsthmaTime = date.getTime() / 1000;
					info.put("confirmAsthmaTime",
							String.valueOf(confirmAsthmaTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Chains on to the final confirmed cough step.
				showFourteenthDialog(1);
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				showTwelfthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Confirmed cough date, the last step of the chain. Next is relabelled to a confirm label and
	 * only stores "confirmCoughTime" and closes the dialog; sending the record still needs a tap
	 * on the submit view.
	 */
	private void showFourteenthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_select_time, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		btn_next.setText("确定");
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView btn_step = (TextView) view.findViewById(R.id.btn_step);
		btn_step.setVisibility(View.GONE);
		tv_title.setText("确定慢性咳嗽日期");
		final DatePicker dp_date = (DatePicker) view
				.findViewById(R.id.dp_date);
		String confirmCoughTime = info.get("confirmCoughTime");
		// Restores an earlier choice in the same way as the other date steps.
		if (!TextUtils.isEmpty(confirmCoughTime)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String format = simpleDateFormat.format(Long
					.parseLong(confirmCoughTime) * 1000);
			String[] split = format.split("-");
			dp_date.updateDate(Integer.parseInt(split[0]),
					Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
		}
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_step.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_confirm_cough.setText("");
				info.remove("confirmCoughTime");
				viewDialog.dismiss();
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dp_date.getYear();
				int month = dp_date.getMonth();
				int dayOfMonth = dp_date.getDayOfMonth();
				tv_confirm_cough.setText(year + "-" + (month + 1) + "-"
						+ dayOfMonth);
				viewDialog.dismiss();
				// 添加到info中
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = format.parse(year + "-" + (month + 1) + "-"
							+ dayOfMonth);
					long confirmCoughTime = date.getTime() / 1000;
					info.put("confirmCoughTime",
							String.valueOf(confirmCoughTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous goes back to the confirmed asthma step.
				showThirteenthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Height step, using a wheel of centimetre values. Next stores the chosen string as "height"
	 * and opens the weight step.
	 */
	private void showFifteenthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_where_view, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_title.setText("孩子身高(cm)");
		final WheelView wheel_view_wv = (WheelView) view
				.findViewById(R.id.wheel_view_wv);
		wheel_view_wv.setOffset(1);
		heightdefault = new ArrayList<String>();
		// Builds the values 40 to 200 inclusive, 161 entries, as strings.
		for (int i = 40; i <= 200; i++) {
			heightdefault.add("" + i);
		}
		wheel_view_wv.setItems(heightdefault);
		// Index 60 of this list holds "100", since the entries start at 40.
		wheel_view_wv.setSeletion(60);
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String seletedItem = wheel_view_wv.getSeletedItem();
				tv_height.setText(seletedItem);
				info.put("height", seletedItem);
				showSixteenthDialog(1);
				viewDialog.dismiss();
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous goes back to the birthday step.
				showSixthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}

	/**
	 * Weight step, using a wheel of kilogram values. Next stores "weight" and then launches the
	 * address picker.
	 */
	private void showSixteenthDialog(int type) {
		View view = View.inflate(this, R.layout.dialog_where_view, null);
		final AlertDialog viewDialog = new AlertDialog.Builder(this,
				R.style.dialog).create();
		if (!viewDialog.isShowing()) {
			viewDialog.show();
		}
		viewDialog.setCancelable(false);
		viewDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(view);
		Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
		Button btn_next = (Button) view.findViewById(R.id.btn_next);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_title.setText("孩子体重(kg)");
		final WheelView wheel_view_wv = (WheelView) view
				.findViewById(R.id.wheel_view_wv);
		wheel_view_wv.setOffset(1);
		weightdefault = new ArrayList<String>();
		// Builds the values 1 to 100 inclusive as strings.
		for (int i = 1; i <= 100; i++) {
			weightdefault.add("" + i);
		}
		wheel_view_wv.setItems(weightdefault);
		// Index 11 of this list holds "12", since the entries start at 1.
		wheel_view_wv.setSeletion(11);
		if (type == 1) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		} else if (type == 2) {
			Window window = viewDialog.getWindow();
			window.setWindowAnimations(R.style.dialog2Anim);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			LayoutParams lp = window.getAttributes();
		}
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String seletedItem = wheel_view_wv.getSeletedItem();
				tv_weight.setText(seletedItem);
				info.put("weight", seletedItem);
				// The address picker is started before this dialog is dismissed; a key 13 result
				// from the picker reopens this step.
				showSeventhDialog(1);
				viewDialog.dismiss();
			}
		});
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				// Previous goes back to the height step.
				showFifteenthDialog(2);
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
	}
}

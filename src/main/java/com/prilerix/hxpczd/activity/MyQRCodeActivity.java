/*
 * Shows the signed-in user's QR code screen, with their name, avatar and QR image. onCreate wires
 * the back button, starts a profile request matching the stored user type (doctor or patient),
 * then separately posts the phone number to fetch the QR image path. The two requests run
 * independently, so their callbacks may arrive in either order; each updates only its own views.
 * When a request fails, each callback falls back to a response cached in the "Cache" preferences
 * under a prefix plus the phone number ("qr", "dt" or "pt").
 */
package com.prilerix.hxpczd.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond view references and the preferences handle; every piece of data comes from
 * the network callbacks or the cache.
 */
public class MyQRCodeActivity extends BaseActivity{
	private CircleImageView iv_user_head;
	private TextView tv_user_name;
	private TextView tv_my_qr_code;
	private ImageView iv_qr_code;
	private ImageView iv_back;
	/**
	 * Shared by all three callbacks; each reads or writes a key made of a short prefix plus the
	 * phone, so caches for different accounts on one device do not collide.
	 */
	private SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);
		// Must run before any request is sent, because the error and success callbacks dereference
		// prefs.
		prefs = getSharedPreferences("Cache", Context.MODE_PRIVATE);
		iv_user_head = (CircleImageView)findViewById(R.id.iv_user_head);
		tv_user_name = (TextView)findViewById(R.id.tv_user_name);
		iv_qr_code = (ImageView)findViewById(R.id.iv_qr_code);
		tv_my_qr_code = (TextView)findViewById(R.id.tv_my_qr_code);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the stored type matches neither constant, no profile request is made and the name,
		// caption and avatar keep their layout defaults; the QR request below still runs.
		if(UserInfo.TYPE_PATIENT==UserInfo.getType(MyQRCodeActivity.this)){
			getPatientInfo();
		}else if(UserInfo.TYPE_DOCOTR==UserInfo.getType(MyQRCodeActivity.this)){
			getDoctorInfo();
		}
		// The phone is wrapped in a one-entry map and sent as a JSON string in a form field named
		// "json", the same body shape the two profile requests use.
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
		map.put("phone",UserInfo.getPhone(MyQRCodeActivity.this));
		
    	Gson gson=new Gson();
		String json = gson.toJson(map);
   		OkHttpUtils
				.post()
				.url("https://api.example:8043/pczd/appuser/qrcode")
				.addParams("json", json)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// Reads the last raw QR response saved by onResponse; an empty default
						// means nothing was ever cached, and then the callback shows nothing at
						// all, not even a toast.
						String string = prefs.getString("qr"+UserInfo.getPhone(MyQRCodeActivity.this),"");
						if(!TextUtils.isEmpty(string)){
							try {
								JSONObject jsonObject = new JSONObject(string);
								String result = jsonObject.getString("result");
								// A "result" of "0" means success and a "path" is present; any
								// other value shows the failure toast.
								if(result.equals("0")){//获取数据成功
									String path = jsonObject.getString("path");
									// Uses the application context here while the success path
									// uses the activity.
									Glide.with(MyQRCodeActivity.this.getApplicationContext()).load("https://api.example:8043/pczd/appuser/loadImg?path="+path)
									.placeholder(R.drawable.icon_qr_def).error(R.drawable.icon_qr_def).into(iv_qr_code); 
								}else{//获取数据失败
									ToastUtils.showShort(MyQRCodeActivity.this, "获取二维码失败");
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								ToastUtils.showShort(MyQRCodeActivity.this, "获取二维码失败");
							}
						}
					}
   					@Override
   					public void onResponse(String response,int id) {
   						LogUtils.debug("TAG", response.toString());
   						try {
   							JSONObject jsonObject = new JSONObject(response.toString());
   							String result = jsonObject.getString("result");
   							// The raw body is cached before "result" is checked, so a non-zero
   							// result also replaces the previous cached copy; a body that is not
   							// JSON throws first and leaves the cache untouched.
   							prefs.edit().putString("qr"+UserInfo.getPhone(MyQRCodeActivity.this), response.toString()).commit();
   	   						if(result.equals("0")){//获取数据成功
   								String path = jsonObject.getString("path");
   								Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+path)
   								.placeholder(R.drawable.icon_qr_def).error(R.drawable.icon_qr_def).into(iv_qr_code); 
   	   						}else{//获取数据失败
   	   							ToastUtils.showShort(MyQRCodeActivity.this, "获取二维码失败");
   	   						}
   						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(MyQRCodeActivity.this, "获取二维码失败");
						}
   					}
   				});
	}
	/**
	 * Posts the phone to the doctor-information endpoint and fills the name, caption and avatar
	 * from the "dtInformation" object; on a network error it repeats the same parsing on the copy
	 * cached under "dt" plus the phone.
	 */
	private void getDoctorInfo() {
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
		map.put("phone",UserInfo.getPhone(MyQRCodeActivity.this));
		
    	Gson gson=new Gson();
		String json = gson.toJson(map);
   		OkHttpUtils
				.post()
				.url("https://api.example:8043/pczd/appuser/dtInformation")
				.addParams("json", json)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e,int id) {
						// An empty default makes new JSONObject throw JSONException, which is
						// caught, so with no cached copy the views stay unchanged.
						String string = prefs.getString("dt"+UserInfo.getPhone(MyQRCodeActivity.this),"");
						try {
							JSONObject jsonObject1 = new JSONObject(string);
							Object object = jsonObject1.get("dtInformation");
							// An empty object prints as "{}", two characters, so it is skipped.
							// JSON null prints as "null" and passes, but getJSONObject then throws
							// and the catch handles it. A missing key already throws in get().
							if(object!=null&&object.toString().length()>2){
								JSONObject jsonObject = jsonObject1.getJSONObject("dtInformation");
								DoctorInformation fromJson = gson.fromJson(jsonObject.toString(), DoctorInformation.class);
								// With no name, a fallback label of "hx" plus the last four phone
								// digits is built: a phone ending 5678 gives "hx5678". This needs
								// a phone of at least four characters, or substring throws. This
								// branch always uses the male doctor icon.
								if(fromJson.getName()==null||"".equals(fromJson.getName())){
									tv_user_name.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length()));
									tv_my_qr_code.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length())+"的二维码");
									Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
											fromJson.getPhoto()).placeholder(R.drawable.icon_doctor_man).error(R.drawable.icon_doctor_man).into(iv_user_head);
									return ;
								}
								tv_user_name.setText(fromJson.getName());
								tv_my_qr_code.setText(fromJson.getName()+"的二维码");
								// The avatar placeholder is chosen by sex: "女" selects the female
								// drawable, and any other value, including null, selects the male
								// one.
								if("女".equals(fromJson.getSex())){
									Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
											fromJson.getPhoto()).placeholder(R.drawable.icon_doctor_women).error(R.drawable.icon_doctor_women).into(iv_user_head); 
								}else{
									Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
											fromJson.getPhoto()).placeholder(R.drawable.icon_doctor_man).error(R.drawable.icon_doctor_man).into(iv_user_head); 
								}
							}
						} catch (JSONException e1) {
							e.printStackTrace();
						}
					}
   					// Mirrors onError but parses the live body; unlike the QR request, nothing
   					// here writes the "dt" cache.
   					@Override
   					public void onResponse(String response,int id) {
   						LogUtils.debug(response.toString());

   						try {
   							JSONObject jsonObject1 = new JSONObject(response.toString());
   							Object object = jsonObject1.get("dtInformation");
   							// When "dtInformation" is empty the views are left as they are; the
   							// doctor path has no fallback label for this case.
   							if(object!=null&&object.toString().length()>2){
   								JSONObject jsonObject = jsonObject1.getJSONObject("dtInformation");
   								DoctorInformation fromJson = gson.fromJson(jsonObject.toString(), DoctorInformation.class);
   								if(fromJson.getName()==null||"".equals(fromJson.getName())){
   									tv_user_name.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length()));
   									tv_my_qr_code.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length())+"的二维码");
   									Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
   											fromJson.getPhoto()).placeholder(R.drawable.icon_doctor_man).error(R.drawable.icon_doctor_man).into(iv_user_head);
   									return ;
   								}
   	   	   						tv_user_name.setText(fromJson.getName());
		   						tv_my_qr_code.setText(fromJson.getName()+"的二维码");
		   						if("女".equals(fromJson.getSex())){
		   							Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
		   									fromJson.getPhoto()).placeholder(R.drawable.icon_doctor_women).error(R.drawable.icon_doctor_women).into(iv_user_head); 
		   						}else{
		   							Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
		   									fromJson.getPhoto()).placeholder(R.drawable.icon_doctor_man).error(R.drawable.icon_doctor_man).into(iv_user_head); 
		   						}
   							}
   						} catch (JSONException e) {
							e.printStackTrace();
						}
   					}
   				});
   	}
	/**
	 * Same flow as getDoctorInfo, but for the "ptInformation" object, patient drawables and the
	 * "pt" cache key. The patient path differs in two ways: an empty record still sets the "hx"
	 * fallback label, and a nameless record gets no avatar load.
	 */
	private void getPatientInfo() {
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
		map.put("phone",UserInfo.getPhone(MyQRCodeActivity.this));
		
    	Gson gson=new Gson();
		String json = gson.toJson(map);
   		OkHttpUtils
				.post()
				.url("https://api.example:8043/pczd/appuser/ptInformation")
				.addParams("json", json)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e,int id) {
						// As in the doctor path, an empty cached string throws JSONException and
						// is caught, leaving the views untouched.
						String string = prefs.getString("pt"+UserInfo.getPhone(MyQRCodeActivity.this),"");
						try {
							JSONObject jsonObject1 = new JSONObject(string);
							Object object = jsonObject1.get("ptInformation");
							// Same "{}" length test as the doctor path; JSON null passes it and is
							// then rejected by getJSONObject.
							if(object!=null&&object.toString().length()>2){
								JSONObject jsonObject = jsonObject1.getJSONObject("ptInformation");
								PatientInformationBean fromJson = gson.fromJson(jsonObject.toString(), PatientInformationBean.class);
								// Returns before the avatar step, so a nameless patient keeps the
								// layout's default head image.
								if(fromJson.getName()==null||"".equals(fromJson.getName())){
									tv_user_name.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length()));
									tv_my_qr_code.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length())+"的二维码");
									return ;
								}
								tv_user_name.setText(fromJson.getName());
								tv_my_qr_code.setText(fromJson.getName()+"的二维码");
								if("女".equals(fromJson.getSex())){
									Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
											fromJson.getPhoto()).placeholder(R.drawable.icon_patient_women).error(R.drawable.icon_patient_women).into(iv_user_head); 
								}else{
									Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
											fromJson.getPhoto()).placeholder(R.drawable.icon_patient_man).error(R.drawable.icon_patient_man).into(iv_user_head); 
								}
							}else{
								// Reached when the record prints as "{}" or shorter; it shows the
								// same "hx" plus last-four-digits label as the nameless case.
								tv_user_name.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length()));
								tv_my_qr_code.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length())+"的二维码");
							}
						} catch (JSONException e1) {
							e.printStackTrace();
						}
					}
   					@Override
   					public void onResponse(String response,int id) {
   						try {
   							JSONObject jsonObject1 = new JSONObject(response.toString());
   							Object object = jsonObject1.get("ptInformation");
   							// Live response handling mirrors onError above; a missing key or a
   							// null record throws and is swallowed by the catch.
   							if(object!=null&&object.toString().length()>2){
   								JSONObject jsonObject = jsonObject1.getJSONObject("ptInformation");
   								PatientInformationBean fromJson = gson.fromJson(jsonObject.toString(), PatientInformationBean.class);
   								// A phone shorter than four characters makes substring throw
   								// StringIndexOutOfBoundsException, which this catch does not
   								// handle.
   								if(fromJson.getName()==null||"".equals(fromJson.getName())){
   									tv_user_name.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length()));
   									tv_my_qr_code.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length())+"的二维码");
   									return ;
   								}
   								tv_user_name.setText(fromJson.getName());
		   						tv_my_qr_code.setText(fromJson.getName()+"的二维码");
		   						if("女".equals(fromJson.getSex())){
		   							Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
		   									fromJson.getPhoto()).placeholder(R.drawable.icon_patient_women).error(R.drawable.icon_patient_women).into(iv_user_head); 
		   						}else{
		   							Glide.with(MyQRCodeActivity.this).load("https://api.example:8043/pczd/appuser/loadImg?path="+
		   									fromJson.getPhoto()).placeholder(R.drawable.icon_patient_man).error(R.drawable.icon_patient_man).into(iv_user_head); 
		   						}
   							} else{
   								// Fallback label for an empty patient record, identical to the
   								// nameless-patient text.
   								tv_user_name.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length()));
   								tv_my_qr_code.setText("hx"+UserInfo.getPhone(MyQRCodeActivity.this).substring(UserInfo.getPhone(MyQRCodeActivity.this).length()-4,UserInfo.getPhone(MyQRCodeActivity.this).length())+"的二维码");
   	   						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
   					}
   				});
   	}

}

/*
 * Lists notices for the signed-in user and opens a detail screen for a tapped notice. The user's
 * phone is posted once on creation. When the result is "0", the "list" array becomes Notice
 * objects, which are bound to a NoticeAdapter. A tap then passes the chosen Notice to
 * NoticeDetialsActivity. A non-"0" result or a parse failure leaves the list empty with no
 * message.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.NoticeAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.Notice;
import com.prilerix.hxpczd.bean.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorNoticeActivity extends BaseActivity {

	private ImageView iv_back;
	private ListView lv_list;
	/**
	 * Filled only by a successful response; the item listener is attached at the same time, so
	 * taps always index into a loaded list.
	 */
	private List<Notice> data;
	private NoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_notice);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_list = (ListView) findViewById(R.id.lv_list);
		getData();
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		Map<String, String> params = new HashMap<>();
		params.put("phone", UserInfo.getPhone(this));
		final Gson gson = new Gson();
		String json = gson.toJson(params);
		OkHttpUtils.post()
				.url("https://server.example:8043/pczd/appuser/dtNoticeList")
				.addParams("json", json)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// Only a failed request shows a toast; server-side failures are silent.
						Toast.makeText(DoctorNoticeActivity.this, "获取公告失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(response.toString());
							String result = object.getString("result");
							if ("0".equals(result)) {
								JSONArray list = object.getJSONArray("list");
								// The TypeToken keeps the generic type ArrayList<Notice>, so Gson
								// builds Notice elements instead of plain maps.
								data = gson.fromJson(list.toString(), new TypeToken<ArrayList<Notice>>() {
								}.getType());
								adapter = new NoticeAdapter(DoctorNoticeActivity.this, data);
								lv_list.setAdapter(adapter);
								lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// The position indexes data directly because the adapter
										// was built on this same list; putExtra accepts the Notice
										// only as a Serializable or Parcelable.
										startActivity(new Intent(DoctorNoticeActivity.this, NoticeDetialsActivity.class).putExtra("data", data.get(position)));

									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

}

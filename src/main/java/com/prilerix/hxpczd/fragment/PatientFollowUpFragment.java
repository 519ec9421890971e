/*
 * Shows two follow-up counts for the logged-in user in tv_un_reply and tv_reply, and opens the
 * matching list screens when either panel is tapped. Both counts come from the same count request
 * and differ only in the state sent: 1 for tv_un_reply and 2 for tv_reply. Counts load in
 * initData, in each onResume and on swipe refresh. A type of 1 shows the shared progress dialog
 * and its callbacks dismiss it; type 2 updates the labels without a dialog.
 */
package com.prilerix.hxpczd.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.MainActivity;
import com.prilerix.hxpczd.activity.PatientReplyActivity;
import com.prilerix.hxpczd.activity.PatientUnReplyActivity;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientFollowUpFragment extends BaseFragment {
	private LinearLayout ll_reply;
	private LinearLayout ll_unreply;
	private TextView tv_un_reply;
	private TextView tv_reply;
	/**
	 * One dialog is shared by both count requests: each type-1 request shows it and each callback
	 * dismisses it, so the first response to return hides it even if the other request is still
	 * pending.
	 */
	private ProgressDialog dialog;
	private SwipeRefreshLayout srl_refresh;
	private MainActivity activity;

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.fragment_patient_follow_up, null);
		ll_reply = (LinearLayout) view.findViewById(R.id.ll_reply);
		ll_unreply = (LinearLayout) view.findViewById(R.id.ll_unreply);
		tv_un_reply = (TextView) view.findViewById(R.id.tv_un_reply);
		tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Type 2 refreshes the numbers without the progress dialog whenever the fragment resumes.
		getUnReplyFollow(2);
		getReplyFollow(2);
	}

	@Override
	public void initData() {
		super.initData();
		getUnReplyFollow(1);
		getReplyFollow(1);
		setListener();
		activity = (MainActivity) getActivity();
	}
	/*获取已回复的随访*/
	private void getReplyFollow(int type) {
		Map<String,String> map=new LinkedHashMap<>();
		map.put("phone", UserInfo.getPhone(App.getmContext()));
		map.put("state","2");
		Gson gson=new Gson();
		String js = gson.toJson(map);
		// The dialog is created on the first type-1 call and reused after that, with its message
		// reset and shown again.
		if (type == 1){
			if (dialog == null){
				dialog = new ProgressDialog(context);
				dialog.setMessage("正在获取数据");
				dialog.show();
			}else {
				dialog.setMessage("正在获取数据");
				dialog.show();
			}
		}
		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/followUpCount")
				.addParams("json",js)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils.showShort(context,"获取已填写随访失败");
						if (type == 1){
							if (dialog != null)
								dialog.dismiss();
						}
					}

					@Override
					public void onResponse(String response, int id) {
						if (type == 1){
							if (dialog != null)
								dialog.dismiss();
						}
						try {
							JSONObject start=new JSONObject(response.toString());
							String result=start.getString("result");
							if("0".equals(result)){
								// count is read with getInt, so a missing or non-numeric value
								// goes to the catch and the label keeps its previous text, as it
								// also does when the result is not "0".
								int count=start.getInt("count");
								tv_reply.setText("已填写随访("+count+")");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/*获取未回复的随访*/
	private void getUnReplyFollow(int type) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("phone", UserInfo.getPhone(App.getmContext()));
		map.put("state", "1");
		Gson gson = new Gson();
		String js = gson.toJson(map);
		if (type == 1) {
			if (dialog == null) {
				dialog = new ProgressDialog(context);
				dialog.setMessage("正在获取数据");
				dialog.show();
			} else {
				dialog.setMessage("正在获取数据");
				dialog.show();
			}
		}
		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/followUpCount")
				.addParams("json", js)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils.showShort(context, "获取未填写随访失败");
						if (type == 1) {
							if (dialog != null)
								dialog.dismiss();
						}
					}

					@Override
					public void onResponse(String response, int id) {
						if (type == 1) {
							if (dialog != null)
								dialog.dismiss();
						}
						// Logs the raw count response under the tag "TAG1" before it is parsed.
						LogUtils.debug("TAG1", response.toString());
						try {
							JSONObject start = new JSONObject(response.toString());
							String result = start.getString("result");
							if ("0".equals(result)) {
								int count = start.getInt("count");
								tv_un_reply.setText("未填写随访(" + count + ")");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	private void setListener() {
		ll_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, PatientReplyActivity.class));
			}
		});
		ll_unreply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, PatientUnReplyActivity.class));
			}
		});
		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getUnReplyFollow(1);
				getReplyFollow(1);
				// The swipe indicator is cleared right after both requests start, not when they
				// finish, so the progress dialog is the only loading sign during a refresh.
				srl_refresh.setRefreshing(false);
			}
		});
	}

}

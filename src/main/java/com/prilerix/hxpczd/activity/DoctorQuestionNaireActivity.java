/*
 * Shows a list of plans in a recycler with pull-to-refresh and automatic load-more. A createTime
 * of "0" marks a refresh, which rebuilds the list and its adapter. Any other value is the
 * createTime of the last loaded plan, used as a cursor, and the results are appended. The boolean
 * "flag" extra selects the tap behaviour: when true, the tapped plan's title and id are returned
 * to the caller as the result; when false, the plan opens in LookQuestionnaireActivity.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.PlanAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.PlanBean;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人计划列表
 */

public class DoctorQuestionNaireActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, RecyclerView.RecyclerListener, LFRecyclerView.LFRecyclerViewListener {

	private ImageView iv_back;

	private LFRecyclerView lf_list;
	private List<PlanBean> data;
	private PlanAdapter adapter;
	/**
	 * True when the caller wants a plan picked and returned, rather than opened.
	 */
	private boolean flag;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
	}

	private void initData() {
		// The first load uses the same "0" marker as a pull-to-refresh, so it goes through the
		// rebuild path.
		getData("0");
		flag = getIntent().getBooleanExtra("flag", false);
	}

	/**
	 * 从网上获取个人计划列表
	 */
	private void getData(final String createTime){
		Map<String, String> map = new LinkedHashMap<>();
		map.put("createTime", createTime);
		final Gson gson = new Gson();
		String json = gson.toJson(map);

		OkHttpUtils.post()
				.url("https://server.example:8043/pczd/appuser/planList")
				.addParams("json", json)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// Ends whichever gesture started this request; stopRefresh(false) reports
						// the refresh as failed.
						if("0".equals(createTime)){
							lf_list.stopRefresh(false);
						} else {
							lf_list.stopLoadMore();
						}
						ToastUtils.showShort(DoctorQuestionNaireActivity.this, "网络错误");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(response.toString());
							String result = object.getString("result");
							if ("0".equals(result)) {
								Object list = object.get("list");
								// An empty JSON array prints as "[]", which is two characters, so
								// an empty list fails this test and goes to the "no more" branch;
								// a missing "list" key throws inside get and lands in the catch.
								if(list!=null&&list.toString().length()>2){
									JSONArray array = object.getJSONArray("list");
									// 刷新时重建列表, 加载更多时追加到已有列表
									if("0".equals(createTime)){
										data = new ArrayList<>();
									}
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObject = array.getJSONObject(i);
										PlanBean bean = gson.fromJson(jsonObject.toString(), PlanBean.class);
										data.add(bean);
									}
									// Refresh sets a new adapter on the fresh list, while
									// load-more only notifies the existing adapter, because the
									// new items were appended to its own list.
									if("0".equals(createTime)){
										lf_list.stopRefresh(true);
										adapter = new PlanAdapter(DoctorQuestionNaireActivity.this, data);
										lf_list.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
										lf_list.stopLoadMore();
									}
								} else {
									ToastUtils.showShort(DoctorQuestionNaireActivity.this, "没有更多了");
									// An empty refresh still installs an empty adapter so earlier
									// items are cleared; an empty load-more keeps what is shown.
									if("0".equals(createTime)){
										data = new ArrayList<>();
										adapter = new PlanAdapter(DoctorQuestionNaireActivity.this, data);
										lf_list.setAdapter(adapter);
										lf_list.stopRefresh(true);
									}
									// Called in both cases so the load-more footer stops.
									lf_list.stopLoadMore();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void initView() {
		setContentView(R.layout.activity_doctor_question_naire);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lf_list = (LFRecyclerView) findViewById(R.id.lf_list);
		// Refresh and auto load-more are enabled here, so scrolling to the end triggers onLoadMore
		// without a tap.
		lf_list.setLoadMore(true);
		lf_list.setRefresh(true);
		lf_list.setNoDateShow();
		lf_list.setAutoLoadMore(true);//打开自动加载
		lf_list.setOnItemClickListener(this);
		lf_list.setLFRecyclerViewListener(this);
		lf_list.setItemAnimator(new DefaultItemAnimator());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}

	}

	@Override
	public void onClick(int position) {
		// Title and plan id are read first, because the local Intent below is also named data and
		// hides the field for the rest of this branch.
		if(flag){
			String title = data.get(position).getTitle();
			String planId = data.get(position).getPlan_id();
			Intent data = new Intent();
			data.putExtra("title", title);
			data.putExtra("planID", planId);
			// RESULT_OK with "title" and "planID" is what a caller that passed flag true receives.
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, LookQuestionnaireActivity.class);
			intent.putExtra("title", data.get(position).getTitle());
			intent.putExtra("plan_id", data.get(position).getPlan_id());
			startActivity(intent);
		}
	}

	@Override
	public void onLongClick(int position) {
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {

	}

	@Override
	public void onRefresh() {
		getData("0");
	}

	@Override
	public void onLoadMore() {
		// The last item's createTime becomes the cursor for the next page, so this relies on data
		// holding at least one plan.
		getData(data.get(data.size()- 1).getCreateTime());
	}
}

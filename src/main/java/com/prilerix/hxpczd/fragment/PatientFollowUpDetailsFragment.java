/*
 * Shows one patient's follow-up records in a list with pull-to-refresh and load-more, using the
 * patient bean and a state value taken from the host PatientDetailsActivity. When that state is -1
 * the list is left unconfigured and the questionnaire panel is shown instead; otherwise initData
 * requests the first page. getData serves both the first page (time "0") and later pages keyed by
 * the last row's createTime, appending to the shared data and followUpInfos lists. getData1 serves
 * pull-to-refresh and replaces both lists. Row taps read data and search followUpInfos by
 * follow-up id to choose the screen to open, and onDestroy cancels the requests tagged with this
 * fragment.
 */
package com.prilerix.hxpczd.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.ChatLookFollowUpActivity;
import com.prilerix.hxpczd.activity.FollowUpInfoActivity;
import com.prilerix.hxpczd.activity.PatientDetailsActivity;
import com.prilerix.hxpczd.activity.PatientFeedBackActivity;
import com.prilerix.hxpczd.activity.SendFollowUpActivity;
import com.prilerix.hxpczd.activity.SendQuestionnaireActivity;
import com.prilerix.hxpczd.activity.ShowScoreActivity;
import com.prilerix.hxpczd.adapter.PatientFollowUpAdapter;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.FollowUpBean;
import com.prilerix.hxpczd.bean.FollowUpInfo;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the two panels, and its own item and
 * refresh/load-more listener for lf_data.
 */
public class PatientFollowUpDetailsFragment extends BaseFragment implements View.OnClickListener,
		OnItemClickListener,LFRecyclerView.LFRecyclerViewListener{
	private LinearLayout ll_send_questionnaire;
	private LinearLayout ll_no_answer;
	private LinearLayout ll_no_feedback;
	private ImageView iv_no_answer;
	private ImageView iv_no_feedback;
	private LFRecyclerView lf_data;
	private PatientDetailsActivity activity;
	private LinearLayout ll_questionnaire;
	private LinearLayout ll_end;
	private ImageView iv_end;
	private PatientFollowUpAdapter adapter;
	private ContactsBean bean;
	private RelativeLayout rl_nodata;
	/**
	 * data and followUpInfos are filled together from the same JSON items, but only data is sorted
	 * afterwards, so the two lists do not line up by index and onClick(int) has to match them by
	 * follow-up id.
	 */
	private List<FollowUpBean> data=new ArrayList<FollowUpBean>();
	private List<FollowUpInfo> followUpInfos=new ArrayList<FollowUpInfo>();
	/**
	 * Holds the host state as a string once initData has run; onRefresh sends this cached value,
	 * while onLoadMore reads the state from the activity again.
	 */
	private String state="";
	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.fragment_patient_follow_up_details, null);
		ll_send_questionnaire = (LinearLayout) view.findViewById(R.id.ll_send_questionnaire);
		ll_no_answer = (LinearLayout) view.findViewById(R.id.ll_no_answer);
		ll_no_feedback = (LinearLayout) view.findViewById(R.id.ll_no_feedback);
		iv_no_feedback = (ImageView) view.findViewById(R.id.iv_no_feedback);
		iv_no_answer = (ImageView) view.findViewById(R.id.iv_no_answer);
		lf_data = (LFRecyclerView) view.findViewById(R.id.lf_data);
		ll_questionnaire = (LinearLayout) view.findViewById(R.id.ll_questionnaire);
		rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		activity = (PatientDetailsActivity) getActivity();
		state=activity.getState()+"";
		bean = activity.getBean();
		// A state of -1 skips the list setup and the first request entirely, so none of the list
		// callbacks can fire in that mode.
		if(activity.getState()!=-1){
			lf_data.setLoadMore(true);
			lf_data.setRefresh(true);
			lf_data.setNoDateShow();
			lf_data.setAutoLoadMore(true);
			lf_data.setOnItemClickListener(this);
			lf_data.setLFRecyclerViewListener(this);
			ll_questionnaire.setVisibility(View.GONE);
			// Both lists are cleared before the first request, so running initData again does not
			// append a second copy of the first page.
			data.clear();
			followUpInfos.clear();
			// Passing "0" as the time marks a first-page request, and getData's callbacks branch
			// on it to decide between refresh and load-more handling.
			getData("0",bean.getRecipient(),activity.getState()+"");
		}else {
			ll_questionnaire.setVisibility(View.VISIBLE);
		}

		// Both panel listeners are registered in either mode and are handled by onClick(View);
		// they read bean, so initData must run before any tap.
		ll_no_answer.setOnClickListener(this);
		ll_no_feedback.setOnClickListener(this);
		ll_send_questionnaire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SendQuestionnaireActivity.class);
				intent.putExtra("bean",bean);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()){
			case R.id.ll_no_answer:
				intent=new Intent(context,SendFollowUpActivity.class);
				intent.putExtra("ptPhone",bean.getRecipient());
				intent.putExtra("name",bean.getName());
				startActivity(intent);
				break;
			case R.id.ll_no_feedback:
				intent=new Intent(context, PatientFeedBackActivity.class);
				intent.putExtra("ptPhone",bean.getRecipient());
				intent.putExtra("name",bean.getName());
				startActivity(intent);
				break;
		}

	}
	/**
	 * Posts dtPhone (the logged-in user's phone), ptPhone, state and time as a single JSON string
	 * in the form field "json". Because the map is a LinkedHashMap, the keys are written in that
	 * order.
	 */
	private void getData(final String createTime, final String ptPhone, final String state) {
		Map<String,String>map=new LinkedHashMap<>();
		map.put("dtPhone", UserInfo.getPhone(App.getmContext()));
		map.put("ptPhone",ptPhone);
		map.put("state",state+"");
		map.put("time",createTime);

		Gson gson=new Gson();
		String js = gson.toJson(map);

		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/followUpList")
				.addParams("json",js)
				.tag(this)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// When the first page fails, the refresh stops with false; when a later
						// page fails, only load-more stops. A toast is shown in both cases.
						if("0".equals(createTime)){
							lf_data.stopRefresh(false);
						}else {
							lf_data.stopLoadMore();
						}
						ToastUtils.showShort(getContext(), "网络请求失败");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject start=new JSONObject(response.toString());
							String result=start.getString("result");
							if("0".equals(result)){
								Object list=start.get("list");
								// The list's text must be longer than two characters, so an empty
								// array "[]" (length 2) falls through to the empty-result branch.
								// A missing "list" key makes get throw, and the catch below
								// handles it.
								if(list!=null&&list.toString().length()>2){
									JSONArray data=start.getJSONArray("list");
									for(int i=0;i<data.length();i++){
										JSONObject startItem=data.getJSONObject(i);
										// Each item is parsed twice with the same Gson instance:
										// once as the row model for the adapter and once as the
										// detail model used when the row is tapped.
										FollowUpBean bean=gson.fromJson(startItem.toString(), FollowUpBean.class);
										FollowUpInfo bean1=gson.fromJson(startItem.toString(), FollowUpInfo.class);
										PatientFollowUpDetailsFragment.this.data.add(bean);
										followUpInfos.add(bean1);
									}
									if (PatientFollowUpDetailsFragment.this.data.size()>1){
										// Sorts the whole list newest first, including rows from
										// earlier pages, so a newly loaded page merges in by time.
										// For example, createTime values 200 and 100 give time1 >
										// time2, so compare returns -1 and 200 sorts first. Both
										// values are scaled by the same factor, so the order
										// follows the raw numbers.
										Collections.sort(PatientFollowUpDetailsFragment.this.data ,
												new Comparator<FollowUpBean>() {
													@Override
													public int compare(FollowUpBean o1 , FollowUpBean o2) {
														long time1=Long.parseLong(o1.getCreateTime())*1000;
														long time2=Long.parseLong(o2.getCreateTime())*1000;
														return time1>time2?-1:(time1<time2?1:0);
													}
												});
									}
									// Only a first-page response creates the adapter. Later pages
									// just notify it, so a load-more response depends on a
									// first-page response having set adapter earlier.
									if("0".equals(createTime)){
										lf_data.stopRefresh(true);
										adapter=new PatientFollowUpAdapter(context, PatientFollowUpDetailsFragment.this.data);
										lf_data.setAdapter(adapter);
									}else {
										adapter.notifyDataSetChanged();
										lf_data.stopLoadMore();
									}
								}else {
									// An empty first page swaps in a fresh empty list and adapter,
									// then shows the no-data layout in place of the list.
									if("0".equals(createTime)){
										PatientFollowUpDetailsFragment.this.data=new ArrayList<>();
										adapter=new PatientFollowUpAdapter(context, PatientFollowUpDetailsFragment.this.data);
										lf_data.stopRefresh(true);
										lf_data.setAdapter(adapter);
										lf_data.setVisibility(View.GONE);
										rl_nodata.setVisibility(View.VISIBLE);
									}else {
										lf_data.stopLoadMore();
										// An empty later page keeps the rows already loaded; the
										// no-data layout appears only when nothing was loaded at
										// all.
										if(PatientFollowUpDetailsFragment.this.data!=null&&PatientFollowUpDetailsFragment.this.data.size()==0){
											lf_data.setVisibility(View.GONE);
											rl_nodata.setVisibility(View.VISIBLE);
										}else {
											lf_data.setVisibility(View.VISIBLE);
											rl_nodata.setVisibility(View.GONE);
										}
									}
								}
							}else {
								// A result other than "0" hides the list and shows the no-data
								// layout without calling stopRefresh or stopLoadMore.
								lf_data.setVisibility(View.GONE);
								rl_nodata.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lf_data.setVisibility(View.GONE);
							rl_nodata.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	@Override
	public void onClick(int position) {
		String state = data.get(position).getState();
		if (TextUtils.isEmpty(data.get(position).getTitle())){
			ToastUtils.showShort(getContext(), "该随访问卷已被删除");
		}else if ("未答题".equals(state)){
			Intent intent = new Intent(context, FollowUpInfoActivity.class);
			intent.putExtra("followUpBean", data.get(position));
			intent.putExtra("title", data.get(position).getTitle());
			intent.putExtra("plan_id",data.get(position).getPlan_id());
			intent.putExtra("answer",data.get(position).getAnswer());
			intent.putExtra("name",bean.getName());
			intent.putExtra("type",2);
			startActivity(intent);
		}else if ("未回馈".equals(state)){
			Intent intent;
			FollowUpBean followUpBean = data.get(position);
			FollowUpInfo followUpInfo = null;
			// The match is by follow-up id because sorting reordered data but not followUpInfos;
			// if no id matches, nothing opens.
			for (int i = 0; i < followUpInfos.size(); i++) {
				if (followUpBean.getFollowUp_id().equals(followUpInfos.get(i).getFollowUp_id())){
					followUpInfo = followUpInfos.get(i);
					break;
				}
			}
			if (followUpInfo!=null){
				// A fullMarks of null or "0" opens the chat-style view by title and id; any other
				// value opens the score screen with the whole FollowUpInfo.
				if ("0".equals(followUpInfo.getFullMarks())||followUpInfo.getFullMarks()==null){
					intent = new Intent(context, ChatLookFollowUpActivity.class);
					intent.putExtra("title",followUpInfo.getTitle());
					intent.putExtra("followUpID",followUpInfo.getFollowUp_id());
					startActivity(intent);
				}else {
					intent = new Intent(context, ShowScoreActivity.class);
					intent.putExtra("bean", followUpInfo);
					intent.putExtra("followUpID",followUpInfo.getFollowUp_id());
					startActivity(intent);
				}
			}
		}
	}


	@Override
	public void onLongClick(int position) {

	}

	@Override
	public void onRefresh() {
		// Refresh always asks for the first page through getData1, which clears the old rows only
		// after a non-empty list arrives, so a failed or empty-error refresh leaves them on
		// screen.
		getData1("0",bean.getRecipient(),state);
	}

	@Override
	public void onLoadMore() {
		// Uses the last row's createTime as the paging key. Because data is sorted newest first,
		// that row is the oldest one loaded. data must hold at least one row when this is called.
		getData(data.get(data.size()-1).getCreateTime(),bean.getRecipient(),activity.getState()+"");
	}
	/**
	 * Sends the same request as getData, but on a non-empty list it always replaces both lists and
	 * builds a new adapter instead of appending.
	 */
	private void getData1(final String createTime, final String ptPhone, final String state) {
		Map<String,String>map=new LinkedHashMap<>();
		map.put("dtPhone", UserInfo.getPhone(App.getmContext()));
		map.put("ptPhone",ptPhone);
		map.put("state",state+"");
		map.put("time",createTime);

		Gson gson=new Gson();
		String js = gson.toJson(map);

		OkHttpUtils
				.post()
				.url("https://server.example:8043/pczd/appuser/followUpList")
				.addParams("json",js)
				.tag(this)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						lf_data.stopRefresh(false);
						ToastUtils.showShort(getContext(), "网络请求失败");
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject start=new JSONObject(response.toString());
							String result=start.getString("result");
							if("0".equals(result)){
								Object list=start.get("list");
								if(list!=null&&list.toString().length()>2){
									// The lists are cleared only here, after a usable list has
									// arrived, so the previous rows stay until their replacements
									// are parsed.
									PatientFollowUpDetailsFragment.this.data.clear();
									followUpInfos.clear();
									JSONArray data=start.getJSONArray("list");
									for(int i=0;i<data.length();i++){
										JSONObject startItem=data.getJSONObject(i);
										FollowUpBean bean=gson.fromJson(startItem.toString(), FollowUpBean.class);
										FollowUpInfo bean1=gson.fromJson(startItem.toString(), FollowUpInfo.class);
										PatientFollowUpDetailsFragment.this.data.add(bean);
										followUpInfos.add(bean1);
									}
									if (PatientFollowUpDetailsFragment.this.data.size()>1){
										Collections.sort(PatientFollowUpDetailsFragment.this.data ,
												new Comparator<FollowUpBean>() {
													@Override
													public int compare(FollowUpBean o1 , FollowUpBean o2) {
														long time1=Long.parseLong(o1.getCreateTime())*1000;
														long time2=Long.parseLong(o2.getCreateTime())*1000;
														return time1>time2?-1:(time1<time2?1:0);
													}
												});
									}
									lf_data.stopRefresh(true);
									adapter=new PatientFollowUpAdapter(context, PatientFollowUpDetailsFragment.this.data);
									lf_data.setAdapter(adapter);
								}else {
									if("0".equals(createTime)){
										PatientFollowUpDetailsFragment.this.data=new ArrayList<>();
										adapter=new PatientFollowUpAdapter(context, PatientFollowUpDetailsFragment.this.data);
										lf_data.stopRefresh(true);
										lf_data.setAdapter(adapter);
										lf_data.setVisibility(View.GONE);
										rl_nodata.setVisibility(View.VISIBLE);
									}else {
										lf_data.stopLoadMore();
										if(PatientFollowUpDetailsFragment.this.data!=null&&PatientFollowUpDetailsFragment.this.data.size()==0){
											lf_data.setVisibility(View.GONE);
											rl_nodata.setVisibility(View.VISIBLE);
										}else {
											lf_data.setVisibility(View.VISIBLE);
											rl_nodata.setVisibility(View.GONE);
										}
									}
								}
							}else {
								lf_data.setVisibility(View.GONE);
								rl_nodata.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lf_data.setVisibility(View.GONE);
							rl_nodata.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending list requests, because getData and getData1 both tag their calls
		// with this fragment.
		OkHttpUtils.getInstance().cancelTag(this);
	}
}

/*
 * Lists the follow-up questionnaires between the signed-in patient (phone from UserInfo) and the
 * doctor held by the host DoctorDetailsActivity. The activity's state decides the mode: -1 hides
 * the list and shows the questionnaire panel, any other value loads the list with pull-to-refresh
 * and paged load-more. A createTime of "0" asks for the first page; load-more sends the createTime
 * of the last shown item. Each server item is parsed into both a FollowUpBean for display and a
 * FollowUpInfo for navigation. A tap opens a fill-in screen when state is 1, otherwise a score or
 * read-only screen.
 */
package com.prilerix.hxpczd.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.ChatLookFollowUpActivity;
import com.prilerix.hxpczd.activity.ChatWriteFollowUpActivity;
import com.prilerix.hxpczd.activity.DoctorDetailsActivity;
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

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh/load-more listener and item click listener for the LFRecyclerView.
 */
public class DoctorFollowUpDetailsFragment  extends BaseFragment implements LFRecyclerView.LFRecyclerViewListener, OnItemClickListener {
    private LinearLayout ll_send_questionnaire, ll_un_reply, ll_reply, ll_questionnaire;
    private LFRecyclerView lf_data;
    private PatientFollowUpAdapter adapter;
    private RelativeLayout rl_nodata;
    /**
     * Items shown by the adapter, sorted newest first; the last element supplies the load-more
     * cursor.
     */
    private List<FollowUpBean> data = new ArrayList<>();
    private DoctorDetailsActivity activity;
    private ContactsBean bean;
    /**
     * Raw JSON text of each item, kept in the same order as followUpInfos.
     */
    private List<String> answerData = new ArrayList<>();
    /**
     * Items in server order; searched by followUp_id on click because data is re-sorted and no
     * longer lines up by index.
     */
    private List<FollowUpInfo> followUpInfos = new ArrayList<>();

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_doctor_follow_up_details, null);
        ll_send_questionnaire = (LinearLayout) view.findViewById(R.id.ll_send_questionnaire);
        ll_un_reply = (LinearLayout) view.findViewById(R.id.ll_un_reply);
        ll_reply = (LinearLayout) view.findViewById(R.id.ll_reply);
        ll_questionnaire = (LinearLayout) view.findViewById(R.id.ll_questionnaire);
        lf_data = (LFRecyclerView) view.findViewById(R.id.lf_data);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        activity = (DoctorDetailsActivity) getActivity();
       bean =  activity.getBean();
        // State -1 means no list: the list listeners are never attached and onResume does not
        // load.
        if (activity.getState() != -1) {
            lf_data.setLoadMore(true);
            lf_data.setRefresh(true);
            lf_data.setNoDateShow();
            lf_data.setAutoLoadMore(true);
            lf_data.setOnItemClickListener(this);
            lf_data.setLFRecyclerViewListener(this);
            ll_questionnaire.setVisibility(View.GONE);

        } else {
            ll_questionnaire.setVisibility(View.VISIBLE);
        }
    }

    /**
     * createTime "0" is a refresh that replaces all lists; any other value is a load-more cursor
     * whose items are appended.
     */
    private void getData(final String createTime, String dtPhone, final String state) {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("dtPhone", dtPhone);
        map.put("ptPhone", UserInfo.getPhone(App.getmContext()));
        map.put("state", ""+state);
        map.put("time", createTime);
        Gson gson = new Gson();
        final String json = gson.toJson(map);
        // Tagging with this fragment lets onDestroy cancel requests still in flight.
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/followUpList").addParams("json", json).tag(this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The createTime sentinel decides which spinner to stop: refresh for "0",
                // load-more otherwise.
                if ("0".equals(createTime)) {
                    lf_data.stopRefresh(false);
                } else {
                    lf_data.stopLoadMore();
                }
                ToastUtils.showShort(getContext(), "网络请求失败");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String result = object.getString("result");
                    if ("0".equals(result)) {// 成功
                        Object o = object.get("list");
                        // An empty JSON array prints as "[]", length 2, so this treats an empty
                        // list, or any value whose text is that short, as no items.
                        if (o == null || o.toString().length() <= 2) {
                            if ("0".equals(createTime)) {
                                // An empty first page replaces data with a new empty list and a
                                // fresh adapter.
                                data = new ArrayList<>();
                                adapter = new PatientFollowUpAdapter(context, data);
                                lf_data.stopRefresh(true);
                                lf_data.setAdapter(adapter);
                            } else {
                                lf_data.stopLoadMore();
                                // An empty later page shows the no-data panel only if nothing has
                                // been loaded so far.
                                if (data != null && data.size() == 0) {
                                    lf_data.setVisibility(View.GONE);
                                    rl_nodata.setVisibility(View.VISIBLE);
                                } else {
                                    lf_data.setVisibility(View.VISIBLE);
                                    rl_nodata.setVisibility(View.GONE);
                                }
                            }
                            return;
                        }
                        JSONArray list = object.getJSONArray("list");
                        if ("0".equals(createTime)) {
                            // A refresh clears all three lists so the first page replaces the old
                            // items; a load-more appends to them.
                            data.clear();
                            answerData.clear();
                            followUpInfos.clear();
                        }
                        JSONObject json;
                        for (int i = 0; i < list.length(); i++) {
                            json = list.getJSONObject(i);
                            answerData.add(json.toString());
                            FollowUpBean followUpBean = gson.fromJson(json.toString(), FollowUpBean.class);
                            // The same JSON is read twice, into two bean types, so both lists get
                            // one entry per server item.
                            FollowUpInfo bean = gson.fromJson(json.toString(), FollowUpInfo.class);
                            data.add(followUpBean);
                            followUpInfos.add(bean);
                        }

                        if (data.size() > 1) {
                            // Sorts newest first by createTime read as a number; e.g. "200" and
                            // "100" give 200000 > 100000, so the comparator returns -1 and "200"
                            // comes first. Only data is sorted.
                            Collections.sort(data, new Comparator<FollowUpBean>() {
                                @Override
                                public int compare(FollowUpBean o1, FollowUpBean o2) {

                                    long time1 = Long.parseLong(o1.getCreateTime()) * 1000L;
                                    long time2 = Long.parseLong(o2.getCreateTime()) * 1000L;

                                    return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
                                }
                            });
                        }

                        if ("0".equals(createTime)) {
                            lf_data.stopRefresh(true);
                            // A refresh builds a new adapter over data; a load-more reuses the
                            // existing adapter and only notifies it.
                            adapter = new PatientFollowUpAdapter(context, data);
                            lf_data.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            lf_data.stopLoadMore();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error stops whichever spinner the request started, with no toast.
                    if ("0".equals(createTime)) {
                        lf_data.stopRefresh(false);
                    } else {
                        lf_data.stopLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity.getState() != -1) {
            // Reloads the first page every time the fragment resumes, so the list is fresh after
            // returning from a questionnaire screen.
            getData("0", bean.getRecipient(), activity.getState()+"");
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged in getData so their callbacks do not run after the fragment
        // is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onRefresh() {
        getData("0", bean.getRecipient(), activity.getState()+"");
    }

    @Override
    public void onLoadMore() {
        // The last item is the oldest because data is sorted newest first, so its createTime is
        // the cursor for the next page.
        getData(data.get(data.size() - 1).getCreateTime(), bean.getRecipient(), activity.getState()+"");
    }

    @Override
    public void onClick(int position) {
        // An empty title marks a questionnaire deleted on the server; the tap only shows a toast.
        if (TextUtils.isEmpty(data.get(position).getTitle())) {
            ToastUtils.showShort(getContext(), "该随访问卷已被删除");
        } else {
            // State 1 opens the fill-in screen; every other state opens a screen showing the
            // questionnaire.
            if (1 != activity.getState()) {
                FollowUpBean bean = data.get(position);
                FollowUpInfo followUpInfo = null;
                for (int i = 0; i < followUpInfos.size(); i++) {
                    // Matches by followUp_id because followUpInfos keeps server order while data
                    // is sorted; with no match the tap does nothing.
                    if (bean.getFollowUp_id().equals(followUpInfos.get(i).getFollowUp_id())) {
                        followUpInfo = followUpInfos.get(i);
                        break;
                    }
                }
                if (followUpInfo != null) {
                    // "0".equals(null) is false, so a null fullMarks reaches the null check and
                    // goes to the plain view; only a non-null value other than "0" opens the score
                    // screen.
                    if (!"0".equals(followUpInfo.getFullMarks()) && followUpInfo.getFullMarks() != null) {
                        Intent intent = new Intent(context, ShowScoreActivity.class);
                        intent.putExtra("bean", followUpInfo);
                        intent.putExtra("followUpID", followUpInfo.getFollowUp_id());
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(context, ChatLookFollowUpActivity.class);
                        intent.putExtra("title", followUpInfo.getTitle());
                        intent.putExtra("followUpID", followUpInfo.getFollowUp_id());
                        startActivity(intent);
                    }
                }
            } else {
                FollowUpBean bean = data.get(position);
                Intent intent = new Intent(getActivity(), ChatWriteFollowUpActivity.class);
                intent.putExtra("followUpID", bean.getFollowUp_id());
                intent.putExtra("planID", bean.getPlan_id());
                intent.putExtra("title", bean.getTitle());
                // The chat extra is always 2 on this path.
                intent.putExtra("chat", 2);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onLongClick(int position) {

    }
}

/*
 * Shows the current user's follow-up contacts in the replied state and opens a contact's detail
 * screen when one is tapped. onCreate builds the views, then sends two independent POST requests:
 * one loads the user's contacts into contactsList, and the other loads follow-up people filtered
 * by state "2" into data and the adapter. Both requests share one progress dialog and the loading
 * counter, so the dialog closes only after the second of them completes. A tap joins the two lists
 * by recipient, so it does nothing until the contacts response has arrived.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.FollowUpPeopleAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.FollowUpPeopleBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经回复
 */
public class PatientReplyActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private ImageView iv_back;
    private LFRecyclerView lf_list;
    private FollowUpPeopleAdapter adapter;
    private ProgressDialog dialog;
    /**
     * Number of requests still in flight. Each request raises it before sending and each callback
     * lowers it, and the shared dialog is dismissed when it reaches zero.
     */
    private int loading;
    private RelativeLayout rl_nodata;
    private List<FollowUpPeopleBean> data;
    private List<ContactsBean> contactsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it calls setContentView and looks up lf_list and
        // rl_nodata, which initData and setListener then use.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        data = new ArrayList<>();
        // Paging and pull-to-refresh are switched off, so the list is loaded once, when the
        // activity is created.
        lf_list.setLoadMore(false);
        lf_list.setRefresh(false);
        lf_list.setNoDateShow();
        lf_list.setOnItemClickListener(this);

        // Contacts are requested before the reply list, but the two responses can arrive in either
        // order; onClick returns early if contacts have not arrived yet.
        getContacts();
        getReplyList();
    }

    private void getReplyList() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        map.put("state", "2");// 待回复 1，已回复 2
        Gson gson = new Gson();
        String s = gson.toJson(map);
        // Example: getContacts has already raised loading to 1, so this makes it 2. The first
        // callback to return brings it to 1 and leaves the dialog up; the second brings it to 0
        // and dismisses it.
        loading++;
        // The dialog is created by whichever request runs first and reused by the second, so both
        // requests share a single dialog.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/followUpPeople")
                .addParams("json", s)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null && --loading == 0) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The counter is lowered before parsing, so a malformed response still
                        // lets the dialog close.
                        if (dialog != null && --loading == 0) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            // Any result other than "0" leaves the views as they are.
                            if ("0".equals(result)) {
                                Object list = jsonObject.get("list");
                                // An empty JSON array prints as "[]", which is two characters, so
                                // a length above 2 means the list has at least one element.
                                if (list != null && list.toString().length() > 2) {
                                    JSONArray list1 = jsonObject.getJSONArray("list");
                                    // The list is rebuilt from scratch on each response rather
                                    // than appended to.
                                    data = new ArrayList<>();
                                    for (int i = 0; i < list1.length(); i++) {
                                        JSONObject json = list1.getJSONObject(i);
                                        FollowUpPeopleBean doctorListBean1 = gson.fromJson(json.toString(),FollowUpPeopleBean.class);
                                        // Entries whose count is zero or negative are dropped, so
                                        // a non-empty server list can still end with the no-data
                                        // view.
                                        if (doctorListBean1.getCount() > 0){
                                            data.add(doctorListBean1);
                                        }
                                    }
                                    if (data.size() == 0){
                                        rl_nodata.setVisibility(View.VISIBLE);
                                        lf_list.setVisibility(View.GONE);
                                    }else {
                                        rl_nodata.setVisibility(View.GONE);
                                        lf_list.setVisibility(View.VISIBLE);
                                        // A new adapter is created for each successful load
                                        // instead of the previous one being updated.
                                        adapter = new FollowUpPeopleAdapter(PatientReplyActivity.this, data,2);
                                        lf_list.setAdapter(adapter);
                                    }
                                } else {
                                    // data is set to a list in initData and only ever replaced by
                                    // a new list, so this branch shows the no-data view whenever
                                    // the server list is empty and no rows have been kept.
                                    if (data == null || data.size() == 0) {
                                        rl_nodata.setVisibility(View.VISIBLE);
                                        lf_list.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is shown the same way as an empty list.
                            rl_nodata.setVisibility(View.VISIBLE);
                            lf_list.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void initView() {
        setContentView(R.layout.activity_patient_reply);
        iv_back = findViewById(R.id.iv_back);
        lf_list = findViewById(R.id.lf_list);
        rl_nodata = findViewById(R.id.rl_nodata);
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity, which includes the reply-list
        // request.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void getContacts() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        Gson gson = new Gson();
        String s = gson.toJson(map);
        loading++;
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", s)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null && --loading == 0) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null && --loading == 0) {
                            dialog.dismiss();
                        }
                        try {
                            // Only the list field is read here; unlike the reply list, the result
                            // field is not checked.
                            JSONObject jsonObject = new JSONObject(response);
                            Object list = jsonObject.get("list");
                            // Example: a "list" of [] prints as "[]", passes this check and yields
                            // an empty contactsList, which onClick treats as having no match
                            // rather than as not loaded.
                            if (list != null && list.toString().length() > 0) {
                                JSONArray list1 = (JSONArray) list;
                                // contactsList stays null until a response with a list arrives,
                                // and onClick uses null as its not-loaded signal.
                                contactsList = new ArrayList<>();
                                for (int i = 0; i < list1.length(); i++) {
                                    JSONObject json = list1.getJSONObject(i);
                                    ContactsBean contactsBean = gson.fromJson(json.toString(), ContactsBean.class);
                                    contactsList.add(contactsBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onClick(int position) {
        // position indexes data, the same list the adapter was built from.
        FollowUpPeopleBean followUpPeopleBean = data.get(position);
        if (contactsList == null) {
            return;
        }
        for (int i = 0; i < contactsList.size(); i++) {
            // Matches the tapped row to a contact by recipient string, and each matching contact
            // starts its own detail screen.
            if (followUpPeopleBean.getRecipient().equals(contactsList.get(i).getRecipient())){
                ContactsBean contactsBean = contactsList.get(i);
                Intent intent = new Intent(PatientReplyActivity.this, DoctorDetailsActivity.class);
                intent.putExtra("bean", contactsBean);
                // state 2 is the same value this screen sends as its list filter; type is passed
                // as 2.
                intent.putExtra("type", 2);
                intent.putExtra("state", 2);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLongClick(int position) {

    }
}

/*
 * Lists follow-up items in state "1" between the current user and the person whose phone arrives
 * as the dtPhone extra, with pull-to-refresh and paged loading, and opens the fill-in screen for a
 * tapped item. Every load goes through getData, whose createTime argument selects the mode. A
 * value of "0" starts over and builds a new adapter, while any other value fetches a further page
 * and appends it to data. onResume and onRefresh request the first page, and onLoadMore passes the
 * createTime of the last loaded item as the paging cursor.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.PatientFollowUpAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FollowUpBean;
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
 * 待填写
 */
public class PatientUnFillinActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, LFRecyclerView.LFRecyclerViewListener {

    private ImageView iv_back;
    private RelativeLayout rl_nodata;
    private LFRecyclerView lf_list;
    private PatientFollowUpAdapter adapter;
    private ProgressDialog dialog;
    private List<FollowUpBean> data;
    /**
     * Phone of the other party, read from the launching intent and sent as dtPhone in every
     * request.
     */
    private String dtPhone;
    /**
     * Read from the launching intent and only passed on to the fill-in screen.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_un_fillin);
        iv_back = findViewById(R.id.iv_back);
        rl_nodata = findViewById(R.id.rl_nodata);
        lf_list = findViewById(R.id.lf_list);
        lf_list.setLoadMore(true);
        lf_list.setRefresh(true);
        lf_list.setNoDateShow();
        // With auto load-more on, scrolling to the end triggers onLoadMore, which fetches the next
        // page.
        lf_list.setAutoLoadMore(true);
        lf_list.setOnItemClickListener(this);
        lf_list.setLFRecyclerViewListener(this);

        dtPhone = getIntent().getStringExtra("dtPhone");
        name = getIntent().getStringExtra("name");
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume restarts from the first page each time the screen returns to the
        // foreground, for example after the fill-in screen closes.
        getData("0");
    }

    /**
     * createTime is "0" for the first page, or the last item's createTime for a further page. Both
     * callbacks compare it with "0" to decide whether to stop a refresh or a load-more.
     */
    private void getData(String createTime) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("dtPhone", dtPhone);
        map.put("ptPhone", UserInfo.getPhone(this));
        map.put("state", "1");
        map.put("time", createTime);
        Gson gson = new Gson();
        String s = gson.toJson(map);
        // There is no request counter here; any callback dismisses the shared dialog outright.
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
                .url("https://api.example:8043/pczd/appuser/followUpList")
                .addParams("json", s)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On a network failure the no-data view is shown even if earlier pages are
                        // still listed.
                        rl_nodata.setVisibility(View.VISIBLE);
                        // The refresh or load-more indicator is stopped here so that the list
                        // leaves its loading state after a failure.
                        if ("0".equals(createTime)) {
                            lf_list.stopRefresh(false);
                        } else {
                            lf_list.stopLoadMore();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                Object list = jsonObject.get("list");
                                // An empty array prints as "[]", so a length above 2 means at
                                // least one item arrived.
                                if (list != null && list.toString().length() > 2) {
                                    // a load-more page is appended to the list the adapter already shows
                                    if ("0".equals(createTime) || data == null) {
                                        data = new ArrayList<>();
                                    }
                                    rl_nodata.setVisibility(View.GONE);
                                    JSONArray list1 = jsonObject.getJSONArray("list");
                                    for (int i = 0; i < list1.length(); i++) {
                                        JSONObject json = list1.getJSONObject(i);
                                        FollowUpBean doctorListBean1 = gson.fromJson(json.toString(), FollowUpBean.class);
                                        data.add(doctorListBean1);
                                    }
                                    if ("0".equals(createTime)) {
                                        lf_list.stopRefresh(true);
                                        // A first page gets a new adapter, so items from an
                                        // earlier load are dropped.
                                        adapter = new PatientFollowUpAdapter(PatientUnFillinActivity.this, data);
                                        lf_list.setAdapter(adapter);
                                    } else {
                                        // A further page keeps the existing adapter and only
                                        // notifies it that the data changed.
                                        adapter.notifyDataSetChanged();
                                        lf_list.stopLoadMore();
                                    }
                                } else {
                                    // An empty first page clears the list by installing an adapter
                                    // over a new empty list and showing the no-data view.
                                    if ("0".equals(createTime)) {
                                        data = new ArrayList<>();
                                        adapter = new PatientFollowUpAdapter(PatientUnFillinActivity.this, data);
                                        lf_list.stopRefresh(true);
                                        lf_list.setAdapter(adapter);
                                        rl_nodata.setVisibility(View.VISIBLE);
                                    } else {
                                        // An empty further page just ends the load-more, and the
                                        // items already loaded stay.
                                        lf_list.stopLoadMore();
                                        if (data != null && data.size() == 0) {
                                            rl_nodata.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                // A result other than "0" shows the no-data view and leaves data
                                // and the adapter untouched.
                                rl_nodata.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rl_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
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
        // position indexes data. The item, its answer and the name from the launching intent are
        // all passed to the fill-in screen.
        FollowUpBean followUpBean = data.get(position);
        Intent intent = new Intent(PatientUnFillinActivity.this, WriteFollowUpActivity.class);
        intent.putExtra("bean", followUpBean);
        intent.putExtra("answer", data.get(position).getAnswer());
        intent.putExtra("name", name);
        startActivity(intent);
    }

    @Override
    public void onLongClick(int position) {

    }

    @Override
    public void onRefresh() {
        getData("0");
    }


    @Override
    protected void onDestroy() {
        // The pending request is cancelled by tag, and the dialog is dismissed and cleared before
        // super.onDestroy runs.
        OkHttpUtils.getInstance().cancelTag(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // With nothing loaded there is no createTime to use as a cursor, so the load-more is
        // stopped at once.
        if (data == null || data.isEmpty()) {
            lf_list.stopLoadMore();
            return;
        }
        // Example: if the last loaded item has createTime T, the request sends time T, and
        // whatever list comes back is appended after the current items.
        getData(data.get(data.size() - 1).getCreateTime());
    }
}

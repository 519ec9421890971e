/*
 * Lists a patient's follow-up records for the current doctor in a refreshable list that loads more
 * pages as it scrolls. Each request sends the doctor's phone, the patient phone from the intent,
 * state "2" and a time cursor. A cursor of "0" is a fresh load that replaces the list and adapter.
 * Loading more sends the createTime of the last loaded row and appends the rows it gets back. An
 * empty-state layout is shown on errors or empty results. Tapping a row opens FollowUpInfoActivity
 * with that record, the patient name and type 2.
 */
package com.prilerix.hxpczd.activity;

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

public class PatientFeedBackActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, LFRecyclerView.LFRecyclerViewListener {

    private ImageView iv_back;
    private LFRecyclerView lf_list;
    private PatientFollowUpAdapter adapter;
    /**
     * Null until the first successful non-empty response. The adapter and the row-click handler
     * share this list, so rows are appended to it in place.
     */
    private List<FollowUpBean> data;
    private String ptPhone;
    private RelativeLayout ll_nodata;
    /**
     * Patient name from the intent, passed through to the detail screen.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_feed_back);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        lf_list = (LFRecyclerView) findViewById(R.id.lf_list);
        ll_nodata = (RelativeLayout) findViewById(R.id.ll_nodata);

        ptPhone = getIntent().getStringExtra("ptPhone");
        name = getIntent().getStringExtra("name");

        // 设置上拉加载下拉刷新
        lf_list.setLoadMore(true);
        lf_list.setRefresh(true);
        // 无数据时是否显示无数据的空布局
        lf_list.setNoDateShow();
        // 是否自动上拉加载更多
        lf_list.setAutoLoadMore(true);
        // 设置条目点击事件
        lf_list.setOnItemClickListener(this);
        // 设置数据加载监听
        lf_list.setLFRecyclerViewListener(this);

        // The first load uses cursor "0", the same as a pull-to-refresh.
        getData("0");

        iv_back.setOnClickListener(this);

    }

    /**
     * createTime is "0" for a fresh load, or the createTime of the last loaded row when paging.
     */
    private void getData(final String createTime) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("dtPhone", UserInfo.getPhone(this));
        map.put("ptPhone", ptPhone);
        map.put("state", "2");
        map.put("time", createTime);

        Gson gson = new Gson();

        String json = gson.toJson(map);

        String url = "https://api.example:8043/pczd/appuser/followUpList";

        OkHttpUtils.post()
                .url(url)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Ends whichever gesture started the request; a failed refresh is reported
                        // as unsuccessful.
                        if ("0".equals(createTime)) {
                            lf_list.stopRefresh(false);
                        } else {
                            lf_list.stopLoadMore();
                        }
                        ll_nodata.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                Object list = object.get("list");
                                // Skips an empty array such as "[]", whose text is only two
                                // characters.
                                if (list != null && list.toString().length() > 2) {
                                    // 加载更多时追加到已有列表
                                    if ("0".equals(createTime) || data == null) {
                                        // A refresh discards earlier rows. The null check covers a
                                        // load-more arriving before any list exists.
                                        data = new ArrayList<>();
                                    }
                                    ll_nodata.setVisibility(View.GONE);
                                    JSONArray array = object.getJSONArray("list");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        FollowUpBean bean = gson.fromJson(jsonObject.toString(), FollowUpBean.class);
                                        data.add(bean);
                                    }

                                    if ("0".equals(createTime)) {
                                        lf_list.stopRefresh(true);
                                        // A new adapter is needed on refresh because data now
                                        // points to a new list. Appended pages reuse the same
                                        // list, so notifyDataSetChanged is enough.
                                        adapter = new PatientFollowUpAdapter(PatientFeedBackActivity.this, data);
                                        lf_list.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                        lf_list.stopLoadMore();
                                    }
                                } else {
                                    if ("0".equals(createTime)) {
                                        // An empty first page still installs an empty adapter, so
                                        // rows from an earlier refresh disappear.
                                        data = new ArrayList<>();
                                        adapter = new PatientFollowUpAdapter(PatientFeedBackActivity.this, data);
                                        lf_list.stopRefresh(true);
                                        lf_list.setAdapter(adapter);

                                        ll_nodata.setVisibility(View.VISIBLE);
                                    } else {
                                        lf_list.stopLoadMore();
                                        // An empty later page means the end of the records. The
                                        // empty-state layout appears only if nothing was ever
                                        // loaded.
                                        if (data != null && data.size() == 0) {
                                            ll_nodata.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                // Any result other than "0" is shown as no data; the refresh or
                                // load-more indicator is not stopped on this path.
                                ll_nodata.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ll_nodata.setVisibility(View.VISIBLE);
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
            default:
                break;
        }
    }

    @Override
    public void onClick(int position) {
        // Row-click callback from the list library; position indexes the shared data list.
        Intent intent = new Intent(this, FollowUpInfoActivity.class);
        intent.putExtra("followUpBean", data.get(position));
        intent.putExtra("title", data.get(position).getTitle());
        intent.putExtra("plan_id", data.get(position).getPlan_id());
        intent.putExtra("answer", data.get(position).getAnswer());
        intent.putExtra("name", name);
        // Type 2 is passed to the detail screen alongside the record and its title, plan id and
        // answer.
        intent.putExtra("type", 2);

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
    public void onLoadMore() {
        // With no rows there is no cursor to page from, so the load-more indicator is simply
        // stopped.
        if (data == null || data.isEmpty()) {
            lf_list.stopLoadMore();
            return;
        }
        // The oldest cursor is the last row's createTime; if that row holds "1500", the next
        // request sends time "1500".
        getData(data.get(data.size() - 1).getCreateTime());
    }
}

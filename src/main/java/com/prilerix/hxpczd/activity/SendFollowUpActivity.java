/*
 * Lists the follow-up records between the logged-in doctor and one patient, loading them page by
 * page with a time cursor. getData posts the doctor phone, patient phone, state "1" and the
 * cursor. A cursor of "0" means a refresh from the start; any other value is the createTime of the
 * last loaded record, which fetches the next page. The list's refresh and load-more callbacks both
 * call getData, and its response handler either rebuilds data and the adapter (refresh) or appends
 * to data and notifies the adapter (load more). Tapping a row opens FollowUpInfoActivity for that
 * record.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class SendFollowUpActivity extends BaseActivity implements View.OnClickListener,OnItemClickListener,LFRecyclerView.LFRecyclerViewListener {

    private ImageView iv_back;
    private LFRecyclerView lf_list;
    private String ptPhone;
    /**
     * Holds the loaded records in display order and is indexed by row position in onClick(int); it
     * stays null until the first successful response arrives.
     */
    private List<FollowUpBean> data;
    private PatientFollowUpAdapter adapter;
    private LinearLayout ll_nodata;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_follow_up);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        lf_list = (LFRecyclerView) findViewById(R.id.lf_list);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);

        // Both values come from the launching intent; getStringExtra gives null when an extra is
        // absent, and ptPhone is then sent as null in the request.
        ptPhone = getIntent().getStringExtra("ptPhone");
        name = getIntent().getStringExtra("name");
        // These settings turn on pull-to-refresh and automatic load-more, and the listener set
        // below routes both gestures to onRefresh and onLoadMore.
        lf_list.setLoadMore(true);
        lf_list.setRefresh(true);
        lf_list.setNoDateShow();
        lf_list.setAutoLoadMore(true);
        lf_list.setOnItemClickListener(this);
        lf_list.setLFRecyclerViewListener(this);
        // 加载数据
        getData("0");

        iv_back.setOnClickListener(this);

    }

    /**
     * The value of createTime decides both what the server returns and how the handlers treat the
     * result: "0" replaces the list, anything else appends to it.
     */
    private void getData(final String createTime) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("dtPhone", UserInfo.getPhone(this));
        map.put("ptPhone", ptPhone);
        map.put("state","1");
        map.put("time", createTime);
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        // The map is sent as a single form field named json; LinkedHashMap keeps the insertion
        // order, so the keys are serialized as dtPhone, ptPhone, state, time.
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/followUpList").addParams("json", json).
                build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ll_nodata.setVisibility(View.VISIBLE);
                // The same cursor test picks which spinner to stop, so the refresh or load-more
                // indicator that started this request is the one that ends.
                if ("0".equals(createTime)) {
                    lf_list.stopRefresh(false);
                } else {
                    lf_list.stopLoadMore();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug("TAG", response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String result = object.getString("result");
                    // A result of "0" is treated as success; any other value falls through to the
                    // no-data view.
                    if ("0".equals(result)) {

                        // object.get throws JSONException when "list" is missing, and the catch
                        // below handles that case.
                        Object list = object.get("list");
                        // 长度大于 "[]" 才算有数据
                        if (list != null && list.toString().length() > 2) {
                            // A new list is made only on refresh, so a refresh drops earlier
                            // pages, while load more appends to the existing records.
                            if ("0".equals(createTime)) {
                                data = new ArrayList<>();
                            }
                            ll_nodata.setVisibility(View.GONE);
                            JSONArray array = object.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                // Each element is round-tripped through its JSON string into a
                                // FollowUpBean using the same Gson instance that built the
                                // request.
                                FollowUpBean bean = gson.fromJson(jsonObject.toString(), FollowUpBean.class);
                                data.add(bean);
                            }
                            if ("0".equals(createTime)) {//刷新
                                lf_list.stopRefresh(true);
                                adapter = new PatientFollowUpAdapter(SendFollowUpActivity.this, data);
                                lf_list.setAdapter(adapter);
                            } else {//加载更多
                                // Load more reuses the adapter created by the last refresh and
                                // only redraws it.
                                adapter.notifyDataSetChanged();
                                lf_list.stopLoadMore();
                            }

                        } else {
                            // 在刷新的时候没有数据
                            if ("0".equals(createTime)) {
                                // An empty refresh installs an adapter over an empty list so that
                                // old rows disappear, then swaps the list for the placeholder.
                                data = new ArrayList<>();
                                adapter = new PatientFollowUpAdapter(SendFollowUpActivity.this, data);
                                lf_list.stopRefresh(true);
                                lf_list.setAdapter(adapter);
                                ll_nodata.setVisibility(View.VISIBLE);
                                lf_list.setVisibility(View.GONE);
                            } else {

                                lf_list.stopLoadMore();
                                // An empty load-more page keeps the rows already shown; the
                                // placeholder appears only when nothing has been loaded at all.
                                if (data != null && data.size() == 0) {
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    lf_list.setVisibility(View.GONE);
                                } else {
                                    ll_nodata.setVisibility(View.GONE);
                                    lf_list.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        ll_nodata.setVisibility(View.VISIBLE);
                        lf_list.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    lf_list.setVisibility(View.GONE);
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
        }
    }

    @Override
    public void onClick(int position) {
        Intent intent = new Intent(this, FollowUpInfoActivity.class);
        intent.putExtra("title",data.get(position).getTitle());
        intent.putExtra("plan_id",data.get(position).getPlan_id());
        intent.putExtra("answer",data.get(position).getAnswer());
        intent.putExtra("followUpBean",data.get(position));
        intent.putExtra("name",name);
        // This caller always passes type 2 to the detail screen, along with the full bean and its
        // title, plan_id and answer as separate extras.
        intent.putExtra("type",2);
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
        // Without a last record there is no cursor, so the spinner is stopped and no request is
        // made.
        if (data == null || data.isEmpty()) {
            lf_list.stopLoadMore();
            return;
        }
        getData(data.get(data.size() - 1).getCreateTime());

    }
}

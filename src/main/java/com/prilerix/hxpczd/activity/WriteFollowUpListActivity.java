/*
 * Lists the follow-ups for the phone stored in UserInfo and the doctor phone extra, page by page,
 * and opens WriteFollowUpActivity for the tapped item. initData configures the LFRecyclerView for
 * pull-to-refresh and automatic load-more, reads the dtPhone, answer and name extras, and requests
 * the first page. getData treats its time argument as a cursor: "0" loads a fresh first page that
 * rebuilds data and adapter, and any other value is the createTime of the last loaded item, whose
 * page is appended to data. answer and name are only passed through to the opened screen.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.FollowRececlerAdapter;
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

public class WriteFollowUpListActivity extends BaseActivity implements OnItemClickListener, LFRecyclerView.LFRecyclerViewListener, LFRecyclerView.LFRecyclerViewScrollChange {
    private LFRecyclerView lf_list;

    private List<FollowUpBean> data;
    private FollowRececlerAdapter adapter;
    private ImageView iv_back;
    private String dtPhone;
    private String answer;
    private String name;
    private RelativeLayout rl_nodata;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        //初始化数据
        lf_list.setLoadMore(true);
        lf_list.setRefresh(true);
        lf_list.setNoDateShow();
        //自动加载更多
        lf_list.setAutoLoadMore(true);
        lf_list.setOnItemClickListener(this);
        lf_list.setLFRecyclerViewListener(this);
        lf_list.setScrollChangeListener(this);
        //设置动画
        lf_list.setItemAnimator(new DefaultItemAnimator());
        lf_list.setNoDateShow();
        dtPhone = getIntent().getStringExtra("dtPhone");
        answer = getIntent().getStringExtra("answer");
        name = getIntent().getStringExtra("name");
        getData("0");
    }

    /**
     * Posts the patient phone, doctor phone, cursor and state 1 as a JSON string in the form field
     * json.
     */
    private void getData(final String createTime) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("ptPhone", UserInfo.getPhone(this));
        map.put("dtPhone", dtPhone);
        map.put("time", createTime);
        map.put("state", "1");
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.debug("TAG", json);
        OkHttpUtils.post()
                .url("https://pczd.example:8043/pczd/appuser/followUpList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure shows the no-data panel and ends whichever indicator the
                        // request started: refresh for "0", load-more otherwise.
                        rl_nodata.setVisibility(View.VISIBLE);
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
                            if ("0".equals(result)) {
                                Object o = object.get("list");
                                // A list whose text is [], shorter than three characters, counts
                                // as empty.
                                if (o != null && o.toString().length() > 2) {
                                    if ("0".equals(createTime)) {
                                        // Only a first-page load starts a new list; later pages
                                        // append to the existing one.
                                        data = new ArrayList<FollowUpBean>();
                                    }
                                    rl_nodata.setVisibility(View.GONE);
                                    JSONArray array = object.getJSONArray("list");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        FollowUpBean bean = gson.fromJson(jsonObject.toString(), FollowUpBean.class);
                                        data.add(bean);
                                    }
                                    if ("0".equals(createTime)) {
                                        lf_list.stopRefresh(true);
                                        // A refresh binds a new adapter, while appended pages only
                                        // notify the existing one, which holds the same list.
                                        adapter = new FollowRececlerAdapter(WriteFollowUpListActivity.this, data);
                                        lf_list.setAdapter(adapter);
                                    } else {
                                        lf_list.stopLoadMore();
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    rl_nodata.setVisibility(View.VISIBLE);
                                    if ("0".equals(createTime)) {
                                        // An empty first page still binds an empty adapter and
                                        // list, so onLoadMore finds no items and ends without a
                                        // request, and the list is swapped for the no-data panel.
                                        data = new ArrayList<>();
                                        adapter = new FollowRececlerAdapter(WriteFollowUpListActivity.this, data);
                                        lf_list.stopRefresh(true);
                                        lf_list.setAdapter(adapter);
                                        rl_nodata.setVisibility(View.VISIBLE);
                                        lf_list.setVisibility(View.GONE);
                                    } else {
                                        lf_list.stopLoadMore();
                                        // An empty later page means no more items; the panel
                                        // replaces the list only when nothing was ever loaded.
                                        if (data != null && data.size() == 0) {
                                            rl_nodata.setVisibility(View.VISIBLE);
                                            lf_list.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response hides the list and shows the no-data panel,
                            // without ending the refresh or load-more indicator.
                            e.printStackTrace();
                            rl_nodata.setVisibility(View.VISIBLE);
                            lf_list.setVisibility(View.GONE);
                        }
                    }
                });
    }


    private void initView() {
        setContentView(R.layout.activity_write_follow_up_list);
        lf_list = (LFRecyclerView) findViewById(R.id.lf_list);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(int position) {
        // position indexes data, the same list the adapter shows.
        FollowUpBean bean = data.get(position);
        Intent intent = new Intent(this, WriteFollowUpActivity.class);
        intent.putExtra("bean", bean);
        // The answer and name extras pass through unchanged to the questionnaire screen.
        intent.putExtra("answer", answer);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    @Override
    public void onLongClick(int position) {

    }

    @Override
    public void onRefresh() {
        //下拉刷新
        getData("0");
    }

    @Override
    public void onLoadMore() {
        //上拉加载
        if (data == null || data.isEmpty()) {
            lf_list.stopLoadMore();
            return;
        }
        // The last item's createTime is the cursor for the next page.
        getData(data.get(data.size() - 1).getCreateTime());
    }

    @Override
    public void onRecyclerViewScrollChange(View view, int i, int i1) {

    }
}

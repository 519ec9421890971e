/*
 * Shows the system message list with pull-to-refresh and automatic load-more. A refresh sends a
 * createTime of 0, and load-more sends the createTime of the last loaded message as the cursor.
 * Responses are parsed into the data list that the adapter displays. Messages the user opens are
 * remembered by createTime in readList, stored as JSON in the config preferences. The same list
 * object goes to the adapter so it can draw those rows as read.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.SystemMessageAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.SystemMessageBean;
import com.prilerix.hxpczd.utils.ToastUtils;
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

public class SystemMessageActivity extends BaseActivity implements OnItemClickListener,
        LFRecyclerView.LFRecyclerViewListener {

    private ImageView iv_back;

    private LFRecyclerView lf_list;

    /**
     * Owned here and passed by reference to the adapter; every change is followed by
     * notifyDataSetChanged.
     */
    private List<SystemMessageBean> data;

    private SystemMessageAdapter adapter;

    /**
     * Holds createTime values as strings. It is the instance the adapter holds, so additions made
     * here are visible there.
     */
    private List<String> readList;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lf_list = (LFRecyclerView) findViewById(R.id.lf_list);
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        editor = preferences.edit();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        data = new ArrayList<>();
        readList = getDataList("readList");
        adapter = new SystemMessageAdapter(this, data, readList);
        lf_list.setLoadMore(true);
        lf_list.setRefresh(true);
        lf_list.setNoDateShow();
        lf_list.setAutoLoadMore(true);
        lf_list.setOnItemClickListener(this);
        lf_list.setLFRecyclerViewListener(this);
        lf_list.setAdapter(adapter);
        //读取网络数据
        getData(0);
    }

    /**
     * Posts createTime as the only field of the JSON form parameter. The captured createTime tells
     * the callbacks which mode they serve: a failed refresh stops the spinner as failed, while a
     * failed load-more only stops the footer.
     */
    private void getData(final long createTime) {
        Map<String, String> params = new HashMap<>();
        params.put("createTime", String.valueOf(createTime));
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post().
                url("https://api.example:8043/pczd/appuser/sysMsgList")
                .addParams("json", json)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (0 == createTime) {//下拉刷新
                            lf_list.stopRefresh(false);
                        } else {
                            lf_list.stopLoadMore();
                        }
                        ToastUtils.showShort(SystemMessageActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parserData(response.toString(), createTime);
                    }
                });
    }

    private void parserData(String json, long createTime) {
        try {
            JSONObject object = new JSONObject(json);
            String result = object.getString("result");
            Object list = object.get("list");
            // A list whose text is three characters or fewer, such as [], counts as empty even
            // when result is 0.
            if ("0".equals(result) && list.toString().length() > 3) {
                JSONArray array = object.getJSONArray("list");
                Gson gson = new Gson();
                // A refresh replaces the rows, while load-more appends after the existing ones.
                if (0 == createTime) {//下拉刷新
                    data.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    // Gson maps each element's fields onto a SystemMessageBean.
                    SystemMessageBean bean = gson.fromJson(jsonObject.toString(), SystemMessageBean.class);
                    data.add(bean);
                }
                adapter.notifyDataSetChanged();
                if (0 == createTime) {//下拉刷新
                    lf_list.stopRefresh(true);
                } else {
                    lf_list.stopLoadMore();
                }
            } else if (0 == createTime) {//下拉刷新
                if ("0".equals(result)) {
                    data.clear();
                    adapter.notifyDataSetChanged();
                }
                lf_list.stopRefresh("0".equals(result));
            } else {
                // Load-more with no rows or with a non-0 result only stops the footer and leaves
                // the list unchanged.
                lf_list.stopLoadMore();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (0 == createTime) {//下拉刷新
                lf_list.stopRefresh(false);
            } else {
                lf_list.stopLoadMore();
            }
        }
    }

    @Override
    public void onClick(int position) {
        // Opens the details first, then records the message as read by its createTime and saves
        // the list. The adapter refresh makes the row show as read when the user returns.
        SystemMessageBean bean = data.get(position);
        Intent intent = new Intent(this, SystemMessageDetailsActivity.class);
        intent.putExtra("bean", bean);
        startActivity(intent);
        readList.add(String.valueOf(bean.getCreateTime()));
        setDataList("readList", readList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLongClick(int position) {

    }

    @Override
    public void onRefresh() {
        getData(0);
    }

    @Override
    public void onLoadMore() {
        // With no rows there is no cursor, so load-more stops at once.
        if (data.size() > 0) {
            getData(data.get(data.size() - 1).getCreateTime());
        } else {
            lf_list.stopLoadMore();
        }
    }

    /**
     * Stores the list as a JSON array under tag. A null or empty list returns early and leaves the
     * previously stored value unchanged.
     */
    public <T> void setDataList(String tag, List<T> datalist) {
        if (null == datalist || datalist.size() <= 0)
            return;

        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        editor.putString(tag, strJson);
        editor.commit();
    }

    /**
     * 获取SharedPreferences数据
     */
    public <T> List<T> getDataList(String tag) {
        // Returns a new empty list when nothing is stored under tag. Because T is erased, Gson
        // reads elements with its default types, so stored strings come back as String values.
        List<T> datalist = new ArrayList<>();
        String strJson = preferences.getString(tag, null);
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<T>>() {
        }.getType());
        return datalist;

    }
}

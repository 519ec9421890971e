/*
 * Shows a paged list of type "2" information items, with pull-to-refresh and automatic load-more,
 * and opens a detail screen on tap. getData posts the type and a createTime cursor: "0" asks for
 * the first page, read from the cache first under "info2", while any other value is the CREATETIME
 * of the last loaded item. The cache and network callbacks both parse the "list" array. The first
 * page replaces data and builds a new adapter, and later pages are appended. isShow keeps the list
 * visible after any page has been shown, and isLoadMore lets the cache callback drop a load-more
 * delivery.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.callback.StringCallback;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.InformationAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.InformationBean;
import com.prilerix.hxpczd.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncyclopediaActivity extends BaseActivity implements OnItemClickListener, LFRecyclerView.LFRecyclerViewListener, LFRecyclerView.LFRecyclerViewScrollChange {

    private LFRecyclerView rv_encyclopedia_list;
    private ImageView iv_encyclopedia_back;
    private InformationAdapter adapter;
    /**
     * The backing list. Each new InformationAdapter is given this same list, so appends only need
     * a range notification.
     */
    private List<InformationBean> data;
    private RelativeLayout rl_nodata;
    private ProgressDialog dialog;
    private static final String TAG = EncyclopediaActivity.class.getSimpleName();
    /**
     * Turns true after any page parses. After that, errors only stop the indicator and no longer
     * swap the list for the empty-state view.
     */
    private boolean isShow = false;
    /**
     * Set by onLoadMore and cleared by the next cache callback, which then returns without
     * rendering anything.
     */
    private boolean isLoadMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encyclopedia);

        rv_encyclopedia_list = (LFRecyclerView) findViewById(R.id.rv_encyclopedia_list);
        iv_encyclopedia_back = (ImageView) findViewById(R.id.iv_encyclopedia_back);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        data = new ArrayList<>();
        getData("0");

        rv_encyclopedia_list.setLoadMore(true);
        rv_encyclopedia_list.setRefresh(true);
        rv_encyclopedia_list.setNoDateShow();
        rv_encyclopedia_list.setAutoLoadMore(true);
        rv_encyclopedia_list.setOnItemClickListener(this);
        rv_encyclopedia_list.setLFRecyclerViewListener(this);
        rv_encyclopedia_list.setScrollChangeListener(this);
        rv_encyclopedia_list.setItemAnimator(new DefaultItemAnimator());
        iv_encyclopedia_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * A createTime of "0" stands for the first page, or a refresh. Any other value asks for the
     * page after that timestamp.
     */
    private void getData(final String createTime) {

        LinkedHashMap<String, String> json = new LinkedHashMap<>();
        json.put("type","2");
        json.put("createTime",createTime);
        final Gson gson = new Gson();
        String toJson = gson.toJson(json);

        PostRequest request = OkGo.post("https://api.example:8043/pczd/appuser/list")
                .params("json", toJson);
        // Only first-page requests use the cache. With FIRST_CACHE_THEN_REQUEST, onCacheSuccess
        // delivers the cached body and then onSuccess delivers the network body, so a refresh can
        // draw the list twice.
        if ("0".equals(createTime)) {
            request.cacheKey("info2")
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        }
        request.execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Stops whichever indicator matches the request: a failed refresh or the
                        // load-more footer.
                        if ("0".equals(createTime)) {
                            rv_encyclopedia_list.stopRefresh(false);
                        } else {
                            rv_encyclopedia_list.stopLoadMore();
                        }
                        // The no-data layout replaces the list only when nothing has been shown
                        // yet.
                        if (!isShow) {
                            rl_nodata.setVisibility(View.VISIBLE);
                            rv_encyclopedia_list.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCacheSuccess(String body, Call call) {
                        super.onCacheSuccess(body, call);
                        // a load-more request skips the cached page and waits for the network
                        if (isLoadMore) {
                            isLoadMore = false;
                            return;
                        }
                        // An empty cached body leaves the screen as it is and waits for the
                        // network response.
                        if (body == null || TextUtils.isEmpty(body)) {
                            return;
                        }
                        rl_nodata.setVisibility(View.GONE);
                        rv_encyclopedia_list.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            JSONArray list = jsonObject.getJSONArray("list");

                            List<InformationBean> informationBeanList = gson.fromJson(list.toString(),
                                    new TypeToken<List<InformationBean>>() {
                                    }.getType());
                            if ("0".equals(createTime)) {

                                rv_encyclopedia_list.stopRefresh(true);
                                // Clearing and refilling keeps the same list object, and a new
                                // adapter is still built on top of it.
                                data.clear();
                                data.addAll(informationBeanList);
                                // The list was made visible above, so an empty first page switches
                                // back to the no-data layout.
                                if (data.size() == 0) {
                                    rl_nodata.setVisibility(View.VISIBLE);
                                    rv_encyclopedia_list.setVisibility(View.GONE);
                                }
                                adapter = new InformationAdapter(EncyclopediaActivity.this, data);
                                rv_encyclopedia_list.setAdapter(adapter);
                            } else {
                                rv_encyclopedia_list.stopLoadMore();
                                // An empty later page is taken as the end of the data: a toast is
                                // shown and nothing is appended.
                                if (informationBeanList.size() == 0) {
                                    ToastUtils.showShort(EncyclopediaActivity.this,"没有更多了");
                                } else {

                                    data.addAll(informationBeanList);
                                    adapter.notifyItemRangeInserted(data.size() - 1, informationBeanList.size());
                                }
                            }
                            isShow = true;
                        } catch (JSONException e) {
                            dismissProgressDialog();

                            e.printStackTrace();
                        }

                    }


                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        // The placeholder is hidden before parsing, and an empty first page shows
                        // it again further down.
                        rl_nodata.setVisibility(View.GONE);
                        rv_encyclopedia_list.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            JSONArray list = jsonObject.getJSONArray("list");

                            List<InformationBean> informationBeanList = gson.fromJson(list.toString(),
                                    new TypeToken<List<InformationBean>>() {
                                    }.getType());
                            if ("0".equals(createTime)) {

                                rv_encyclopedia_list.stopRefresh(true);
                                data.clear();
                                data.addAll(informationBeanList);
                                if (data.size() == 0) {
                                    rl_nodata.setVisibility(View.VISIBLE);
                                    rv_encyclopedia_list.setVisibility(View.GONE);
                                }
                                adapter = new InformationAdapter(EncyclopediaActivity.this, data);
                                rv_encyclopedia_list.setAdapter(adapter);
                            } else {
                                rv_encyclopedia_list.stopLoadMore();
                                if (informationBeanList.size() == 0) {
                                    ToastUtils.showShort(EncyclopediaActivity.this,"没有更多了");
                                } else {

                                    data.addAll(informationBeanList);
                                    // For example, with 20 items and a page of 10, data grows to
                                    // 30 and the inserted range starts at 20 with a count of 10,
                                    // covering exactly the new rows.
                                    adapter.notifyItemRangeInserted(data.size() - informationBeanList.size(), informationBeanList.size());
                                }
                            }
                            isShow = true;

                        } catch (JSONException e) {
                            // A body that fails to parse stops the matching indicator and shows a
                            // load-failure toast, and data is left as it was.
                            dismissProgressDialog();
                            if ("0".equals(createTime)) {
                                rv_encyclopedia_list.stopRefresh(false);
                            } else {
                                rv_encyclopedia_list.stopLoadMore();
                            }
                            ToastUtils.showShort(EncyclopediaActivity.this, "加载失败");
                            e.printStackTrace();
                        }
                    }
                });


    }

    @Override
    public void onClick(int position) {

        Intent intent = new Intent(EncyclopediaActivity.this, InformationDetailsActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("information", data.get(position));
        // The read count is raised on the item in the list, and onResume redraws the rows so the
        // new count shows on return.
        data.get(position).setXREAD(data.get(position).getXREAD() + 1);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter stays null until the first page has parsed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLongClick(int position) {

    }

    @Override
    public void onRefresh() {
        // A refresh asks for the first page again, which reads the cache before the network.
        getData("0");
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // Needs at least one loaded item, because the cursor is the CREATETIME of the last entry
        // in data.
        getData(data.get(data.size() - 1).getCREATETIME() + "");
    }

    @Override
    public void onRecyclerViewScrollChange(View view, int i, int i1) {

    }
}

/*
 * Shows a paged, pull-to-refresh list of items fetched with type "1" and opens a detail screen for
 * a tapped item. getData serves both paths. A createTime of "0" asks for a fresh first page and is
 * the only request using cache key "info1", so a cached copy is shown before the network result
 * replaces it. Any other value is the last item's CREATETIME, and that page is appended. The
 * loadMore and isShow flags are shared by the callbacks: one skips cache results during paging,
 * the other chooses between the empty panel and a toast on failure.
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
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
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

public class NotificationActivity extends BaseActivity implements OnItemClickListener, LFRecyclerView.LFRecyclerViewListener, LFRecyclerView.LFRecyclerViewScrollChange {

    private static final String TAG = NotificationActivity.class.getSimpleName();
    private LFRecyclerView rv_notification_list;
    private ImageView iv_notification_back;
    private List<InformationBean> data;
    private InformationAdapter adapter;
    private ProgressDialog dialog;
    private RelativeLayout rl_nodata;
    /**
     * Set only after a cached response has been parsed; until then a failure swaps the list for
     * the empty panel instead of showing a toast.
     */
    private boolean isShow = false;
    /**
     * Set by onLoadMore and cleared by the next cache callback, which skips its data while the
     * flag is set.
     */
    private boolean loadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        rv_notification_list = (LFRecyclerView) findViewById(R.id.rv_notification_list);
        iv_notification_back = (ImageView) findViewById(R.id.iv_notification_back);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        data = new ArrayList<>();

        // The first page is requested before the list's listeners are registered; the callbacks
        // update the list view directly.
        getData("0");
        rv_notification_list.setLoadMore(true);
        rv_notification_list.setRefresh(true);
        rv_notification_list.setAutoLoadMore(true);
        rv_notification_list.setOnItemClickListener(this);
        rv_notification_list.setLFRecyclerViewListener(this);
        // 设置滑动事件监听
        rv_notification_list.setScrollChangeListener(this);
        // 设置item增删动画
        rv_notification_list.setItemAnimator(new DefaultItemAnimator());

        iv_notification_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData(String createTime) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("type", "1");
        map.put("createTime", createTime);
        Gson gson = new Gson();
        final String json = gson.toJson(map);
        PostRequest request = OkGo.post("https://server.example:8043/pczd/appuser/list").params("json", json);
        // Only the first page is cached: FIRST_CACHE_THEN_REQUEST delivers any stored copy through
        // onCacheSuccess and still performs the request, whose result arrives in onSuccess.
        if ("0".equals(createTime)) {
            request.cacheKey("info1").cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        }
        final String finalCreateTime = createTime;
        request.execute(new StringCallback() {


            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Ends whichever gesture started this request, told apart by the cursor: "0" was a
                // refresh and any other value a load-more.
                if ("0".equals(finalCreateTime)) {
                    rv_notification_list.stopRefresh(false);
                } else {
                    rv_notification_list.stopLoadMore();
                }
                if (!isShow) {
                    rl_nodata.setVisibility(View.VISIBLE);
                    rv_notification_list.setVisibility(View.GONE);
                } else {
                    ToastUtils.showShort(NotificationActivity.this, "加载失败");
                }
            }

            @Override
            public void onCacheSuccess(final String response, Call call) {
                super.onCacheSuccess(response, call);
                // 加载更多时忽略缓存
                if (loadMore) {
                    loadMore = false;
                } else if (response != null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray list = jsonObject.getJSONArray("list");
                        List<InformationBean> informationList = gson.fromJson(list.toString(), new TypeToken<List<InformationBean>>() {
                        }.getType());
                        // Same merge as in onSuccess: a first page replaces data and rebuilds the
                        // adapter, while a later page is appended to data.
                        if ("0".equals(finalCreateTime)) {
                            rv_notification_list.stopRefresh(true);
                            data.clear();
                            data.addAll(informationList);
                            if (data.size() == 0) {
                                rl_nodata.setVisibility(View.VISIBLE);
                                rv_notification_list.setVisibility(View.GONE);
                            }
                            adapter = new InformationAdapter(NotificationActivity.this, data);
                            rv_notification_list.setAdapter(adapter);
                        } else {
                            rv_notification_list.stopLoadMore();
                            if (informationList.size() == 0) {
                                ToastUtils.showShort(NotificationActivity.this, "没有更多了");
                            } else {
                                data.addAll(informationList);
                                // Example: with 20 items and 10 new ones, data grows to 30 and the
                                // insert starts at 30 - 10 = 20 with a count of 10, so only the
                                // new rows are bound.
                                adapter.notifyItemRangeInserted(data.size() - informationList.size(), informationList.size());
                            }
                        }
                        isShow = true;
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A network result makes the list visible first; an empty first page below
                // switches back to the empty panel.
                rl_nodata.setVisibility(View.GONE);
                rv_notification_list.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray list = jsonObject.getJSONArray("list");
                    List<InformationBean> informationList = gson.fromJson(list.toString(), new TypeToken<List<InformationBean>>() {
                    }.getType());
                    if ("0".equals(finalCreateTime)) {
                        rv_notification_list.stopRefresh(true);
                        data.clear();
                        data.addAll(informationList);
                        if (data.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                            rv_notification_list.setVisibility(View.GONE);
                        }
                        // Each first page creates the adapter, so a load-more page can only be
                        // merged after a first page has succeeded and assigned one.
                        adapter = new InformationAdapter(NotificationActivity.this, data);
                        rv_notification_list.setAdapter(adapter);
                    } else {
                        rv_notification_list.stopLoadMore();
                        if (informationList.size() == 0) {
                            ToastUtils.showShort(NotificationActivity.this, "没有更多了");
                        } else {
                            data.addAll(informationList);
                            adapter.notifyItemRangeInserted(data.size() - informationList.size(), informationList.size());
                        }
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                    // Parse failures go through onError, so the refresh or load-more indicator
                    // still stops and the user sees the empty panel or a toast.
                    onError(call, response, e);
                }
            }
        });
    }

    @Override
    public void onClick(int position) {
        Intent intent = new Intent(NotificationActivity.this, InformationDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The tapped item is sent as "information", then its XREAD count is raised by one in the
        // list; onResume redraws every row when the user returns.
        bundle.putSerializable("information", data.get(position));
        data.get(position).setXREAD(data.get(position).getXREAD()+1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onLongClick(int position) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRecyclerViewScrollChange(View view, int scrollX, int scrollY) {

    }

    @Override
    public void onRefresh() {
        getData("0");
    }

    @Override
    public void onLoadMore() {
        loadMore = true;
        // The last item's CREATETIME is the next cursor, so data must hold at least one item when
        // paging starts; the flag is set before the request so a cache callback is ignored.
        getData(data.get(data.size() - 1).getCREATETIME() + "");
    }
}

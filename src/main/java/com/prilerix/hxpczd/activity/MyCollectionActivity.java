/*
 * Shows the user's saved collection list, fetched page by page, with pull-to-refresh,
 * swipe-to-delete and tap-to-open details. getData("0") loads the first page, rebuilds the adapter
 * and caches the raw response per phone number; any other argument is the createTime of the last
 * loaded item and appends the next page. If a first-page request fails, the cached response is
 * shown instead. The loadingMore flag lets only one append request run at a time. Deletion posts
 * the item's collection_id and removes the matching row once the server answers result "0".
 */
package com.prilerix.hxpczd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.CollectionAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.CollectionBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private TextView tv_no_data;
    private SwipeMenuRecyclerView recycler_view;
    private CollectionAdapter adapter;
    private Context mContext;
    /**
     * Shared backing list for the adapter, click handler and delete lookup: cleared and refilled
     * on a first-page load, appended to on later pages.
     */
    private List<CollectionBean> data;
    private SwipeRefreshLayout srl_refresh;
    private ImageView iv_back;
    private SharedPreferences prefs;
    private LinearLayout ll_no_collection;
    /**
     * Set by the scroll listener before an append request and cleared in either callback of that
     * request; first-page loads never touch it.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        mContext=this;
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        recycler_view = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        ll_no_collection = (LinearLayout) findViewById(R.id.ll_no_collection);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCollectionActivity.this.finish();
            }
        });
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setHasFixedSize(true);
        // This file holds the last successful first-page response under "usercoll" plus the phone
        // number, which onError reads back.
        prefs = getSharedPreferences("Cache", Context.MODE_PRIVATE);
        recycler_view.setSwipeMenuCreator(swipeMenuCreator);

        recycler_view.setSwipeMenuItemClickListener(menuItemClickListener);

        data = new ArrayList<>();

        srl_refresh.setOnRefreshListener(this);
        //设置加载更多滑动监听
        recycler_view.addOnScrollListener(mOnScrollListener);

        // onResume issues the same first-page request every time the screen comes to the
        // foreground.
        getData("0");
    }

    /**
     * The phone and cursor are serialized to JSON and sent as one "json" form field; the
     * LinkedHashMap keeps phone before createTime in that JSON. "0" means the first page, and
     * anything else is a createTime cursor.
     */
    private void getData(final String time) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("phone", UserInfo.getPhone(this));
        paramsMap.put("createTime", time);
        final Gson gson = new Gson();
        String json = gson.toJson(paramsMap);
        LogUtils.debug("TAG", json);
        OkHttpUtils
                .post()
                .url("https://app.example:8043/pczd/appuser/collectionList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only append requests set loadingMore, so only they reset it here.
                        srl_refresh.setRefreshing(false);
                        if (!"0".equals(time)) loadingMore = false;
                        String usercoll = prefs.getString("usercoll" + UserInfo.getPhone(MyCollectionActivity.this), "");
                        // The cache fallback applies only to the first page and only when
                        // something was cached; a failed append leaves the list as it was.
                        if ("0".equals(time) && !TextUtils.isEmpty(usercoll)) {
                            try {
                                JSONObject customObject = new JSONObject(usercoll);
                                JSONArray jsonArray = customObject.getJSONArray("list");
                                List<CollectionBean> temp = gson.fromJson(jsonArray.toString(), new TypeToken<List<CollectionBean>>() {
                                }.getType());
                                if ("0".equals(time)) {
                                    srl_refresh.setRefreshing(false);
                                    data.clear();
                                    data.addAll(temp);
                                    if (data.size() == 0) {
                                        ll_no_collection.setVisibility(View.VISIBLE);
                                    } else {
                                        ll_no_collection.setVisibility(View.GONE);
                                    }
                                    // On each first-page load a new adapter is built over the same
                                    // list rather than notifying the old one.
                                    adapter = new CollectionAdapter(MyCollectionActivity.this, data);
                                    recycler_view.setAdapter(adapter);
                                } else {
                                    if (temp.size() != 0) {
                                        data.addAll(temp);
                                        // For example, with 10 rows loaded and a page of 5, data
                                        // grows to 15 and rows 10 to 14 are announced as inserted.
                                        adapter.notifyItemRangeInserted(data.size()-temp.size(), temp.size());
                                    }
                                }
                                // The listener is reattached after each load because a first-page
                                // load replaces the adapter; the position indexes into the current
                                // data list.
                                adapter.setOnItemClickListener(new CollectionAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Intent intent = new Intent(MyCollectionActivity.this, CollectionDetailsActivity.class);
                                        intent.putExtra("bean", data.get(position));
                                        startActivity(intent);
                                    }
                                });
                            } catch (JSONException f) {
                                f.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        // Cleared before parsing, so a malformed append response still unblocks
                        // further paging.
                        if (!"0".equals(time)) loadingMore = false;
                        try {
                            JSONObject customObject = new JSONObject(response);
                            JSONArray jsonArray = customObject.getJSONArray("list");
                            // The raw response is cached only after getJSONArray has found "list",
                            // since that call throws when the key is missing.
                            if ("0".equals(time)) prefs.edit().putString("usercoll"+UserInfo.getPhone(MyCollectionActivity.this),response.toString()).commit();
                            List<CollectionBean> temp = gson.fromJson(jsonArray.toString(),new TypeToken<List<CollectionBean>>() {
                            }.getType());
                            if ("0".equals(time)) {
                                srl_refresh.setRefreshing(false);
                                data.clear();
                                data.addAll(temp);
                                // The empty-state panel tracks whether the first page returned any
                                // items.
                                if (data.size() == 0) {
                                    ll_no_collection.setVisibility(View.VISIBLE);
                                } else {
                                    ll_no_collection.setVisibility(View.GONE);
                                }
                                adapter = new CollectionAdapter(MyCollectionActivity.this, data);
                                recycler_view.setAdapter(adapter);
                            } else {
                                // An empty page adds nothing, but loadingMore is already cleared,
                                // so scrolling at the bottom again repeats the request with the
                                // same cursor.
                                if (temp.size() != 0) {
                                    data.addAll(temp);
                                    adapter.notifyItemRangeInserted(data.size()-temp.size(), temp.size());
                                }
                            }
                            adapter.setOnItemClickListener(new CollectionAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Intent intent = new Intent(MyCollectionActivity.this, CollectionDetailsActivity.class);
                                    intent.putExtra("bean", data.get(position));
                                    startActivity(intent);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // loadingMore was reset above, so only the spinner needs stopping on a
                            // parse failure.
                            srl_refresh.setRefreshing(false);
                        }

                    }
                });
    }

    /**
     * Every row gets a single right-side delete button, as wide as the item_height dimension and
     * as tall as the row.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_height);

            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                        .setBackground(R.drawable.selector_red)
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        // 文字颜色。
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                // 各种文字和图标属性设置。

                swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。
            }
        }
    };

    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // getPosition is the button's index within the swipe menu, and index 0 is the only
            // button, delete; getAdapterPosition is the row it was opened on.
            menuBridge.closeMenu();// 关闭被点击的菜单。

            if (menuBridge.getPosition() == 0) {
                // 删除按钮被点击。
                deleteCollection(menuBridge.getAdapterPosition());
            }
        }
    };

    /**
     * The bean is captured when the button is tapped, and on success the row is found again by
     * collection_id. If a refresh or append changes the list during the request, the right entry
     * is still removed.
     */
    private void deleteCollection( final int position) {
        final CollectionBean bean = data.get(position);
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("collection_id", bean.getCollection_id());
        Gson gson = new Gson();
        String json = gson.toJson(paramsMap);
        OkHttpUtils
                .post()
                .url("https://app.example:8043/pczd/appuser/deleteCollection")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());
                        try {
                            JSONObject customObject = new JSONObject(response);
                               String  result = customObject.getString("result");
                            // Any result other than "0" leaves the list unchanged and shows no
                            // message.
                            if("0".equals(result)){
                                ToastUtils.showShort(MyCollectionActivity.this,"已删除");
                                for (int i = 0; i < data.size(); i++) {
                                    if (TextUtils.equals(data.get(i).getCollection_id(), bean.getCollection_id())) {
                                        // Only the first row with that id is removed before the
                                        // loop stops.
                                        data.remove(i);
                                        adapter.notifyItemRemoved(i);
                                        break;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Reloads the first page when the screen returns, for example from the details screen, so
       // the list reflects changes made there.
       getData("0");
    }

    private RecyclerView.OnScrollListener mOnScrollListener= new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) returning false means the list can't move further down, so
            // the bottom has been reached.
            if (!recyclerView.canScrollVertically(1)) {
                // A non-empty list is needed because the cursor comes from the last item;
                // loadingMore keeps repeated scroll events from starting a second append.
                if(data.size()!=0 && !loadingMore){
                    loadingMore = true;
                    // The last item's CREATETIME is turned into a string and becomes the cursor
                    // for the next page.
                    getData(data.get(data.size()-1).getCREATETIME() +"");
                }
            }
        }
    };
    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page; both callbacks stop the spinner.
        getData("0");
    }
}

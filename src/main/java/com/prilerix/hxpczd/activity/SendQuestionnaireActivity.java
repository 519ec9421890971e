/*
 * Lists questionnaire plans so the user can pick one for a member, loading them page by page with
 * a createTime cursor. getPlanLIst posts only that cursor ("0" for the first page) and shows a
 * progress dialog while the request runs. On success it either replaces the contents of data and
 * creates a new adapter, or appends a page and notifies the inserted range. Tapping a plan opens
 * QuestionnaireDetailsActivity. When this screen was started with type 121, the details screen is
 * opened for a result, and a successful result is handed back to this screen's caller before it
 * finishes. initView must run before initData, because initData configures lf_list.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.PlanAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.PlanBean;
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

public class SendQuestionnaireActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, LFRecyclerView.LFRecyclerViewListener, LFRecyclerView.LFRecyclerViewScrollChange {

    private ImageView iv_back;
    private LFRecyclerView lf_list;
    private List<PlanBean> data;
    private PlanAdapter adapter;
    private ProgressDialog dialog;
    /**
     * Member received under the "bean" extra and forwarded unchanged to the details screen.
     */
    private FriendBean.MembersBean bean;
    private TextView tv_notitfication;
    /**
     * Stays -1 when the "type" extra is missing; only 121 switches on the pick-and-return flow in
     * onClick(int).
     */
    private int type =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        initView();

        //加载数据
        initData();

        //设置监听
        setListener();

    }

    private void setListener() {
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        // data is created once here and is then only cleared or appended to, so the field keeps
        // the same list object for its whole life.
        data = new ArrayList<>();
        bean = (FriendBean.MembersBean) getIntent().getSerializableExtra("bean");
        type = getIntent().getIntExtra("type", -1);
        getPlanLIst("0");
        lf_list.setLoadMore(true);
        lf_list.setRefresh(true);
        lf_list.setNoDateShow();
        lf_list.setAutoLoadMore(true);
        lf_list.setOnItemClickListener(this);
        lf_list.setLFRecyclerViewListener(this);
        lf_list.setScrollChangeListener(this);

        lf_list.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * A time of "0" means refresh and replaces the list; any other value is the createTime of the
     * last plan and appends the next page.
     */
    private void getPlanLIst(final String time) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("createTime", time);
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        // One dialog is created lazily and reused, shown again on each call and dismissed in both
        // callbacks.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/planList").addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The cursor tells which list indicator to stop, matching the gesture that began
                // this request.
                if ("0".equals(time)) {
                    lf_list.stopRefresh(false);
                } else {
                    lf_list.stopLoadMore();
                }
                tv_notitfication.setVisibility(View.VISIBLE);
                ToastUtils.showShort(SendQuestionnaireActivity.this, "获取数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String result = object.getString("result");
                    if ("0".equals(result)) {

                        Object list = object.get("list");
                        if (list != null && list.toString().length() > 0) {
                            // The page is parsed into its own list first, so the load-more branch
                            // knows how many rows were added.
                            List<PlanBean> beanList = new ArrayList<>();
                            JSONArray array = object.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                PlanBean planBean = gson.fromJson(jsonObject.toString(), PlanBean.class);
                                beanList.add(planBean);
                            }
                            //设置数据
                            if ("0".equals(time)) {//刷新
                                lf_list.stopRefresh(true);
                                tv_notitfication.setVisibility(View.GONE);
                                // The contents are swapped in place rather than replacing the
                                // list, and a new adapter is created over it.
                                data.clear();
                                data.addAll(beanList);
                                adapter = new PlanAdapter(SendQuestionnaireActivity.this, data);
                                lf_list.setAdapter(adapter);
                            } else {//加载更多
                                lf_list.stopLoadMore();
                                // An empty page on load more keeps the current rows and only shows
                                // a "no more" toast.
                                if (beanList.size() == 0) {
                                    ToastUtils.showShort(SendQuestionnaireActivity.this, "没有更多了");
                                } else {
                                    data.addAll(beanList);
                                    // Example: 20 rows plus a page of 10 gives size 30, so the
                                    // inserted range starts at 30 - 10 = 20 and spans 10 items.
                                    adapter.notifyItemRangeInserted(data.size() - beanList.size(), beanList.size());
                                }
                            }
                        } else {
                            // Both this branch and a non-"0" result show the notification view
                            // with the same failure toast.
                            tv_notitfication.setVisibility(View.VISIBLE);
                            ToastUtils.showShort(SendQuestionnaireActivity.this, "获取数据失败");
                        }
                    } else {
                        tv_notitfication.setVisibility(View.VISIBLE);
                        ToastUtils.showShort(SendQuestionnaireActivity.this, "获取数据失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_notitfication.setVisibility(View.VISIBLE);
                    ToastUtils.showShort(SendQuestionnaireActivity.this, "获取数据失败");
                }
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_send_questionnaire);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lf_list = (LFRecyclerView) findViewById(R.id.lf_list);
        tv_notitfication = (TextView) findViewById(R.id.tv_notitfication);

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

        Intent intent = new Intent(this, QuestionnaireDetailsActivity.class);
        intent.putExtra("plan_id", data.get(position).getPlan_id());
        intent.putExtra("bean", bean);
        intent.putExtra("title", data.get(position).getTitle());

        // In the 121 flow the details screen gets type 101 and request code 102, and
        // onActivityResult matches on that code.
        if (121 == type){
            intent.putExtra("type",101);
            startActivityForResult(intent, 102);

        }else {
            startActivity(intent);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 102 is handled; the details screen's intent, which carries
        // title and planID, is passed on as this screen's result, and finish closes the picker.
        if (resultCode == RESULT_OK && requestCode == 102) {
            LogUtils.debug("TAG", data.getStringExtra("title"));
            LogUtils.debug("TAG", data.getStringExtra("planID"));
            setResult(RESULT_OK,data);
            finish();
        }
    }

    @Override
    public void onLongClick(int position) {

    }

    @Override
    public void onRefresh() {
        getPlanLIst("0");
    }

    @Override
    public void onLoadMore() {
        // An empty list has no last createTime to use as a cursor, so the spinner stops without a
        // request.
        if (data.isEmpty()) {
            lf_list.stopLoadMore();
            return;
        }
        // The createTime of the last loaded plan becomes the cursor for the next page.
        getPlanLIst(data.get(data.size() - 1).getCreateTime());

    }

    @Override
    public void onRecyclerViewScrollChange(View view, int i, int i1) {

    }
}

/*
 * Shows a paged list of completed follow-up questionnaire records fetched from the server, and
 * opens a record's details when it is tapped. getData posts the doctor phone from the launch
 * intent, the current user's phone, state "2" and a time cursor. It either replaces the shared
 * data list (cursor "0", used for the first load and pull-to-refresh) or appends to it (cursor is
 * the last item's answer time, used for load-more). The adapter wraps that same list, so appended
 * pages only need a notify, and onClick indexes it by position.
 */
package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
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

/**
 * 患者已填写问卷列表
 */
public class PatientFillInActivity
        extends BaseActivity
        implements View.OnClickListener, OnItemClickListener, LFRecyclerView.LFRecyclerViewListener
{
    private ImageView iv_back;
    private LinearLayout ll_nodata;
    private LFRecyclerView lf_list;
    private ProgressDialog dialog;
    /**
     * The list bound to the adapter: it is replaced on refresh and appended to on load-more. Tap
     * positions and the load-more cursor are both read from it.
     */
    private List<FollowUpBean> data;
    private PatientFollowUpAdapter adapter;
    /**
     * Taken from the launching intent's "dtPhone" extra and sent unchanged with every request.
     */
    private String dtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_fill_in);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        lf_list = (LFRecyclerView) findViewById(R.id.lf_list);
        // Turning on refresh and load-more makes the view call onRefresh and onLoadMore, which
        // both go through getData.
        lf_list.setLoadMore(true);
        lf_list.setRefresh(true);
        lf_list.setNoDateShow();
        lf_list.setAutoLoadMore(true);
        lf_list.setOnItemClickListener(this);
        lf_list.setLFRecyclerViewListener(this);
        dtPhone = getIntent().getStringExtra("dtPhone");
        // The first load uses the refresh cursor "0", so it is also the call that creates and
        // attaches the adapter.
        getData("0");
        iv_back.setOnClickListener(this);
    }

    /**
     * 获取已录入  问卷数据
     * @param createTime "0" 表示刷新，否则为上一页最后一条的答题时间
     */
    private void getData(final String createTime)
    {
        // LinkedHashMap keeps insertion order, so the JSON is built as dtPhone, ptPhone, state,
        // time and sent as a single "json" form parameter.
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("dtPhone", dtPhone);
        map.put("ptPhone", UserInfo.getPhone(this));
        map.put("state","2");
        map.put("time",createTime);
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        // One dialog is created lazily and reused for every request; both callbacks dismiss it.
        if(dialog==null)
        {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }else
        {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils.post().url("https://service.example:8043/pczd/appuser/followUpList")
                .addParams("json", json)
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        if(dialog!=null)
                        {
                            dialog.dismiss();
                        }
                        ll_nodata.setVisibility(View.VISIBLE);
                        // createTime is captured by the callback, so it decides whether the
                        // refresh indicator or the load-more indicator is stopped.
                        if("0".equals(createTime))
                        {
                            lf_list.stopRefresh(false);
                        }else
                        {
                            lf_list.stopLoadMore();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        if(dialog!=null)
                        {
                            dialog.dismiss();
                        }
                        LogUtils.debug("TAG",response.toString());
                        try
                        {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if("0".equals(result))
                            {
                                Object list = object.get("list");
                                // An empty JSON array prints as "[]", which has length 2, so it
                                // takes the no-data branch. Any array with one element, at least
                                // "[{}]", passes.
                                if(list!=null&&list.toString().length()>2)
                                {
                                    // Starts a new list on refresh, or when a load-more arrives
                                    // before any list has been created.
                                    if("0".equals(createTime)||data==null)
                                    {
                                        data = new ArrayList<>();
                                    }
                                    ll_nodata.setVisibility(View.GONE);
                                    JSONArray array = object.getJSONArray("list");
                                    for(int i=0;i < array.length();i++)
                                    {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        FollowUpBean bean = gson.fromJson(jsonObject.toString(),FollowUpBean.class);
                                        data.add(bean);
                                    }
                                    // A refresh builds a new adapter over the new list. A
                                    // load-more only notifies, because the existing adapter
                                    // already wraps the list that was just appended to.
                                    if("0".equals(createTime))
                                    {
                                        lf_list.stopRefresh(true);
                                        adapter = new PatientFollowUpAdapter(PatientFillInActivity.this,data);
                                        lf_list.setAdapter(adapter);
                                    }else
                                    {
                                        adapter.notifyDataSetChanged();
                                        lf_list.stopLoadMore();
                                    }
                                }else
                                {
                                    // An empty page on refresh clears the list and shows the
                                    // placeholder. On load-more it keeps the items already shown
                                    // and shows the placeholder only if the list is still empty.
                                    if("0".equals(createTime))
                                    {
                                        lf_list.stopRefresh(true);
                                        data = new ArrayList<>();
                                        adapter = new PatientFollowUpAdapter(PatientFillInActivity.this,data);
                                        lf_list.setAdapter(adapter);
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        lf_list.setVisibility(View.GONE);
                                    }else
                                    {
                                        lf_list.stopLoadMore();
                                        if(data!=null&&data.size()==0)
                                        {
                                            ll_nodata.setVisibility(View.VISIBLE);
                                            lf_list.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }else
                            {
                                // A non-"0" result code is handled like no data.
                                ll_nodata.setVisibility(View.VISIBLE);
                                lf_list.setVisibility(View.GONE);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            ll_nodata.setVisibility(View.VISIBLE);
                            lf_list.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onClick(int posi)
    {
        Intent intent = new Intent(this,FollowUpInfoActivity.class);
        // The position indexes data directly, the same list the adapter displays.
        intent.putExtra("followUpBean",data.get(posi));
        intent.putExtra("title",data.get(posi).getTitle());
        intent.putExtra("plan_id",data.get(posi).getPlan_id());
        intent.putExtra("answer",data.get(posi).getAnswer());
        // The "name" extra this activity received is forwarded unchanged.
        intent.putExtra("name",getIntent().getStringExtra("name"));
        intent.putExtra("type",2);
        startActivity(intent);
    }

    @Override
    public void onLongClick(int po)
    {

    }

    @Override
    public void onRefresh()
    {
        getData("0");
    }

    @Override
    public void onLoadMore()
    {
        // With no items there is no answer time to page from, so the indicator is stopped and no
        // request is made.
        if(data==null||data.isEmpty())
        {
            lf_list.stopLoadMore();
            return;
        }
        LogUtils.debug("TAG",data.get(data.size()-1).getAnswerTime()+"---");
        // The last loaded item's answer time becomes the "time" cursor, and the next page is
        // requested relative to it.
        getData(data.get(data.size()-1).getAnswerTime());
    }
}

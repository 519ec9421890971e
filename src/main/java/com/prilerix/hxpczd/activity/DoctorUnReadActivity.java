package com.prilerix.hxpczd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.liuyi.library.view.lfrecycleview.LFRecyclerView;
import com.liuyi.library.view.lfrecycleview.OnItemClickListener;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.FollowUpPeopleAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.FollowUpPeopleBean;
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
 * @用途：未读
 */

public class DoctorUnReadActivity extends BaseActivity implements OnItemClickListener {

    private ImageView iv_back;

    private LFRecyclerView lf_list;
    private ProgressDialog dialog;
    private int loading;
    private FollowUpPeopleAdapter adapter;
    private List<FollowUpPeopleBean> data;
    private RelativeLayout rl_nodata;
    private List<ContactsBean> contactsList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        getContacts();
        getFollowUpList();
    }

    private void getContacts() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        Gson gson = new Gson();
        String json = gson.toJson(map);
        loading++;
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null && --loading == 0) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null && --loading == 0) {
                            dialog.dismiss();
                        }
                        JSONObject object;

                        try {
                            object = new JSONObject(response);
                            Object list = object.get("list");
                            if (list != null && list.toString().length() > 0) {
                                JSONArray data = (JSONArray) list;
                                contactsList = new ArrayList<ContactsBean>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    ContactsBean bean = gson.fromJson(jsonObject.toString(), ContactsBean.class);
                                    contactsList.add(bean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getFollowUpList() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        map.put("state", "1");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        loading++;
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils.post()
                .url("https://api.example:8043/pczd/appuser/followUpPeople")
                .addParams("json", json)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null && --loading == 0) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null && --loading == 0) {
                            dialog.dismiss();
                        }
                        JSONObject object;
                        try {
                            object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                Object list = object.get("list");
                                if (list != null && list.toString().length() > 2) {
                                    JSONArray array = object.getJSONArray("list");
                                    data = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        FollowUpPeopleBean bean = gson.fromJson(jsonObject.toString(), FollowUpPeopleBean.class);
                                        if (bean.getCount() > 0) {
                                            data.add(bean);
                                        }
                                    }
                                    if (data == null || data.size() == 0) {
                                        lf_list.setVisibility(View.GONE);
                                        rl_nodata.setVisibility(View.VISIBLE);
                                    } else {
                                        lf_list.setVisibility(View.VISIBLE);
                                        rl_nodata.setVisibility(View.GONE);
                                        adapter = new FollowUpPeopleAdapter(DoctorUnReadActivity.this, data, 2);
                                        lf_list.setAdapter(adapter);
                                    }
                                } else {
                                    if (data == null || data.size() == 0) {
                                        lf_list.setVisibility(View.GONE);
                                        rl_nodata.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lf_list.setVisibility(View.GONE);
                            rl_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initView() {
        setContentView(R.layout.activity_doctor_un_read);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lf_list = (LFRecyclerView) findViewById(R.id.lf_list);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

        lf_list.setLoadMore(false);//是否加载更多
        lf_list.setRefresh(false);//是否刷新
        lf_list.setNoDateShow();//加载完成是否显示“没有更多数据了”
        lf_list.setOnItemClickListener(this);
        lf_list.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onLongClick(int po) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(int position) {
        FollowUpPeopleBean followUpPeopleBean = data.get(position);
        if (contactsList == null) {
            return;
        }
        for(int i=0;i<contactsList.size();i++){
            if(followUpPeopleBean.getRecipient().equals(contactsList.get(i).getRecipient())){
                ContactsBean bean = contactsList.get(i);
                Intent intent = new Intent(this, PatientDetailsActivity.class);
                intent.putExtra("bean", bean);
                intent.putExtra("type", 2);//医生
                intent.putExtra("state",1);
                startActivity(intent);
            }
        }
    }
}

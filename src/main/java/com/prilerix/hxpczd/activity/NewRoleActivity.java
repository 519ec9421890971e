/*
 * Shows the entries the server returns for the signed-in user's phone and lets the user open or
 * clear each one. getNewPatient fetches the list on every onResume and from the retry button. Each
 * fetch that returns entries builds a fresh NewContactAdapter and reattaches its handlers through
 * setListener. A tap opens an add or view screen chosen by the user's role and the entry's state.
 * A long press asks for confirmation and then calls deleteRelationShip, which drops the entry from
 * newContactsList only after the server answers with result "0". The list, a no-network panel and
 * an empty-list panel share the screen.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.NewContactAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.NewContacts;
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

public class NewRoleActivity extends BaseActivity {

    private ImageView iv_new_role_back;
    private TextView tv_new_role_title;
    private RecyclerView rv_new_contact;
    /**
     * Created on the first fetch and reused by later ones; each fetch shows it and both request
     * callbacks dismiss it.
     */
    private ProgressDialog dialog;
    private LinearLayout ll_no_net_work;
    private Button btn_restart;
    private NewContactAdapter adapter;
    /**
     * Replaced by a new list on each fetch that returns entries and shared with the adapter, so
     * adapter positions index straight into it and any removal must be followed by an adapter
     * notification.
     */
    private List<NewContacts> newContactsList;
    private LinearLayout ll_no_new_friend;
    private TextView tv_nodata_notifa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it sets the content view and looks up every view that
        // initData and the listeners below use.
        initView();
        initData();

        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewPatient();
            }
        });

        iv_new_role_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Registers on whatever adapter is current, so it must run after adapter is assigned;
     * getNewPatient calls it right after building each new adapter.
     */
    private void setListener() {
        adapter.setOnRecyclerViewListener(new NewContactAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                NewContacts newContacts = newContactsList.get(position);
                // The target depends on both the stored role and the entry state: state 2 opens a
                // selection screen to add, state 3 opens an info screen to view, and any other
                // state or role does nothing; each target gets the whole entry under the "data"
                // extra.
                if (UserInfo.TYPE_DOCOTR == UserInfo.getType(NewRoleActivity.this)) {
                    if (2 == newContacts.getState()) {
                        //添加
                        Intent intent = new Intent(NewRoleActivity.this, SelectPatientActivity.class);
                        intent.putExtra("data", newContacts);
                        startActivity(intent);
                    } else if (3 == newContacts.getState()) {
                        //查看
                        Intent intent = new Intent(NewRoleActivity.this, PatientInfoActivity.class);
                        intent.putExtra("data", newContacts);
                        startActivity(intent);
                    }
                } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(NewRoleActivity.this)) {
                    if (2 == newContacts.getState()) {
                        //添加
                        Intent intent = new Intent(NewRoleActivity.this, SelectDoctorActivity.class);
                        intent.putExtra("data", newContacts);
                        startActivity(intent);
                    } else if (3 == newContacts.getState()) {
                        //查看
                        Intent intent = new Intent(NewRoleActivity.this, DoctorFriendInfoActivity.class);
                        intent.putExtra("data", newContacts);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                //删除
                AlertDialog.Builder builder = new AlertDialog.Builder(NewRoleActivity.this);
                builder.setTitle("清除好友记录");
                // The name is rejected both when null and when it is the literal text "null"; the
                // fallback message is "hx" plus the characters at indexes 7 to 10 of the
                // originator, so the originator must be at least 11 characters long.
                if (newContactsList.get(position).getName() != null && !"null".equals(newContactsList.get(position).getName())) {
                    builder.setMessage("是否清除" + newContactsList.get(position).getName() + "？");
                } else {
                    builder.setMessage("是否清除hx"+newContactsList.get(position).getOriginator().substring(7, 11) + "？");
                }
                // The confirming button is set as the negative button and cancel as the positive
                // one; only the confirming button triggers the delete, and cancel just closes the
                // dialog.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确定的时候清楚记录
                        deleteRelationShip(position);
                    }
                });
                builder.setPositiveButton("取消", null);
                builder.show();
            }
        });
    }

    /**
     * Sends the entry's relationship_id as a one-key JSON object in the "json" form field;
     * position is fixed when the dialog opens and reused when the response arrives, so the list
     * must not be replaced or reordered in between.
     */
    private void deleteRelationShip(final int position) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("relationship_id", newContactsList.get(position).getRelationship_id());
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/removeAccepted")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(NewRoleActivity.this, "网络错误， 请稍后再试!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            // Only result "0" counts as success, and the local entry is removed
                            // only after that; other results, transport errors and unparsable JSON
                            // all show the same network-error toast.
                            if ("0".equals(result)) {
                                ToastUtils.showShort(NewRoleActivity.this, "清除成功");
                                newContactsList.remove(position);
                                adapter.notifyDataSetChanged();
                                // Example: clearing the only remaining entry leaves size 0, so the
                                // empty panel replaces the blank list.
                                if (newContactsList.size() == 0) {
                                    ll_no_new_friend.setVisibility(View.VISIBLE);
                                } else {
                                    ll_no_new_friend.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtils.showShort(NewRoleActivity.this, "网络错误， 请稍后再试!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(NewRoleActivity.this, "网络错误， 请稍后再试!");
                        }

                    }
                });
    }

    private void initData() {
        // Title and empty-state text follow the role; a role matching neither constant keeps the
        // layout's own texts.
        if (UserInfo.TYPE_DOCOTR == UserInfo.getType(this)) {
            tv_new_role_title.setText("新的患者");
            tv_nodata_notifa.setText("暂无新患者");

        } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(this)) {
            tv_new_role_title.setText("新的医生");
            tv_nodata_notifa.setText("暂无新医生");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the list when the user comes back from the add or
        // view screens opened by item clicks.
        getNewPatient();
    }

    private void getNewPatient() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(this));
        Gson gson = new Gson();
        final String json = gson.toJson(map);

        // Only the message is reset on reuse, so one dialog instance serves every fetch.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取数据...");
            dialog.show();
        } else {
            dialog.setMessage("正在获取数据...");
            dialog.show();
        }
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/newMyDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.debug("TAG", "没有新的患者");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A failed request keeps whatever list was shown before and reveals the
                        // no-network panel with its retry button.
                        ll_no_net_work.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Both panels are hidden first, so each branch below only has to show the
                        // one it needs.
                        ll_no_net_work.setVisibility(View.GONE);
                        ll_no_new_friend.setVisibility(View.GONE);
                        LogUtils.debug("NewPatient", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // get throws JSONException when "list" is absent, which lands in the
                            // catch below and shows the no-network panel.
                            Object list = jsonObject.get("list");
                            // 长度不大于2视为空列表 "[]"
                            if (list != null && list.toString().length() > 2) {
                                JSONArray data = (JSONArray) list;
                                newContactsList = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject1 = data.getJSONObject(i);
                                    NewContacts bean = gson.fromJson(jsonObject1.toString(), NewContacts.class);
                                    newContactsList.add(bean);
                                }
                                // A new adapter wraps the new list on every such fetch, so
                                // setListener must follow to attach the click handlers to it.
                                adapter = new NewContactAdapter(NewRoleActivity.this, newContactsList);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(NewRoleActivity.this);
                                rv_new_contact.setLayoutManager(layoutManager);
                                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                rv_new_contact.setAdapter(adapter);
                                setListener();
                            } else {
                                // Detaching the adapter clears the old rows from view, while
                                // newContactsList keeps its old contents until the next fetch that
                                // returns entries.
                                rv_new_contact.setAdapter(null);
                                ll_no_new_friend.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ll_no_net_work.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initView() {
        setContentView(R.layout.activity_new_role);
        iv_new_role_back = (ImageView) findViewById(R.id.iv_new_role_back);
        tv_new_role_title = (TextView) findViewById(R.id.tv_new_role_title);
        rv_new_contact = (RecyclerView) findViewById(R.id.rv_new_contact);
        ll_no_net_work = (LinearLayout) findViewById(R.id.ll_no_net_work);
        btn_restart = (Button) findViewById(R.id.btn_restart);
        ll_no_new_friend = (LinearLayout) findViewById(R.id.ll_no_new_friend);
        tv_nodata_notifa = (TextView) findViewById(R.id.tv_nodata_notifa);
    }
}

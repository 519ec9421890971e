/*
 * Lets the user pick one group from a list and returns its name and id to the caller as an
 * activity result. The list comes from the "groutData" extra when the caller supplies it.
 * Otherwise an empty list is bound to the adapter straight away and filled later from the myGroups
 * endpoint, keyed by the stored user phone. Tapping a row sets RESULT_OK with "group_name" and
 * "group_id" and finishes. The back button finishes without setting a result.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.GroupAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.UserInfo;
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

//选择专业组
public class SelectGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView iv_back;
    private ListView lv_group_list;
    private GroupAdapter adapter;
    /**
     * The same list instance the adapter is built with. The network callback refills this object
     * in place, so the adapter sees the new rows.
     */
    private List<GroupBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_group_list = (ListView) findViewById(R.id.lv_group_list);
        iv_back.setOnClickListener(this);
        // The extra key is read as spelled. The unchecked cast relies on the caller having put a
        // List of GroupBean there.
        data = (List<GroupBean>) getIntent().getSerializableExtra("groutData");
        // getGroupData only starts an asynchronous request, so the adapter below is created with
        // this still-empty list and the rows appear once the response arrives.
        if (data == null) {
            data = new ArrayList<>();
            //从网络获取所有的数据
            getGroupData();
        }
        adapter = new GroupAdapter(this, data);
        lv_group_list.setAdapter(adapter);
        lv_group_list.setOnItemClickListener(this);

    }

    private void getGroupData() {
        Map<String, String> params = new HashMap<>();

        // Groups are requested for the phone stored through UserInfo for this context.
        params.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post().url("https://app-server.example:8043/pczd/appuser/myGroups")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows a toast; the list keeps whatever it held
                        // before.
                        Toast.makeText(SelectGroupActivity.this, "获取分组失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // Any result other than "0" leaves the list unchanged and shows no
                            // message.
                            if ("0".equals(result)) {
                                JSONArray list = object.getJSONArray("list");
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds GroupBean objects rather than maps.
                                List<GroupBean> groups = gson.fromJson(list.toString(), new TypeToken<ArrayList<GroupBean>>() {
                                }.getType());
                                // 更新适配器持有的同一个列表
                                data.clear();
                                // The null guard leaves the list empty instead of calling addAll
                                // with null.
                                if (groups != null) {
                                    data.addAll(groups);
                                }
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        adapter.setState(position);

        // position indexes the same list the adapter displays; for example, tapping the third row
        // gives position 2 and reads data.get(2).
        intent.putExtra("group_name", data.get(position).getGroup_name());
        intent.putExtra("group_id", data.get(position).getGroup_id());
        // The caller receives the chosen group through onActivityResult with RESULT_OK; pressing
        // back finishes without setting this result.
        setResult(RESULT_OK, intent);
        finish();

    }
}

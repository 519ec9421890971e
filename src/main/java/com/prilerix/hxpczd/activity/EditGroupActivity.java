/*
 * Shows the signed-in user's groups in a list and reloads them from the server on every resume. It
 * also opens the screens that add, delete or rename groups. getDroupData posts the user's phone,
 * replaces groupData with the parsed list, records the group flagged as default in def_group_id,
 * and then refreshes GroupAdapter, which reads groupData directly. The item click and the add
 * button both read that list, and the item click also needs the id, so the rename screen cannot
 * open until a load has found a default group.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.prilerix.hxpczd.view.CustomListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditGroupActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_add_group;
    private TextView tv_delete_group;
    private CustomListView lv_group_list;
    /**
     * Each successful load replaces this list with a new one rather than changing it in place. The
     * adapter reads the field on every call, so it sees the new list after notifyDataSetChanged.
     */
    private List<GroupBean> groupData;
    private GroupAdapter adapter;
    private static final int ADD_GROUP = 11;
    private static final int UPDATE_GROUP_NAME = 12;
    /**
     * Holds the id of the last group in a response whose def flag is 1. It is never cleared, so a
     * later response with no default group keeps the earlier id.
     */
    private String def_group_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_add_group = (TextView) findViewById(R.id.tv_add_group);
        tv_delete_group = (TextView) findViewById(R.id.tv_delete_group);
        lv_group_list = (CustomListView) findViewById(R.id.lv_group_list);

        iv_back.setOnClickListener(this);
        tv_add_group.setOnClickListener(this);
        tv_delete_group.setOnClickListener(this);

        // Must exist before setAdapter, because the list can ask for getCount before any response
        // arrives, and an empty list gives zero rows.
        groupData = new ArrayList<>();
        adapter = new GroupAdapter();
        lv_group_list.setAdapter(adapter);
        lv_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EditGroupActivity.this, UpdateGroupNameActivity.class);
                // The whole GroupBean at the clicked row is sent under "group_name", together with
                // its def flag and the full list.
                intent.putExtra("group_name", groupData.get(position));
                intent.putExtra("is_def", groupData.get(position).getDef());
                intent.putExtra("group", (Serializable) groupData);
                // The rename screen opens only when a default group id is known. A click before
                // the first successful load, or when no group has def 1, does nothing.
                if (!TextUtils.isEmpty(def_group_id)) {
                    intent.putExtra("def_group_id", def_group_id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes changes made on the add, delete or rename screens show up when the
        // user returns to this one.
        getDroupData();
    }

    /**
     * Sends {"phone": ...} as the form field "json". A network error, a result other than "0" or a
     * body that fails to parse each show the same failure toast and leave groupData unchanged.
     */
    private void getDroupData() {

        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(params);

        OkHttpUtils.post().
                url("https://api.example:8043/pczd/appuser/myGroups").
                addParams("json", json).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(EditGroupActivity.this,"获取已有分组失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");

                            if ("0".equals(result)){

                                JSONArray list = object.getJSONArray("list");

                                groupData = gson.fromJson(list.toString(),
                                        new TypeToken<ArrayList<GroupBean>>() {}.getType());
                                // Every group is logged. If several have def 1, the last one wins.
                                for (GroupBean groupBean : groupData){
                                    Log.e("TAG", groupBean.toString());
                                    if (groupBean.getDef() == 1){
                                        def_group_id = groupBean.getGroup_id();
                                    }
                                }
                                adapter.notifyDataSetChanged();

                            } else{
                                ToastUtils.showShort(EditGroupActivity.this,"获取已有分组失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(EditGroupActivity.this,"获取已有分组失败");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_group:
                Intent intent = new Intent(this,AddGroupActivity.class);
                // The add screen gets the list as it stood at click time, which is still empty if
                // no response has arrived yet.
                intent.putExtra("group", (Serializable) groupData);
                startActivity(intent);
                break;
            case R.id.tv_delete_group:
                startActivity(new Intent(this,DeleteGroupActivity.class));
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one row per entry in groupData and shows only the group name. Rows are recycled
     * through convertView, so getView must set the title every time.
     */
    class GroupAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return groupData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(EditGroupActivity.this,R.layout.item_group_layout,null);
            }
            TextView tv_item_group_title = (TextView) convertView.findViewById(R.id.tv_item_group_title);
            tv_item_group_title.setText(groupData.get(position).getGroup_name());
            return convertView;
        }
    }
}

/*
 * Lists the user's groups fetched from myGroups and deletes one after the user taps its row icon
 * and confirms in a dialog. The list in data is filled by the response, and the adapter, the
 * dialog and deleteGroup all read it by position. A delete request carries the chosen group's id
 * and the id of the group flagged def == 1. Choosing that flagged group sends no request and shows
 * a toast instead. After a successful delete the screen closes rather than reloading the list.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.UserInfo;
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

/**
 * 删除分组
 */
public class DeleteGroupActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_delete;
    private ListView lv_group_lsit;
    /**
     * Stays null until the group list arrives; setAdapter creates it.
     */
    private DeleteGroupAdater adater;

    /**
     * Filled only by a successful myGroups response; every position used by the adapter and the
     * dialog indexes into it.
     */
    private List<GroupBean> data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_group);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        lv_group_lsit = (ListView) findViewById(R.id.lv_group_lsit);

        iv_back.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // The request is asynchronous, so the ListView stays empty until setAdapter runs in the
        // response.
        getGroupList();
        lv_group_lsit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row only refreshes the list; deletion starts from the row's icon
                // instead.
                adater.notifyDataSetChanged();
            }
        });
    }

    private void getGroupList() {
        Map<String,String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        final String json = gson.toJson(params);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/myGroups")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(DeleteGroupActivity.this,"系统错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // "0" means success. TypeToken supplies the generic
                            // ArrayList<GroupBean> type that Gson needs to build typed elements
                            // from the JSON array.
                            if ("0".equals(result)){
                                JSONArray list = object.getJSONArray("list");
                                data = gson.fromJson(list.toString(),new TypeToken<ArrayList<GroupBean>>(){}.getType());
                                setAdapter();

                            }else{
                                ToastUtils.showShort(DeleteGroupActivity.this,"系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(DeleteGroupActivity.this,"系统错误");
                        }
                    }
                });

    }

    private void setAdapter() {
        adater = new DeleteGroupAdater();
        lv_group_lsit.setAdapter(adater);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Builds row views from data by position and reuses them through convertView. Each bind sets a
     * new icon listener, so a reused row acts on the position it currently shows.
     */
    class DeleteGroupAdater extends BaseAdapter{

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView==null){
                convertView = View.inflate(DeleteGroupActivity.this,R.layout.item_delete_group,null);
            }
            ImageView iv_item_select_group_member = (ImageView) convertView.findViewById(R.id.iv_item_select_group_member);
            TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            tv_group_name.setText(data.get(position).getGroup_name());
            iv_item_select_group_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNotify(position);
                }
            });
            return convertView;
        }
    }

    /**
     * 删除分组
     * @param position
     */
    private void deleteGroup(int position) {
        int i = 0;
        // 查找默认分组
        while (data.get(i).getDef() != 1){
            i++;
        }
        String def_id = data.get(i).getGroup_id();
        // Example: with data = [A(def 1), B, C], position 2 sends C's group_id with A's id as
        // def_id, while position 0 equals i and only shows the default-group toast.
        if (i != position) {
            Map<String, String> params = new HashMap<>();
            params.put("group_id", data.get(position).getGroup_id());
            params.put("def_id",def_id);

            Gson gson = new Gson();
            final String json = gson.toJson(params);
            LogUtils.debug("TAG", json);
            OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/deleteGroup").addParams("json", json).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showShort(DeleteGroupActivity.this, "系统错误");
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject object = new JSONObject(response.toString());
                        String result = object.getString("result");
                        if ("0".equals(result)) {
                            ToastUtils.showShort(DeleteGroupActivity.this, "删除成功");
                            // Closes the screen on success instead of refreshing the list.
                            finish();
                        } else {
                            ToastUtils.showShort(DeleteGroupActivity.this, "系统错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(DeleteGroupActivity.this, "系统错误");
                    }
                }
            });
        }else {
            ToastUtils.showShort(this,"默认分组不能删除");
        }

    }
    /**
     * 删除分组确认提示
     * @param position
     */
    private void showNotify(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("是否删除分组"+data.get(position).getGroup_name()+"？");
        // The dialog cannot be dismissed by tapping outside it or pressing back, so one of the two
        // buttons must be chosen.
        builder.setCancelable(false);
        // The positive button is labelled cancel and has no listener, so it only closes the
        // dialog. The negative button, labelled confirm, runs the delete.
        builder.setPositiveButton("取消",null);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteGroup(position);
            }
        });
        builder.show();
    }
}

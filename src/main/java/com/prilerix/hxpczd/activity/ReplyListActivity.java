/*
 * Shows the signed-in user's quick replies fetched from the server. The user can pick one to hand
 * back to the calling screen, delete one, or open ChangeQuickReplyActivity to add or edit an
 * entry. replyListData is the single list shared by the adapter and every callback: getData clears
 * and refills it, deleteReply removes one entry after the server confirms, and onClick reads its
 * size to cap additions. After an add or edit returns RESULT_OK, the whole list is reloaded from
 * the server rather than patched locally.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.ReplyListAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ReplyBean;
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

public class ReplyListActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request codes that let onActivityResult tell an edit (11) from an add (12); both lead to the
     * same full reload.
     */
    private static final int EDIT_QUICK_REPLY = 11;
    private static final int ADD_QUICK_REPLY = 12;
    private ImageView iv_back;
    private ListView lv_reply_list;
    private TextView tv_add_reply;
    /**
     * Backing list for the adapter. It is cleared and refilled in place and only assigned once, in
     * onCreate, so the adapter built there keeps pointing at current data.
     */
    private List<ReplyBean> replyListData;
    private ReplyListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_list);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_reply_list = (ListView) findViewById(R.id.lv_reply_list);
        tv_add_reply = (TextView) findViewById(R.id.tv_add_reply);
        iv_back.setOnClickListener(this);
        tv_add_reply.setOnClickListener(this);
        //初始化数据
        replyListData = new ArrayList<>();
        //初始化适配器
        adapter = new ReplyListAdapter(this, replyListData);
        //添加适配器
        lv_reply_list.setAdapter(adapter);
        //拿取网络的数据
        getData(UserInfo.getPhone(this));
    }

    /**
     * Posts the phone as a single form field named json that holds a Gson-encoded map, e.g.
     * {"phone":"123"}. Only a result of "0" replaces the list. Any other result or a parse failure
     * keeps the current entries, and a network error only shows a toast.
     */
    private void getData(String phone) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/fastReplyList ")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(ReplyListActivity.this, "加载失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.debug("TAG", response.toString());

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                JSONArray list = object.getJSONArray("list");
                                //首先清空原有数据
                                replyListData.clear();
                                //将json中的数据添加到list集合中
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject jsonObject = list.getJSONObject(i);
                                    // Each array element is re-serialized and mapped to ReplyBean
                                    // by Gson, so the response's field names must match the
                                    // bean's.
                                    ReplyBean value = gson.fromJson(jsonObject.toString(), ReplyBean.class);
                                    replyListData.add(value);
                                }
                                //添加数据到适配器显示
                                setAdapter(replyListData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The data argument is not read. This refreshes the adapter and re-registers the item
     * callbacks on every load; those callbacks index into replyListData by position. Picking an
     * item returns its content as the "message" extra with RESULT_OK and closes this screen.
     * Editing passes the bean along with type 1.
     */
    private void setAdapter(List<ReplyBean> data) {

        adapter.notifyDataSetChanged();
        adapter.setOnItemClick(new ReplyListAdapter.OnItemClick() {
            @Override
            public void onItemConotentClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("message", replyListData.get(position).getContent());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemEdit(int position) {
                Intent intent = new Intent(ReplyListActivity.this, ChangeQuickReplyActivity.class);
                intent.putExtra("bean", replyListData.get(position));
                intent.putExtra("type", 1);
                startActivityForResult(intent, EDIT_QUICK_REPLY);
            }

            @Override
            public void onItemDelete(int position) {
                deleteReply(position);
            }
        });
    }

    /**
     * The position is captured when delete is tapped and used again in the success callback, so
     * the local entry is removed only after the server answers "0". Failures and unparsable
     * replies leave the list untouched and show a toast.
     */
    private void deleteReply(final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fastReply_id", replyListData.get(position).getFastReply_id());
        Gson gson = new Gson();
        String json = gson.toJson(params);

        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/deleteFastReply ")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(ReplyListActivity.this, "删除失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                ToastUtils.showShort(ReplyListActivity.this, "删除成功");
                                replyListData.remove(position);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showShort(ReplyListActivity.this, "删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(ReplyListActivity.this, "删除失败");
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled child screens are ignored. Both request codes reload from the server, so the
        // returned intent data is never read.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case EDIT_QUICK_REPLY:
                    changeQuickReplyResult(data);
                    break;
                case ADD_QUICK_REPLY:

                    addQuickReplyResult(data);
                    break;
            }
        }
    }

    private void addQuickReplyResult(Intent data) {
        getData(UserInfo.getPhone(this));
    }

    private void changeQuickReplyResult(Intent data) {
        getData(UserInfo.getPhone(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_reply:

                // Caps additions at 30 using the locally loaded count; at 30 or more the add
                // screen is not opened.
                if (replyListData.size() >= 30) {
                    ToastUtils.showShort(ReplyListActivity.this, "最多只能设置30条快捷回复");
                    return;
                }

                addQuickReply();
                break;
        }
    }

    private void addQuickReply() {
        //进入新界面添加
        Intent intent = new Intent(ReplyListActivity.this, ChangeQuickReplyActivity.class)
                .putExtra("type", 0);
        // type 0 marks an add, as opposed to the type 1 that setAdapter sends for an edit.
        startActivityForResult(intent, ADD_QUICK_REPLY);
    }
}

/*
 * Lets the user pick members from all of their groups and hands the picks back to the caller as an
 * activity result. onCreate wires the views and starts the fetch. When the server answers with
 * result "0", setAdapter flattens every group's members into membersBeanList and builds state, a
 * map from list position to checked flag. The item click handler, selectAll, the adapter and
 * selectGroupMemberOk all read and write that map. Until that response arrives both fields are
 * null, so the list stays empty and the select-all and OK handlers return early. Pressing OK
 * returns the checked members under the extra "select_name" and closes the screen.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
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

/**
 * 选择群组成员
 */
public class AddGroupMemberActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ListView lv_group_member_list;
    private CheckBox cb_select_all;
    private Button btn_ok;

    private List<FriendBean> friendBeanList;
    private SelectGroupMemberAdapter adapter;
    private List<FriendBean.MembersBean> membersBeanList;
    /**
     * Keyed by position in membersBeanList, from 0 to size-1. Every key is created as false in
     * setAdapter, so state.get finds a flag for each listed row.
     */
    private Map<Integer, Boolean> state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_member);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_group_member_list = (ListView) findViewById(R.id.lv_group_member_list);
        cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        iv_back.setOnClickListener(this);
        // The fetch is asynchronous; the list fills in later, from the network callback.
        getAllFriends();
        cb_select_all.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        lv_group_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row and redraws, then recounts every row so both controls
                // follow the whole selection. With 3 members and 3 checked, select-all turns on;
                // with 0 checked, OK is disabled.
                adapter.setCheckState(position);
                adapter.notifyDataSetChanged();
                int num = 0;
                for (int i = 0; i < membersBeanList.size(); i++) {
                    if (state.get(i)) {
                        num++;
                    }
                }
                cb_select_all.setChecked(num == membersBeanList.size());
                btn_ok.setEnabled(num > 0);
            }
        });
    }

    /*
     * 获取所有群组好友
     */
    private void getAllFriends() {
        Map<String, String> map = new HashMap<>();
        // The request carries one form field, "json", holding {"phone": ...} for the logged-in
        // user.
        map.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post().url("https://app.example:8043/pczd/appuser/myGroupsUser").addParams("json",
                json)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(AddGroupMemberActivity.this, "获取群组成员失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String result = jsonObject.getString("result");
                    // Any other result code leaves the list unloaded and shows no message; only
                    // transport failures reach the toast in onError.
                    if ("0".equals(result)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("groupMembers");
                        friendBeanList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<FriendBean>>() {
                        }.getType());
                        setAdapter(friendBeanList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 设置Adapter
     */
    private void setAdapter(List<FriendBean> friendBeanList) {
        // Members of every group are concatenated in group order. A member found in two groups
        // appears twice, each copy with its own checked flag.
        membersBeanList = new ArrayList<>();
        for (int i = 0; i < friendBeanList.size(); i++) {
            membersBeanList.addAll(friendBeanList.get(i).getMembers());
        }
        // A fresh map is built on each load, so reloading clears all selections.
        state = new HashMap<>();
        for (int i = 0; i < membersBeanList.size(); i++) {
            state.put(i, false);
        }
        adapter = new SelectGroupMemberAdapter();
        lv_group_member_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cb_select_all:
                selectAll();
                break;
            case R.id.btn_ok:
                selectGroupMemberOk();
                break;
        }
    }

    /*
     * 选择群组成员后，点击确定
     */
    private void selectGroupMemberOk() {
        // 成员列表尚未加载
        if (membersBeanList == null) {
            return;
        }
        // Checked members are collected in list order; if none are checked, the result holds an
        // empty list.
        List<FriendBean.MembersBean> selectName = new ArrayList<>();
        for (int i = 0; i < membersBeanList.size(); i++) {
            if (state.get(i)) {
                selectName.add(membersBeanList.get(i));
            }
        }
        Intent intent = new Intent();
        // The cast relies on ArrayList being Serializable; the caller reads the list back under
        // "select_name".
        intent.putExtra("select_name", (Serializable) selectName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /*
     * 全选
     */
    private void selectAll() {
        // 成员列表尚未加载
        if (membersBeanList == null) {
            return;
        }
        int num = 0;
        for (int i = 0; i < membersBeanList.size(); i++) {
            if (state.get(i)) {
                num++;
            }
        }
        // When every row is already checked this clears them all, otherwise it checks them all;
        // for example, 2 of 5 checked becomes 5 of 5. An empty list counts as fully checked, so
        // nothing changes.
        for (int j = 0; j < membersBeanList.size(); j++) {
            if (num == membersBeanList.size()) {
                state.put(j, false);
            } else {
                state.put(j, true);
            }
        }
        // OK ends up enabled exactly when the loop just checked every row.
        btn_ok.setEnabled(num != membersBeanList.size());
        adapter.notifyDataSetChanged();
    }

    class SelectGroupMemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return membersBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Flips one row's flag only; the caller must call notifyDataSetChanged to redraw.
         */
        public void setCheckState(int position) {
            state.put(position, !state.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each field below is set on every call to overwrite whatever a
            // previous row left in the view.
            if (convertView == null) {
                convertView = View.inflate(AddGroupMemberActivity.this, R.layout.item_select_group_member, null);
            }
            CheckBox cb_item_select_group_member = (CheckBox) convertView.findViewById(R.id.cb_item_select_group_member);
            ImageView groupIcon = (ImageView) convertView.findViewById(R.id.groupIcon);
            TextView childto = (TextView) convertView.findViewById(R.id.childto);
            TextView tv_note = (TextView) convertView.findViewById(R.id.tv_note);
            if (state.get(position)) {
                cb_item_select_group_member.setChecked(true);
            } else {
                cb_item_select_group_member.setChecked(false);
            }
            FriendBean.MembersBean memberBean = membersBeanList.get(position);
            // The avatar loads from the image endpoint using the member's photo path. The
            // placeholder and error image are chosen by role and by the sex value "女", and any
            // other sex value takes the male icon. Members who are neither patient nor doctor get
            // no image request.
            if (UserInfo.TYPE_PATIENT == memberBean.getType()) {
                if ("女".equals(memberBean.getSex())) {
                    Glide.with(AddGroupMemberActivity.this).load("https://app.example:8043/pczd/appuser/loadImg?path=" + memberBean.getPhoto())
                            .error(R.drawable.icon_patient_women)
                            .placeholder(R.drawable.icon_patient_women)
                            .transform(new GlideCircleTransform(AddGroupMemberActivity.this)).into(groupIcon);
                } else {
                    Glide.with(AddGroupMemberActivity.this).load("https://app.example:8043/pczd/appuser/loadImg?path=" + memberBean.getPhoto())
                            .error(R.drawable.icon_patient_man)
                            .placeholder(R.drawable.icon_patient_man)
                            .transform(new GlideCircleTransform(AddGroupMemberActivity.this)).into(groupIcon);
                }
            } else if (memberBean.getType() == UserInfo.TYPE_DOCOTR) {
                if ("女".equals(memberBean.getSex())) {
                    Glide.with(AddGroupMemberActivity.this).load("https://app.example:8043/pczd/appuser/loadImg?path=" + memberBean.getPhoto())
                            .error(R.drawable.icon_doctor_women)
                            .placeholder(R.drawable.icon_doctor_women)
                            .transform(new GlideCircleTransform(AddGroupMemberActivity.this)).into(groupIcon);
                } else {
                    Glide.with(AddGroupMemberActivity.this).load("https://app.example:8043/pczd/appuser/loadImg?path=" + memberBean.getPhoto())
                            .error(R.drawable.icon_doctor_man)
                            .placeholder(R.drawable.icon_doctor_man)
                            .transform(new GlideCircleTransform(AddGroupMemberActivity.this)).into(groupIcon);
                }
            }
            if (memberBean.getName() != null && !TextUtils.isEmpty(memberBean.getName())) {
                childto.setText(memberBean.getName());
            } else {
                // Without a name, the label is "hx" plus characters 7 to 10 of recipient; for an
                // 11-character recipient these are its last four characters.
                String h = memberBean.getRecipient().substring(7, 11);
                childto.setText("hx" + h);
            }
            if (memberBean.getNote() != null && !TextUtils.isEmpty(memberBean.getNote())) {
                tv_note.setText(memberBean.getNote());
            } else {
                // Cleared explicitly so a recycled row does not keep a previous member's note.
                tv_note.setText("");
            }
            return convertView;
        }
    }
}

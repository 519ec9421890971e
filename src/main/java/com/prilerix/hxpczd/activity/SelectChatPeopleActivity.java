/*
 * Loads the user's contacts from the server, keeps only patient-type entries, and shows them as a
 * checklist. Checked state lives in `state`, a map from row position to a boolean, which the
 * adapter, row clicks, the select-all checkbox and the OK button all read or write.
 * `contactsBeanList`, `state` and `adapter` stay null until the asynchronous response arrives and
 * `setAdapter` runs. `selectAll` and `selectGroupMemberOk` return early until then. Each row click
 * toggles one entry and then re-syncs the select-all checkbox and the OK button's enabled state.
 */
package com.prilerix.hxpczd.activity;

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
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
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
 * 说明：选择要聊天的人的界面
 */

public class SelectChatPeopleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回上一级按钮
     */
    private ImageView iv_back;
    private ListView lv_group_member_list;
    private CheckBox cb_select_all;
    private Button btn_ok;
    /**
     * Keys run from 0 to n-1, matching the indices in `contactsBeanList`. The map is rebuilt with
     * every entry false each time `setAdapter` runs.
     */
    private Map<Integer,Boolean> state;
    private SelectGroupMemberAdapter adapter;
    private List<FriendBean.MembersBean> membersBeanList;
    private List<FriendBean> friendBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_member);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_group_member_list = (ListView) findViewById(R.id.lv_group_member_list);
        cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        iv_back.setOnClickListener(this);
        // The request only starts here, and the list is filled later when the callback runs. The
        // listeners below are attached before any data exists.
        getAllFriends();
        cb_select_all.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        lv_group_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's entry is toggled first, and then all entries are recounted.
                // Example: with 3 rows and 2 checked, `cont` is 2, so select-all is unchecked and
                // OK is enabled. With all 3 checked, select-all becomes checked as well.
                adapter.setCheckState(position);
                adapter.notifyDataSetChanged();
                int cont = 0;
                for(int i=0;i<contactsBeanList.size();i++){
                    if(state.get(i)){
                        cont++;
                    }
                }
                cb_select_all.setChecked((cont==contactsBeanList.size()));
                btn_ok.setEnabled(cont<=0?false:true);
            }
        });

    }
    /**
     * Stays null until the first response whose list passes the length check. It holds only
     * patient-type contacts, so row positions refer to this filtered list.
     */
    private List<ContactsBean> contactsBeanList;
    private void getAllFriends() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        // The request carries only the user's phone and no search term, so the server is asked for
        // the full contact list.
        OkHttpUtils.post()
                .url("https://pczd-server.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(SelectChatPeopleActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                // `list` is read as a generic object and checked through its
                                // string form. An empty array prints as "[]" (2 characters), fails
                                // the `> 3` test, and is skipped, so the adapter is never set.
                                Object list = jsonObject.get("list");
                                if(!TextUtils.isEmpty(list.toString())&&list.toString().length()>3){
                                    JSONArray array = new JSONArray(list.toString());
                                    contactsBeanList = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject json = array.getJSONObject(i);
                                        ContactsBean contactsBean = gson.fromJson(json.toString(), ContactsBean.class);
                                        // Contacts that are not patients are dropped here, before
                                        // positions are assigned.
                                        if (contactsBean.getType() == UserInfo.TYPE_PATIENT) {
                                            contactsBeanList.add(contactsBean);
                                        }
                                    }
                                    setAdapter(contactsBeanList);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * `setAdapter` resets every row to unchecked. The adapter reads the `contactsBeanList` field
     * rather than this parameter, and the two are the same list in the only call shown.
     */
    private void setAdapter(List<ContactsBean> contactsBeanList) {
        state = new HashMap<>();
        for(int i=0;i<contactsBeanList.size();i++){
            state.put(i,false);
        }
        adapter = new SelectGroupMemberAdapter();
        lv_group_member_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
    /**
     * The adapter reads the activity's `contactsBeanList` and `state` directly. `getItem` returns
     * null and `getItemId` returns 0, so only the position identifies a row.
     */
    class SelectGroupMemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contactsBeanList.size();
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
         * 设置点击条目时的状态
         * @param position
         */
        public void setCheckState(int position){
        // `setCheckState` flips the stored boolean. The position must already be a key in `state`,
        // because unboxing a missing value throws.
        state.put(position,!state.get(position));
    }
        private ImageView groupIcon;
        private TextView childto;
        private TextView tv_note;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
            convertView = View.inflate(SelectChatPeopleActivity.this,R.layout.item_select_group_member,null);
        }
        // A recycled row may arrive already checked. The checkbox is therefore set explicitly in
        // both branches below from `state`.
        final CheckBox cb_item_select_group_member = (CheckBox) convertView.findViewById(R.id.cb_item_select_group_member);
            groupIcon = (ImageView) convertView.findViewById(R.id.groupIcon);
            childto = (TextView) convertView.findViewById(R.id.childto);
            tv_note = (TextView) convertView.findViewById(R.id.tv_note);
            if(state.get(position)){
                cb_item_select_group_member.setChecked(true);
            }else{
                cb_item_select_group_member.setChecked(false);
            }
            /**
             * 显示网络数据
             */
            ContactsBean contactsBean = contactsBeanList.get(position);
            // The avatar URL is the server's image endpoint plus the contact's photo path. The
            // same patient icon is used as both placeholder and error image, and the result is
            // cropped to a circle.
            Glide.with(SelectChatPeopleActivity.this)
                    .load("https://pczd-server.example:8043/pczd/appuser/loadImg?path=" + contactsBean.getPhoto())
                    .error(R.drawable.icon_patient_man)
                    .placeholder(R.drawable.icon_patient_man)
                    .transform(new GlideCircleTransform(SelectChatPeopleActivity.this))
                    .into(groupIcon);
            // Without a name, the label falls back to characters 7 to 10 of `recipient`. For
            // example, "abcdefg1234" becomes "hx1234". This requires `recipient` to have at least
            // 11 characters.
            if(contactsBean.getName()!=null && !TextUtils.isEmpty(contactsBean.getName())){
                childto.setText(contactsBean.getName());
            }else{
                String name = contactsBean.getRecipient().substring(7,11);
                childto.setText("hx"+name);
            }
            // The note is set to an empty string when missing, so a recycled row does not keep an
            // earlier contact's note.
            if(contactsBean.getNote()!=null && !TextUtils.isEmpty(contactsBean.getNote())){
                tv_note.setText(contactsBean.getNote());
            }else{
                tv_note.setText("");
            }
            return convertView;
        }
    }
    /**
     * 点击确定按钮
     */
    private void selectGroupMemberOk(){
        // 数据尚未加载时不处理
        if(contactsBeanList==null){
            return;
        }
        // Collects the checked contacts in list order.
        List<ContactsBean> selectName = new ArrayList<>();
        for(int i=0;i<contactsBeanList.size();i++){
            if(state.get(i)){
                selectName.add(contactsBeanList.get(i));
            }
        }

    }
    /**
     * 点击全选按钮
     */
    private void selectAll() {
        // 数据尚未加载时不处理
        if(contactsBeanList==null){
            return;
        }
        // If every row is already checked, all rows are cleared; otherwise all rows are checked.
        // Example: with 2 of 3 checked, all become true and OK is enabled. With 3 of 3 checked,
        // all become false and OK is disabled.
        int cont = 0;
        for(int i=0;i<contactsBeanList.size();i++){
            if(state.get(i)){
                cont++;
            }
        }
        for(int i=0;i<contactsBeanList.size();i++){
            state.put(i,cont!=contactsBeanList.size());
        }
        btn_ok.setEnabled(cont==contactsBeanList.size()?false:true);
        // This refreshes the rows so their checkboxes redraw from the updated `state`.
        adapter.notifyDataSetChanged();
    }
}

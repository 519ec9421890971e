/*
 * Creates a named contact group with chosen members. onCreate reads the existing groups from the
 * "group" extra and binds an empty member list to GroupMemberAdapter. Tapping the add-member row
 * opens AddGroupMemberActivity for a result, and onActivityResult merges the returned members into
 * data without duplicates. savaGroup rejects an empty or already used name, then posts the user's
 * phone, the name and one relationship entry per member, finishing on success. The adapter and the
 * request both read the same data list, so it must be updated before notifyDataSetChanged.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加分组界面
 */

public class AddGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Existing groups, read from the intent and compared by name in savaGroup; this screen never
     * changes them.
     */
    private List<GroupBean> group;
    private ImageView iv_back;
    private TextView tv_save;
    private EditText et_group_name;
    private TextView tv_add_group_member;
    private ListView lv_group_list;
    /**
     * Request code that ties onActivityResult to the member picker.
     */
    private static final int ADD_GROUP_MEMBER = 11;
    /**
     * Members chosen so far; the adapter renders this list and savaGroup serialises it.
     */
    private List<FriendBean.MembersBean> data;
    private GroupMemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_group_name = (EditText) findViewById(R.id.et_group_name);
        tv_add_group_member = (TextView) findViewById(R.id.tv_add_group_member);
        lv_group_list = (ListView) findViewById(R.id.lv_group_list);
        //所有已存在的组名用于判断所要添加的分组名是否存在
        group = (List<GroupBean>) getIntent().getSerializableExtra("group");

        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_add_group_member.setOnClickListener(this);
        data = new ArrayList<>();
        adapter = new GroupMemberAdapter();
        lv_group_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                //保存所编辑的信息
                savaGroup();
                break;
            case R.id.tv_add_group_member:
                //进入选择分组成员界面
                Intent intent = new Intent(this, AddGroupMemberActivity.class);
                startActivityForResult(intent,ADD_GROUP_MEMBER);
                break;
                default:
                    break;
        }
    }

    /**
     * Removes later copies of any element and keeps the first, comparing with equals. j runs down
     * from the end, so a removal never shifts an index still to be visited. For [A,B,A,C,B]: i=0
     * removes index 2, giving [A,B,C,B]; i=1 removes index 3, giving [A,B,C]. Empty and one-item
     * lists skip the loop.
     */
    public void removeDuplicate(List list) {
        for ( int i = 0 ; i < list.size() - 1 ; i ++ ) {
            for ( int j = list.size() - 1 ; j > i; j -- ) {
                if (list. get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case ADD_GROUP_MEMBER:
                // A cancelled picker returns no extra, so the extra is only read on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    List<FriendBean.MembersBean> selectName = (List<FriendBean.MembersBean>) intent.getSerializableExtra("select_name");
                    // New picks are appended to earlier ones and then deduplicated, so opening the
                    // picker twice accumulates members.
                    data.addAll(selectName);
                    removeDuplicate(data);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void savaGroup() {
        String group_name = et_group_name.getText().toString().trim();
        // trim runs first, so a name made only of spaces counts as empty.
        if (group_name == null || TextUtils.isEmpty(group_name)) {
            ToastUtils.showShort(this,"组名不能为空");
            return;
        }else {
            boolean flag = false;
            // Exact, case-sensitive match against every existing name; the loop keeps going after
            // a hit, which only sets the flag again.
            for (int i = 0; i < group.size(); i++) {
                if (group_name.equals(group.get(i).getGroup_name())) {
                    flag = true;
                }
            }
            if (flag) {
                ToastUtils.showShort(this,"该分组已存在");
            }else {
                Map<String,String> params = new HashMap<>();
                params.put("phone", UserInfo.getPhone(this));
                params.put("group_name",group_name);
                Gson gson = new Gson();

                JsonArray array = new JsonArray();
                // Each member becomes a small map of relationship_id and recipientType as text.
                // The map is serialised to a JSON string and added as a string element, so the
                // array holds quoted JSON strings rather than nested objects. An empty data list
                // sends an empty array.
                for (int i = 0; i < data.size();i++) {
                    Map<String,String> relationshipsParams = new HashMap<>();
                    FriendBean.MembersBean bean = data.get(i);
                    String relationship_id = bean.getRelationship_id();
                    int recipientType = bean.getRecipientType();
                    relationshipsParams.put("relationship_id",relationship_id);
                    relationshipsParams.put("recipientType",""+recipientType);
                    String json1 = gson.toJson(relationshipsParams);
                    array.add(json1);
                }
                // The array goes into the outer map as its text, so the final json holds it as a
                // string value.
                params.put("relationships",array.toString());
                String json = gson.toJson(params);

                OkHttpUtils.post().url("https://server.example:8043/pczd/appuser/createGroup")
                        .addParams("json",json)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showShort(AddGroupActivity.this,"系统错误，请稍后再试");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject object = new JSONObject(response.toString());
                                    String result = object.getString("result");
                                    // Only result "0" closes the screen; other results and errors
                                    // keep the form so the user can try again.
                                    if ("0".equals(result)) {
                                        ToastUtils.showShort(AddGroupActivity.this,"创建分组成功");
                                        finish();
                                    }else {
                                        ToastUtils.showShort(AddGroupActivity.this,"系统错误，请稍后再试");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort(AddGroupActivity.this,"系统错误，请稍后再试");
                                }
                            }
                        });
            }
        }

    }

    /**
     * Adapter over data; getItem and getItemId return fixed values, so only getCount and getView
     * depend on the list.
     */
    class GroupMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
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
            // Rows are inflated once and then reused, but the child views are looked up again on
            // every bind.
            if (convertView == null) {
                convertView = View.inflate(AddGroupActivity.this,R.layout.item_group_member,null);
            }

            ImageView groupIcon = (ImageView) convertView.findViewById(R.id.groupIcon);
            TextView childto = (TextView) convertView.findViewById(R.id.childto);
            TextView tv_note = (TextView) convertView.findViewById(R.id.tv_note);

            FriendBean.MembersBean bean = data.get(position);
            // The icon is chosen by member type, then by sex: "女" gets the women's drawable and
            // any other sex the men's. That drawable is both the placeholder and the error image
            // for the photo load. Types other than patient or doctor leave groupIcon as it is.
            if (UserInfo.TYPE_PATIENT == bean.getType()) {
                if ("女".equals(bean.getSex())) {
                    Glide.with(AddGroupActivity.this)
                            .load("https://server.example:8043/pczd/appuser/loadImg?path="+ bean.getPhoto())
                            .error(R.drawable.icon_patient_women)
                            .placeholder(R.drawable.icon_patient_women)
                            .transform(new GlideCircleTransform(AddGroupActivity.this))
                            .into(groupIcon);
                }else {
                    Glide.with(AddGroupActivity.this)
                            .load("https://server.example:8043/pczd/appuser/loadImg?path="+ bean.getPhoto())
                            .error(R.drawable.icon_patient_man)
                            .placeholder(R.drawable.icon_patient_man)
                            .transform(new GlideCircleTransform(AddGroupActivity.this))
                            .into(groupIcon);
                }
            }else if (bean.getType() == UserInfo.TYPE_DOCOTR) {
                if ("女".equals(bean.getSex())) {
                    Glide.with(AddGroupActivity.this)
                            .load("https://server.example:8043/pczd/appuser/loadImg?path="+ bean.getPhoto())
                            .error(R.drawable.icon_doctor_women)
                            .placeholder(R.drawable.icon_doctor_women)
                            .transform(new GlideCircleTransform(AddGroupActivity.this))
                            .into(groupIcon);
                }else {
                    Glide.with(AddGroupActivity.this)
                            .load("https://server.example:8043/pczd/appuser/loadImg?path="+ bean.getPhoto())
                            .error(R.drawable.icon_doctor_man)
                            .placeholder(R.drawable.icon_doctor_man)
                            .transform(new GlideCircleTransform(AddGroupActivity.this))
                            .into(groupIcon);
                }

            }

            // Without a name, the label becomes "hx" plus characters 7 to 10 of recipient, e.g.
            // the last four of an 11-character value. recipient must be at least 11 characters
            // long for this substring.
            if (bean.getName() == null || TextUtils.isEmpty(bean.getName())) {
                String substring = bean.getRecipient().substring(7, 11);
                childto.setText("hx"+substring);
            }else {
                childto.setText(bean.getName());
            }
            // The note is cleared when absent, so a reused row does not keep another member's
            // note.
            if (bean.getNote() != null && !TextUtils.isEmpty(bean.getNote())) {
                tv_note.setText(bean.getNote());
            } else {
                tv_note.setText("");
            }
            return convertView;
        }
    }
}

/*
 * Lets the user choose one group and places the contact from the "bean" extra into it on the
 * server. The group list comes from the "groutData" extra or, when that is absent, from a server
 * query that refills the same list the GroupAdapter was built with. Tapping a row makes it the
 * single checked row. Submitting builds submitParams from the phone, the default group and the
 * checked group, fetches that group's members, appends the contact's relationship if it is
 * missing, and posts the update. When the update returns result "0", or when the contact is
 * already a member, the activity finishes with RESULT_OK and the chosen group_name.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.GroupAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.NewFriendsBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;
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

public class SetGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView iv_back;
    private ListView lv_group_list;
    /**
     * Backing list shared with the adapter, so indices from adapter.getChecked() index straight
     * into it; it must keep the same instance for the adapter to see changes.
     */
    private List<GroupBean> data;
    private GroupAdapter adapter;
    private TextView tv_submit;
    /**
     * Members of the checked group as decoded by the member query; replaced on each query that has
     * members.
     */
    private List<FriendBean.MembersBean> membersBeanList;
    /**
     * Request body for the group update. changGroup creates it, and getMember's callback later
     * adds relationships, so changGroup must run first on every submit.
     */
    private Map<String, String> submitParams;
    /**
     * Contact being moved; its originator is the key for the local ContactDAO lookup.
     */
    private NewFriendsBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_group);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_group_list = (ListView) findViewById(R.id.lv_group_list);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Unchecked cast of the serializable extra; a missing extra gives null, which triggers the
        // fetch below.
        data = (List<GroupBean>) getIntent().getSerializableExtra("groutData");
        bean = (NewFriendsBean) getIntent().getSerializableExtra("bean");
        if (data == null) {
            data = new ArrayList<>();
            // The fetch is asynchronous, so the adapter is first built over this empty list and
            // refreshed later in place.
            getGroupData();
        }
        adapter = new GroupAdapter(this, data);
        lv_group_list.setAdapter(adapter);
        lv_group_list.setOnItemClickListener(this);
    }

    /**
     * Posts the user's phone as a JSON string in the form field "json". On result "0" the "list"
     * array is decoded into GroupBean objects. Any other result, or a body that is not JSON,
     * leaves the list empty with no message; only transport errors show a toast.
     */
    private void getGroupData() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(SetGroupActivity.this));
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post()
                .url("https://app.example:8043/pczd/appuser/myGroups")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(SetGroupActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                JSONArray list = object.getJSONArray("list");
                                // The anonymous TypeToken subclass carries the generic element
                                // type, so Gson builds GroupBean items rather than maps.
                                List<GroupBean> groups = gson.fromJson(list.toString(), new TypeToken<ArrayList<GroupBean>>() {
                                }.getType());
                                // keep the list instance the adapter was built with
                                data.clear();
                                data.addAll(groups);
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
                this.finish();
                break;
            case R.id.tv_submit:
                changGroup();
                break;
        }

    }

    /**
     * Rebuilds submitParams on each submit. def_id is the id of a group with def == 1; if several
     * have it the last one wins, and if none has it the key is left out. -1 from getChecked means
     * no row is checked, and then nothing is sent. Example: group A with def 1 at index 0 and
     * group B checked at index 1 gives phone, def_id of A, group_id and group_name of B, then the
     * member query for B.
     */
    private void changGroup() {
        submitParams = new HashMap<>();
        submitParams.put("phone", UserInfo.getPhone(this));
        for(GroupBean bean : data){
            if(bean.getDef() == 1 ){
                submitParams.put("def_id",bean.getGroup_id());
            }
        }
        int checked = adapter.getChecked();
        if (checked != -1) {
            submitParams.put("group_id", data.get(checked).getGroup_id());
            submitParams.put("group_name", data.get(checked).getGroup_name());
            getMember(data.get(checked).getGroup_id());
        }
    }

    /**
     * Second step of a submit. It fetches the chosen group's members, turns them into a
     * relationships JSON array, adds the contact unless it is already there, then sends the update
     * as a third request nested in this callback.
     */
    private void getMember(String group_id) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post()
                .url("https://app.example:8043/pczd/appuser/queryByGroupId")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(SetGroupActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // Starting from an empty array means that a non-zero result still goes
                            // on to the membership check and sends an update holding only the
                            // contact.
                            String relationships = "[]";
                            if ("0".equals(result)) {
                                Object info = object.get("members");
                                // members is read as a generic value and its text must be longer
                                // than 3 characters, so an empty array "[]" counts as no members.
                                if(!TextUtils.isEmpty(info.toString()) && info.toString().length()>3){
                                    membersBeanList = gson.fromJson(info.toString(), new TypeToken<ArrayList<FriendBean.MembersBean>>() {
                                    }.getType());
                                    JSONArray jsonArray = new JSONArray();
                                    // Each element is itself a Gson-made JSON string, not a nested
                                    // object. For example, relationship 7 with type 2 is stored as
                                    // the string {"relationship_id":"7","recipientType":"2"}; the
                                    // check below parses each string back.
                                    for (int i = 0; i < membersBeanList.size(); i++) {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("relationship_id", membersBeanList.get(i).getRelationship_id());
                                        params.put("recipientType", String.valueOf(membersBeanList.get(i).getRecipientType()));
                                        Gson gson = new Gson();
                                        jsonArray.put(gson.toJson(params));
                                    }
                                    relationships = jsonArray.toString();

                                }else{
                                    relationships = "[]";
                                }

                            }
                            // relationships is "[]" or a serialized array at this point, so the
                            // key is set before the contact check.
                            if (!TextUtils.isEmpty(relationships)) {
                                submitParams.put("relationships", relationships);
                            }
                            ContactDAO contactDAO = new ContactDAO(SetGroupActivity.this);
                            // Reads the local contact for the bean's originator to get its
                            // relationship id and type.
                            ContactsBean contactsBean = contactDAO.queryContact(bean.getOriginator());
                            // add the contact to the group's members unless it is already there
                            boolean inGroup = false;
                            // Parses each string element back into an object and compares
                            // relationship_id. A match anywhere sets inGroup, and the loop still
                            // scans the remaining elements.
                            JSONArray existing = new JSONArray(relationships);
                            for (int i = 0; i < existing.length(); i++) {
                                if (new JSONObject(existing.getString(i)).optString("relationship_id").equals(contactsBean.getRelationship_id())) {
                                    inGroup = true;
                                }
                            }
                            // Already a member: return the checked group's name without sending an
                            // update.
                            if(inGroup){
                                Intent intent = new Intent();
                                intent.putExtra("group_name", data.get(adapter.getChecked()).getGroup_name());
                                setResult(RESULT_OK, intent);
                                SetGroupActivity.this.finish();
                                return;
                            } else {
                                // Appends the contact in the same string-element form as the
                                // existing members, then replaces relationships in submitParams.
                                JSONArray jsonArray = new JSONArray(relationships);
                                Map<String, String> params = new HashMap<String,  String>();
                                params.put("relationship_id", contactsBean.getRelationship_id());
                                params.put("recipientType", String.valueOf(contactsBean.getType()));
                                jsonArray.put(new Gson().toJson(params));
                                relationships = jsonArray.toString();
                                submitParams.put("relationships",relationships);
                            }
                            LogUtils.debug("TAG",new Gson().toJson(submitParams));
                            // The whole submitParams map, serialized again, goes out as the json
                            // field.
                            OkHttpUtils.post()
                                    .url("https://app.example:8043/pczd/appuser/updateGroup")
                                    .addParams("json",new Gson().toJson(submitParams))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Toast.makeText(SetGroupActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                        try {
                                            JSONObject object = new JSONObject(response.toString());
                                            String result = object.getString("result");
                                            // Only result "0" closes the screen; other results
                                            // leave it open with no message.
                                            if ("0".equals(result)) {
                                                Intent intent = new Intent();
                                                // The checked index is read again when the response
                                                // arrives, so the returned name follows whichever
                                                // row is checked at that moment.
                                                int i = adapter.getChecked();
                                                intent.putExtra("group_name", data.get(i).getGroup_name());
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        }
                                    }) ;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Clears the state of every row, then marks only the tapped position. This gives single
     * selection, which changGroup reads through getChecked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < data.size(); i++) {
            adapter.setStateFalse(i);
        }
        adapter.setState(position);
        adapter.notifyDataSetChanged();

    }
}

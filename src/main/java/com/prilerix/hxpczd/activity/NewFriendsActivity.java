/*
 * Shows the user's incoming and accepted doctor or patient relationships in a list, and lets the
 * user open or remove entries. Each onResume empties the contacts list and fires two independent
 * POST requests. One fills contactsBeanList with existing contacts. The other replaces data with
 * relationship records sorted newest first and refreshes NewFriendAdapter, which reads data
 * directly. Tapping a row opens a verify screen (state 2) or a friend screen (state 3) chosen by
 * the record's type, while long-pressing an accepted row asks for confirmation, posts its
 * relationship_id and drops the matching row on success.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.NewFriendsBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_new_friends_title;
    private ListView lv_new_friends_list;
    /**
     * Rows shown by the adapter. getNewFriends replaces this reference entirely, and the adapter
     * re-reads the field on every call, so notifyDataSetChanged alone is enough to show the new
     * list.
     */
    private List<NewFriendsBean> data;
    private NewFriendAdapter adapter;
    /**
     * Existing contacts, passed as an extra to the friend screens. It is emptied on each onResume
     * and refilled by getAllFriend's response, so at any moment it holds only what has arrived so
     * far.
     */
    private List<ContactsBean> contactsBeanList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_new_friends_title = (TextView) findViewById(R.id.tv_new_friends_title);
        lv_new_friends_list = (ListView) findViewById(R.id.lv_new_friends_list);
        iv_back.setOnClickListener(this);
        tv_new_friends_title.setText("新的好友");

        // Starts empty so the adapter's getCount returns 0 until getNewFriends answers.
        data = new ArrayList<>();
        adapter = new NewFriendAdapter();
        lv_new_friends_list.setAdapter(adapter);
        lv_new_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only states 2 and 3 are routed, and only for the doctor and patient types; any
                // other combination leaves the tap with no effect. The tapped record always
                // travels as the bean extra.
                if(data.get(position).getState()==2){
                    if(data.get(position).getType()==UserInfo.TYPE_DOCOTR){
                        Intent intent = new Intent(NewFriendsActivity.this, VerifyDoctorActivity.class);
                        intent.putExtra("bean",data.get(position));
                        startActivity(intent);
                    }
                    else if(data.get(position).getType()==UserInfo.TYPE_PATIENT){
                        Intent intent = new Intent(NewFriendsActivity.this, VerifyPatientActivity.class);
                        intent.putExtra("bean",data.get(position));
                        startActivity(intent);
                    }
                }
                else if(data.get(position).getState()==3){
                    if(data.get(position).getType()==UserInfo.TYPE_DOCOTR){
                        Intent intent = new Intent(NewFriendsActivity.this, FriendDoctorActivity.class);
                        intent.putExtra("bean",data.get(position));
                        // The cast works because the field is declared with an ArrayList, which is
                        // Serializable.
                        intent.putExtra("data", (Serializable) contactsBeanList);
                        startActivity(intent);
                    }
                    else if(data.get(position).getType()==UserInfo.TYPE_PATIENT){
                        Intent intent = new Intent(NewFriendsActivity.this, FriendPatientActivity.class);
                        intent.putExtra("bean",data.get(position));
                        intent.putExtra("data", (Serializable) contactsBeanList);
                        startActivity(intent);
                    }
                }
            }
        });
        lv_new_friends_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NewFriendsBean bean = data.get(position);
                // Only accepted (state 3) rows can be cleared; long presses on other rows show
                // nothing.
                if(bean.getState()==3){
                    notityClear(bean.getRelationship_id(),position);
                }
                // Returning true consumes the long press, so the short click handler does not also
                // run for the same touch.
                return true;
            }
        });
    }

    /**
     * Builds a non-cancelable dialog, so back and outside taps cannot close it. The clearing
     * action is attached to the negative button, which carries the confirm label, while the
     * positive button carries the cancel label and only dismisses.
     */
    private void notityClear(final String relationship_id, final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("是否清除该条记录");
        builder.setCancelable(false);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearFriend(relationship_id,position);
            }
        });
        builder.setPositiveButton("取消", null);
        builder.show();
    }

    /**
     * Posts the relationship_id as a JSON string in the json form field. On result "0" the row is
     * found again by that id rather than by position, so the removal still hits the right record
     * even if data was replaced in the meantime; position is not used here.
     */
    private void clearFriend(final String relationship_id, final int position){
        Map<String,String> params = new HashMap<>();
        params.put("relationship_id",relationship_id);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/refused")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(NewFriendsActivity.this,"系统错误");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A non-JSON body or a missing result key throws JSONException and
                            // ends in the same error toast as a non-zero result.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if("0".equals(result)){
                                ToastUtils.showShort(NewFriendsActivity.this,"删除成功");

                                // Only the first matching entry is removed; if nothing matches,
                                // the list stays as it is and the adapter is still refreshed.
                                for (int i = 0; i < data.size(); i++) {
                                    if (TextUtils.equals(data.get(i).getRelationship_id(), relationship_id)) {
                                        data.remove(i);
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                ToastUtils.showShort(NewFriendsActivity.this,"系统错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(NewFriendsActivity.this,"系统错误");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps contacts from piling up across resumes, because getAllFriend only
        // appends. Both requests run at the same time and their responses may arrive in either
        // order.
        contactsBeanList.clear();
        getAllFriend();
        getNewFriends();
    }

    private void getNewFriends(){
        Map<String,String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/newMyDoctorsOrPatients")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(NewFriendsActivity.this,"获取新的好友失败");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String result = jsonObject.getString("result");
                            if("0".equals(result)){
                                JSONArray list = jsonObject.getJSONArray("list");
                                    // Gson builds a fresh ArrayList, which replaces the previous
                                    // data reference instead of filling it.
                                    data = gson.fromJson(list.toString(), new TypeToken<ArrayList<NewFriendsBean>>() {}.getType());
                                    Collections.sort(data, new Comparator<NewFriendsBean>() {
                                        @Override
                                        public int compare(NewFriendsBean lhs, NewFriendsBean rhs) {
                                            // Descending by createTime: for lhs=5 and rhs=9 the
                                            // result is 4, which is positive, so the record with 9
                                            // is placed first.
                                            return rhs.getCreateTime()-lhs.getCreateTime();
                                        }
                                    });
                                    adapter.notifyDataSetChanged();
                            }
                            else {
                                ToastUtils.showShort(NewFriendsActivity.this,"获取新的好友失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(NewFriendsActivity.this,"获取新的好友失败");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 获取所有好友
     */
    private void getAllFriend(){
        // Reads the phone through the application context rather than the activity, and serializes
        // it as a one-key JSON object like the other requests.
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        final Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpUtils.post()
                .url("https://server.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(NewFriendsActivity.this,"获取好友失败");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            // get throws JSONException when list is absent, and that is only
                            // logged. The result field is not checked here, and the cast requires
                            // list to be a JSON array.
                            Object o = obj.get("list");
                            if(o!=null){
                                if(o.toString().length()>0){
                                    JSONArray data = (JSONArray) o;
                                    for(int i=0;i<data.length();i++){
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        ContactsBean contactsBean = gson.fromJson(jsonObject.toString(), ContactsBean.class);
                                        // Appends to contactsBeanList, relying on the clear done
                                        // in onResume just before the request.
                                        contactsBeanList.add(contactsBean);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the activity's data field on every call, so swapping data in getNewFriends takes
     * effect on the next notifyDataSetChanged. getItem and getItemId return fixed values, so the
     * click handlers index data directly instead of using the adapter.
     */
    class NewFriendAdapter extends BaseAdapter {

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

            // Inflates only when no recycled row is offered; the child views are looked up again
            // on every bind.
            if(convertView==null){
                convertView = View.inflate(NewFriendsActivity.this,R.layout.item_new_friends,null);
            }
            ImageView iv_item_new_friends_head = (ImageView) convertView.findViewById(R.id.iv_item_new_friends_head);
            TextView tv_item_new_friends_name = (TextView) convertView.findViewById(R.id.tv_item_new_friends_name);
            TextView tv_item_new_friends_state = (TextView) convertView.findViewById(R.id.tv_item_new_friends_state);

            if(data.get(position).getName()==null || TextUtils.isEmpty(data.get(position).getName())){
                // With no name, shows "hx" followed by characters 7 through 10 of originator. For
                // an 11-character originator that is its last four characters; an originator
                // shorter than 11 characters makes substring throw
                // StringIndexOutOfBoundsException.
                tv_item_new_friends_name.setText("hx"+data.get(position).getOriginator().substring(7,11));
            }
            else {
                tv_item_new_friends_name.setText(data.get(position).getName());
            }
            if(data.get(position).getState()==2){//新的好友，需要验证
                // Colors come from resources on every bind, so a recycled row always gets the
                // color matching its current state.
                tv_item_new_friends_state.setTextColor(getResources().getColor(R.color.red_normal));
                if(data.get(position).getType()==UserInfo.TYPE_DOCOTR){
                    tv_item_new_friends_state.setText("新的医生");
                }
                else if(data.get(position).getType()==UserInfo.TYPE_PATIENT){
                    tv_item_new_friends_state.setText("新的患者");
                }
            }
            else if(data.get(position).getState()==3){//好友，已验证
                tv_item_new_friends_state.setTextColor(getResources().getColor(R.color.color_999999));
                tv_item_new_friends_state.setText("已接受");
            }


            // The avatar URL appends the record's photo path as the path query value. The
            // type-specific default drawable is shown while loading and on failure, and the loaded
            // image is passed through GlideCircleTransform before display.
            if(data.get(position).getType()==UserInfo.TYPE_DOCOTR){//是医生
                Glide.with(NewFriendsActivity.this)
                        .load("https://server.example:8043/pczd/appuser/loadImg?path="+data.get(position).getPhoto())
                        .error(R.drawable.icon_doctor_default)
                        .placeholder(R.drawable.icon_doctor_default)
                        .transform(new GlideCircleTransform(NewFriendsActivity.this))
                        .into(iv_item_new_friends_head);
            }
            else if(data.get(position).getType()==UserInfo.TYPE_PATIENT){//是患者
                Glide.with(NewFriendsActivity.this)
                        .load("https://server.example:8043/pczd/appuser/loadImg?path="+data.get(position).getPhoto())
                        .error(R.drawable.icon_patient_man)
                        .placeholder(R.drawable.icon_patient_man)
                        .transform(new GlideCircleTransform(NewFriendsActivity.this))
                        .into(iv_item_new_friends_head);
            }
            // The same view is returned whether it was inflated or recycled, and the list holds
            // onto it for reuse.
            return convertView;
        }

    }

}

/*
 * Shows a friend doctor's details and lets the current user edit the note for that friend, pick a
 * group and open a chat. onCreate reads a NewFriendsBean and an optional contacts list from the
 * Intent and prefills the note from the contact whose recipient matches the friend's originator
 * phone. It then starts two independent requests: one for the doctor profile, tagged so onDestroy
 * cancels it, and one for the user's group list. Edits made in SetNoteActivity and
 * SetGroupActivity come back through onActivityResult. They go to the server only when submit is
 * pressed, which sends the note and, if the group id changed, queries that group's members. Every
 * request posts a JSON string as the single "json" form field and parses a JSON reply.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.NewFriendsBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.GlideCircleTransform;
import com.prilerix.hxpczd.utils.ToastUtils;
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
 * 好友医生界面的详细信息
 */

public class FriendDoctorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_head_image;
    private TextView tv_doctor_keshi;
    private TextView tv_doctor_zhiwu;
    private TextView et_note;
    private TextView tv_move_group;
    private LinearLayout ll_update_note;
    private Button btn_send_message;
    /**
     * Friend being shown; its originator is used as the friend's phone for the note lookup, the
     * profile request, the note submit and the chat, so the Intent must carry it.
     */
    private NewFriendsBean bean;
    /**
     * Optional; used only to prefill the note.
     */
    private List<ContactsBean> contactsBeanList;
    private TextView tv_doctor_name;
    private TextView tv_user_info;
    /**
     * Null until the profile reply arrives; before then the user-info button does nothing.
     */
    private DoctorInformation doctorInformation;
    private static final int SET_NOTE = 11;
    /**
     * Null until the myGroups reply arrives; while null, the group screen opens without the group
     * list or the bean extras.
     */
    private List<GroupBean> groupData;
    /**
     * Id of the group shown as current; it starts empty and is set only when the first server
     * group is flagged as default. submitGroup compares it with new_group_id.
     */
    private String group_id = "";
    private static final int SELECT_GROUP = 12;
    /**
     * Compared against group_id in submitGroup; a null or empty value counts as no group change.
     */
    private String new_group_id;
    private TextView tv_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_doctor);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctor_zhiwu = (TextView) findViewById(R.id.tv_doctor_zhiwu);
        tv_doctor_keshi = (TextView) findViewById(R.id.tv_doctor_keshi);
        et_note = (TextView) findViewById(R.id.et_note);
        tv_move_group = (TextView) findViewById(R.id.tv_move_group);
        tv_user_info = (TextView) findViewById(R.id.tv_user_info);
        ll_update_note = (LinearLayout) findViewById(R.id.ll_update_note);
        btn_send_message = (Button) findViewById(R.id.btn_send_message);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        bean = (NewFriendsBean) getIntent().getSerializableExtra("bean");
        contactsBeanList = (List<ContactsBean>) getIntent().getSerializableExtra("data");
        //设置备注信息
        if (contactsBeanList != null) {
            // The loop does not stop at the first match, so if several contacts match, the last
            // one's note is shown.
            for (int i = 0; i < contactsBeanList.size(); i++) {
                if (bean.getOriginator().equals(contactsBeanList.get(i).getRecipient())) {
                    et_note.setText(contactsBeanList.get(i).getNote());
                }
            }
        }

        // The name from the Intent appears at once; department, title and photo fill in when
        // getDoctorInfo returns.
        tv_doctor_name.setText(bean.getName());
        getDoctorInfo(bean.getOriginator());
        getGroupData();

        iv_back.setOnClickListener(this);
        btn_send_message.setOnClickListener(this);
        tv_user_info.setOnClickListener(this);
        ll_update_note.setOnClickListener(this);
        tv_move_group.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        et_note.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only getDoctorInfo tags its request with this activity, so only that call is cancelled
        // here; the group, note and member requests are untagged.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_move_group:
                Intent intent = new Intent(FriendDoctorActivity.this, SetGroupActivity.class);
                if (groupData != null) {
                    // The extra key is exactly "groutData", so SetGroupActivity has to read that
                    // same spelling.
                    intent.putExtra("groutData", (Serializable) groupData);
                    intent.putExtra("bean", bean);
                }
                startActivityForResult(intent, SELECT_GROUP);
                break;
            case R.id.tv_user_info:
                if (doctorInformation != null) {
                    Intent intent1 = new Intent(FriendDoctorActivity.this, DoctorIndormationActivity.class);
                    intent1.putExtra("bean", doctorInformation);
                    startActivity(intent1);
                }
                break;
            case R.id.btn_send_message:
                sendMessage();
                break;
            case R.id.tv_submit:
                submitInfo();
                break;
            case R.id.et_note:
                setNote();
                break;
        }
    }

    //提交信息
    private void submitInfo() {
        //提交备注信息
        submitNote();
        //处理分组变化
        submitGroup();
    }

    /**
     * 分组发生变化时获取新分组的成员
     */
    private void submitGroup() {
        // A request is made only for a non-empty new id that differs from the current one; for
        // example, group_id "" with new_group_id "5" queries group 5, while "5" with "5" does
        // nothing.
        if (new_group_id != null && !TextUtils.isEmpty(new_group_id)) {
            if (!group_id.equals(new_group_id)) {
                getAllMember(new_group_id);
            }
        }
    }

    /**
     * 获取每个分组的成员
     *
     * @param group_id 分组id
     */
    private void getAllMember(String group_id) {
        // Body is {"group_id": "<id>"}, sent as the "json" form field.
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/queryByGroupId")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }

    private void submitNote() {
        String note = et_note.getText().toString();
        // An empty note sends nothing and shows no message.
        if (note != null && !TextUtils.isEmpty(note)) {
            Map<String, String> params = new HashMap<>();
            // Originator is the logged-in user's phone and recipient is the friend's phone, so the
            // note belongs to this user's view of the friend.
            params.put("originator", UserInfo.getPhone(this));
            params.put("recipient", bean.getOriginator());
            params.put("note", note);
            final Gson gson = new Gson();
            String json = gson.toJson(params);
            OkHttpUtils
                    .post()
                    .url("https://api.example:8043/pczd/appuser/modifyRemark")
                    .addParams("json", json)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showShort(FriendDoctorActivity.this, "修改失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response.toString());
                                String result = object.getString("result");
                                // Only result "0" shows a success toast; other results stay
                                // silent.
                                if (result.equals("0")) {
                                    ToastUtils.showShort(FriendDoctorActivity.this, "修改成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    private void setNote() {
        Intent intent = new Intent(this, SetNoteActivity.class);
        // The friend's phone and the current trimmed note are passed so SetNoteActivity can
        // prefill its editor.
        intent.putExtra("phone", bean.getOriginator());
        intent.putExtra("note", et_note.getText().toString().trim());
        startActivityForResult(intent, SET_NOTE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the displayed group name is updated here; group_id and new_group_id keep their
        // values.
        if (requestCode == SELECT_GROUP && resultCode == RESULT_OK) {
            String group_name = data.getStringExtra("group_name");
            tv_move_group.setText(group_name);
        }
        //接受新的备注信息
        if (resultCode == SELECT_GROUP && requestCode == SET_NOTE) {
            String note = data.getStringExtra("note");
            et_note.setText(note);
        }
    }

    private void sendMessage() {
        Intent intent = new Intent(this, ECChatActivity.class);
        // Originator and recipient are both set to the friend's phone, and the userId extra is
        // that same phone, so the chat is keyed on the friend.
        FriendBean.MembersBean membersBean = new FriendBean.MembersBean();
        membersBean.setName(bean.getName());
        membersBean.setOriginator(bean.getOriginator());
        membersBean.setRecipient(bean.getOriginator());
        membersBean.setPhoto(bean.getPhoto());
        intent.putExtra("userId", bean.getOriginator());
        intent.putExtra("bean", membersBean);
        startActivity(intent);
    }

    /**
     * 获取用户信息
     *
     * @param phone 手机号
     */
    private void getDoctorInfo(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/dtInformation")
                .addParams("json", json)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(FriendDoctorActivity.this, "获取医生信息失败，请检查网络");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            // The profile is read from the "dtInformation" field and mapped by
                            // Gson; if that field is missing, a JSONException is logged and
                            // doctorInformation stays null.
                            String dtInformation = object.getString("dtInformation");
                            doctorInformation = gson.fromJson(dtInformation, DoctorInformation.class);
                            showInfo(doctorInformation);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取所有好友分组
    private void getGroupData() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/myGroups")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            // The list is parsed only for result "0"; any other result leaves
                            // groupData null and the group label unchanged.
                            if ("0".equals(result)) {
                                JSONArray list = object.getJSONArray("list");
                                groupData = gson.fromJson(list.toString(), new TypeToken<ArrayList<GroupBean>>() {
                                }.getType());
                                //只检查第一个分组是否为默认分组
                                int i = 0;
                                // Only index 0 is checked, and the size test keeps an empty list
                                // from throwing. When the first group's def is 1, its name and id
                                // become the current group.
                                if (i < groupData.size() && 1 == groupData.get(i).getDef()) {
                                    tv_move_group.setText(groupData.get(i).getGroup_name());
                                    group_id = groupData.get(i).getGroup_id();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showInfo(DoctorInformation bean) {
        tv_doctor_keshi.setText(bean.getDepartment());
        tv_doctor_zhiwu.setText(bean.getAppellation());
        // A sex of "女" uses the female default avatar as both placeholder and error image; any
        // other value, null included, uses the male one. Both branches crop the photo into a
        // circle.
        if ("女".equals(bean.getSex())) {
            Glide
                    .with(this)
                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto())
                    .error(R.drawable.icon_doctor_women)
                    .placeholder(R.drawable.icon_doctor_women)
                    .transform(new GlideCircleTransform(this))
                    .into(iv_head_image);
        } else {
            Glide
                    .with(this)
                    .load("https://api.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto())
                    .error(R.drawable.icon_doctor_man)
                    .placeholder(R.drawable.icon_doctor_man)
                    .transform(new GlideCircleTransform(this))
                    .into(iv_head_image);
        }
    }
}

/*
 * Shows one contact's profile screen: it reads a NewFriendsBean and an optional ContactsBean list
 * from the launching Intent, then fills in the name and the saved note. It also starts two
 * asynchronous requests, one for the contact's patient details and one for the signed-in user's
 * group list. Each request posts a single form field, json, holding a Gson-encoded map. Their
 * callbacks fill patientInformationBean, groupData and group_id, which the click handlers read
 * later. Note and group edits happen in child screens started for a result and come back through
 * onActivityResult; the submit button then posts the note and, when the chosen group differs from
 * the default, queries that group.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.GroupBean;
import com.prilerix.hxpczd.bean.NewFriendsBean;
import com.prilerix.hxpczd.bean.PatientInformationBean;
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
 * 医生好友界面
 */
public class FriendPatientActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back, iv_head_image;
    private Button btn_send_message;
    private TextView tv_patient_name, et_note, tv_move_group, tv_user_info, tv_submit;
    /**
     * Request codes that let onActivityResult tell the note editor's reply apart from the group
     * picker's.
     */
    final static private int SET_NOTE = 11;
    final static private int SELECT_GROUP = 12;
    /**
     * The contact passed in by the caller; its originator is used as the contact's phone in the
     * patient lookup, the note update, the child screens and the chat screen, so onCreate needs it
     * to be non-null.
     */
    private NewFriendsBean bean;
    private List<ContactsBean> contactsBeanList;
    private List<GroupBean> groupData;
    /**
     * Null until the patient lookup succeeds; the view-profile click does nothing while it is
     * null.
     */
    private PatientInformationBean patientInformationBean;
    /**
     * group_id holds the id of the group flagged as default once the group list loads, and is
     * empty before then; submitGroup compares new_group_id with it to decide whether to send
     * anything.
     */
    private String group_id = "", new_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_patient);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
        tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
        et_note = (TextView) findViewById(R.id.et_note);
        tv_move_group = (TextView) findViewById(R.id.tv_move_group);
        tv_user_info = (TextView) findViewById(R.id.tv_user_info);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        btn_send_message = (Button) findViewById(R.id.btn_send_message);

        bean = (NewFriendsBean) getIntent().getSerializableExtra("bean");
        contactsBeanList = (List<ContactsBean>) getIntent().getSerializableExtra("data");
        // Finds the saved note for this contact by matching its originator against each entry's
        // recipient; if several entries match, the last one wins, and without the list the note
        // keeps its layout text.
        if (contactsBeanList != null) {
            for (int i = 0; i < contactsBeanList.size(); i++) {
                if (bean.getOriginator().equals(contactsBeanList.get(i).getRecipient())) {
                    et_note.setText(contactsBeanList.get(i).getNote());
                }
            }
        }
        // Both requests are asynchronous, so the avatar and the default group appear later while
        // onCreate carries on without waiting.
        getPatientInfo(bean.getOriginator());
        getGroupData();
        // With no name, falls back to hx plus characters 7 to 10 of the originator, e.g.
        // 13800001234 gives hx1234; an originator shorter than 11 characters makes substring
        // throw.
        if (TextUtils.isEmpty(bean.getName())) {
            tv_patient_name.setText("hx" + bean.getOriginator().substring(7, 11));
        } else {
            tv_patient_name.setText(bean.getName());
        }
        iv_back.setOnClickListener(this);
        tv_user_info.setOnClickListener(this);
        btn_send_message.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_move_group.setOnClickListener(this);
        et_note.setOnClickListener(this);
    }

    /**
     * Posts {"phone":...} in the json field, reads the ptInformation entry of the reply and hands
     * the parsed bean to showInfo; a reply without that key lands in the JSONException catch and
     * leaves the bean null.
     */
    private void getPatientInfo(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://pczd.example:8043/pczd/appuser/ptInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    // A network failure only shows a toast, and patientInformationBean stays null.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(FriendPatientActivity.this, "获取患者信息失败，请检查网络");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String dtInformation = jsonObject.getString("ptInformation");
                            patientInformationBean = gson.fromJson(dtInformation, PatientInformationBean.class);
                            showInfo(patientInformationBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Loads the groups of the signed-in user, keyed by the phone from UserInfo rather than the
     * contact's, and accepts them only when result is the string 0.
     */
    private void getGroupData() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(this));
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://pczd.example:8043/pczd/appuser/myGroups")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    // Failures are ignored, so groupData stays null and the group picker is then
                    // opened without extras.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());

                            String result = jsonObject.getString("result");

                            if ("0".equals(result)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");

                                // A TypeToken is needed because Gson cannot learn a generic list's
                                // element type from the raw class.
                                groupData = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<GroupBean>>() {
                                }.getType());
                                // 查找默认分组
                                for (int i = 0; i < groupData.size(); i++) {
                                    // The first group whose def equals 1 is shown and remembered;
                                    // with none, the label keeps its layout text and group_id
                                    // stays empty.
                                    if (1 == groupData.get(i).getDef()) {
                                        tv_move_group.setText(groupData.get(i).getGroup_name());
                                        group_id = groupData.get(i).getGroup_id();
                                        break;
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
     * Chooses the fallback avatar by sex: only the exact string 女 selects the women icon, and any
     * other or missing value uses the man icon. The same drawable serves as the placeholder while
     * loading and as the error image, and the photo path is appended unencoded to the loadImg
     * query.
     */
    private void showInfo(PatientInformationBean bean) {
        if (bean != null) {
            if (bean.getSex() != null) {
                if ("女".equals(bean.getSex())) {
                    Glide.with(this).load("https://pczd.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto()).error(R.drawable.icon_patient_women)
                            .placeholder(R.drawable.icon_patient_women).transform(new GlideCircleTransform(this)).into(iv_head_image);
                } else {
                    Glide.with(this).load("https://pczd.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto()).error(R.drawable.icon_patient_man)
                            .placeholder(R.drawable.icon_patient_man).transform(new GlideCircleTransform(this)).into(iv_head_image);
                }
            } else {
                Glide.with(this).load("https://pczd.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto()).error(R.drawable.icon_patient_man)
                        .placeholder(R.drawable.icon_patient_man).transform(new GlideCircleTransform(this)).into(iv_head_image);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回

                finish();

                break;
            // The group list and the contact are attached under the keys groutData and bean only
            // once the group list has loaded; the picker's reply returns under SELECT_GROUP.
            case R.id.tv_move_group://分组移动到
                Intent in = new Intent(FriendPatientActivity.this, SetGroupActivity.class);
                if (groupData != null) {
                    in.putExtra("groutData", (Serializable) groupData);
                    in.putExtra("bean", bean);
                }
                startActivityForResult(in, SELECT_GROUP);
                break;
            case R.id.tv_user_info://查看资料
                if (patientInformationBean != null) {
                    Intent intent = new Intent(FriendPatientActivity.this, PatientDetilesActivity.class);
                    intent.putExtra("bean", patientInformationBean);
                    startActivity(intent);
                }
                break;
            case R.id.btn_send_message://发消息

                sendMessage();


                break;
            case R.id.tv_submit://提交
                submitInfo();

                break;
            case R.id.et_note://设置备注

                setNote();

                break;
        }
    }

    /**
     * The note request goes out first, then the group one; they are independent and neither waits
     * for the other.
     */
    private void submitInfo() {
        submitNote();
        submitGroup();

    }

    private void submitGroup() {
        // Fires only when new_group_id is set and not equal to group_id, e.g. default 3 with 5
        // chosen sends, while 3 chosen sends nothing.
        if (null != new_group_id && (!TextUtils.isEmpty(new_group_id)) && !group_id.equals(new_group_id)) {
            getAllMember(new_group_id);
        }


    }

    /**
     * The parameter shadows the field of the same name, so the id posted as {"group_id":...} is
     * the one passed in.
     */
    private void getAllMember(String group_id) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        final Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://pczd.example:8043/pczd/appuser/queryByGroupId")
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

    /**
     * Sends the note text currently on screen as a remark from the signed-in user to this contact;
     * an empty label sends nothing.
     */
    private void submitNote() {
        String note = et_note.getText().toString();
        if (null != note && !TextUtils.isEmpty(note)) {
            Map<String, String> params = new HashMap<>();
            params.put("originator", UserInfo.getPhone(this));
            params.put("recipient", bean.getOriginator());
            params.put("note", note);
            final Gson gson = new Gson();
            String json = gson.toJson(params);
            OkHttpUtils
                    .post()
                    .url("https://pczd.example:8043/pczd/appuser/modifyRemark")
                    .addParams("json", json)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showShort(FriendPatientActivity.this, "修改备注失败，请检查网络");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                String result = jsonObject.getString("result");
                                // Shows the success toast only when result is 0; any other result
                                // ends silently.
                                if (result.equals("0")) {
                                    ToastUtils.showShort(FriendPatientActivity.this, "修改成功");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Opens the note editor with the contact's phone and the trimmed current note; the edited text
     * comes back through onActivityResult under SET_NOTE.
     */
    private void setNote() {

        Intent in = new Intent(FriendPatientActivity.this, SetNoteActivity.class);
        in.putExtra("phone", bean.getOriginator());
        in.putExtra("note", et_note.getText().toString().trim());
        startActivityForResult(in, SET_NOTE);
    }

    /**
     * 获取activity的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The note editor's reply is accepted only with result code 12 rather than RESULT_OK; that
        // code alone updates the label, which submitNote reads later.
        if (requestCode == SET_NOTE && resultCode == 12) {
            String note = data.getStringExtra("note");
            et_note.setText(note);
        }
        // Only the displayed group name is taken from the returned group_name extra.
        if (requestCode == SELECT_GROUP && resultCode == RESULT_OK) {
            String group_name = data.getStringExtra("group_name");
            tv_move_group.setText(group_name);
        }
    }

    /**
     * Builds a member record from the contact, with both originator and recipient set to the
     * contact's phone, and opens the chat screen with it and the userId extra.
     */
    private void sendMessage() {
        Intent conversation = new Intent(FriendPatientActivity.this, ECChatActivity.class);
        conversation.putExtra("userId", bean.getOriginator());
        FriendBean.MembersBean memberBean = new FriendBean.MembersBean();
        memberBean.setName(bean.getName());
        memberBean.setOriginator(bean.getOriginator());
        memberBean.setRecipient(bean.getOriginator());
        memberBean.setPhoto(bean.getPhoto());
        conversation.putExtra("userId", bean.getOriginator());
        conversation.putExtra("bean", memberBean);
        startActivity(conversation);

    }
}

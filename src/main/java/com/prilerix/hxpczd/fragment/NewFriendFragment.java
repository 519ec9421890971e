/*
 * Shows the signed-in user's friends as a pinned-header expandable list with a header row, a
 * special-care group of focused members and the server's groups, and keeps a local contact table
 * in step. initData starts four requests: the grouped list (cached copy first, then network), the
 * flat contact list which is written into ContactDAO, the user's own profile, and the
 * pending-request count. The count and the list can arrive in either order, so a count response
 * rebuilds the list; each rebuild creates a new adapter and wires its header, delete and click
 * listeners. Pull-to-refresh and every resume after the first repeat the count and list requests,
 * and onStop cancels those tagged with this fragment.
 */
package com.prilerix.hxpczd.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.DoctorInformationActivity;
import com.prilerix.hxpczd.activity.GuideActivity;
import com.prilerix.hxpczd.activity.MipcaActivityCapture;
import com.prilerix.hxpczd.activity.MyQRCodeActivity;
import com.prilerix.hxpczd.activity.NewFriendsActivity;
import com.prilerix.hxpczd.activity.PatientDataActivity;
import com.prilerix.hxpczd.activity.SearchActivity;
import com.prilerix.hxpczd.adapter.FriendGroupAdapter;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.NewFriendsBean;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.prilerix.hxpczd.view.PinnedHeaderExpandableListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.CollationKey;
import java.text.Collator;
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

public class NewFriendFragment extends BaseFragment {
    /**
     * Request code for the camera permission asked for by the scanner entry;
     * onRequestPermissionsResult matches on it to open the scanner once granted.
     */
    private static final int PERMISSIONS_REQUEST_MAKE_PHOTO = 11;
    private PtrClassicFrameLayout ptr_layout;
    /**
     * Set only by a pull-to-refresh, so that getFriendList's success or error callback ends the
     * refresh animation and then clears it.
     */
    private boolean isRefresh = false;

    private FriendGroupAdapter adapter;
    private ContactDAO dao;
    /**
     * Last parsed group list; after setAdapter it also holds the special-care group at index 0.
     * updateGroup reads it to find the default group and does nothing while it is null.
     */
    private List<FriendBean> friendBeanList;
    /**
     * Pending-request count passed to the adapter header; empty until a getNewFriends response
     * with a non-empty list sets it, and reset to empty before each reload.
     */
    private String newFriendCount = "";
    private PinnedHeaderExpandableListView explistview;
    private SharedPreferences prefs;
    /**
     * Lets onResume skip the first resume, since initData already issues the same requests.
     */
    private Boolean first = true;

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_new_relation, null);
        explistview = (PinnedHeaderExpandableListView) view.findViewById(R.id.explistview);
        ptr_layout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_layout);
        shouGuide();
        return view;
    }

    /**
     * Opens GuideActivity with a doctor or patient extra when the matching prefs flag is unset; a
     * missing key reads as false, and this method writes neither flag.
     */
    private void shouGuide() {
        prefs = context.getSharedPreferences("guide", 0);
        boolean isFirstNewFriend = prefs.getBoolean("isFirstNewFriend", false);
        if (!isFirstNewFriend) {
            if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())) {
                Intent intent = new Intent(context, GuideActivity.class);
                intent.putExtra("doctor_first_friend", true);
                startActivity(intent);
            }
        }
        boolean isFirstNewFriendPatient = prefs.getBoolean("isFirstNewFriendPatient", false);
        if (!isFirstNewFriendPatient) {
            if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())) {
                Intent intent = new Intent(context, GuideActivity.class);
                intent.putExtra("patient_first_friend", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        newFriendCount="";
        // The requests start before dao is assigned; the handlers that use dao run only once a
        // response arrives.
        getFriendList();
        getAllFriend();
        getUserInfo();
        getNewFriends();
        dao = new ContactDAO(context);
        // Pull-to-refresh reloads only the count and the grouped list; the contact table and own
        // profile are not refetched here.
        ptr_layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list content is scrolled to its top, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Marks this refresh so the getFriendList callback calls refreshComplete.
                isRefresh = true;
                newFriendCount="";
                //refresh data here
                getNewFriends();
                getFriendList();
            }
        });
    }

    private void getUserInfo() {
        // Fetches the own profile by user type; any other type fetches nothing.
        if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())) {//获取患者信息
            getPatientInfo();
        } else if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())) {//医生获取信息
            getDoctorInfo();
        }
    }

    /**
     * Posts the phone as a JSON string under the form field json; this request carries no tag, so
     * onStop does not cancel it, and failures are ignored.
     */
    private void getDoctorInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(getContext()));
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/dtInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parserDoctorInfo(response.toString());
                    }
                });
    }

    /**
     * Only result "0" proceeds. A dtInformation value whose text is three characters or shorter,
     * such as {} or [], is skipped; otherwise it is mapped to DoctorInformation and stored as a
     * contact with the user's own phone in two fields and -1 in both numeric fields. A missing key
     * throws JSONException, which is only logged.
     */
    private void parserDoctorInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String result = object.getString("result");
            if ("0".equals(result)) {
                Object dtInformation = object.get("dtInformation");
                if (dtInformation.toString().length() > 3) {
                    Gson gson = new Gson();
                    DoctorInformation doctorInformation = gson.fromJson(dtInformation.toString(), DoctorInformation.class);
                    ContactsBean bean = new ContactsBean("", doctorInformation.getName(), -1, -1, doctorInformation.getPhoto(), UserInfo.getPhone(App.getmContext()), UserInfo.getPhone(App.getmContext()), "");
                    dao.addContact(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getDoctorInfo against the patient endpoint; also untagged, with errors ignored.
     */
    private void getPatientInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(App.getmContext()));
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/ptInformation")
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parserPatientInfo(response.toString());
                    }
                });
    }

    /**
     * Mirrors parserDoctorInfo using the ptInformation key and PatientInformationBean.
     */
    private void parserPatientInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String result = object.getString("result");
            if ("0".equals(result)) {
                Object dtInformation = object.get("ptInformation");
                if (dtInformation.toString().length() > 3) {
                    Gson gson = new Gson();
                    PatientInformationBean patientInformationBean = gson.fromJson(dtInformation.toString(), PatientInformationBean.class);
                    ContactsBean bean = new ContactsBean("", patientInformationBean.getName(), -1, -1, patientInformationBean.getPhoto(), UserInfo.getPhone(App.getmContext()), UserInfo.getPhone(App.getmContext()), "");
                    dao.addContact(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData has already loaded on the first resume, so only later resumes reset the count
        // and reload; the contact table is not reloaded here.
        if (!first) {
            newFriendCount="";
            getNewFriends();
            getFriendList();
        }
        first = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests tagged with this fragment in both HTTP libraries; the profile and
        // updateGroup requests carry no tag and keep running.
        OkHttpUtils.getInstance().cancelTag(this);
        OkGo.getInstance().cancelTag(this);
    }

    private void getFriendList() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(App.getmContext()));
        Gson gson = new Gson();
        String json = gson.toJson(params);
        // With FIRST_CACHE_THEN_REQUEST a cached response stored under friend plus the phone is
        // parsed first, then the network response is parsed again, so the list can be built twice
        // per call.
        OkGo.post("https://api.example:8043/pczd/appuser/myGroupsUser").params("json", json).tag(this).cacheKey("friend" + UserInfo.getPhone(App.getmContext())).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        // Cached data only draws the list; it neither syncs contacts nor ends the
                        // pull animation.
                        parseFriendsList(s);
                    }

                    @Override
                    public void onError(okhttp3.Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        // Ends a pull-to-refresh even on failure so the header does not stay open.
                        if (isRefresh) {
                            ptr_layout.refreshComplete();
                            isRefresh = false;
                        }
                    }

                    @Override
                    public void onSuccess(String s, okhttp3.Call call, okhttp3.Response response) {
                        parseFriendsList(s);

                        // The contact sync starts after the fresh list is parsed, so updateGroup
                        // sees the new friendBeanList and its default group.
                        getAllFriend();
                        if (isRefresh) {
                            ptr_layout.refreshComplete();
                            isRefresh = false;
                        }
                    }
                });
    }

    /**
     * Only result "0" replaces friendBeanList; other codes leave the previous list and adapter
     * untouched. A parse failure shows an empty list, which setAdapter still renders with the
     * header and an empty special-care group.
     */
    private void parseFriendsList(String s) {
        try {
            JSONObject object = new JSONObject(s);
            String result = object.getString("result");
            if ("0".equals(result)) {
                Object groupMembers = object.get("groupMembers");
                if (groupMembers != null) {
                    Gson gson = new Gson();
                    // Gson builds a new list on each parse, so the special-care group that
                    // setAdapter inserts at index 0 is added once per parse.
                    friendBeanList = gson.fromJson(groupMembers.toString(), new TypeToken<ArrayList<FriendBean>>() {
                    }.getType());
                    setAdapter(friendBeanList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            friendBeanList = new ArrayList<>();
            setAdapter(friendBeanList);
        }
    }

    /**
     * Builds adapter data where group 0 is the header row, group 1 is the special-care group and
     * group i from 2 on is server group i - 2. The parameter is the same list as the field when
     * called from parseFriendsList and is mutated here; the listeners below index it with
     * groupPosition - 1.
     */
    private void setAdapter(List<FriendBean> friendBeanList) {
        List<String> groupData = new ArrayList<>();
        Map<Integer, List<FriendBean.MembersBean>> childData = new HashMap<>();
        // The group0 label and its single empty placeholder child fill the adapter's first slot;
        // childData keys match groupData indices.
        groupData.add(0, "group0");
        ArrayList<FriendBean.MembersBean> membersBeen = new ArrayList<>();
        membersBeen.add(new FriendBean.MembersBean());
        childData.put(0, membersBeen);

        // Collects every member with focus 1 from all groups, so those members appear both in
        // their own group and here. Example: focused members A in one group and B in another give
        // a special-care group [A, B] before sorting.
        List<FriendBean.MembersBean> focusList = new ArrayList<>();
        for (int i = 0; i < friendBeanList.size(); i++) {
            List<FriendBean.MembersBean> members = friendBeanList.get(i).getMembers();
            for (int k = 0; k < members.size(); k++) {
                if (members.get(k).getFocus()==1){
                    focusList.add(members.get(k));
                }
            }
        }
        FriendBean bean = new FriendBean();
        bean.setGroup_name("特别关心");
        bean.setMembers(focusList);
        // After this insert, friendBeanList index k corresponds to adapter group k + 1.
        friendBeanList.add(0, bean);

        for (int i = 0; i < friendBeanList.size(); i++) {
            groupData.add(friendBeanList.get(i).getGroup_name());
        }

        // Starts at 1 to skip the header; group i takes friendBeanList[i - 1]. Sorting in place
        // keeps friendBeanList in displayed order, which the delete and click lookups rely on.
        for (int i = 1; i < groupData.size(); i++) {
            List<FriendBean.MembersBean> members = friendBeanList.get(i - 1).getMembers();
            Collections.sort(members, new Comparator<FriendBean.MembersBean>() {
                @Override
                public int compare(FriendBean.MembersBean lhs, FriendBean.MembersBean rhs) {
                    String name1;
                    String name2;
                    if (TextUtils.isEmpty(lhs.getName())) {
                        // Without a name, sorts on originator characters 7 to 10, so the
                        // originator needs at least 11 characters or substring throws; 13912345678
                        // yields 5678.
                        name1 = lhs.getOriginator().substring(7, 11);
                    } else {
                        name1 = lhs.getName();
                    }
                    if (TextUtils.isEmpty(rhs.getName())) {
                        name2 = rhs.getOriginator().substring(7, 11);
                    } else {
                        name2 = rhs.getName();
                    }
                    // Collator.getInstance uses the default locale, so the order follows that
                    // locale's collation rather than raw char codes.
                    CollationKey key1 = Collator.getInstance().getCollationKey(name1.toString());
                    CollationKey key2 = Collator.getInstance().getCollationKey(name2.toString());
                    return key1.compareTo(key2);
                }
            });
            childData.put(i, members);
        }
        // A new header view and adapter are created on every rebuild, which is how the latest
        // newFriendCount reaches the header.
        View headSuspensionView = View.inflate(context, R.layout.group_title, null);
        explistview.setHeaderView(headSuspensionView);

        adapter = new FriendGroupAdapter(context, explistview, groupData, childData, newFriendCount);
        explistview.setAdapter(adapter);

        // Header actions: search, the new-friends screen, the QR scanner and the own QR code.
        adapter.setHeadClickListener(new FriendGroupAdapter.HeadClickListener() {
            @Override
            public void search() {
                startActivity(new Intent(context, SearchActivity.class));
            }

            @Override
            public void newFriends() {
                startActivity(new Intent(context, NewFriendsActivity.class));
            }

            @Override
            public void scanner() {
                //申请拍照权限
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(NewFriendFragment.this.getActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_MAKE_PHOTO);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, MipcaActivityCapture.class);
                // CLEAR_TOP reuses a scanner already in the task by closing the activities above
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void myQrCode() {
                startActivity(new Intent(context, MyQRCodeActivity.class));
            }
        });

        adapter.setDeleteListener(new FriendGroupAdapter.DeleteListener() {
            @Override
            public void delete(int groupPosition, int childPosition) {
                // groupPosition - 1 skips the header group; for the special-care group this reads
                // the focus list, whose entries are the same member objects as in their own
                // groups, so the same relationship is deleted.
                List<FriendBean.MembersBean> members = friendBeanList.get(groupPosition - 1).getMembers();
                FriendBean.MembersBean membersBean = members.get(childPosition);
                notifyDelete(membersBean);
            }
        });

        adapter.setOnChildItemClickListener(new FriendGroupAdapter.OnChildItemClickListener() {
            @Override
            public void onClick(int groupPosition, int childPosition) {
                List<FriendBean.MembersBean> members = friendBeanList.get(groupPosition - 1).getMembers();
                FriendBean.MembersBean membersBean = members.get(childPosition);
                // Opens a profile by member type; members of any other type do nothing on click.
                if (membersBean.getType() == UserInfo.TYPE_PATIENT) {//患者
                    Intent intent = new Intent(context, PatientDataActivity.class);
                    intent.putExtra("bean", membersBean);
                    startActivity(intent);
                } else if (membersBean.getType() == UserInfo.TYPE_DOCOTR) {//医生
                    Intent intent = new Intent(context, DoctorInformationActivity.class);
                    intent.putExtra("bean", membersBean);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取新朋友数量
     */
    private void getNewFriends() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", UserInfo.getPhone(App.getmContext()));
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/newMyDoctorsOrPatients")
                .addParams("json", json)
                .tag(this)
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
                            if ("0".equals(result)) {
                                JSONArray list = object.getJSONArray("list");
                                // An empty list leaves newFriendCount as the empty string rather
                                // than 0.
                                if (list.length() > 0) {
                                    List<NewFriendsBean> data = gson.fromJson(list.toString(), new TypeToken<ArrayList<NewFriendsBean>>() {
                                    }.getType());
                                    // Counts entries with state 2; for example states [2, 1, 2]
                                    // give "2".
                                    int count = 0;
                                    for (int i = 0; i < data.size(); i++) {
                                        if (data.get(i).getState() == 2) {//待审核
                                            count++;
                                        }
                                    }
                                    newFriendCount = String.valueOf(count);
                                    getFriendList();//列表可能先到，重建列表让头部显示数量
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void notifyDelete(final FriendBean.MembersBean bean) {
        // The dialog cannot be dismissed by back or an outside tap; the confirm label sits on the
        // negative button and only it starts deleteFriend, while the cancel label on the positive
        // button just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否删除好友");
        builder.setMessage("删除该好友会将您和他的聊天记录一并删除，是否确定？");
        builder.setCancelable(false);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFriend(bean);
            }
        });
        builder.setPositiveButton("取消", null);
        builder.show();
    }

    /**
     * Posts the relationship id to the refused endpoint. On result "0" it removes the local
     * contact for the recipient, deletes the chat conversation and reloads the grouped list; any
     * other result, parse error or network failure only shows a failure toast.
     */
    private void deleteFriend(final FriendBean.MembersBean bean) {
        Map<String, String> params = new HashMap<>();
        params.put("relationship_id", bean.getRelationship_id());
        Gson gson = new Gson();
        String json = gson.toJson(params);
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/refused")
                .addParams("json", json)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(context, "删除失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                ToastUtils.showShort(context, "删除成功");
                                dao.deleteContact(bean.getRecipient());
                                //删除聊天记录
                                EMClient.getInstance().chatManager().deleteConversation(bean.getRecipient(), true);
                                getFriendList();
                            } else {
                                ToastUtils.showShort(context, "删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(context, "删除失败");
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the scanner's camera request is handled; other codes get just the superclass
        // handling.
        if (requestCode == PERMISSIONS_REQUEST_MAKE_PHOTO) {
            // An empty grantResults counts as denied and shows the refusal toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent2 = new Intent();
                intent2.setClass(context, MipcaActivityCapture.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
            } else {
                Toast.makeText(context, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取好友列表
     */
    private void getAllFriend() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // Syncs each returned contact into ContactDAO; failures are ignored and the list on screen
        // is not redrawn here.
        OkHttpUtils
                .post()
                .url("https://api.example:8043/pczd/appuser/myDoctorsOrPatients")
                .addParams("json", json)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            // A missing list key throws JSONException, which is only logged; a
                            // present list is treated as a JSON array.
                            Object list = object.get("list");
                            if (list != null && list.toString().length() > 0) {
                                JSONArray data = (JSONArray) list;
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    ContactsBean bean = gson.fromJson(jsonObject.toString(), ContactsBean.class);
                                    if (TextUtils.isEmpty(bean.getGroup_id())) {//如果group_id为空，则把联系人换到默认分组
                                        // updateGroup uses the current friendBeanList, so it sends
                                        // nothing until a grouped list has been parsed.
                                        updateGroup(bean);
                                    }
                                    if (bean.getName() != null) {//设置拼音首字母
                                        bean.setPinyinName(bean.getName());
                                    } else{
                                        // Both branches give the same fallback, and it is set
                                        // without a pinyin name; a recipient such as 13912345678
                                        // gives hx5678, so the recipient needs at least four
                                        // characters.
                                        if (bean.getFocus() != 1) {//如果姓名为空，则使用hx+手机号后四位
                                            bean.setName("hx" + bean.getRecipient().substring(bean.getRecipient().length() - 4, bean.getRecipient().length()));
                                        }else{
                                            bean.setName("hx" + bean.getRecipient().substring(bean.getRecipient().length() - 4, bean.getRecipient().length()));
                                        }
                                    }
                                    // Deletes any stored row for the recipient before adding, so
                                    // the stored copy matches the server's.
                                    ContactsBean queryContact = dao.queryContact(bean.getRecipient());
                                    if (queryContact == null) {//重新设置数据库
                                        dao.addContact(bean);
                                    } else {
                                        dao.deleteContact(bean.getRecipient());
                                        dao.addContact(bean);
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
     * Moves a contact without a group into the default group by posting that group's whole member
     * set. It takes the group with def 1, the last such one if several, and sends nothing when
     * friendBeanList is null or no default group has an id. The response is ignored and the local
     * list is not updated.
     */
    private void updateGroup(final ContactsBean bean) {
        if (friendBeanList != null) {
            String def_id = "";
            String group_name = "";
            List<FriendBean.MembersBean> members = new ArrayList<>();
            for (int i = 0; i < friendBeanList.size(); i++) {
                FriendBean friendBean = friendBeanList.get(i);
                if (friendBean.getDef() == 1) {//默认分组
                    def_id = friendBean.getGroup_id();
                    group_name = friendBean.getGroup_name();
                    members = friendBean.getMembers();
                }
            }
            if (!TextUtils.isEmpty(def_id)) {
                Gson gson = new Gson();
                JSONArray array = new JSONArray();
                // Each array entry is a JSON string, not a nested object, since gson.toJson
                // returns text; a default group of two members plus the new contact gives three
                // strings, the last being the new contact.
                for (int k = 0; k < members.size(); k++) {
                    FriendBean.MembersBean membersBean = members.get(k);
                    Map<String, String> relationships = new HashMap<>();
                    relationships.put("relationship_id", membersBean.getRelationship_id());
                    relationships.put("recipientType", String.valueOf(membersBean.getRecipientType()));
                    array.put(gson.toJson(relationships));
                }
                Map<String, String> relationships = new HashMap<>();
                relationships.put("relationship_id", bean.getRelationship_id());
                // The new contact's type fills recipientType, while existing members use their own
                // recipientType field.
                relationships.put("recipientType", String.valueOf(bean.getType()));
                array.put(gson.toJson(relationships));
                Map<String, String> params = new HashMap<>();
                params.put("phone", UserInfo.getPhone(App.getmContext()));
                // The default group's id is sent both as group_id and as def_id.
                params.put("group_id", def_id);
                params.put("group_name", group_name);
                params.put("relationships", array.toString());
                params.put("def_id", def_id);
                String json = gson.toJson(params);
                OkHttpUtils
                        .post()
                        .url("https://api.example:8043/pczd/appuser/updateGroup")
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
        }
    }
}

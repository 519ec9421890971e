/*
 * Shows the chat conversation list with a follow-up summary header whose content depends on
 * whether the signed-in user is a patient or a doctor. setUpView wires everything. It may open a
 * first-run guide, registers a chat message listener, inflates the matching header, starts the
 * count requests and attaches click, long-click and pull-to-refresh handlers. Each count request
 * posts a JSON body, shows a cached reply first and then the network reply in one header TextView.
 * The message listener is added in setUpView and removed in onDestroy, and requests tagged with
 * this fragment are cancelled in onStop.
 */
package com.prilerix.hxpczd.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.DoctorNoticeActivity;
import com.prilerix.hxpczd.activity.DoctorQuestionNaireActivity;
import com.prilerix.hxpczd.activity.DoctorReadActivity;
import com.prilerix.hxpczd.activity.DoctorUnReadActivity;
import com.prilerix.hxpczd.activity.ECChatActivity;
import com.prilerix.hxpczd.activity.GuideActivity;
import com.prilerix.hxpczd.activity.PatientReplyActivity;
import com.prilerix.hxpczd.activity.PatientUnReplyActivity;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;

import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表界面
 *
 */
public class CustomConversationListFragment extends EaseConversationListFragment {
    /**
     * Local contact store, queried by chat user name to fill the profile passed to the chat
     * screen.
     */
    private ContactDAO dao;
    /**
     * Preferences file "guide", read by showGuide for the per-role first-run flags.
     */
    private SharedPreferences guide;//新手引导
    /**
     * Header labels: tv_unread, tv_readed and tv_follow_up_list are bound only for doctors, and
     * tv_un_reply and tv_reply only for patients. The other group stays null, so each count method
     * must run only for its own role.
     */
    private TextView tv_unread;
    private TextView tv_readed;
    private TextView tv_follow_up_list;
    private TextView tv_un_reply;
    private TextView tv_reply;
    /**
     * The "config" preferences that hold the showPoint flag for the red dot marker.
     */
    private SharedPreferences prefs;

    @Override
    protected void setUpView() {
        // Created first so the item click handler set later can look up contacts.
        dao = new ContactDAO(getActivity());
        //引导页
        guide = getActivity().getSharedPreferences("guide", Context.MODE_PRIVATE);
        // Runs before any view setup, so the guide activity is launched while this list is still
        // being built.
        showGuide();
        // On API levels above 18 the parent setup runs before the header is added. For 18 and
        // below it is deferred until after the role branch, in line with older ListView needing
        // headers added before an adapter.
        if (Build.VERSION.SDK_INT > 18) {
            super.setUpView();
        }
        // Registered each time setUpView runs and removed only in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        titleBar.setVisibility(View.GONE);
        //设置小红点不显示
        prefs = App.getmContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // apply writes in the background. The doctor's read-list click later uses commit, which
        // writes synchronously.
        prefs.edit().putBoolean("showPoint", false).apply();
        // The user type picks the header: patient, doctor, or neither. With neither, no header is
        // added and no counts are fetched.
        if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())){
            View view = View.inflate(getActivity(), R.layout.patient_follow_up_head, null);
            // The header is not selectable and takes list position 0, which is why the item
            // handlers below subtract one from the position.
            conversationListView.addHeaderView(view, null, false);
            LinearLayout ll_unreply = (LinearLayout) view.findViewById(R.id.ll_unreply);
            tv_un_reply = (TextView) view.findViewById(R.id.tv_un_reply);
            tv_reply = (TextView) view.findViewById(R.id.tv_reply);
            LinearLayout ll_reply = (LinearLayout) view.findViewById(R.id.ll_reply);
            LinearLayout ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
            //获取随访信息
            getPatientFollowInfo();
            ll_unreply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), PatientUnReplyActivity.class));
                }
            });
            ll_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), PatientReplyActivity.class));
                }
            });
            ll_notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), DoctorNoticeActivity.class));
                }
            });
        }else if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())){
            View view = View.inflate(getActivity(), R.layout.doctor_follow_up_head, null);
            conversationListView.addHeaderView(view, null, false);
            LinearLayout ll_unread = (LinearLayout) view.findViewById(R.id.ll_unread);
            LinearLayout ll_read = (LinearLayout) view.findViewById(R.id.ll_read);
            LinearLayout ll_questionnaire = (LinearLayout) view.findViewById(R.id.ll_questionnaire);
            tv_unread = (TextView) view.findViewById(R.id.tv_unread);
            tv_readed = (TextView) view.findViewById(R.id.tv_readed);
            tv_follow_up_list = (TextView) view.findViewById(R.id.tv_follow_up_list);
            //获取随访信息
            getDoctorFollowInfo();
            ll_unread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), DoctorUnReadActivity.class));
                }
            });
            ll_read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), DoctorReadActivity.class));
                    //设置消息小红点不显示
                    prefs.edit().putBoolean("showPoint", false).commit();
                }
            });
            ll_questionnaire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), DoctorQuestionNaireActivity.class));
                }
            });
        }

        // Older API levels: the parent setup runs only now that the header has been attached.
        if (Build.VERSION.SDK_INT <= 18) {
            super.setUpView();
        }

        // 设置item点击事件
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every conversation opens the same chat activity as a one-to-one chat.
                Intent intent = new Intent(getActivity(),ECChatActivity.class);
                // position-1 skips the header row. For example, tapping the first conversation
                // gives position 1 and reads conversationList index 0. If no local contact
                // matches, bean is null and an empty MembersBean is still sent.
                ContactsBean bean = dao.queryContact(conversationList.get(position-1).getUserName());
                FriendBean.MembersBean membersBean = new FriendBean.MembersBean();
                if (bean != null){
                    membersBean.setName(bean.getName());
                    membersBean.setPhoto(bean.getPhoto());
                    membersBean.setOriginator(bean.getOriginator());
                    membersBean.setNote(bean.getNote());
                    membersBean.setFocus(bean.getFocus());
                    membersBean.setRecipient(bean.getRecipient());
                    membersBean.setRelationship_id(bean.getRelationship_id());
                }
                // The chat screen receives the profile, the peer's user name as userId, and the
                // chat type.
                intent.putExtra("bean",membersBean);
                intent.putExtra("userId",conversationList.get(position-1).getUserName());
                intent.putExtra("chatType", EMMessage.ChatType.Chat);
                startActivity(intent);
            }
        });
        // 设置item的长按事件进行删除
        conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确定删除该条记录？");
                builder.setTitle("删除");
                // Deletion is wired to the negative button and cancelling to the positive one.
                builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second argument true tells the chat SDK to delete the conversation's
                        // messages as well. The list is then reloaded from the client rather than
                        // having one row removed locally.
                        EMClient.getInstance().chatManager().deleteConversation(conversationList.get(position-1).getUserName(),true);
                        conversationList.clear();
                        conversationList.addAll(loadConversationList());
                        conversationListView.refresh();
                    }
                });
                builder.setPositiveButton("取消",null);
                // With setCancelable(false), back presses and outside taps do not dismiss the
                // dialog, so the user must pick a button.
                builder.setCancelable(false);
                builder.show();
                // Returning true consumes the long press, so no normal item click follows.
                return true;
            }
        });

        srf_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Counts are fetched again for the current role, then the conversation list is
                // rebuilt.
                if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())) {
                    //获取医生随访信息
                    getDoctorFollowInfo();
                } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())) {
                    //获取患者随访信息
                    getPatientFollowInfo();
                }
                // The list object is kept and only its contents are replaced, then refresh redraws
                // the view.
                conversationList.clear();
                conversationList.addAll(loadConversationList());
                conversationListView.refresh();
                // The spinner stops at once. The count requests finish later and update their
                // labels through their own callbacks.
                srf_list.setRefreshing(false);
            }
        });
    }

    /**
     * Opens GuideActivity with a role-specific extra when the matching flag in the guide
     * preferences is not true. Both flags default to false and this class only reads them, so the
     * guide is shown on each setUpView until other code stores true. Each check also tests the
     * user type, so at most one guide starts per call.
     */
    private void showGuide() {
        //引导页
        boolean doctor_first_conversation = guide.getBoolean("doctorFirstConversation", false);
        if (!doctor_first_conversation && UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())){
            startActivity(new Intent(App.getmContext(),GuideActivity.class).putExtra("doctor_first_conversation",true));
        }
        boolean patient_first_conversation = guide.getBoolean("patientFirstConversation",false);
        if (!patient_first_conversation && UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())){
            startActivity(new Intent(App.getmContext(),GuideActivity.class).putExtra("patient_first_conversation",true));
        }
    }

    /**
     * Only onMessageReceived acts. It reloads the whole conversation list for any batch of
     * incoming messages. Command messages, read and delivery receipts, and status changes are
     * ignored.
     */
    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            //更新数据以及刷新列表
            conversationList.clear();
            // The list is rebuilt from the chat client instead of merging the new messages, so
            // unread counts and ordering come from the client's current state.
            conversationList.addAll(loadConversationList());
            conversationListView.refresh();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in setUpView, so incoming messages no longer touch this
        // fragment's list.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    /**
     * 获取医生的随访信息
     */
    private void getDoctorFollowInfo() {
        //获取医生已经发送的随访量
        getFollowUpList();
        //获取随访问卷的数量
        getFollowUpEndList();
        //获取已回复的随访
        getNoFeedBackList();
    }

    /**
     * 获取病人的随访信息
     */
    private void getPatientFollowInfo() {
        //获取已回复的随访
        getReplyFollow();
        //获取未回复的随访
        getUnReplyFollow();
    }

    /**
     * 获取随访问卷的数量
     */
    private void getFollowUpEndList() {
        // The body is a single JSON field, createTime set to "0", sent as the form parameter json.
        // A reply such as {"result":"0","count":3} shows 查看随访问卷(3) on tv_follow_up_list.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("createTime", "0");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // FIRST_CACHE_THEN_REQUEST hands any reply cached under PLANLIST to onCacheSuccess first,
        // then the network reply to onSuccess. The label therefore shows the last known count
        // before the fresh one. tag(this) lets onStop cancel the request.
        OkGo.post("https://api.example:8043/pczd/appuser/planList")
                .params("json", json)
                .cacheKey("PLANLIST")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new StringCallback() {

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        // The parent callback runs before parsing. The cached body is then parsed
                        // exactly as onSuccess parses the network body.
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            // Any result other than "0" leaves the label unchanged. A missing key
                            // or malformed body throws JSONException, which is only printed.
                            if ("0".equals(result)) {
                                int count = object.getInt("count");
                                tv_follow_up_list.setText("查看随访问卷(" + count + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                int count = object.getInt("count");
                                tv_follow_up_list.setText("查看随访问卷(" + count + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取已回复的随访--state=2
     */
    private void getNoFeedBackList() {
        // Sends the user's phone with state 2 to followUpCount and shows the count in tv_readed as
        // 已回复随访(n). getReplyFollow sends the same state under the same cache key FOLLOWUPCOUNT_2,
        // so the two share one cache entry.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        map.put("state", "2");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkGo.post("https://api.example:8043/pczd/appuser/followUpCount")
                .params("json", json)
                .cacheKey("FOLLOWUPCOUNT_2")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            // Only a result of "0" updates the label. Otherwise the previous text,
                            // possibly from the cached reply, stays.
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                tv_readed.setText("已回复随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                tv_readed.setText("已回复随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 获取医生已经发送的随访--state=1
     */
    private void getFollowUpList() {
        // Sends the user's phone with state 1 and shows the count in tv_unread as 已发送随访(n). For
        // example, count 5 gives 已发送随访(5). It shares cache key FOLLOWUPCOUNT_1 with
        // getUnReplyFollow.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        map.put("state", "1");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkGo.post("https://api.example:8043/pczd/appuser/followUpCount")
                .params("json", json)
                .cacheKey("FOLLOWUPCOUNT_1")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            // Cached and network replies go through the same check, so whichever
                            // arrives last with result "0" sets the label.
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                tv_unread.setText("已发送随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                tv_unread.setText("已发送随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 获取病人已经回复的随访--state=2
     */
    private void getReplyFollow() {
        // Same request body as the doctor's state 2 count, but the result is shown in tv_reply as
        // 已填写随访(n).
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        map.put("state", "2");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkGo.post("https://api.example:8043/pczd/appuser/followUpCount")
                .params("json", json)
                .cacheKey("FOLLOWUPCOUNT_2")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            // As in the other count callbacks, a failed result or parse error
                            // leaves tv_reply as it was.
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                tv_reply.setText("已填写随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                tv_reply.setText("已填写随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 获取病人未填写的随访--state=1
     */
    private void getUnReplyFollow() {
        // State 1 count for the patient, written to tv_un_reply as 未填写随访(n). For example, count 0
        // shows 未填写随访(0).
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", UserInfo.getPhone(App.getmContext()));
        map.put("state", "1");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkGo.post("https://api.example:8043/pczd/appuser/followUpCount")
                .params("json", json)
                .cacheKey("FOLLOWUPCOUNT_1")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            // The count is read only after result equals "0". A missing count key
                            // throws JSONException and is printed.
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                tv_un_reply.setText("未填写随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("0".equals(result)) {
                                int followUpCount = object.getInt("count");
                                tv_un_reply.setText("未填写随访(" + followUpCount + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request tagged with this fragment, so their callbacks stop writing to the
        // header labels once the fragment stops. Cancelled counts are not restarted on return; a
        // pull to refresh fetches them again.
        OkGo.getInstance().cancelTag(this);
    }
}

/*
 * Extends the EaseUI chat screen for a one-to-one chat between a doctor and a patient. It adds
 * follow-up and quick-reply menu items when a lookup reports the peer as a patient. It draws
 * follow-up text messages with a custom row, and a click on one fetches the follow-up's details
 * and opens a screen chosen by the user's role and the message's state. Pull-to-refresh first
 * pages older messages from the local conversation; when that fails or runs out, a worker thread
 * fetches history over HTTP and hands it to the handler. The handler rebuilds the messages as
 * EMMessage objects and inserts them into the conversation. The worker and the handler share the
 * `result` field, and `recordMessage` serves both as the cursor for the next fetch and as the list
 * removed again in onDestroy.
 */
package com.prilerix.hxpczd.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.prilerix.hxpczd.App;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.ChatLookFollowUpActivity;
import com.prilerix.hxpczd.activity.ChatWriteFollowUpActivity;
import com.prilerix.hxpczd.activity.DoctorDetailsActivity;
import com.prilerix.hxpczd.activity.DoctorInfoActivity;
import com.prilerix.hxpczd.activity.DoctorInformationActivity;
import com.prilerix.hxpczd.activity.PatientDataActivity;
import com.prilerix.hxpczd.activity.PatientDetailsActivity;
import com.prilerix.hxpczd.activity.ReplyListActivity;
import com.prilerix.hxpczd.activity.SendQuestionnaireActivity;
import com.prilerix.hxpczd.activity.ShowScoreActivity;
import com.prilerix.hxpczd.adapter.FollowChatRow;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.bean.DoctorInformation;
import com.prilerix.hxpczd.bean.FollowUpBean;
import com.prilerix.hxpczd.bean.FriendBean;
import com.prilerix.hxpczd.bean.MessageBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.dao.ContactDAO;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * 用于消息列表展示的Fragment
 */
public class CustomChatFragment extends com.hyphenate.easeui.ui.EaseChatFragment {

    //自定义扩展消息类型
    private static final int MESSAGE_TYPE_SENT_FOLLOW_UP = 1;
    /**
     * Values that getCustomChatRowType returns for follow-up text messages, split by direction;
     * any other message gets 0.
     */
    private static final int MESSAGE_TYPE_RECV_FOLLOW_UP = 2;
    /**
     * Each of these constants is an extend-menu item id, a startActivityForResult request code, or
     * both. onActivityResult tells the three results apart by these values.
     */
    private static final int ITEM_TYPE_FOLLOW_UP = 101;//随访方案
    private static final int WRITE_FOLLOW_UP = 102;//随访问卷
    private static final int ITEM_TYPE_REPLY = 103;//快捷回复
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private SharedPreferences prefs;
    /**
     * Created in setUpView before isShowFollow runs, so the asynchronous menu registration always
     * has a listener to attach.
     */
    private CustomMenuItemClickListener menuItemClickListener;
    private ContactDAO dao;
    /**
     * Peer member read from the fragment arguments under "bean". Its recipient drives the patient
     * lookup and its photo feeds getUserInfo.
     */
    private FriendBean.MembersBean bean;
    /**
     * Details from the latest follow-up fetch. Each bubble click on a follow-up message overwrites
     * it before it is put into an Intent.
     */
    private FollowUpBean followUpBean;
    /**
     * Raw body of the latest history fetch. The worker thread in getRecordFromNet writes it before
     * posting message 11, and the handler parses it.
     */
    private String result;
    /**
     * Text messages rebuilt from the most recent network page; each successful fetch replaces the
     * list. Its first element's time is the cursor for the next fetch, and onDestroy removes its
     * messages from the conversation. Image and voice messages are never added here.
     */
    private List<EMMessage> recordMessage;
    /**
     * Bound to the looper of the thread that constructs the fragment, so history parsing and view
     * updates run there, not on the worker thread. Message 11 means `result` holds a fresh body
     * and 12 means the fetch threw.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    // An empty JSON array means the server has no older history, so the list is
                    // left as it is.
                    if ("[]".equals(result)) {
                        ToastUtils.showShort(getActivity(), "没有更多了");
                    } else {
                        try {
                            // Each array element is mapped to a MessageBean by Gson. Elements with
                            // no bodies are skipped, and only the first body of the rest is used.
                            JSONArray array = new JSONArray(result);
                            recordMessage = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                Gson gson = new Gson();
                                final MessageBean messageBean = gson.fromJson(object.toString(), MessageBean.class);
                                if (messageBean.getPayload().getBodies().isEmpty()) {
                                    continue;
                                }

                                // Text bodies are rebuilt synchronously. Although the message is
                                // created as a received one, its direction is set afterwards from
                                // whether the sender equals the logged-in phone, so the user's own
                                // history renders on the sending side.
                                if ("txt".equals(messageBean.getPayload().getBodies().get(0).getType())) {
                                    EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                                    // Follow-up attributes are copied only when followUpID is
                                    // longer than one character. This is the same test the row
                                    // provider and bubble click use, so a restored follow-up
                                    // renders and reacts like a live one.
                                    if (messageBean.getPayload().getExt() != null && messageBean.getPayload().getExt().getFollowUpID() != null && messageBean.getPayload().getExt().getFollowUpID().length() > 1) {
                                        message.setAttribute("followUpID", messageBean.getPayload().getExt().getFollowUpID());
                                        message.setAttribute("followUp_state", messageBean.getPayload().getExt().getFollowUp_state());
                                        message.setAttribute("planID", messageBean.getPayload().getExt().getPlanID());
                                        message.setAttribute("title", messageBean.getPayload().getExt().getTitle());
                                    }

                                    message.setFrom(messageBean.getFrom());
                                    // The original timestamp and server message id are kept so the
                                    // conversation orders the message by time and onDestroy can
                                    // remove it by id.
                                    message.setMsgTime(messageBean.getTimestamp());
                                    message.setMsgId(messageBean.getMsg_id());
                                    message.setChatType(EMMessage.ChatType.Chat);
                                    message.setTo(message.getTo());
                                    if (UserInfo.getPhone(App.getmContext()).equals(messageBean.getFrom())) {
                                        message.setDirection(EMMessage.Direct.SEND);
                                    } else {
                                        message.setDirection(EMMessage.Direct.RECEIVE);
                                    }
                                    EMTextMessageBody messageBody = new EMTextMessageBody(messageBean.getPayload().getBodies().get(0).getMsg());
                                    message.addBody(messageBody);
                                    recordMessage.add(message);
                                    // Only text messages go into recordMessage, so only they count
                                    // toward the seek position and the next cursor.
                                    conversation.insertMessage(message);
                                } else if ("img".equals(messageBean.getPayload().getBodies().get(0).getType())) {
                                    final EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
                                    message.setFrom(messageBean.getFrom());
                                    message.setMsgTime(messageBean.getTimestamp());
                                    message.setMsgId(messageBean.getMsg_id());
                                    message.setChatType(EMMessage.ChatType.Chat);
                                    message.setTo(message.getTo());

                                    OkHttpUtils//
                                            .get()//
                                            .url(messageBean.getPayload().getBodies().get(0).getUrl())
                                            .build()//
                                            .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), baseFileName(messageBean.getPayload().getBodies().get(0).getFilename()))//
                                            {
                                                @Override
                                                public void onError(Call call, Exception e, int id)
                                                {
                                                    e.printStackTrace();
                                                    ToastUtils.showShort(getActivity(), "历史图片加载失败");
                                                }

                                                @Override
                                                public void onResponse(File response, int id)
                                                {
                                                    EMImageMessageBody messageBody = new EMImageMessageBody(response);
                                                    message.addBody(messageBody);
                                                    conversation.insertMessage(message);
                                                    // Conversations are reloaded again here, because the
                                                    // reload at the end of the loop has already run
                                                    // before this download completes.
                                                    EMClient.getInstance().chatManager().loadAllConversations();
                                                }
                                            });

                                } else if ("voice".equals(messageBean.getPayload().getBodies().get(0).getType())) {
                                    // Same pattern as images, but the file goes into an "hx"
                                    // subdirectory and the body carries the voice length from the
                                    // server. No reload follows this insert.
                                    final EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
                                    message.setFrom(messageBean.getFrom());
                                    message.setMsgTime(messageBean.getTimestamp());
                                    message.setMsgId(messageBean.getMsg_id());
                                    message.setChatType(EMMessage.ChatType.Chat);
                                    message.setTo(message.getTo());

                                    OkHttpUtils//
                                            .get()//
                                            .url(messageBean.getPayload().getBodies().get(0).getUrl())
                                            .build()//
                                            .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hx", baseFileName(messageBean.getPayload().getBodies().get(0).getFilename()))//
                                            {
                                                @Override
                                                public void onError(Call call, Exception e, int id)
                                                {
                                                    e.printStackTrace();
                                                    ToastUtils.showShort(getActivity(), "历史语音加载失败");
                                                }

                                                @Override
                                                public void onResponse(File response, int id)
                                                {
                                                    EMVoiceMessageBody messageBody = new EMVoiceMessageBody(response, messageBean.getPayload().getBodies().get(0).getLength());
                                                    message.addBody(messageBody);
                                                    conversation.insertMessage(message);
                                                }
                                            });
                                }
                            }
                            // Positions the list at index recordMessage.size() - 1. For example, a
                            // page with 20 text messages seeks to 19.
                            EMClient.getInstance().chatManager().loadAllConversations();
                            messageList.refreshSeekTo(recordMessage.size() - 1);
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageList.refresh();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;
                // The worker thread posts 12 when the connection or read throws. Nothing is
                // inserted in that case.
                case 12:
                    ToastUtils.showShort(getActivity(), "获取聊天记录失败");
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * The fields, the pull-to-refresh listener, the chat helper and the item click listener are
     * all set before super.setUpView() runs as the last step. The overridden
     * setRefreshLayoutListener installs nothing, so the listener below is the one that triggers
     * refreshRecord.
     */
    @Override
    protected void setUpView() {
        prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        dao = new ContactDAO(getActivity());
        // Precondition: the arguments must hold a FriendBean.MembersBean under "bean". Its
        // recipient is read right away, so a missing argument fails here.
        bean = (FriendBean.MembersBean) getArguments().getSerializable("bean");
        titleBar.setRightLayoutVisibility(View.GONE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.buttonBackground));
        //注册扩展菜单项
        menuItemClickListener = new CustomMenuItemClickListener();
        String recipient = bean.getRecipient();
        // The follow-up entries depend on an asynchronous lookup, so they can appear in the extend
        // menu after the screen is already shown.
        isShowFollow(recipient, inputMenu);
        //下拉刷新
        SwipeRefreshLayout swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecord();
            }
        });
        //设置聊天监听
        setChatFragmentListener(new CustomChatFragmentListener());
        //设置消息列表点击事件监听
        messageList.setItemClickListener(new MessageItemClickListener());
        super.setUpView();
    }

    /**
     * 是否显示随访入口
     */
    private void isShowFollow(String phone, final EaseChatInputMenu inputMenu) {
        // An empty or null phone skips the lookup, and the extend menu then keeps only its default
        // items.
        if (!TextUtils.isEmpty(phone)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            Gson gson = new Gson();
            //把Map转换为json
            String json = gson.toJson(params);
            // The request body is a single form field named "json" that holds {"phone": ...} as
            // serialized by Gson.
            OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/findUserByPhone")
                    .addParams("json", json)
                    .build()
                    .execute(new StringCallback() {
                        // A failed request is ignored, and the follow-up and quick-reply entries
                        // are simply never registered.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("TAG", response.toString());
                            try {
                                JSONObject object = new JSONObject(response.toString());
                                String result = object.getString("result");
                                // Result "0" marks a successful lookup. Only a user type equal to
                                // UserInfo.TYPE_PATIENT registers the two entries, whose ids are
                                // the constants that CustomMenuItemClickListener checks.
                                if ("0".equals(result)) {
                                    int type = object.getInt("type");
                                    if (UserInfo.TYPE_PATIENT == type) {//1：显示随访入口
                                        inputMenu.registerExtendMenuItem("随访方案", R.drawable.icon_select_follow, ITEM_TYPE_FOLLOW_UP, menuItemClickListener);
                                        inputMenu.registerExtendMenuItem("快捷回复", R.drawable.icon_shortcut_reply, ITEM_TYPE_REPLY, menuItemClickListener);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Left empty on purpose so no other refresh listener is installed; setUpView attaches the one
     * that calls refreshRecord.
     */
    @Override
    protected void setRefreshLayoutListener() {

    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        super.onMessageReceived(messages);
    }

    @Override
    protected void onMessageListInit() {
        super.onMessageListInit();
    }

    /**
     * 刷新记录
     */
    private void refreshRecord() {
        // Runs 600 ms after the pull, on a Handler bound to the calling thread. Local paging is
        // tried only when the list is scrolled to the top, no load is in progress and more local
        // data is expected; otherwise the method goes straight to the network.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                    List<EMMessage> messages;
                    // loadMoreMsgFromDB pages backwards from the id of the first listed message,
                    // up to pagesize messages.
                    try {
                        if (chatType == EaseConstant.CHATTYPE_SINGLE)
                            messages = conversation.loadMoreMsgFromDB(messageList.getItem(0).getMsgId(), pagesize);
                        else
                            messages = conversation.loadMoreMsgFromDB(messageList.getItem(0).getMsgId(), pagesize);
                    } catch (Exception e) {
                        // Cursor rule, also used below. With no network page yet, the first listed
                        // message's time is used, or the current time if the list has no first
                        // item; after a page, the time of its first message is used. A page that
                        // came back with no text messages stops the spinner without a fetch.
                        if (recordMessage == null && messageList.getItem(0) != null) {
                            getRecordFromNet(swipeRefreshLayout, messageList.getItem(0).getMsgTime());
                        } else if (recordMessage == null && messageList.getItem(0) == null) {
                            getRecordFromNet(swipeRefreshLayout, System.currentTimeMillis());
                        } else if (recordMessage.size() > 0) {
                            getRecordFromNet(swipeRefreshLayout, recordMessage.get(0).getMsgTime());
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Returns before the final setRefreshing(false), so the spinner keeps
                        // turning until the handler gets 11 or 12.
                        return;
                    }
                    // A short page means local history is used up. For example, with pagesize 20,
                    // a page of 7 sets haveMoreData false and later pulls go to the network.
                    if (messages.size() > 0) {
                        messageList.refreshSeekTo(messages.size() - 1);
                        if (messages.size() != pagesize) {
                            haveMoreData = false;
                        }
                    } else {
                        // An empty local page also ends local paging, and the same cursor rule
                        // picks the timestamp for a network fetch.
                        haveMoreData = false;
                        //无更多数据，去获取网络上更多数据
                        if (recordMessage == null && messageList.getItem(0) != null) {
                            getRecordFromNet(swipeRefreshLayout, messageList.getItem(0).getMsgTime());
                        } else if (recordMessage == null && messageList.getItem(0) == null) {
                            getRecordFromNet(swipeRefreshLayout, System.currentTimeMillis());
                        } else if (recordMessage.size() > 0) {
                            getRecordFromNet(swipeRefreshLayout, recordMessage.get(0).getMsgTime());
                        }
                    }
                    // Cleared after local paging so the next pull can page again.
                    isloading = false;
                } else if (recordMessage == null && messageList.getItem(0) != null) {
                    getRecordFromNet(swipeRefreshLayout, messageList.getItem(0).getMsgTime());
                } else if (recordMessage == null && messageList.getItem(0) == null) {
                    getRecordFromNet(swipeRefreshLayout, System.currentTimeMillis());
                } else if (recordMessage != null && recordMessage.size() > 0) {
                    getRecordFromNet(swipeRefreshLayout, recordMessage.get(0).getMsgTime());
                }
                // The spinner stops as soon as the fetch starts; the handler stops it again when
                // the result arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 600);
    }

    /**
     * 从网络获取聊天记录
     *
     * @param swipeRefreshLayout
     * @param msgTime
     */
    private void getRecordFromNet(SwipeRefreshLayout swipeRefreshLayout, long msgTime) {

        // A LinkedHashMap keeps the JSON keys in the order timestamp, from, to. The sender is the
        // chat peer and the recipient is the logged-in phone.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("timestamp", "" + msgTime);
        map.put("from", toChatUsername);
        map.put("to", UserInfo.getPhone(App.getmContext()));
        Gson gson = new Gson();
        final String json = gson.toJson(map);

        // HttpURLConnection is blocking, so the request runs on a new thread. The results go back
        // only through `result` and the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(App.route("https://im.example:8043/pczdIM/pullChatRecord?json=" + json));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    //设置连接超时和读取超时
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    try {
                        // The whole body is decoded as GBK. The finally block closes the stream
                        // even when reading or decoding throws.
                        result = InputStreamTOString(inputStream, "gbk");
                    } finally {
                        inputStream.close();
                    }
                    // Posted only after `result` is assigned, so the handler's case 11 always
                    // parses the body from this fetch.
                    handler.sendEmptyMessage(11);

                } catch (Exception e) {
                    handler.sendEmptyMessage(12);
                    e.printStackTrace();
                } finally {
                    // conn stays null if the URL or openConnection failed, which is why disconnect
                    // is guarded.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes by id every text message restored from the last network page, so they don't stay
        // in the conversation after this screen closes. Earlier pages were replaced in
        // recordMessage and are not touched here.
        if (recordMessage != null) {
            for (int i = 0; i < recordMessage.size(); i++) {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
                conversation.removeMessage(recordMessage.get(i).getMsgId());
            }
        }
    }

    /**
     * 扩展菜单点击事件
     */
    class CustomMenuItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        /**
         * The follow-up entry opens the questionnaire picker with the peer bean, and its result
         * comes back to onActivityResult as ITEM_TYPE_FOLLOW_UP. The quick-reply entry's result
         * comes back as ITEM_TYPE_REPLY.
         */
        @Override
        public void onClick(int itemId, View view) {
            if (ITEM_TYPE_FOLLOW_UP == itemId) {
                Intent intent = new Intent(getActivity(), SendQuestionnaireActivity.class);
                intent.putExtra("type", 121);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, ITEM_TYPE_FOLLOW_UP);
            } else if (ITEM_TYPE_REPLY == itemId) {
                Intent intent = new Intent(getContext(), ReplyListActivity.class);
                startActivityForResult(intent, ITEM_TYPE_REPLY);
            }
        }
    }

    /**
     * Chat callbacks for this screen. It handles avatar clicks, supplies the custom row provider
     * and handles long and short clicks on bubbles; the other callbacks are left empty.
     */
    class CustomChatFragmentListener implements EaseChatFragment.EaseChatFragmentHelper {
        @Override
        public void onSetMessageAttributes(EMMessage message) {

        }

        @Override
        public void onEnterToChatDetails() {

        }

        @Override
        public void onAvatarClick(String username) {
            //头像点击事件
            if (!UserInfo.getPhone(App.getmContext()).equals(username) || UserInfo.TYPE_PATIENT != UserInfo.getType(App.getmContext())) {
                if (username.equals(UserInfo.getPhone(App.getmContext()))) {
                    getDoctorInfo(UserInfo.getPhone(App.getmContext()));
                } else {
                    // Looked up in the local contact store, not taken from the fragment's bean
                    // field. An unknown username opens nothing.
                    ContactsBean bean = dao.queryContact(username);
                    if (bean == null) {
                        return;
                    }
                    FriendBean.MembersBean membersBean = new FriendBean.MembersBean();
                    membersBean.setName(bean.getName());
                    membersBean.setRecipient(bean.getRecipient());
                    membersBean.setRelationship_id(bean.getRelationship_id());
                    membersBean.setOriginator(bean.getOriginator());
                    membersBean.setFocus(bean.getFocus());
                    membersBean.setNote(bean.getNote());
                    membersBean.setPhoto(bean.getPhoto());
                    membersBean.setType(bean.getType());
                    // Only patient and doctor types open a screen; a contact of any other type is
                    // ignored.
                    if (membersBean.getType() == UserInfo.TYPE_PATIENT) {//病人
                        Intent intent = new Intent(getContext(), PatientDataActivity.class);
                        intent.putExtra("bean", membersBean);
                        startActivity(intent);
                    } else if (membersBean.getType() == UserInfo.TYPE_DOCOTR) {//医生
                        Intent intent = new Intent(getContext(), DoctorInformationActivity.class);
                        intent.putExtra("bean", membersBean);
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onAvatarLongClick(String username) {

        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            return new CustomChatRowProvider();
        }

        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {
            return false;
        }

        @Override
        public void onMessageBubbleLongClick(final EMMessage message) {
            // Only text messages get the copy/delete dialog; long presses on other types do
            // nothing.
            if (message.getType() == EMMessage.Type.TXT) {
                // The body's toString() is wrapped in braces and read as JSON under the key "txt".
                // If that text doesn't parse, the JSONException is caught and no dialog appears.
                String messageTxt = "{" + message.getBody().toString() + "}";
                try {
                    JSONObject object = new JSONObject(messageTxt);
                    final String txt = object.getString("txt");

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View view = View.inflate(getActivity(), R.layout.dialog_chat_long_press, null);
                    builder.setView(view);

                    TextView tv_copy_message = (TextView) view.findViewById(R.id.tv_copy_message);
                    TextView tv_delete_message = (TextView) view.findViewById(R.id.tv_delete_message);


                    // show() returns the dialog instance, which each action below dismisses after
                    // it runs.
                    final AlertDialog show = builder.show();

                    tv_copy_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the text read from the body, not the whole body string, to
                            // the inherited clipboard field.
                            clipboard.setText(txt);
                            ToastUtils.showShort(getActivity(), "消息已复制到粘贴板");
                            show.dismiss();
                        }
                    });


                    tv_delete_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the message from the local conversation only, then refreshes
                            // the list so the row disappears.
                            conversation.removeMessage(message.getMsgId());
                            messageList.refresh();
                            show.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            boolean flag = false;
            // A message counts as a follow-up when its followUpID attribute has more than one
            // character. The method returns true only in that case, after starting the details
            // request.
            if (message.getStringAttribute("followUpID", "") != null && message.getStringAttribute("followUpID", "").toString().length() > 1) {
                flag = true;
                String followUp_state = message.getStringAttribute("followUp_state", "");//随访问卷状态
                String title = message.getStringAttribute("title", "");
                String planID = message.getStringAttribute("planID", "");
                String followUpID = message.getStringAttribute("followUpID", "");
                // The details screen opens only after the asynchronous details request succeeds,
                // so a failed request leaves the click with no visible result.
                getFollowUpData(followUpID, followUp_state, title, planID, followUpID);
            }
            return flag;
        }
    }


    /**
     * 自定义chatrow
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {

        /**
         * Two custom types: the sent and the received follow-up row.
         */
        @Override
        public int getCustomChatRowTypeCount() {
            //发送和接收的随访消息
            return 2;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // For example, a text message with followUpID "7" has length 1, so it gets 0 and a
            // normal row; "17" gets one of the follow-up types.
            if (message.getType() == EMMessage.Type.TXT && message.getStringAttribute("followUpID", "") != null && message.getStringAttribute("followUpID", "").toString().length() > 1) {
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    return MESSAGE_TYPE_RECV_FOLLOW_UP;
                } else {
                    return MESSAGE_TYPE_SENT_FOLLOW_UP;
                }
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Uses the same test as getCustomChatRowType, so FollowChatRow is built exactly for
            // the messages given a follow-up type. All others get null here.
            if (message.getType() == EMMessage.Type.TXT && message.getStringAttribute("followUpID", "") != null && message.getStringAttribute("followUpID", "").toString().length() > 1) {
                FollowChatRow followChatRow = new FollowChatRow(getActivity(), message, position, adapter);
                return followChatRow;
            }
            return null;
        }

    }

    private class MessageItemClickListener implements EaseChatMessageList.MessageListItemClickListener {

        @Override
        public void onResendClick(EMMessage emMessage) {

        }

        @Override
        public boolean onBubbleClick(EMMessage emMessage) {
            return false;
        }

        @Override
        public void onBubbleLongClick(EMMessage emMessage) {
        }

        /**
         * @param username 被点击头像的用户
         */
        @Override
        public void onUserAvatarClick(String username) {
            // A doctor tapping the peer's avatar opens patient details, and a patient opens doctor
            // details. Both need the tapped user to be the chat peer and to exist in the local
            // contacts. Taps on the user's own avatar do nothing here.
            if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext())) {
                if (username.equals(toChatUsername)) {
                    ContactsBean bean = dao.queryContact(username);
                    if (bean != null) {
                        Intent intent = new Intent(getActivity(), PatientDetailsActivity.class);
                        intent.putExtra("bean", bean);
                        intent.putExtra("type", 1);
                        intent.putExtra("state", -1);
                        startActivity(intent);
                    }
                }
            } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext())) {
                if (username.equals(toChatUsername)) {
                    ContactsBean bean = dao.queryContact(username);
                    if (bean != null) {
                        Intent intent = new Intent(getActivity(), DoctorDetailsActivity.class);
                        intent.putExtra("bean", bean);
                        intent.putExtra("type", 1);
                        intent.putExtra("state", -1);
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onUserAvatarLongClick(String username) {

        }
    }

    private EaseUser getUserInfo(String username) {
        // The nick is always the username. The avatar comes from the peer bean's photo for the
        // chat peer, or from the stored head image for anyone else, and is left unset when that
        // value is null.
        EaseUser easeUser = new EaseUser(username);
        easeUser.setNick(username);
        if (username.equals(toChatUsername)) {
            if (bean.getPhoto() != null) {
                easeUser.setAvatar("https://api.example:8043/pczd/appuser/loadImg?path=" + bean.getPhoto());
            }
        } else {
            if (UserInfo.getHeadImage(App.getmContext()) != null) {
                easeUser.setAvatar("https://api.example:8043/pczd/appuser/loadImg?path=" + UserInfo.getHeadImage(App.getmContext()));
            }
        }
        return easeUser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //问卷
        if (resultCode == RESULT_OK && requestCode == ITEM_TYPE_FOLLOW_UP) {
            String title = data.getStringExtra("title");
            String planID = data.getStringExtra("planID");
            String followUpID = data.getStringExtra("followUpID");
            // The follow-up title becomes the text body, so clients without the custom row still
            // show it. followUp_state "0" marks a questionnaire to fill in, which getFollowUpData
            // routes on. The "follow_up" flag isn't read in this class; the row and click tests
            // use followUpID.
            EMMessage message = EMMessage.createTxtSendMessage(title, toChatUsername);
            message.setAttribute("title", title);
            message.setAttribute("follow_up", true);//标识为随访消息
            message.setAttribute("planID", planID);
            message.setAttribute("followUpID", followUpID);
            message.setAttribute("followUp_state", "0");//表明是问卷
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        //填写问卷
        else if (resultCode == RESULT_OK && requestCode == WRITE_FOLLOW_UP) {
            String title = data.getStringExtra("title");
            String planID = data.getStringExtra("planID");
            String followUpID = data.getStringExtra("followUpID");
            // Sent after the patient fills in a questionnaire. followUp_state "1" makes later
            // bubble clicks route to the score or view screens.
            EMMessage message = EMMessage.createTxtSendMessage(title, toChatUsername);
            message.setAttribute("title", title);
            message.setAttribute("follow_up", true);//标识为随访消息
            message.setAttribute("planID", planID);
            message.setAttribute("followUpID", followUpID);
            message.setAttribute("followUp_state", "1");//表明是报告
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        //快捷回复
        else if (resultCode == RESULT_OK && requestCode == ITEM_TYPE_REPLY) {
            String content = data.getStringExtra("message");
            // Puts the chosen reply text into the input box instead of sending it, so the user can
            // edit it first.
            inputMenu.insertText(content);
        }
    }

    /**
     * 获取医生信息
     */
    private void getDoctorInfo(String phone) {
        // Posts {"phone": ...} as the "json" form field. On result "0" it maps dtInformation to
        // DoctorInformation and opens DoctorInfoActivity; errors and other results show nothing.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        final Gson gson = new Gson();
        //把Map转换为json
        String json = gson.toJson(params);
        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/dtInformation")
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
                            if ("0".equals(result)) {
                                JSONObject dtInformation = object.getJSONObject("dtInformation");
                                DoctorInformation doctorInformation = gson.fromJson(dtInformation.toString(), DoctorInformation.class);
                                // CustomChatFragment.this is needed because the call sits inside
                                // the anonymous callback.
                                Intent in = new Intent(CustomChatFragment.this.getContext(), DoctorInfoActivity.class);
                                in.putExtra("info", doctorInformation);
                                CustomChatFragment.this.startActivity(in);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 获取随访详情
     */
    private void getFollowUpData(String upID, final String followUp_state, final String title, final String planID, final String followUpID) {
        // Only followUp_id goes into the request; the title, planID and state are kept in the
        // callback for routing.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("followUp_id", followUpID);
        final Gson gson = new Gson();
        String json = gson.toJson(map);

        OkHttpUtils.post().url("https://api.example:8043/pczd/appuser/followUpDetails")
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
                            if ("0".equals(result)) {
                                JSONObject followUpDetails = object.getJSONObject("followUpDetails");
                                // Kept in the field and passed as an extra by the score and view
                                // screens.
                                followUpBean = gson.fromJson(followUpDetails.toString(), FollowUpBean.class);

                                String fullMarks = followUpBean.getFullMarks();

                                //病人类型
                                if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext()) && "0".equals(followUp_state)) {
                                    if (TextUtils.isEmpty(followUpBean.getAnswer())) {//问卷没有回答
                                        Intent intent = new Intent(getActivity(), ChatWriteFollowUpActivity.class);
                                        intent.putExtra("followUpID", followUpID);
                                        intent.putExtra("planID", planID);
                                        intent.putExtra("title", title);
                                        intent.putExtra("chat", 1);
                                        startActivityForResult(intent, WRITE_FOLLOW_UP);
                                    } else {
                                        // Counts as scored only when fullMarks is non-null and not
                                        // "0". For example, "100" opens ShowScoreActivity for a
                                        // result, while "0" or null opens the read-only view.
                                        if (!"0".equals(fullMarks) && fullMarks != null) {
                                            Intent intent = new Intent(getActivity(), ShowScoreActivity.class);
                                            intent.putExtra("followUpID", followUpID);
                                            intent.putExtra("planID", planID);
                                            intent.putExtra("title", title);
                                            intent.putExtra("chat", 1);
                                            intent.putExtra("followUpBean", followUpBean);
                                            startActivityForResult(intent, WRITE_FOLLOW_UP);
                                        } else {
                                            Intent intent = new Intent(getActivity(), ChatLookFollowUpActivity.class);
                                            intent.putExtra("title", title);
                                            intent.putExtra("followUpID", followUpID);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext()) && "0".equals(followUp_state)) {
                                    if (TextUtils.isEmpty(followUpBean.getAnswer())) {//问卷没有回答
                                        Intent intent = new Intent(getActivity(), ChatLookFollowUpActivity.class);
                                        intent.putExtra("followUpID", followUpID);
                                        intent.putExtra("title", title);
                                        startActivity(intent);
                                    } else {
                                        if (!"0".equals(fullMarks) && fullMarks != null) {
                                            Intent intent = new Intent(getActivity(), ShowScoreActivity.class);
                                            intent.putExtra("followUpID", followUpID);
                                            intent.putExtra("title", title);
                                            intent.putExtra("followUpBean", followUpBean);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getActivity(), ChatLookFollowUpActivity.class);
                                            intent.putExtra("title", title);
                                            intent.putExtra("followUpID", followUpID);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (UserInfo.TYPE_PATIENT == UserInfo.getType(App.getmContext()) && "1".equals(followUp_state)) {
                                    if (!"0".equals(fullMarks) && fullMarks != null) {
                                        Intent in = new Intent(getActivity(), ShowScoreActivity.class);
                                        in.putExtra("followUpID", followUpID);
                                        in.putExtra("title", title);
                                        in.putExtra("followUpBean", followUpBean);
                                        startActivity(in);
                                    } else {
                                        Intent in = new Intent(getActivity(), ChatLookFollowUpActivity.class);
                                        in.putExtra("title", title);
                                        in.putExtra("followUpID", followUpID);
                                        in.putExtra("followUpBean", followUpBean);
                                        startActivity(in);
                                    }
                                } else if (UserInfo.TYPE_DOCOTR == UserInfo.getType(App.getmContext()) && "1".equals(followUp_state)) {
                                    if (!"0".equals(fullMarks) && fullMarks != null) {
                                        Intent in = new Intent(getActivity(), ShowScoreActivity.class);
                                        in.putExtra("followUpID", followUpID);
                                        in.putExtra("title", title);
                                        in.putExtra("followUpBean", followUpBean);
                                        startActivity(in);
                                    } else {
                                        Intent in = new Intent(getActivity(), ChatLookFollowUpActivity.class);
                                        in.putExtra("title", title);
                                        in.putExtra("followUpID", followUpID);
                                        in.putExtra("followUpBean", followUpBean);
                                        startActivity(in);
                                    }
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private static String baseFileName(String name) {
        // Returns null for a null name, and that null goes on as the download file name.
        if (name == null) {
            return null;
        }
        // Backslashes become slashes so File.getName() keeps only the last segment. For example,
        // "a\\b/c.jpg" gives "c.jpg" and "../x.amr" gives "x.amr".
        String baseName = new File(name.replace('\\', '/')).getName();
        // A name with no usable last segment, such as "..", falls back to the current time in
        // milliseconds.
        if (baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
            return String.valueOf(System.currentTimeMillis());
        }
        return baseName;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and decodes all bytes in one go, so a
     * multi-byte character split across chunks still decodes correctly. It doesn't close the
     * stream; getRecordFromNet does that.
     */
    public String InputStreamTOString(InputStream in, String encoding) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        while ((count = in.read(data, 0, 1024)) != -1)
            outStream.write(data, 0, count);

        return new String(outStream.toByteArray(), encoding);
    }
}

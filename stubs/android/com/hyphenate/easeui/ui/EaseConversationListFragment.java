// Stand-in for EaseUI (Easemob UI kit): the conversation list screen (title bar, pull-to-refresh list), in code.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Views exist after onCreateView; setUpView (from onActivityCreated) fills and binds conversationList. */
public class EaseConversationListFragment extends Fragment {

    protected EaseTitleBar titleBar;
    protected EaseConversationList conversationListView;
    protected List<EMConversation> conversationList = new ArrayList<EMConversation>();
    protected SwipeRefreshLayout srf_list;
    protected boolean hidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new EaseTitleBar(context);
        titleBar.setId(View.generateViewId());
        titleBar.setTitle("会话");
        titleBar.leftView.setVisibility(View.GONE);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        srf_list = new SwipeRefreshLayout(context);
        srf_list.setId(View.generateViewId());
        srf_list.setContentDescription("ease_conversation_refresh");
        conversationListView = new EaseConversationList(context);
        srf_list.addView(conversationListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(srf_list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
    }

    protected void setUpView() {
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        // No item click listener is bound here, unlike EaseUI, which passes a clicked conversation
        // to the listener set through setConversationListItemClickListener.
        conversationListView.init(conversationList);
        srf_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                srf_list.setRefreshing(false);
            }
        });
    }

    /** Reads the conversations again and shows them; safe from any thread. */
    public void refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        if (conversationListView == null) {
            return;
        }
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        conversationListView.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            refresh();
        }
    }

    /** Conversations that have messages, latest activity first. */
    protected List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getAllMsgCount() > 0) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long timeA = time(a.getLastMessage());
                long timeB = time(b.getLastMessage());
                return timeA == timeB ? 0 : timeA > timeB ? -1 : 1;
            }
        });
        return list;
    }

    private static long time(EMMessage message) {
        return message == null ? 0 : message.getMsgTime();
    }
}

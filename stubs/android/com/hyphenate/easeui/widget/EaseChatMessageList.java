// Stand-in for EaseUI (Easemob UI kit): the chat's message list (ListView in a SwipeRefreshLayout).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class EaseChatMessageList extends RelativeLayout {

    public interface MessageListItemClickListener {
        void onResendClick(EMMessage message);

        /** True when the click was handled (the row's own action is skipped). */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    protected ListView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private EaseMessageAdapter adapter;
    private MessageListItemClickListener itemClickListener;

    public EaseChatMessageList(Context context) {
        this(context, null);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setId(View.generateViewId());
        swipeRefreshLayout.setContentDescription("ease_refresh");
        listView = new ListView(context);
        listView.setId(View.generateViewId());
        listView.setContentDescription("ease_message_list");
        listView.setTag("ease_message_list");
        listView.setDivider(null);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Binds the list to the conversation with toChatUsername; rows of the provider's types come from it. */
    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
        adapter = new EaseMessageAdapter(getContext(), EMClient.getInstance().chatManager().getConversation(toChatUsername));
        adapter.setCustomChatRowProvider(customChatRowProvider);
        adapter.setItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public ListView getListView() {
        return listView;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }

    /** The message shown at position, or null (also when the list is empty). */
    public EMMessage getItem(int position) {
        return adapter == null ? null : adapter.getItem(position);
    }

    public void refresh() {
        refresh(-2);
    }

    public void refreshSelectLast() {
        refresh(-1);
    }

    public void refreshSeekTo(int position) {
        refresh(Math.max(0, position));
    }

    /** Rows showing the message refresh their send marks (after its status changed). */
    public void updateRows(final EMMessage changed) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateRows(changed);
                }
            });
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof EaseChatRow) {
                ((EaseChatRow) child).updateView(changed);
            }
        }
    }

    /** select: -2 keep, -1 last, else that position. Safe from any thread. */
    private void refresh(final int select) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refresh(select);
                }
            });
            return;
        }
        if (adapter == null) {
            return;
        }
        adapter.refresh();
        if (select == -1 && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        } else if (select >= 0) {
            listView.setSelection(select);
        }
    }
}

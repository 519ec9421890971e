/*
 * Chat screen built on EaseChatFragment. During view setup it adds one fixed received text message
 * to the current conversation, then asks the SDK to load every conversation.
 */
package com.prilerix.hxpczd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.prilerix.hxpczd.bean.ContactsBean;

/**
 * Desc : 聊天界面
 */

public class ChatFragment extends EaseChatFragment {

    private ContactsBean bean;
    private static final int ITEM_TYPE_FOLLOW_UP = 101;

    /**
     * Only delegates to the base fragment and adds no behaviour of its own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setUpView() {
        // The base setup runs first, and the code after it inserts into the conversation field
        // inherited from the base fragment.
        super.setUpView();

        // insert a sample received text message into the conversation
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // The sender id and the epoch-millisecond time are fixed literals, so every setup inserts
        // an identical message.
        message.setFrom("13800000000");
        message.setMsgTime(1477889020000L);
        message.setChatType(EMMessage.ChatType.Chat);
        EMTextMessageBody body = new EMTextMessageBody("ASSA");
        message.addBody(body);
        conversation.insertMessage(message);

        // Loads all stored conversations into the SDK's chat manager after the insert.
        EMClient.getInstance().chatManager().loadAllConversations();

    }
}

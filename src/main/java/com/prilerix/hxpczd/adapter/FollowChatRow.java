package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.prilerix.hxpczd.R;

/**
 * 随访消息: the chat bubble of a follow-up message, a card with the plan title (attribute
 * "title") and whether it is a 随访问卷 (followUp_state "0") or a 随访报告 ("1"). A tap is handled by
 * the chat fragment's bubble click.
 */
public class FollowChatRow extends EaseChatRow {

    private TextView tv_follow_title;
    private TextView tv_follow_type;

    public FollowChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.row_follow_up_card, this);
    }

    @Override
    protected void onFindViewById() {
        tv_follow_title = (TextView) findViewById(R.id.tv_follow_title);
        tv_follow_type = (TextView) findViewById(R.id.tv_follow_type);
    }

    @Override
    protected void onSetUpView() {
        String title = message.getStringAttribute("title", "");
        if (TextUtils.isEmpty(title) && message.getBody() instanceof EMTextMessageBody) {
            title = ((EMTextMessageBody) message.getBody()).getMessage();
        }
        tv_follow_title.setText(title);
        if ("1".equals(message.getStringAttribute("followUp_state", ""))) {
            tv_follow_type.setText("随访报告");
        } else {
            tv_follow_type.setText("随访问卷");
        }
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}

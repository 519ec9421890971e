// Stand-in for EaseUI (Easemob UI kit): adapter of the chat message list (built-in and app rows).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

class EaseMessageAdapter extends BaseAdapter {

    /** Built-in types: text, image, voice, each sent and received. */
    private static final int BUILT_IN_TYPES = 6;

    private final Context context;
    private final EMConversation conversation;
    private EMMessage[] messages = new EMMessage[0];
    private EaseCustomChatRowProvider provider;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;

    EaseMessageAdapter(Context context, EMConversation conversation) {
        this.context = context;
        this.conversation = conversation;
    }

    void setCustomChatRowProvider(EaseCustomChatRowProvider provider) {
        this.provider = provider;
    }

    void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Reads the loaded messages of the conversation again. */
    void refresh() {
        List<EMMessage> list = conversation.getAllMessages();
        messages = list.toArray(new EMMessage[list.size()]);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.length;
    }

    @Override
    public EMMessage getItem(int position) {
        return position >= 0 && position < messages.length ? messages[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int custom = provider != null ? provider.getCustomChatRowTypeCount() : 0;
        return BUILT_IN_TYPES + Math.max(0, custom);
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        if (message == null) {
            return 0;
        }
        if (provider != null) {
            int custom = provider.getCustomChatRowType(message);
            if (custom > 0) {
                return BUILT_IN_TYPES + custom - 1;
            }
        }
        int received = message.direct() == EMMessage.Direct.RECEIVE ? 1 : 0;
        if (message.getType() == EMMessage.Type.IMAGE) {
            return 2 + received;
        }
        if (message.getType() == EMMessage.Type.VOICE) {
            return 4 + received;
        }
        return received;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        EaseChatRow row = convertView instanceof EaseChatRow ? (EaseChatRow) convertView : null;
        if (row == null) {
            if (provider != null && provider.getCustomChatRowType(message) > 0) {
                row = provider.getCustomChatRow(message, position, this);
            }
            if (row == null) {
                if (message.getType() == EMMessage.Type.IMAGE) {
                    row = new EaseChatRowImage(context, message, position, this);
                } else if (message.getType() == EMMessage.Type.VOICE) {
                    row = new EaseChatRowVoice(context, message, position, this);
                } else {
                    row = new EaseChatRowText(context, message, position, this);
                }
            }
        }
        row.setUpView(message, position, itemClickListener);
        return row;
    }
}

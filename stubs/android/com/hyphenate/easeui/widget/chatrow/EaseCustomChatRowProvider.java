// Stand-in for EaseUI (Easemob UI kit): supplies the app's own chat rows.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {

    /** Number of own row types (types are 1..count). */
    int getCustomChatRowTypeCount();

    /** The own row type of the message, or 0 for a built-in row. */
    int getCustomChatRowType(EMMessage message);

    /** The row for a message of an own type (null: built-in row). */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}

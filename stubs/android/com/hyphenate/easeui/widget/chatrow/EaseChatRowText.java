// Stand-in for EaseUI (Easemob UI kit): row of a text message.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseChatRowText extends EaseChatRow {

    private TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setMaxWidth(dp(230));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) ((android.view.ViewGroup) bubbleLayout).getChildAt(0);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(message.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}

// Stand-in for EaseUI (Easemob UI kit): chat input bar (voice, text, "+" extend menu, send), built in code.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatInputMenu extends LinearLayout {

    /** What the chat screen does with the input. */
    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onVoiceButtonClick();
    }

    /** Voice button "语音" (content description "ease_voice"). */
    public final Button voiceButton;
    /** Message text field (content description "ease_input"). */
    public final EditText editText;
    /** "+" toggles the extend menu (content description "ease_more"). */
    public final Button moreButton;
    /** Send button "发送" (content description "ease_send"). */
    public final Button sendButton;
    /** Extend menu grid, hidden until "+" is pressed (content description "ease_extend_menu"). */
    public final EaseChatExtendMenu extendMenu;

    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F2F2F2"));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setPadding(dp(4), dp(4), dp(4), dp(4));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        voiceButton = button("语音", "ease_voice");
        bar.addView(voiceButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setId(View.generateViewId());
        editText.setContentDescription("ease_input");
        editText.setTag("ease_input");
        editText.setHint("输入消息");
        editText.setMaxLines(4);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        moreButton = button("+", "ease_more");
        bar.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sendButton = button("发送", "ease_send");
        bar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        extendMenu = new EaseChatExtendMenu(context);
        extendMenu.setId(View.generateViewId());
        extendMenu.setContentDescription("ease_extend_menu");
        extendMenu.setVisibility(GONE);
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                if (content.trim().length() == 0) {
                    return;
                }
                editText.setText("");
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceButtonClick();
                }
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /** Adds an item to the extend menu; works also after the screen is shown. */
    public void registerExtendMenuItem(String name, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(name, drawableRes, itemId, listener);
    }

    /** Inserts text at the cursor of the input field. */
    public void insertText(String text) {
        if (text == null) {
            return;
        }
        Editable editable = editText.getText();
        int start = Math.max(0, editText.getSelectionStart());
        editable.insert(Math.min(start, editable.length()), text);
        editText.requestFocus();
    }

    public void hideExtendMenu() {
        extendMenu.setVisibility(GONE);
    }

    private Button button(String text, String name) {
        Button button = new Button(getContext());
        button.setId(View.generateViewId());
        button.setContentDescription(name);
        button.setTag(name);
        button.setText(text);
        button.setMinWidth(0);
        button.setMinimumWidth(dp(48));
        return button;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

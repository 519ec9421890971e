// Stand-in for EaseUI (Easemob UI kit): base of a chat message row (time, avatar, bubble, send status).
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList.MessageListItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A row: time stamp on top, then avatar + bubble (received: left, sent: right) + progress/failure mark.
 * Subclasses fill the bubble: in {@link #onInflateView()} they add their content to this row (for example
 * {@code inflater.inflate(R.layout.x, this)}); everything added there is moved into {@link #bubbleLayout}.
 * The constructor calls onInflateView and onFindViewById, so subclass fields must not be initialised in their
 * declarations. {@link #setUpView} then calls onSetUpView for each shown message; onUpdateView is called when
 * the send status of the shown message changed; onBubbleClick when a bubble click was not consumed.
 */
public abstract class EaseChatRow extends LinearLayout {

    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected Activity activity;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;
    protected ProgressBar progressBar;
    protected ImageView statusView;

    protected MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setPadding(dp(8), dp(6), dp(8), dp(6));
        boolean sent = message != null && message.direct() == EMMessage.Direct.SEND;

        timeStampView = new TextView(context);
        timeStampView.setTextColor(Color.GRAY);
        timeStampView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeStampView.setGravity(Gravity.CENTER);
        timeStampView.setVisibility(GONE);
        addView(timeStampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        line.setGravity((sent ? Gravity.END : Gravity.START) | Gravity.TOP);

        userAvatarView = new ImageView(context);
        userAvatarView.setId(View.generateViewId());
        userAvatarView.setContentDescription("ease_avatar");
        GradientDrawable avatar = new GradientDrawable();
        avatar.setShape(GradientDrawable.OVAL);
        avatar.setColor(sent ? Color.parseColor("#3B8FE0") : Color.parseColor("#F0A030"));
        userAvatarView.setImageDrawable(avatar);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(sent ? Gravity.END : Gravity.START);
        usernickView = new TextView(context);
        usernickView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        usernickView.setVisibility(GONE);
        column.addView(usernickView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        FrameLayout bubble = new FrameLayout(context);
        bubble.setId(View.generateViewId());
        bubble.setContentDescription("ease_bubble");
        bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(6));
        background.setColor(sent ? Color.parseColor("#A0E75A") : Color.WHITE);
        background.setStroke(1, Color.parseColor("#DDDDDD"));
        bubble.setBackground(background);
        column.addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bubbleLayout = bubble;

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        statusView = new ImageView(context);
        statusView.setId(View.generateViewId());
        statusView.setContentDescription("ease_resend");
        statusView.setImageResource(android.R.drawable.stat_notify_error);
        statusView.setVisibility(GONE);

        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        LayoutParams columnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        columnParams.leftMargin = dp(8);
        columnParams.rightMargin = dp(8);
        LayoutParams markParams = new LayoutParams(dp(20), dp(20));
        markParams.gravity = Gravity.CENTER_VERTICAL;
        if (sent) {
            line.addView(progressBar, markParams);
            line.addView(statusView, new LayoutParams(markParams));
            line.addView(column, columnParams);
            line.addView(userAvatarView, avatarParams);
        } else {
            line.addView(userAvatarView, avatarParams);
            line.addView(column, columnParams);
        }
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int frameChildren = getChildCount();
        onInflateView();
        // what the row added to itself is the bubble's content
        while (getChildCount() > frameChildren) {
            View content = getChildAt(frameChildren);
            removeViewAt(frameChildren);
            bubble.addView(content);
        }
        onFindViewById();
    }

    /** Shows a message in this row (the adapter calls it for every shown position). */
    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        setUpBaseView();
        onSetUpView();
        showStatus();
        setClickListener();
    }

    /** The send status of a message changed: a row showing it refreshes its marks and calls onUpdateView. */
    public void updateView(EMMessage changed) {
        if (changed != null && changed == message) {
            showStatus();
            onUpdateView();
        }
    }

    private void setUpBaseView() {
        Object previous = position > 0 && adapter != null && position - 1 < adapter.getCount()
                ? adapter.getItem(position - 1) : null;
        if (previous instanceof EMMessage
                && Math.abs(message.getMsgTime() - ((EMMessage) previous).getMsgTime()) < 5 * 60 * 1000) {
            timeStampView.setVisibility(GONE);
        } else {
            timeStampView.setText(timeText(message.getMsgTime()));
            timeStampView.setVisibility(VISIBLE);
        }
    }

    private void showStatus() {
        if (message.direct() != EMMessage.Direct.SEND) {
            progressBar.setVisibility(GONE);
            statusView.setVisibility(GONE);
            return;
        }
        EMMessage.Status status = message.status();
        progressBar.setVisibility(status == EMMessage.Status.INPROGRESS || status == EMMessage.Status.CREATE
                ? VISIBLE : GONE);
        statusView.setVisibility(status == EMMessage.Status.FAIL ? VISIBLE : GONE);
    }

    private void setClickListener() {
        bubbleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
                    return;
                }
                onBubbleClick();
            }
        });
        bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message);
                }
                return true;
            }
        });
        userAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarClick(avatarUser());
                }
            }
        });
        userAvatarView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarLongClick(avatarUser());
                }
                return true;
            }
        });
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onResendClick(message);
                }
            }
        });
    }

    private String avatarUser() {
        if (message.direct() == EMMessage.Direct.SEND) {
            String me = EMClient.getInstance().getCurrentUser();
            return me != null ? me : message.getFrom();
        }
        return message.getFrom();
    }

    private static String timeText(long time) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // the host's clock of android classes is not the wall clock: compare with the wall clock here
        boolean today = day.format(new Date(time)).equals(day.format(new Date(System.currentTimeMillis())));
        String pattern = today ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    protected int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Adds the bubble content to this row (it is moved into the bubble). */
    protected abstract void onInflateView();

    /** Finds the content's views. */
    protected abstract void onFindViewById();

    /** The send status of the shown message changed. */
    protected abstract void onUpdateView();

    /** Shows {@link #message} in the content. */
    protected abstract void onSetUpView();

    /** The bubble was clicked and no listener consumed the click. */
    protected abstract void onBubbleClick();
}

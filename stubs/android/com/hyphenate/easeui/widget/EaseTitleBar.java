// Stand-in for EaseUI (Easemob UI kit): title bar (back, title, right area), built in code.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {

    /** Back button (content description "ease_title_back"). */
    public final TextView leftView;
    /** Title text (content description "ease_title"). */
    public final TextView titleView;
    /** Right area (content description "ease_title_right"). */
    public final LinearLayout rightLayout;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = dp(48);
        setBackgroundColor(Color.parseColor("#3B8FE0"));
        setMinimumHeight(height);

        leftView = new TextView(context);
        leftView.setId(View.generateViewId());
        leftView.setContentDescription("ease_title_back");
        leftView.setText("返回");
        leftView.setTextColor(Color.WHITE);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(dp(12), 0, dp(12), 0);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftView, leftParams);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setContentDescription("ease_title");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightLayout = new LinearLayout(context);
        rightLayout.setId(View.generateViewId());
        rightLayout.setContentDescription("ease_title_right");
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(dp(12), 0, dp(12), 0);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

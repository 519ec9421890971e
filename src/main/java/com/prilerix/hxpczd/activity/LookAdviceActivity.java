/*
 * Read-only follow-up advice page showing the counterpart's name and the advice text from intent
 * extras. A missing name hides its row, and missing advice shows a placeholder.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;

/**
 * 查看随访建议（只读）：extras "advice" 建议内容, "name" 对方名称
 */
public class LookAdviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_advice);
        ImageView iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        TextView tv_look_advice_name = (TextView) findViewById(R.id.tv_look_advice_name);
        TextView tv_look_advice_content = (TextView) findViewById(R.id.tv_look_advice_content);
        tv_title_bar_title.setText("随访建议");
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String advice = getIntent().getStringExtra("advice");
        String name = getIntent().getStringExtra("name");
        // The literal text "null" is treated like a missing value, since a null converted to a
        // string arrives in that form.
        if (TextUtils.isEmpty(name) || "null".equals(name)) {
            tv_look_advice_name.setVisibility(View.GONE);
        } else {
            tv_look_advice_name.setText(name);
        }
        // The content row is never hidden; with no advice it reads "无" (none).
        if (TextUtils.isEmpty(advice) || "null".equals(advice)) {
            tv_look_advice_content.setText("无");
        } else {
            tv_look_advice_content.setText(advice);
        }
    }
}

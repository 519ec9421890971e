/*
 * Shows one system message's title, time and content, read from the serialized bean that
 * SystemMessageActivity puts in the bean extra; the back icon closes the screen.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.SystemMessageBean;

public class SystemMessageDetailsActivity extends BaseActivity{
   private ImageView iv_back;

    private TextView tv_title;

    private TextView tv_time;

    private TextView tv_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message_details);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The bean extra must be present, because its getters are called without a null check.
        SystemMessageBean bean = (SystemMessageBean) getIntent().getSerializableExtra("bean");
        tv_title.setText(bean.getTitle());
        tv_time.setText(bean.getTime());
        tv_content.setText(bean.getContent());
    }
}

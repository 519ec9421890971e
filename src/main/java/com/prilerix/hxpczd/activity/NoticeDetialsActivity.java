/*
 * Shows one notice passed in through the "data" intent extra: its name, its content, a date
 * formatted from its time, and its photo loaded with Glide as a circular avatar.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.Notice;
import com.prilerix.hxpczd.utils.GlideCircleTransform;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeDetialsActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    private Notice notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detials);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra must be present and must be a Notice, because its fields are read directly
        // below.
        notice = (Notice) getIntent().getSerializableExtra("data");
        tv_name.setText(notice.getName());
        tv_content.setText(notice.getContent());
        tv_time.setText(timeStamp2Date(String.valueOf(notice.getTime()), "yyyy-MM-dd"));
        // The photo value is appended as the path query parameter; the default head icon is shown
        // while loading and again if loading fails.
        Glide.with(this)
                .load("https://server.example:8043/pczd/appuser/loadImg?path=" + notice.getPhoto())
                .placeholder(R.drawable.icon_head_default)
                .error(R.drawable.icon_head_default)
                .transform(new GlideCircleTransform(this))
                .into(iv_head);
    }

    // 时间戳为秒，转为毫秒后格式化
    public String timeStamp2Date(String timestampString, String formats) {
        // Example: "86400" becomes 86,400,000 ms, one day after the epoch, formatted with the
        // given pattern in the device's default time zone; non-numeric text makes parseLong throw
        // NumberFormatException.
        Long timestamp = Long.parseLong(timestampString) * 1000L;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp.longValue()));
        return date;
    }
}

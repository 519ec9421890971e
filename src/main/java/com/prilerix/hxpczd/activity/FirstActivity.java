/*
 * Intro screen whose single button records that the intro has been seen and moves on to login.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;

/**
 * 首次启动的介绍页，看过后不再显示，进入登录
 */
public class FirstActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        Button btn_first_start = (Button) findViewById(R.id.btn_first_start);
        btn_first_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before login starts; finish
                // then removes the intro from the back stack.
                getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("first", false).commit();
                startActivity(new Intent(FirstActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}

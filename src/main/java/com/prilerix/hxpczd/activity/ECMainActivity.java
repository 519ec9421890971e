/*
 * Test entry screen that opens a one-to-one chat with a fixed user id, but only if the chat client
 * has an earlier login session.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.FriendBean;

public class ECMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecmain);
    }


    /**
     * Takes a View so it can be bound as a click handler. Without an earlier login it closes this
     * screen; otherwise it passes the user id, the single-chat type and an empty members bean to
     * ECChatActivity.
     */
    public void chat(View v){
        if (!EMClient.getInstance().isLoggedInBefore()) {
            // 自动登录没有成功
            finish();
        } else {
            // 自动登录成功
            Intent intent = new Intent(ECMainActivity.this, ECChatActivity.class);
                intent.putExtra("userId", "test_user");
                intent.putExtra("chatType", EMMessage.ChatType.Chat);
                intent.putExtra("bean", new FriendBean.MembersBean());
                startActivity(intent);
        }
    }
}

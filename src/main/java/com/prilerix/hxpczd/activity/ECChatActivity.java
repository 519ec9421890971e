/*
 * Hosts a chat screen: it builds two chat fragments from the launching intent's extras, but only
 * the custom one is added to the container. When destroyed, it posts a NewMessageEvent carrying
 * null on the RxBus, so subscribers to that event hear that the screen has closed.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.event.NewMessageEvent;
import com.prilerix.hxpczd.fragment.CustomChatFragment;
import com.prilerix.hxpczd.utils.RxBus;

/**
 * 聊天详情界面
 */
public class ECChatActivity extends BaseActivity {

    private EaseChatFragment chatFragment;
    private CustomChatFragment customChatFragment;

    private String mChatId;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved support-fragment state before super.onCreate stops the fragment
        // manager from restoring old fragments, which would otherwise sit beside the fresh one
        // added below.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ecchat);
        chatFragment = new EaseChatFragment();
        customChatFragment = new CustomChatFragment();
        // chatFragment gets the same arguments but is never added to any transaction.
        chatFragment.setArguments(getIntent().getExtras());
        customChatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.ec_layout_container, customChatFragment).commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().post(new NewMessageEvent(null));
    }

}

/*
 * Hosts one CustomChatFragment in the ec_layout_container frame and passes the launching intent's
 * extras to it as its arguments. On a fresh start the fragment is created and added. After a
 * recreation the fragment manager has already restored it, so the existing instance is looked up
 * by container id instead, and no duplicate is stacked.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.fragment.CustomChatFragment;

public class MultiChatActivity extends BaseActivity {

    private CustomChatFragment customChatFragment;
    private FrameLayout ec_layout_container;
    private LinearLayout ll_multi_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_chat);
        ll_multi_name = (LinearLayout) findViewById(R.id.ll_multi_name);
        ec_layout_container = (FrameLayout) findViewById(R.id.ec_layout_container);

        if (savedInstanceState == null) {
            customChatFragment = new CustomChatFragment();
            customChatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.ec_layout_container, customChatFragment).commit();
        } else {
            // A restored fragment keeps the arguments it was first given.
            customChatFragment = (CustomChatFragment) getSupportFragmentManager().findFragmentById(R.id.ec_layout_container);
        }


    }
}

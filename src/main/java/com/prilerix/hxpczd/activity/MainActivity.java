/*
 * Hosts the five bottom tabs and switches between their fragments. The role from the intent, or
 * from UserInfo, decides which follow-up fragment is used and whether the third tab lists patients
 * or doctors. showTab adds each fragment on its first selection and afterwards only hides and
 * shows it. Permission results that the support library does not route to a fragment are forwarded
 * to the visible one.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.fragment.DoctorFollowUpFragment;
import com.prilerix.hxpczd.fragment.DoctorFragment;
import com.prilerix.hxpczd.fragment.HomeFragment;
import com.prilerix.hxpczd.fragment.MineFragment;
import com.prilerix.hxpczd.fragment.PatientFollowUpFragment;
import com.prilerix.hxpczd.fragment.PatientFragment;
import com.prilerix.hxpczd.fragment.RelationFragment;

/**
 * 主页：底部选项卡 首页 / 随访 / 患者(医生) / 关系 / 我的，按角色在第一次选中时装入碎片；extra "page" 选中某个选项卡
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab order defines the index used by showTab and the "page" extra, and it must line up with
     * the fragments array.
     */
    private static final int[] TABS = {R.id.tv_main_home, R.id.tv_main_follow_up, R.id.tv_main_contacts,
            R.id.tv_main_relation, R.id.tv_main_mine};
    private Fragment[] fragments;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;
    private ImageView iv_main_point;
    private ImageView iv_main_follow_up_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removing the saved fragment state stops the support library from re-creating old
            // fragments after a restore; otherwise they would sit in the container next to the new
            // instances.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        iv_main_point = (ImageView) findViewById(R.id.iv_main_point);
        iv_main_follow_up_point = (ImageView) findViewById(R.id.iv_main_follow_up_point);
        // The role passed from login is preferred; without that extra the stored role from
        // UserInfo is used.
        int type = getIntent().getIntExtra("TYPE", UserInfo.getType(this));
        boolean doctor = type == UserInfo.TYPE_DOCOTR;
        // Index 1 is the follow-up list and index 2 lists the opposite role: patients for a
        // doctor, doctors otherwise.
        fragments = new Fragment[]{new HomeFragment(),
                doctor ? new DoctorFollowUpFragment() : new PatientFollowUpFragment(),
                doctor ? new PatientFragment() : new DoctorFragment(),
                new RelationFragment(), new MineFragment()};
        ((TextView) findViewById(R.id.tv_main_contacts)).setText(doctor ? "患者" : "医生");
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        String page = getIntent().getStringExtra("page");
        // page is the tab index as text; for example "1" opens the follow-up tab. Without it the
        // home tab is shown.
        showTab(page == null ? 0 : Integer.parseInt(page));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            findViewById(TABS[current]).setSelected(false);
        }
        // Fragments keep their state because they are only hidden. For example, home, then
        // follow-up, then home adds 0, adds 1, then hides 1 and shows 0.
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_main_content, fragments[index]);
        }
        transaction.commit();
        findViewById(TABS[index]).setSelected(true);
        current = index;
    }

    /** 碎片用 ActivityCompat 向本页申请的权限（如 好友 列表的扫一扫）：结果交给正在显示的碎片 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests a fragment makes through its own requestPermissions carry its index in the
        // upper 16 bits and are routed by the support library. Requests made with ActivityCompat
        // on this activity have zero there, so they are passed here to every visible fragment.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /** 新的好友请求红点 */
    public void setPoint(boolean show) {
        iv_main_point.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** 新的随访红点 */
    public void setNewFollowUp(boolean show) {
        iv_main_follow_up_point.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

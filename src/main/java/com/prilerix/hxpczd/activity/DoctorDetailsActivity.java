/*
 * Hosts two tabs, doctor details and follow-up, that swap fragments in fl_container and restyle
 * the two tab labels as filled or blank. onCreate must inflate the views before initData, because
 * initData ends in initFragment, which styles the labels and commits the first fragment. The
 * launching Intent supplies a ContactsBean under "bean" and the ints "type" and "state", which the
 * public getters hand back. A "type" of 2 opens on the follow-up tab; any other value, including
 * -1 when the extra is absent, opens on the details tab.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.fragment.DoctorDetailsFragment;
import com.prilerix.hxpczd.fragment.DoctorFollowUpDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public class DoctorDetailsActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_doctor_info,tv_follow_up;
    /**
     * Built once in initData with details at index 0 and follow-up at index 1, so tab switches
     * reuse the same two fragment instances.
     */
    private List<BaseFragment> fragmentList;
    private FrameLayout fl_container;
    private int type;
    /**
     * Taken from the "state" extra, -1 when absent; it is read back only through getState.
     */
    private int state;
    private ContactsBean bean;

    public int getType(){
        return type;
    }

    public int getState(){
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (ContactsBean) getIntent().getSerializableExtra("bean");
        // Views must exist before initData runs, since initFragment sets label styles and commits
        // into fl_container.
        initview();
        initData();
        setListener();
    }

    private void initData() {
        bean = (ContactsBean) getIntent().getSerializableExtra("bean");
        type = getIntent().getIntExtra("type",-1);
        state = getIntent().getIntExtra("state",-1);
        fragmentList = new ArrayList<>();
        fragmentList.add(new DoctorDetailsFragment());
        fragmentList.add(new DoctorFollowUpDetailsFragment());
        initFragment();
    }

    public ContactsBean getBean(){
        return bean;
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each tab click restyles both labels before replacing the container, so the filled label
        // always matches the fragment on screen.
        tv_doctor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                tv_doctor_info.setBackgroundResource(R.drawable.details_left_fill);
                tv_doctor_info.setTextColor(getResources().getColor(R.color.white));
                tv_follow_up.setBackgroundResource(R.drawable.details_right_blank);
                tv_follow_up.setTextColor(getResources().getColor(R.color.textColor));
                transaction.replace(R.id.fl_container,getFragment(R.id.tv_doctor_info));
                transaction.commit();
            }
        });
        tv_follow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                tv_doctor_info.setBackgroundResource(R.drawable.details_left_blank);
                tv_doctor_info.setTextColor(getResources().getColor(R.color.textColor));
                tv_follow_up.setBackgroundResource(R.drawable.details_right_fill);
                tv_follow_up.setTextColor(getResources().getColor(R.color.white));
                transaction.replace(R.id.fl_container,getFragment(R.id.tv_follow_up));
                transaction.commit();
            }
        });
    }

    private void initview() {
        setContentView(R.layout.activity_doctor_details);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_doctor_info = (TextView) findViewById(R.id.tv_doctor_info);
        tv_follow_up = (TextView) findViewById(R.id.tv_follow_up);
        fl_container = (FrameLayout) findViewById(R.id.fl_container);
    }

    private void initFragment() {
        if(2==type){
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            tv_doctor_info.setBackgroundResource(R.drawable.details_left_blank);
            tv_doctor_info.setTextColor(getResources().getColor(R.color.textColor));
            tv_follow_up.setBackgroundResource(R.drawable.details_right_fill);
            tv_follow_up.setTextColor(getResources().getColor(R.color.white));
            transaction.replace(R.id.fl_container,getFragment(R.id.tv_follow_up));
            transaction.commit();
        }else {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container,getFragment(R.id.tv_doctor_info));
            transaction.commit();
        }
    }

    /**
     * Any id other than tv_follow_up yields the details fragment at index 0.
     */
    private Fragment getFragment(int id) {
        return id==R.id.tv_follow_up?fragmentList.get(1):fragmentList.get(0);
    }
}

/*
 * Shows one patient contact in a two-tab screen: a details fragment and a follow-up fragment share
 * one container. The two tab labels swap filled and blank backgrounds to mark the active tab. The
 * contact bean and the "type" and "state" extras are read from the intent and exposed through
 * public getters. A type of 2 opens directly on the follow-up tab. The call row dials the
 * contact's recipient number, requesting the CALL_PHONE permission first when needed.
 */
package com.prilerix.hxpczd.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.base.BaseFragment;
import com.prilerix.hxpczd.bean.ContactsBean;
import com.prilerix.hxpczd.fragment.PatientDetailsFragment;
import com.prilerix.hxpczd.fragment.PatientFollowUpDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public class PatientDetailsActivity extends BaseActivity {

    /**
     * Request code that links the permission prompt to its result callback.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 0x0b;
    private ImageView iv_back;
    private TextView tv_patient_info;
    private TextView tv_follow_up;
    private FrameLayout fl_container;
    /**
     * Built once in initFragment. Index 0 is patient details and index 1 is follow-up; the same
     * two instances are reused on every tab switch.
     */
    private List<BaseFragment> fragmentList;
    private ContactsBean bean;
    /**
     * -1 when the "type" extra is absent; only 2 changes the starting tab.
     */
    private int type;
    /**
     * -1 when the "state" extra is absent; this class only stores it for the getter.
     */
    private int state;
    private RelativeLayout rl_call_patient;

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_details);

        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_patient_info = (TextView) findViewById(R.id.tv_patient_info);
        tv_follow_up = (TextView) findViewById(R.id.tv_follow_up);

        fl_container = (FrameLayout) findViewById(R.id.fl_container);
        rl_call_patient = (RelativeLayout) findViewById(R.id.rl_call_patient);

        // Must run after the views are looked up, because initFragment styles the tabs and fills
        // fl_container.
        initData();
        setListener();
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_patient_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Marks the details tab as active and the follow-up tab as inactive before
                // swapping the fragment.
                tv_patient_info.setBackgroundResource(R.drawable.details_left_fill);
                tv_patient_info.setTextColor(getResources().getColor(R.color.white));

                tv_follow_up.setBackgroundResource(R.drawable.details_right_blank);
                tv_follow_up.setTextColor(getResources().getColor(R.color.textColor));
                // The details tab's own id is not tv_follow_up, so getFragment falls to its
                // default and returns the details fragment.
                transaction.replace(R.id.fl_container, getFragment(v.getId()));
                transaction.commit();
            }
        });

        tv_follow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                tv_patient_info.setBackgroundResource(R.drawable.details_left_blank);
                tv_patient_info.setTextColor(getResources().getColor(R.color.textColor));
                tv_follow_up.setBackgroundResource(R.drawable.details_right_fill);
                tv_follow_up.setTextColor(getResources().getColor(R.color.white));

                // The follow-up tab's id selects index 1, the follow-up fragment.
                transaction.replace(R.id.fl_container, getFragment(v.getId()));
                transaction.commit();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // The contact whose recipient number the call row dials.
        bean = (ContactsBean) getIntent().getSerializableExtra("bean");
        type = getIntent().getIntExtra("type", -1);
        state = getIntent().getIntExtra("state", -1);
        initFragment();

        rl_call_patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, no call is placed now; the call happens in
                // onRequestPermissionsResult once the user grants it.
                if (ContextCompat.checkSelfPermission(PatientDetailsActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PatientDetailsActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    // ACTION_CALL dials immediately instead of opening the dialer, which is why
                    // CALL_PHONE is checked first.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getRecipient()));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE) {
            // An empty grantResults, as when the prompt is interrupted, is handled like a denial
            // and shows the "permission denied" toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getRecipient()));
                startActivity(intent);
            } else {
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public ContactsBean getBean() {
        return bean;
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new PatientDetailsFragment());
        fragmentList.add(new PatientFollowUpDetailsFragment());

        // No click has happened yet, so the follow-up tab styling is set by hand here to match the
        // fragment shown.
        if (type == 2) { // 直接显示随访页
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            tv_patient_info.setBackgroundResource(R.drawable.details_left_blank);
            tv_patient_info.setTextColor(getResources().getColor(R.color.textColor));
            tv_follow_up.setBackgroundResource(R.drawable.details_right_fill);
            tv_follow_up.setTextColor(getResources().getColor(R.color.white));

            transaction.replace(R.id.fl_container, getFragment(R.id.tv_follow_up));
            transaction.commit();
        } else { // 正常进入
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // tv_doctor_info is not tv_follow_up, so it resolves to the details fragment; the tab
            // styling keeps its layout defaults.
            transaction.replace(R.id.fl_container, getFragment(R.id.tv_doctor_info));
            transaction.commit();
        }
    }

    /**
     * Only tv_follow_up maps to the follow-up fragment; every other id returns the details
     * fragment.
     */
    private Fragment getFragment(int id) {
        switch (id) {
            case R.id.tv_follow_up:
                return fragmentList.get(1);
            default:
                return fragmentList.get(0);
        }
    }
}

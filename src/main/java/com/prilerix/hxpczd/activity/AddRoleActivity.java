/*
 * Shows the add-contact entry screen. It has a title chosen by the logged-in user's role, a field
 * that opens AddFriendActivity, and a scan icon that opens MipcaActivityCapture once camera
 * permission is held. initView must run first, because initData and setListener use the views it
 * looks up. The scan path is split in two: if permission is missing, the click only requests it,
 * and onRequestPermissionsResult starts the capture screen when the user grants it.
 */
package com.prilerix.hxpczd.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.UserInfo;

/**
 * 添加联系人
 */
public class AddRoleActivity extends BaseActivity  {

    private TextView tv_add_role_title;
    private TextView et_add_role_phone;
    private LinearLayout ll_add_role_hint;
    private ImageView iv_add_role_back;
    private ImageView iv_scanner;
    private RelativeLayout rl_add_role;
    /**
     * Request code that ties the camera permission request to its result callback.
     */
    private static final int PERMISSIONS_REQUEST_MAKE_PHOTO = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
        setListener();
    }

    /*
     * 设置监听事件
     */
    private void setListener() {
        iv_add_role_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is already granted, the capture screen starts at once; otherwise
                // the launch waits for onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(AddRoleActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddRoleActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_MAKE_PHOTO);
                } else {
                    Intent share_intent = new Intent();
                    share_intent.setClass(AddRoleActivity.this, MipcaActivityCapture.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a capture screen is already in this task,
                    // the activities above it are closed instead of another one being stacked.
                    share_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(share_intent);
                }
            }
        });
        et_add_role_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddRoleActivity.this, AddFriendActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_MAKE_PHOTO) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                Intent share_intent = new Intent();
                share_intent.setClass(AddRoleActivity.this, MipcaActivityCapture.class);
                share_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(share_intent);
            } else {
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * 初始化数据
     */
    private void initData() {
        // Doctors are offered to add patients and patients to add doctors; any other type keeps
        // the title from the layout.
        if(UserInfo.TYPE_DOCOTR == UserInfo.getType(this)){//医生登录
            tv_add_role_title.setText("添加患者");
        }else if (UserInfo.TYPE_PATIENT == UserInfo.getType(this)){ //患者登录
            tv_add_role_title.setText("添加医生");
        }
    }

    /*
     * 初始化View
     */
    private void initView() {
        setContentView(R.layout.activity_add_role);
        tv_add_role_title = (TextView) findViewById(R.id.tv_add_role_title);
        // Held as a TextView: this screen only listens for clicks on the phone field and never
        // reads typed text.
        et_add_role_phone= (TextView) findViewById(R.id.et_add_role_phone);
        ll_add_role_hint = (LinearLayout) findViewById(R.id.ll_add_role_hint);
        iv_add_role_back = (ImageView) findViewById(R.id.iv_add_role_back);
        iv_scanner = (ImageView) findViewById(R.id.iv_scanner);
        rl_add_role = (RelativeLayout) findViewById(R.id.rl_add_role);
    }

}

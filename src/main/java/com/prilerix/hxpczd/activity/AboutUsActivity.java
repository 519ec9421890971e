/*
 * Shows the about page: a fixed title, a back arrow that closes the screen, and the app's version
 * name read from the package manager.
 */
package com.prilerix.hxpczd.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ImageView iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        TextView tv_about_us_version = (TextView) findViewById(R.id.tv_about_us_version);
        tv_title_bar_title.setText("关于我们");
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_about_us_version.setText("版本号：" + getVersionName());
    }

    /**
     * 从 PackageManager 读取版本名称
     */
    private String getVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none; an empty string then leaves the
            // label showing only its prefix.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Looking up the app's own package is not expected to fail, but if it does the version
            // is shown blank instead of crashing the page.
            return "";
        }
    }
}

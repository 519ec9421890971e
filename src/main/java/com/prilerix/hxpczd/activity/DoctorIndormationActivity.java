/*
 * Displays the sex, specialty and introduction of a DoctorInformation passed under "bean", with a
 * back button that closes the screen.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.DoctorInformation;

public class DoctorIndormationActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_sex,tv_zhuanchang,tv_intro;
    private ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_indormation);

        // The views are looked up before the bean is read, so the setText calls below have
        // targets.
        initView();
        setListener();

        // The "bean" extra must be present; getSerializableExtra returns null when it is absent,
        // and the first getter call would then throw.
        DoctorInformation bean = (DoctorInformation) getIntent().getSerializableExtra("bean");
        tv_sex.setText(bean.getSex());
        tv_zhuanchang.setText(bean.getSpecialty());
        tv_intro.setText(bean.getIntroduction());
    }
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_zhuanchang = (TextView) findViewById(R.id.tv_zhuanchang);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
    }
    private void setListener() {
        iv_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}

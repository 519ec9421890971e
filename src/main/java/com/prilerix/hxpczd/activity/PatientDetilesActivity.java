/*
 * Displays the sex, birthday, address and phone of the PatientInformationBean passed as the "bean"
 * extra, and the back icon closes the screen.
 */
package com.prilerix.hxpczd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.PatientInformationBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 详细资料
 */
public class PatientDetilesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;

    private TextView tv_sex, tv_birthday, tv_address, tv_phone;

    private PatientInformationBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detiles);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

        bean = (PatientInformationBean) getIntent().getSerializableExtra("bean");

        tv_sex.setText(bean.getSex());

        // A birthday of 0 is treated as unset and leaves the field empty.
        if (bean.getBirthday() != 0) {
            tv_birthday.setText(timeStamp2Date(Long.toString(bean.getBirthday()), "yyyy-MM-dd"));
        }

        tv_address.setText(bean.getAddress());
        tv_phone.setText(bean.getPhone());

        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 将时间戳转化为 想要的时间的方法
     *
     * @param timestampString
     * @param formats
     * @return
     */
    public String timeStamp2Date(String timestampString, String formats) {
        // The stored value is seconds and is scaled to milliseconds. For example, "86400" becomes
        // 86400000 ms and formats as 1970-01-02 in UTC; the device time zone is what actually
        // applies.
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

}

/*
 * Lets the user confirm an address and returns it to the calling screen through `setResult`. The
 * address field starts with a fixed location, and tapping it runs `AddressInitTask` with that
 * field and fixed province, city and county defaults. The three buttons all finish with
 * `RESULT_OK` and tell the caller which one was pressed through the integer extra `key`: 12 for
 * next with the address, 13 for previous, and 14 for cancel with whatever text is in the field.
 */
package com.prilerix.hxpczd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.City;
import com.prilerix.hxpczd.bean.County;
import com.prilerix.hxpczd.bean.Province;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.prilerix.hxpczd.view.AddressInitTask;

import java.util.List;

/**
 * 说明:选择地址页面
 */

public class SelectAddressActivity extends Activity {

    private WheelView whell_province;
    private WheelView whell_city;
    private WheelView whell_county;

    /**
     * 数据
     */
    private List<Province> provinceList;
    private List<City> cityList;
    private List<County> countyList;
    private LinearLayout ll_select_address;
    private TextView et_number;
    private Button btn_ok;
    private Button btn_pre;
    private Button btn_next;
    private ImageView iv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        whell_province = (WheelView) findViewById(R.id.whell_province);
        whell_city = (WheelView) findViewById(R.id.whell_city);
        whell_county = (WheelView) findViewById(R.id.whell_county);
        ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
        et_number = (TextView) findViewById(R.id.et_number);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_next = (Button) findViewById(R.id.btn_next);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        et_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on every tap, because an `AsyncTask` instance can run only
                // once. The task receives `et_number` and three default strings as its parameters.
                AddressInitTask task = new AddressInitTask(SelectAddressActivity.this, et_number);
                task.execute("四川省", "成都市", "武侯区");
            }
        });
        // The field is pre-filled, so "next" can succeed even if the picker is never opened.
        String location = "四川省成都市武侯区";
        if (location != null) {
            et_number.setText(location);
        }
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check. An empty field shows a toast and keeps
                // this screen open.
                String number = et_number.getText().toString().trim();
                if (!TextUtils.isEmpty(number)) {
                    Intent intent = new Intent();
                    // Key 12 tells the caller that "next" was pressed, and `data` carries the
                    // address text.
                    intent.putExtra("key", 12);
                    intent.putExtra("data", number);
                    setResult(RESULT_OK, intent);
                    finish();
                    // The transition is overridden right after `finish()`, so this screen slides
                    // out in the forward direction. The "previous" button uses the mirrored pair
                    // of animations.
                    overridePendingTransition(R.anim.act_right_in, R.anim.act_left_out);
                } else {
                    ToastUtils.showShort(SelectAddressActivity.this, "请先选择地址");
                }

            }
        });
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Key 13 returns without any address data.
                intent.putExtra("key", 13);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.act_left_in, R.anim.act_right_out);
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns key 14 with the current text, which may be empty. No transition
                // is overridden here, so the default animation plays.
                String addressStr = et_number.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("key", 14);
                if (addressStr != null) {
                    intent.putExtra("data", addressStr);
                } else {
                    intent.putExtra("data", "");
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

}

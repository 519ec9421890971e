/*
 * Lets the user pick a repeat interval and returns it to the caller. As in the count picker, each
 * onResume posts message 0 with a one-second delay; the handler opens the number-and-unit popup
 * and sets flag, and onPause removes a pending message. selectWeek shows a 1-to-7 wheel beside a
 * two-entry unit wheel and stores the number in day and the unit in week. selectDay shows only a
 * number wheel and writes to tv_day. Confirm returns day and week as extras with result code 100
 * unless both are empty. Each popup call dismisses any open window and builds a new one, so the
 * shown window always holds that call's view.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.prilerix.hxpczd.view.WheelView;

import java.util.ArrayList;

public class SetRepeatTimeActivity extends BaseActivity implements OnClickListener {

    private LinearLayout ll_select_week;
    private LinearLayout ll_select_day;
    private TextView tv_confirm;
    private TextView tv_week;
    private TextView tv_day;
    private ImageView iv_back;
    private PopupWindow popupWindow;
    /**
     * Holds the number chosen in selectWeek's popup, e.g. "3"; null until that popup is confirmed.
     */
    private String day;
    /**
     * Holds the unit label chosen in the same popup; it is assigned together with day.
     */
    private String week;
    /**
     * Set by the handler's first automatic popup; it gates only the week row, while the day row
     * opens its picker at any time.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();

    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        ll_select_week.setOnClickListener(this);
        ll_select_day.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

    }

    private void initData() {
    }

    private Handler popupHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    selectWeek();
                    flag = true;
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        popupHandler.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        popupHandler.removeMessages(0);
    }

    private void initView() {
        setContentView(R.layout.activity_set_repeat_time);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_select_week = (LinearLayout) findViewById(R.id.ll_select_week);
        ll_select_day = (LinearLayout) findViewById(R.id.ll_select_day);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                setData();
                break;
            case R.id.ll_select_week:
                if (flag) {
                    selectWeek();
                }
                break;
            case R.id.ll_select_day:
                selectDay();
                break;

            default:
                break;
        }
    }

    private void setData() {
        // Refuses only when both are empty; since selectWeek assigns both together, they are
        // either both null or both set.
        if (TextUtils.isEmpty(day) && TextUtils.isEmpty(week)) {
            ToastUtils.showShort(this, "请先选择重复时间");
        } else {
            Intent data = new Intent();
            data.putExtra("day", day);
            data.putExtra("week", week);
            // Result code 100 with the "day" and "week" extras is what the caller receives.
            setResult(100, data);
            finish();
        }
    }

    private void selectWeek() {
        View view = View.inflate(this, R.layout.pop_select_week, null);
        final WheelView wv_week = (WheelView) view.findViewById(R.id.wv_week);
        final WheelView wv_unit = (WheelView) view.findViewById(R.id.wv_unit);
        wv_week.setOffset(1);
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 1; i <= 7; i++) {
            data.add(i + "");
        }
        ArrayList<String> unit = new ArrayList<String>();
        // Unit order fixes the wheel indices; index 0 is requested as the first selection.
        unit.add("周");
        unit.add("天");
        wv_unit.setItems(unit);
        wv_unit.setSeletion(0);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);

        LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        tv_desc.setText("设置重复时间");
        wv_week.setItems(data);
        wv_week.setSeletion(0);
        // Closes a window left open by either picker before the field is replaced, so only one
        // picker from this screen is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        tv_dismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        ll_root.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String seletedItem = wv_week.getSeletedItem();
                String unitseletedItem = wv_unit.getSeletedItem();
                // Shows number and unit joined with no separator, e.g. "3" followed by the unit
                // label.
                tv_week.setText(seletedItem + unitseletedItem);
                day = seletedItem;
                week = unitseletedItem;

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Its confirm writes only tv_day; the day and week fields that setData returns are set only by
     * selectWeek's popup.
     */
    private void selectDay() {
        View view = View.inflate(this, R.layout.pop_select_week, null);
        final WheelView wv_week = (WheelView) view.findViewById(R.id.wv_week);
        wv_week.setOffset(1);
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 1; i <= 7; i++) {
            data.add(i + "");
        }
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        // Unlike selectWeek, no listener is set on the popup root here, so a tap on the root does
        // not close it; tv_dismiss and tv_confirm do.
        tv_desc.setText("选择天");
        wv_week.setItems(data);
        wv_week.setSeletion(0);
        // A new window is built on every call and stored in popupWindow, after any open one is
        // dismissed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        tv_dismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String seletedItem = wv_week.getSeletedItem();
                tv_day.setText(seletedItem);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}

/*
 * Lets the user pick a repeat count from 1 to 7 in a bottom wheel popup and returns it to the
 * caller. Each onResume posts message 0 with a one-second delay; the handler opens the popup and
 * sets flag, and onPause removes any pending message. Tapping the count row reopens the popup only
 * once flag is set. The popup's confirm copies the chosen item into tv_count, and the screen's own
 * confirm returns that text as the "count" extra with result code 101.
 */
package com.prilerix.hxpczd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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

public class SetRepeatCountActivity extends BaseActivity {

    private LinearLayout ll_select_count;
    private TextView tv_confirm;
    private TextView tv_count;
    private ImageView iv_back;
    private PopupWindow popupWindow;
    private LinearLayout ll_root;
    /**
     * False until the handler first opens the popup; it keeps a row tap from opening a picker
     * before the automatic one.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListener();

    }

    private void setListener() {
        ll_select_count.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag) {
                    selectWeek();
                }

            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tv_count is the only place the selection is kept, so the result is read back
                // from its text.
                String count = tv_count.getText().toString().trim();
                if (TextUtils.isEmpty(count)) {
                    ToastUtils.showShort(SetRepeatCountActivity.this, "请先选择重复次数");
                } else {
                    // 返回
                    Intent data = new Intent();
                    data.putExtra("count", count);
                    // Result code 101 with the "count" extra is what the caller receives.
                    setResult(101, data);
                    finish();
                }
            }
        });

    }

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, here the main
     * thread, so handleMessage can touch views.
     */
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
        // Every resume schedules the automatic popup again; selectWeek skips showing it while it
        // is already on screen.
        popupHandler.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a still-pending message so the popup is not opened while the screen is paused.
        popupHandler.removeMessages(0);
    }

    private void initView() {
        setContentView(R.layout.activity_set_repeat_count);
        ll_select_count = (LinearLayout) findViewById(R.id.ll_select_count);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);

    }

    /**
     * Inflates a new view on each call but creates the PopupWindow only on the first call, so the
     * window keeps showing its first view, and the wheel and listeners from that first call stay
     * in effect.
     */
    private void selectWeek() {
        View view = View.inflate(this, R.layout.pop_select_week, null);
        final WheelView wv_week = (WheelView) view.findViewById(R.id.wv_week);
        wv_week.setOffset(1);
        ArrayList<String> data = new ArrayList<String>();
        // Items are the strings "1" to "7"; selection index 0 is requested below.
        for (int i = 1; i <= 7; i++) {
            data.add(i + "");
        }
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);

        LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        tv_desc.setText("选择次数");
        wv_week.setItems(data);
        wv_week.setSeletion(0);
        if (popupWindow == null) {
            // The fourth argument makes the popup focusable, so it receives key events such as
            // Back while shown.
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        tv_dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // A tap on the popup's root view dismisses it as well, just like tv_dismiss.
        ll_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String seletedItem = wv_week.getSeletedItem();
                // The choice is only shown here; it leaves the screen when the main confirm button
                // is pressed.
                tv_count.setText(seletedItem);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}

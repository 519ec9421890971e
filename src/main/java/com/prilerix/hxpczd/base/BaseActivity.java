/*
 * Gives every subclass a left-edge swipe that finishes the activity, plus one reusable progress
 * dialog. The swipe is checked in dispatchTouchEvent before child views see the touch, and each
 * event is still passed on unless the swipe finishes the activity.
 */
package com.prilerix.hxpczd.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * 页面基类：从屏幕左边缘向右滑动可关闭页面(setSwipeBackEnable(false) 关闭该手势)，以及进度框。
 */
public class BaseActivity extends FragmentActivity {

    private boolean swipeBackEnable = true;
    private float downX = -1;
    private ProgressDialog progressDialog;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            float edge = 20 * getResources().getDisplayMetrics().density;
            int width = getResources().getDisplayMetrics().widthPixels;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a press starting within 20 dp of the left edge arms the swipe, and -1 marks
                // it unarmed. E.g. density 2 gives a 40 px edge, and on a 1080 px wide screen a
                // release more than 360 px further right finishes.
                downX = ev.getX() <= edge ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
                float distance = ev.getX() - downX;
                downX = -1;
                if (distance > width / 3) {
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showProgressDialog(Activity context) {
        if (progressDialog == null) {
            // Created once with the first activity passed in; later calls reuse it and ignore
            // their argument.
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

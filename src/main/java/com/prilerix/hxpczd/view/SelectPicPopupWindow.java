/*
 * Builds a bottom popup for picking a picture source from the pop_select_picture layout. The two
 * source rows report to the caller's click listener, while the cancel row closes the popup itself.
 */
package com.prilerix.hxpczd.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilerix.hxpczd.R;

/**
 * 选择头像弹窗: 拍照 / 从相册选择 / 取消. The first two go to the caller's listener (ids
 * tv_tack_phone and tv_pick_photo); 取消 closes the window.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_select_picture, null);
        TextView tv_tack_phone = (TextView) view.findViewById(R.id.tv_tack_phone);
        TextView tv_pick_photo = (TextView) view.findViewById(R.id.tv_pick_photo);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        // Both rows share one listener, so it must tell them apart by view id. Neither click
        // dismisses the popup, so closing it is left to the listener.
        tv_tack_phone.setOnClickListener(itemsOnClick);
        tv_pick_photo.setOnClickListener(itemsOnClick);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus and outside-touchable, together with the background drawable set below, let the
        // back key and a tap outside the content close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}

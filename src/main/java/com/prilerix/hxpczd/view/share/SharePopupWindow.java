/*
 * Bottom popup whose rows send one prepared payload to the ShareSDK platform that each row names.
 * initShareParams turns a ShareModel into Platform.ShareParams, and showShareWindow inflates
 * pop_share_platform and wires each target row to share under that platform's name. The caller
 * then shows the window, and share results go to the listener given to setPlatformActionListener.
 */
package com.prilerix.hxpczd.view.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prilerix.hxpczd.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享弹窗: 微信好友 / 朋友圈 / QQ / 取消. Choosing a target shares the ShareModel given to
 * initShareParams; the result goes to the PlatformActionListener.
 */
public class SharePopupWindow extends PopupWindow {

    private Context context;
    private View view;
    private PlatformActionListener platformActionListener;
    /**
     * Null until initShareParams runs, so taps before then share nothing.
     */
    private Platform.ShareParams shareParams;

    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    /**
     * Copies the model's values at this moment, so it must be called again after the model
     * changes; a null model throws.
     */
    public void initShareParams(ShareModel model) {
        shareParams = new Platform.ShareParams();
        shareParams.setTitle(model.getTitle());
        shareParams.setText(model.getText());
        shareParams.setImageUrl(model.getImageUrl());
        shareParams.setUrl(model.getUrl());
    }

    /** Builds the window's content; show it afterwards with showAtLocation. */
    public void showShareWindow() {
        // Must run before bindTarget, which looks up rows in this view. Calling it again inflates
        // a fresh view and replaces the content.
        view = LayoutInflater.from(context).inflate(R.layout.pop_share_platform, null);
        bindTarget(R.id.tv_share_wechat, Wechat.NAME);
        bindTarget(R.id.tv_share_moments, WechatMoments.NAME);
        bindTarget(R.id.tv_share_qq, QQ.NAME);
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    private void bindTarget(int id, final String platformName) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(platformName);
            }
        });
    }

    private void share(String platformName) {
        if (shareParams == null) {
            return;
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is set on each share, so whichever listener is current at tap time gets the
        // result. The popup stays open after sharing.
        platform.setPlatformActionListener(platformActionListener);
        platform.share(shareParams);
    }
}

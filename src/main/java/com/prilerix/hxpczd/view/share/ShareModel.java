/*
 * Mutable holder for the title, text, image URL and link to share.
 * SharePopupWindow.initShareParams copies all four into a ShareSDK Platform.ShareParams when it is
 * called, so later setter calls do not change what gets shared.
 */
package com.prilerix.hxpczd.view.share;

/**
 * 分享内容: what SharePopupWindow shares.
 */
public class ShareModel {
    private String imageUrl;
    private String text;
    private String title;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

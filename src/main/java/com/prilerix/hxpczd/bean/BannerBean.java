/*
 * Serializable holder for one banner's image path, link and id; the id can be set but has no
 * getter, while the other two fields have both.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * 轮播图 / 启动广告：IMG 图片路径，URL 链接，SHUFFLING_ID 编号
 */
public class BannerBean implements Serializable {

    private String IMG;
    private String URL;
    private String SHUFFLING_ID;

    public String getIMG() {
        return IMG;
    }

    public void setIMG(String IMG) {
        this.IMG = IMG;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setSHUFFLING_ID(String SHUFFLING_ID) {
        this.SHUFFLING_ID = SHUFFLING_ID;
    }
}

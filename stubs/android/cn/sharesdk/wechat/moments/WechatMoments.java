// Stand-in for the Mob ShareSDK (cn.sharesdk.wechat.moments): name of the WeChat moments target.
package cn.sharesdk.wechat.moments;

public final class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}

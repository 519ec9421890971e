// Stand-in for the Mob ShareSDK (cn.sharesdk.wechat.friends): name of the WeChat friends target.
package cn.sharesdk.wechat.friends;

public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}

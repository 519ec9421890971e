// Stand-in for the Mob ShareSDK (cn.sharesdk.tencent.qq): name of the QQ target.
package cn.sharesdk.tencent.qq;

public final class QQ {

    public static final String NAME = "QQ";

    private QQ() {
    }
}

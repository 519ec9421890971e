// Stand-in for the Mob ShareSDK (cn.sharesdk.framework): hands out share targets by name.
package cn.sharesdk.framework;

public final class ShareSDK {

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

// Stand-in for the Mob ShareSDK (cn.sharesdk.framework): a share target; a share is logged and reported complete.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

/**
 * Logs each share and reports onComplete with a copy of the parameters from a daemon thread, never
 * onError or onCancel; the real ShareSDK hands content to the target app, where sharing can fail
 * or be cancelled.
 */
public class Platform {

    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        HashMap<String, Object> values() {
            return values;
        }
    }

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Answers on a background thread, like the service would. */
    public void share(final ShareParams params) {
        Log.d("ShareSDK", name + " share " + params.values());
        final PlatformActionListener l = listener;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params.values()));
                }
            }
        }, "ShareSDK");
        thread.setDaemon(true);
        thread.start();
    }
}

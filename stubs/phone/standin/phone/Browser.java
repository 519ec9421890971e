/*
 * Unlike a real WebView, which loads pages on its own, this stub fetches each newly asked URL
 * synchronously when look runs. The clients get fixed progress steps of 10, 80 and 100. Any
 * failure, including a non-200 HTTP status, produces one onReceivedError with ERROR_CONNECT, where
 * a WebView would load an error page and report its status through onReceivedHttpError.
 */
package standin.phone;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's web engine for the app's WebViews (the host loads no pages): fetches the page a WebView was told to
 * load — http(s) pages from the server of the setting hxpczd.server, keeping path and query as the app's own
 * requests do; file:///android_asset/ pages from the app's assets — tells the WebView's clients as a browser would
 * (started, progress, title, error, finished) and keeps the page's title and text for the screen. Runs no scripts.
 */
final class Browser {

    private static final int TIMEOUT_MS = 5000;
    private static final int SHOWN_CHARS = 300;
    private static final String ASSETS = "file:///android_asset/";

    private static final class Page {
        String asked;
        String url;
        String title;
        String text;
        String error;
    }

    private final Map<WebView, Page> pages = new WeakHashMap<WebView, Page>();

    /** Loads what the WebViews under these windows were told to load since the last look */
    void look(List<View> roots) {
        List<WebView> views = new ArrayList<WebView>();
        for (View root : roots) {
            collect(root, views);
        }
        for (WebView w : views) {
            ShadowWebView shadow = shadowOf(w);
            String asked = shadow.getLastLoadedUrl();
            Page page = pages.get(w);
            // Asking for the same URL again is not fetched again here, where a WebView reloads on
            // every loadUrl.
            if (asked == null || (page != null && asked.equals(page.asked))) {
                continue;
            }
            // A javascript: URL is only noted and then dropped, where a WebView would run the
            // script in the loaded page.
            if (asked.startsWith("javascript:")) {
                if (page == null) {
                    page = new Page();
                    pages.put(w, page);
                }
                page.asked = asked;
                continue;
            }
            page = new Page();
            page.asked = asked;
            page.url = asked;
            pages.put(w, page);
            try {
                String html = fetch(asked);
                page.title = first(html, "(?is)<title[^>]*>(.*?)</title>");
                page.text = text(html.replaceAll("(?is)<head.*?</head>", ""));
            } catch (IOException | RuntimeException e) {
                page.error = String.valueOf(e.getMessage());
            }
            report(w, shadow, page);
        }
    }

    /** " url U" and, once loaded, the page's title and text (or its error) */
    String describe(WebView w) {
        Page page = pages.get(w);
        if (page == null || page.url == null) {
            return " url " + w.getUrl();
        }
        StringBuilder s = new StringBuilder(" url ").append(page.url);
        if (page.error != null) {
            return s.append(" (not loaded: ").append(page.error).append(')').toString();
        }
        String shown = (page.title == null ? "" : page.title + ": ") + page.text;
        if (shown.length() > SHOWN_CHARS) {
            shown = shown.substring(0, SHOWN_CHARS) + "...";
        }
        return s.append(" \"").append(shown).append('"').toString();
    }

    private static void report(WebView w, ShadowWebView shadow, Page page) {
        WebChromeClient chrome = shadow.getWebChromeClient();
        WebViewClient client = shadow.getWebViewClient();
        if (chrome != null) {
            chrome.onProgressChanged(w, 10);
        }
        if (client != null) {
            client.onPageStarted(w, page.url, null);
        }
        if (chrome != null) {
            chrome.onProgressChanged(w, 80);
        }
        if (page.error != null && client != null) {
            client.onReceivedError(w, WebViewClient.ERROR_CONNECT, page.error, page.url);
        }
        if (page.error == null && page.title != null && chrome != null) {
            chrome.onReceivedTitle(w, page.title);
        }
        if (chrome != null) {
            chrome.onProgressChanged(w, 100);
        }
        if (client != null) {
            client.onPageFinished(w, page.url);
        }
    }

    private static String fetch(String url) throws IOException {
        if (url.startsWith(ASSETS)) {
            return read(RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSETS.length())), "UTF-8");
        }
        URI target = URI.create(url.trim());
        if (!"http".equals(target.getScheme()) && !"https".equals(target.getScheme())) {
            throw new IOException("unsupported: " + target.getScheme());
        }
        URI server = URI.create(System.getProperty("hxpczd.server", "http://127.0.0.1:8099").trim());
        String routed = server.getScheme() + "://" + server.getRawAuthority() + target.getRawPath()
                + (target.getRawQuery() == null ? "" : "?" + target.getRawQuery());
        HttpURLConnection c = (HttpURLConnection) new URL(routed).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            String charset = first(String.valueOf(c.getContentType()), "(?i)charset=([\\w-]+)");
            return read(c.getInputStream(), charset == null ? "UTF-8" : charset);
        } finally {
            c.disconnect();
        }
    }

    private static String read(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /** The visible text of an html page, tags dropped, whitespace folded */
    private static String text(String html) {
        String t = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
                .replaceAll("(?i)<(br|p|li|h\\d|div|tr)\\b[^>]*>", " ")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
        return t.replaceAll("\\s+", " ").trim();
    }

    private static String first(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? text(m.group(1)) : null;
    }

    private static void collect(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}

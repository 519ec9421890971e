package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The stand-in backend: serves /pczd/appuser/*, its alias /api/appuser/*, and /pczdIM/* (account
 * calls, pullChatRecord and the IM routes /pczdIM/im/*) from an in-memory {@link Store}. The port
 * is held by {@link Front}, which relays to the JDK HttpServer listening on a loopback port.
 * Set -Dstandin.log=true to print one line per request.
 */
public class StandInServer {

    private static final String[] PREFIXES = {"/pczd/appuser/", "/api/appuser/", "/pczdIM/"};

    private final HttpServer http;
    private final Front front;
    private final ExecutorService pool;
    private final Store store;

    private StandInServer(HttpServer http, Front front, ExecutorService pool, Store store) {
        this.http = http;
        this.front = front;
        this.pool = pool;
        this.store = store;
    }

    public static StandInServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        final Store store = Store.fromClasspath();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(store, ex);
            }
        });
        http.start();
        Front front;
        try {
            front = new Front(port, http.getAddress().getPort(), pool);
        } catch (IOException e) {
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
        pool.execute(front);
        return new StandInServer(http, front, pool, store);
    }

    public int port() {
        return front.port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        front.close();
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8099;
        StandInServer s = start(port);
        System.out.println("stand-in server listening on port " + s.port());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ plumbing

    static void serve(Store store, HttpExchange ex) throws IOException {
        Store.Res res;
        String path = ex.getRequestURI().getPath();
        try {
            Store.Req req = new Store.Req();
            req.ep = endpoint(path == null ? "" : path);
            req.rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            if (req.ep == null) {
                res = new Store.Res();
                res.status = 404;
                res.body = "{\"result\":\"-1\",\"remark\":\"not found\"}".getBytes(Multipart.UTF8);
            } else {
                parseRequest(req, ex.getRequestHeaders().getFirst("Content-Type"), body);
                res = store.handle(req);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            res = new Store.Res();
            res.status = 500;
            res.body = "{\"result\":\"-1\",\"remark\":\"服务器错误\"}".getBytes(Multipart.UTF8);
        }
        if (Boolean.getBoolean("standin.log")) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(res.body);
        out.close();
    }

    /** "/pczd/appuser/login " -> "login", "/pczdIM/im/send" -> "im/send"; null when outside the served trees. */
    static String endpoint(String path) {
        String p = path.trim();
        while (p.endsWith("%20")) {
            p = p.substring(0, p.length() - 3).trim();
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        for (String prefix : PREFIXES) {
            if (p.startsWith(prefix) && p.length() > prefix.length()) {
                return p.substring(prefix.length()).trim();
            }
        }
        return null;
    }

    static void parseRequest(Store.Req req, String contentType, byte[] body) {
        parseForm(req.query, req.rawQuery);
        String json = null;
        String boundary = Multipart.boundary(contentType);
        if (boundary != null) {
            req.parts = Multipart.parse(body, boundary);
            for (Multipart.Part p : req.parts) {
                if (!p.isFile() && "json".equals(p.name)) {
                    json = p.text();
                }
            }
        } else if (body.length > 0) {
            String text = new String(body, Multipart.UTF8).trim();
            if (text.startsWith("{")) {
                json = text;
            } else {
                Map<String, String> form = new java.util.LinkedHashMap<String, String>();
                parseForm(form, text);
                json = form.get("json");
            }
        }
        if (json == null) {
            json = queryJson(req.rawQuery);
        }
        JsonElement e = Store.parseLenient(json);
        if (e != null && e.isJsonObject()) {
            req.json = e.getAsJsonObject();
        } else {
            req.json = new JsonObject();
        }
    }

    /** The json= value of a query, which pullChatRecord sends without URL-encoding. */
    static String queryJson(String rawQuery) {
        int i = rawQuery.indexOf("json=");
        if (i < 0) {
            return null;
        }
        String v = rawQuery.substring(i + 5);
        String d = decode(v, !v.startsWith("{"));
        if (!d.trim().startsWith("{")) {
            return d;
        }
        // the JSON may itself contain '&': cut at the end of the object instead
        int end = d.lastIndexOf('}');
        return end > 0 ? d.substring(0, end + 1) : d;
    }

    static void parseForm(Map<String, String> into, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, true), decode(v, true));
        }
    }

    /** URL-decoding that leaves malformed % sequences as they are. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(Multipart.UTF8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    b = s.substring(i, i + 2).getBytes(Multipart.UTF8);
                    i++;
                }
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), Multipart.UTF8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

package standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;

/**
 * The listening socket in front of the JDK HttpServer. The app sends pullChatRecord's JSON raw in
 * the query ("?json={...}"), which the JDK server rejects (URISyntaxException, 400). For each
 * connection this front reads the request head, percent-encodes what a URI may not hold in the
 * request target, asks for "Connection: close" (one request per connection) and then relays the
 * bytes both ways to the HttpServer on a loopback port.
 */
class Front implements Runnable {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String URI_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&'()*+,;=";

    private final ServerSocket socket;
    private final int backPort;
    private final ExecutorService pool;

    Front(int port, int backPort, ExecutorService pool) throws IOException {
        this.socket = new ServerSocket();
        this.socket.setReuseAddress(true);
        this.socket.bind(new InetSocketAddress(port));
        this.backPort = backPort;
        this.pool = pool;
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            } catch (RuntimeException e) {
                // pool shut down
                return;
            }
        }
    }

    private void relay(final Socket client) {
        Socket back = null;
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int state = 0;
            while (state < 4) {
                int c = in.read();
                if (c < 0) {
                    client.close();
                    return;
                }
                head.write(c);
                state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1
                        : c == '\r' ? 1 : 0;
                if (head.size() > 65536) {
                    client.close();
                    return;
                }
            }
            back = new Socket(InetAddress.getLoopbackAddress(), backPort);
            final OutputStream toBack = back.getOutputStream();
            toBack.write(rewrite(new String(head.toByteArray(), LATIN1)).getBytes(LATIN1));
            toBack.flush();
            final InputStream clientIn = in;
            final Socket backSocket = back;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        copy(clientIn, toBack);
                    } catch (IOException e) {
                        // the other side closed
                    }
                    try {
                        backSocket.shutdownOutput();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            });
            copy(back.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // connection dropped
        } finally {
            closeQuietly(back);
            closeQuietly(client);
        }
    }

    /** Fixes the request target and sets "Connection: close". */
    static String rewrite(String head) {
        String[] lines = head.split("\r\n");
        StringBuilder out = new StringBuilder();
        String first = lines[0];
        int a = first.indexOf(' ');
        int b = first.lastIndexOf(' ');
        if (a > 0 && b > a) {
            out.append(first.substring(0, a)).append(' ').append(encodeTarget(first.substring(a + 1, b).trim()))
                    .append(first.substring(b));
        } else {
            out.append(first);
        }
        out.append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String l = lines[i];
            if (l.length() == 0 || l.toLowerCase().startsWith("connection:")) {
                continue;
            }
            out.append(l).append("\r\n");
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString();
    }

    /** Percent-encodes (as UTF-8 bytes; the head was read as Latin-1) what a URI may not contain. */
    static String encodeTarget(String t) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            boolean validPercent = c == '%' && i + 2 < t.length() && Character.digit(t.charAt(i + 1), 16) >= 0
                    && Character.digit(t.charAt(i + 2), 16) >= 0;
            if (validPercent || (c < 128 && URI_CHARS.indexOf(c) >= 0 && c != '#')) {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", (int) c & 0xFF));
            }
        }
        return out.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}

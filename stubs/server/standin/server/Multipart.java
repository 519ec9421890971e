package standin.server;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A small multipart/form-data parser: splits a request body on its boundary into parts with
 * their field name, optional file name, content type and bytes.
 */
public class Multipart {

    static final Charset UTF8 = Charset.forName("UTF-8");

    public static class Part {
        public String name = "";
        public String filename;
        public String contentType;
        public byte[] data = new byte[0];

        public boolean isFile() {
            return filename != null;
        }

        public String text() {
            return new String(data, UTF8);
        }
    }

    /** Returns the boundary named in a multipart Content-Type header, or null. */
    public static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring(9).trim();
                if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    public static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<Part>();
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // "--" after the delimiter closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // the CRLF before the next delimiter belongs to it
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            Part part = readPart(body, start, Math.max(start, end));
            if (part != null) {
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static Part readPart(byte[] body, int start, int end) {
        Part part = new Part();
        int p = start;
        while (p < end) {
            int lineEnd = indexOf(body, new byte[]{'\n'}, p);
            if (lineEnd < 0 || lineEnd > end) {
                lineEnd = end;
            }
            String line = new String(body, p, lineEnd - p, UTF8);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            p = Math.min(end, lineEnd + 1);
            if (line.length() == 0) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if ("content-disposition".equals(key)) {
                part.name = param(value, "name");
                if (part.name == null) {
                    part.name = "";
                }
                part.filename = param(value, "filename");
            } else if ("content-type".equals(key)) {
                part.contentType = value;
            }
        }
        part.data = new byte[Math.max(0, end - p)];
        System.arraycopy(body, p, part.data, 0, part.data.length);
        return part;
    }

    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int p) {
        if (p < b.length && b[p] == '\r') {
            p++;
        }
        if (p < b.length && b[p] == '\n') {
            p++;
        }
        return p;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

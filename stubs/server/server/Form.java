// Stand-in for the app's backend: reads the request parameters the app sends. The app builds its
// POST bodies as k=v&k=v WITHOUT URL-encoding (values may hold raw UTF-8, '/', ':', '{', '"',
// spaces), only some fields are URL-encoded, and timeStamp carries %20. So the body is split on
// '&' and on the first '=', and only well-formed %XX sequences are decoded; '+' stays as it is
// except in the phone fields the app encodes with URLEncoder and in the requests of ApiHandler and
// demoApiHandler, which encode every value. Photo uploads come as
// multipart/form-data (text parts plus one JPEG part named "fileName").
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Form {
    /** Text fields, in the order sent. */
    public final Map<String, String> fields = new LinkedHashMap<String, String>();
    /** The uploaded file of a multipart request, or null. */
    public byte[] file;

    public String get(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    public String get(String key, String def) {
        String v = fields.get(key);
        return v == null || v.equals("") || v.equals("null") ? def : v;
    }

    /** Parses a query string or a form body; '+' is a space only in the phone fields the app encodes. */
    public void addUrlEncoded(byte[] body) {
        addUrlEncoded(body, false);
    }

    /** Parses a query string or a form body; plusIsSpace for bodies whose values are all URL-encoded. */
    public void addUrlEncoded(byte[] body, boolean plusIsSpace) {
        int start = 0;
        for (int i = 0; i <= body.length; i++) {
            if (i == body.length || body[i] == '&') {
                if (i > start) {
                    int eq = -1;
                    for (int j = start; j < i; j++) if (body[j] == '=') { eq = j; break; }
                    String key = decode(body, start, eq < 0 ? i : eq, plusIsSpace);
                    String val = eq < 0 ? "" : decode(body, eq + 1, i, plusIsSpace || isEncodedPhone(key));
                    fields.put(key, isEncodedPhone(key) ? val.trim() : val);
                }
                start = i + 1;
            }
        }
    }

    private static boolean isEncodedPhone(String key) {
        return key.equals("Phone") || key.matches("(personPhone|familyPhone|Phone)[1-3]");
    }

    /** Decodes well-formed %XX sequences of body[from, to) and reads the bytes as UTF-8. */
    static String decode(byte[] b, int from, int to, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            if (plusIsSpace && b[i] == '+') {
                out.write(' ');
            } else if (b[i] == '%' && i + 2 < to && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }

    /** Parses a multipart/form-data body with the given boundary (without the leading "--"). */
    public void addMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int partStart = pos + delim.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            int next = indexOf(body, delim, partStart);
            if (next < 0) next = body.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next;
            // the part ends with CRLF before the next delimiter (the app adds one more after a file)
            if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            String name = attr(head, "name");
            if (head.contains("filename=")) {
                if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
                byte[] f = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, f, 0, f.length);
                file = f;
            } else if (name != null) {
                fields.put(name, decode(body, dataStart, Math.max(dataStart, dataEnd), false));
            }
            pos = next < body.length ? next : -1;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}

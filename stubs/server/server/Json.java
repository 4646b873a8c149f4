// Stand-in for the app's backend: the compact JSON writer its replies use (no spaces, UTF-8 text,
// so that the app's test for the exact text "status":"0" holds), plus the small map builders the
// routes use. Pure JDK; org.json is not used here.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
    private Json() {
    }

    /** Compact JSON of Map (keys in insertion order), List/array, String, Number, Boolean, null. */
    public static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                str(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List || o instanceof Object[]) {
            List<?> l = o instanceof List ? (List<?>) o : Arrays.asList((Object[]) o);
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, l.get(i));
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            str(sb, o.toString());
        }
    }

    private static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /** A map from alternating keys and values: map("a", 1, "b", "x"). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    public static List<Object> list(Object... items) {
        return new ArrayList<Object>(Arrays.asList(items));
    }

    /** The envelope of a successful reply: [{"status":"0","msg":"",kv...}]. */
    public static String ok(Object... kv) {
        Map<String, Object> m = map("status", "0", "msg", "");
        m.putAll(map(kv));
        return write(list(m));
    }

    /** The same envelope around a prepared map (status and msg first). */
    public static String ok(Map<String, ?> body) {
        Map<String, Object> m = map("status", "0", "msg", "");
        m.putAll(body);
        return write(list(m));
    }

    /** An error reply: [{"status":"1","msg":code}]. */
    public static String error(String code) {
        return write(list(map("status", "1", "msg", code)));
    }
}

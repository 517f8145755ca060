// JSON reading and writing for the stand-in of the face web service (JDK only): objects become LinkedHashMaps,
// arrays ArrayLists, numbers Doubles; on writing, map entries whose value is null are left out.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses and writes JSON with a hand-written scanner, and is looser than standard JSON: any run of
 * sign, digit, dot and exponent characters that Double.valueOf accepts, such as "+1" or ".5",
 * parses as a number; an unknown escape such as \x yields the bare character; and on writing, NaN
 * and infinities become null, while whole doubles below 1e15 print without a fraction.
 */
final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static Object parse(String text) {
        Json j = new Json(text);
        Object value = j.value();
        if (j.skipSpace() != text.length()) throw j.error("text after the value");
        return value;
    }

    private IllegalArgumentException error(String what) { return new IllegalArgumentException("bad JSON: " + what + " at " + i); }

    private int skipSpace() {
        while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
        return i;
    }

    private char peek() {
        if (skipSpace() >= s.length()) throw error("unexpected end");
        return s.charAt(i);
    }

    /** Consumes ',' (true) or the closing bracket (false). */
    private boolean more(char close) {
        char c = peek();
        i++;
        if (c == ',' || c == close) return c == ',';
        throw error("expected , or " + close);
    }

    private Object value() {
        char c = peek();
        if (c == '{' || c == '[') {
            i++;
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            char close = c == '{' ? '}' : ']';
            if (peek() == close) i++;
            else do {
                if (c == '[') list.add(value());
                else {
                    if (peek() != '"') throw error("expected a key");
                    String key = string();
                    if (peek() != ':') throw error("expected :");
                    i++;
                    map.put(key, value());
                }
            } while (more(close));
            return c == '{' ? map : list;
        }
        if (c == '"') return string();
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        try {
            return Double.valueOf(s.substring(start, i));
        } catch (NumberFormatException e) {
            throw error("unknown value");
        }
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        for (i++; i < s.length(); ) {
            char c = s.charAt(i++);
            if (c == '"') return b.toString();
            if (c != '\\') b.append(c);
            else if (i < s.length() && s.charAt(i) == 'u' && i + 5 <= s.length()) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 5;
            } else if (i < s.length()) {
                char e = s.charAt(i++);
                int k = "nrtbf".indexOf(e);
                b.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
            }
        }
        throw error("unterminated string");
    }

    static String write(Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map || v instanceof Collection) {
            boolean isMap = v instanceof Map;
            b.append(isMap ? '{' : '[');
            String sep = "";
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                Object item = isMap ? ((Map.Entry<?, ?>) o).getValue() : o;
                if (isMap && item == null) continue;
                b.append(sep);
                sep = ",";
                if (isMap) write(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                write(isMap ? b.append(':') : b, item);
            }
            b.append(isMap ? '}' : ']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (v instanceof Double) {
            double d = (Double) v;
            b.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
        } else {
            b.append(v);
        }
    }
}

/* Part of the stand-in for the errands app's back end (see Server.java). */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the stand-in back end: the JSON body the app posts and the headers RequstPost adds
 * (token, userId). Values are read leniently: a number where a string is expected and the other way round.
 */
final class Req {
    /** A refusal: answered as {"state":state,"message":message}. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int state;

        Refused(int state, String message) {
            super(message);
            this.state = state;
        }
    }

    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)");

    final JsonObject body;
    final String token;
    final String userId;
    final String host;

    Req(JsonObject body, String token, String userId, String host) {
        this.body = body;
        this.token = token;
        this.userId = userId;
        this.host = host;
    }

    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", 200);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> refusal(int state, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", state);
        m.put("message", message);
        return m;
    }

    /** The value as text (numbers in plain notation), or null when absent. */
    String str(String key) {
        JsonElement e = body.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? new BigDecimal(p.getAsString()).stripTrailingZeros().toPlainString() : p.getAsString().trim();
    }

    /** The value as text, or dflt when absent or empty. */
    String opt(String key, String dflt) {
        String s = str(key);
        return s == null || s.isEmpty() ? dflt : s;
    }

    /** A required, non-empty text field. */
    String text(String key, String what) {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            throw new Refused(400, "请填写" + what);
        }
        return s;
    }

    /** A number sent as number or numeric string; null when absent or empty. */
    BigDecimal decimal(String key) {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new Refused(400, "参数 " + key + " 不是数字：" + s);
        }
    }

    double dbl(String key) {
        BigDecimal d = decimal(key);
        if (d == null) {
            throw new Refused(400, "缺少参数 " + key);
        }
        return d.doubleValue();
    }

    Integer intOrNull(String key) {
        BigDecimal d = decimal(key);
        if (d == null) {
            return null;
        }
        try {
            return d.intValueExact();
        } catch (ArithmeticException e) {
            throw new Refused(400, "参数 " + key + " 不是整数：" + d);
        }
    }

    int integer(String key) {
        Integer i = intOrNull(key);
        if (i == null) {
            throw new Refused(400, "缺少参数 " + key);
        }
        return i;
    }

    int integer(String key, int dflt) {
        Integer i = intOrNull(key);
        return i == null ? dflt : i;
    }

    /** The leading number of a value or of a label such as "5元" or "3公斤"; zero when absent. */
    BigDecimal amount(String key) {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            return BigDecimal.ZERO;
        }
        Matcher m = LEADING_NUMBER.matcher(s);
        if (!m.find()) {
            throw new Refused(400, "参数 " + key + " 不是数量：" + s);
        }
        return new BigDecimal(m.group(1));
    }
}

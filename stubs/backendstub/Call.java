/*
 * One HTTP call to the backend stand-in (see BackendServer): method, path, query, body and the
 * caller's session, read the way the app sends them -- repeated query keys for arrays, values that
 * are not URL-encoded, body keys in any letter case (some models use PascalCase).
 */
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {
    final String method;
    /** Path below the base prefix, e.g. "/me/orders". */
    final String path;
    final Headers headers;
    final byte[] rawBody;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final JsonObject body;
    final String baseUrl;
    /** The caller's session when valid (possibly anonymous), else null. */
    BackendState.Session session;
    /** True when the caller named a session that has expired. */
    boolean sessionExpired;

    Call(String method, String path, String rawQuery, Headers headers, byte[] rawBody, String baseUrl) {
        this.method = method.toUpperCase();
        this.path = path;
        this.headers = headers;
        this.rawBody = rawBody;
        this.baseUrl = baseUrl;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.computeIfAbsent(percentDecode(k).toLowerCase(), x -> new ArrayList<>()).add(percentDecode(v));
            }
        }
        this.body = parseBody(rawBody, headers.getFirst("Content-Type"));
    }

    private static JsonObject parseBody(byte[] raw, String contentType) {
        if (raw == null || raw.length == 0) return new JsonObject();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) return new JsonObject();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
        // form encoded
        JsonObject o = new JsonObject();
        if (text.contains("=")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) o.addProperty(percentDecode(pair.substring(0, eq)), percentDecode(pair.substring(eq + 1)));
            }
        }
        return o;
    }

    /**
     * Decodes %XX escapes only. A '+' stays a '+', because the app sends values such as "+86..."
     * without encoding them.
     */
    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** First query value of a key (any case), or null. */
    String q(String key) {
        List<String> v = query.get(key.toLowerCase());
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** Every query value of a key (repeated keys), never null. */
    List<String> qs(String key) {
        List<String> v = query.get(key.toLowerCase());
        return v == null ? Collections.<String>emptyList() : v;
    }

    /** A body member by name in any letter case, or null. */
    JsonElement bodyElement(String key) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) return e.getValue();
        }
        return null;
    }

    /** The first of the keys found in the body, then in the query; as text, or null. */
    String p(String... keys) {
        for (String k : keys) {
            JsonElement e = bodyElement(k);
            if (e != null) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        for (String k : keys) {
            String v = q(k);
            if (v != null && !v.isEmpty() && !"null".equals(v)) return v;
        }
        return null;
    }

    double pd(String key, double def) {
        String v = p(key);
        if (v == null) return def;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long pl(String key, long def) {
        String v = p(key);
        if (v == null) return def;
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean pb(String key) {
        return "true".equalsIgnoreCase(p(key));
    }

    /** Body values of an array member, or else the repeated query values. */
    List<String> ps(String key) {
        JsonElement e = bodyElement(key);
        if (e != null) {
            List<String> out = new ArrayList<>();
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
            } else {
                out.add(e.getAsString());
            }
            return out;
        }
        return qs(key);
    }

    /** The session id the caller sent: header SessionId, else query sessionId; "null" counts as none. */
    String sentSessionId() {
        String h = headers.getFirst("SessionId");
        if (h != null && !h.isEmpty() && !"null".equals(h)) return h;
        String q = q("sessionId");
        if (q != null && !q.isEmpty() && !"null".equals(q)) return q;
        return null;
    }

    boolean is(String m, String p) {
        return method.equals(m) && path.equalsIgnoreCase(p);
    }

    boolean isPath(String p) {
        return path.equalsIgnoreCase(p);
    }
}

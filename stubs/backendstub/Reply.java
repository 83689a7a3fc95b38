/*
 * One answer of the backend stand-in (see BackendServer): the JSON envelope the bike backend uses
 * ({"success","statusCode","message","data"}), business errors in the body's statusCode, HTTP
 * 401/402 for a missing or expired session, raw JSON (Google web services), HTML pages and files.
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    int http = 200;
    String contentType = "application/json; charset=utf-8";
    byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    static Reply ok(Object data) {
        return okMessage("OK", data);
    }

    static Reply okMessage(String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("statusCode", 200);
        m.put("message", message);
        if (data != null) m.put("data", data);
        return json(m);
    }

    /** A business error: HTTP 200, success false, the code in statusCode. */
    static Reply error(int statusCode, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("statusCode", statusCode);
        m.put("message", message);
        return json(m);
    }

    /** An HTTP error (401, 402, 404...) that also carries the envelope. */
    static Reply http(int status, String message) {
        Reply r = error(status, message);
        r.http = status;
        return r;
    }

    static Reply json(Object raw) {
        Reply r = new Reply();
        r.body = GSON.toJson(raw).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Reply html(String html) {
        Reply r = new Reply();
        r.contentType = "text/html; charset=utf-8";
        r.body = html.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Reply bytes(String contentType, byte[] bytes) {
        Reply r = new Reply();
        r.contentType = contentType;
        r.body = bytes;
        return r;
    }

    static Reply redirect(String location) {
        Reply r = html("<html><body><a href=\"" + location + "\">continue</a></body></html>");
        r.http = 302;
        r.headers.put("Location", location);
        return r;
    }

    /** A JSON object from alternating keys and values; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String iso(Instant t) {
        return t == null ? null : t.toString();
    }
}

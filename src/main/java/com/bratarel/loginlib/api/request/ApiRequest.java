package com.bratarel.loginlib.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every request of the library and of the app (RXRequest and the like extend it).
 * <p>
 * Sending: the URL is given whole; the body is {@link #getRequestBody()} (JSON, null = none);
 * the header SessionId carries LoginLibrary's session unless {@link #withSessionId()} is false
 * or a header was set with {@link #addHeader}. No cache, no automatic retry (POST/PUT are not
 * sent twice).
 * <p>
 * Answer routing (on the main thread, to {@link #getCallback()}):
 * <ul>
 * <li>body parsed into clazz with success true or statusCode 200 -> onSuccess(headers, model)</li>
 * <li>statusCode 401/402 (HTTP status or body), when withSessionId() ->
 * SDKApiClient.getInstance().addRetryRequest(this, code, LoginLibrary.getInstance().isUserSignedIn()),
 * which replays this same request with a new SessionId header</li>
 * <li>any other statusCode in a parsed body (HTTP 200 or an HTTP error with a JSON body) ->
 * onApiStatusCode(statusCode, headers, message)</li>
 * <li>no answer, or a body that does not parse -> onFailure(httpStatusOr0, headers, error, body)</li>
 * </ul>
 * Parsing uses {@link #GSON} (DateTime read from and written as ISO-8601 strings).
 */
public abstract class ApiRequest<T> extends Request<T> {

    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, typeOfT, context) ->
                    json.isJsonNull() || json.getAsString().isEmpty() ? null : new DateTime(json.getAsString()))
            .registerTypeAdapter(DateTime.class, (JsonSerializer<DateTime>) (src, typeOfSrc, context) ->
                    new JsonPrimitive(src.toString()))
            .create();

    protected static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private final Class<T> clazz;
    private final ApiCallback<T> callback;
    private final Map<String, String> headers = new HashMap<>();

    private Map<String, String> responseHeaders;
    private String responseBody;

    /**
     * @param method   a Request.Method value
     * @param url      the whole URL, query included
     * @param tag      what SDKApiClient.cancelAll matches (by identity); may be null
     * @param clazz    the class the body is parsed into
     * @param callback where the answer goes
     */
    public ApiRequest(int method, String url, Object tag, Class<T> clazz, ApiCallback<T> callback) {
        super(method, url, null);
        this.clazz = clazz;
        this.callback = callback;
        if (tag != null) {
            setTag(tag);
        }
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    public ApiCallback<T> getCallback() {
        return callback;
    }

    /**
     * Sets a header; it wins over the SessionId the request would add itself.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Whether the request carries the session and takes part in the 401/402 retry.
     */
    protected boolean withSessionId() {
        return true;
    }

    /**
     * The JSON body, null for none. Called each time the request is sent.
     */
    protected String getRequestBody() {
        return null;
    }

    /**
     * Turns the body text into T; the default reads it with GSON into clazz.
     */
    protected T parse(String body) {
        return GSON.fromJson(body, clazz);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> all = new HashMap<>();
        String sessionId = LoginLibrary.getInstance().getSessionId();
        if (withSessionId() && sessionId != null) {
            all.put("SessionId", sessionId);
        }
        all.putAll(headers);
        return all;
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String body = getRequestBody();
        if (body == null) {
            return null;
        }
        try {
            return body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        responseHeaders = response.headers;
        responseBody = bodyText(response);
        try {
            T result = parse(responseBody);
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, null);
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (response instanceof ResponseModel) {
            ResponseModel model = (ResponseModel) response;
            if (!model.success && model.statusCode != 200) {
                onStatusCode(model.statusCode, model.message);
                return;
            }
        }
        if (callback != null) {
            callback.onSuccess(responseHeaders, response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            // No answer at all, or an answer of 2xx that did not parse.
            if (callback != null) {
                callback.onFailure(0, responseHeaders, error, responseBody);
            }
            return;
        }
        responseHeaders = response.headers;
        responseBody = bodyText(response);
        String body = responseBody;
        if (response.statusCode == 401 || response.statusCode == 402) {
            if (withSessionId()) {
                SDKApiClient.getInstance().addRetryRequest(this, response.statusCode,
                        LoginLibrary.getInstance().isUserSignedIn());
                return;
            }
        }
        ResponseModel model = null;
        try {
            model = GSON.fromJson(body, ResponseModel.class);
        } catch (RuntimeException ignored) {
            // Not JSON: reported as a failure below.
        }
        if (model != null && model.statusCode != 0) {
            onStatusCode(model.statusCode, model.message);
        } else if (callback != null) {
            callback.onFailure(response.statusCode, responseHeaders, error, body);
        }
    }

    private void onStatusCode(int statusCode, String message) {
        if ((statusCode == 401 || statusCode == 402) && withSessionId()) {
            SDKApiClient.getInstance().addRetryRequest(this, statusCode,
                    LoginLibrary.getInstance().isUserSignedIn());
            return;
        }
        if (callback != null) {
            callback.onApiStatusCode(statusCode, responseHeaders, message);
        }
    }

    private static String bodyText(NetworkResponse response) {
        if (response.data == null) {
            return null;
        }
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    /**
     * Encodes one query value (spaces as %20, '+' as %2B).
     */
    protected static String encode(String value) {
        return value == null ? "" : android.net.Uri.encode(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getMethod() + " " + getUrl();
    }
}

/*
 * Adapts Volley's stack interface to OkHttp. The constructor builds one base client.
 * executeRequest derives a client with the request's timeout and copies the request's headers. It
 * then has setMethodAndBody map Volley's method code to an OkHttp builder call, with the body
 * taken from createBody or bodyOrEmpty. The call runs synchronously on the calling Volley thread,
 * and its status, headers and body bytes are copied into the returned HttpResponse.
 */
package com.renladex.bike.api.okhttp3;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack on OkHttp 3. It sends each Volley request with its method, URL, headers
 * (the request's own plus Volley's cache headers) and body, and hands the whole answer back,
 * whatever its status, so Volley decides what an error is. With sslVerify false every server
 * certificate and host name is accepted.
 */
public class OkHttp3Stack extends BaseHttpStack {

    /**
     * Base client; the per-request clients made by newBuilder share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client;

    public OkHttp3Stack(boolean sslVerify) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!sslVerify) {
            try {
                X509TrustManager trustAll = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
                SSLSocketFactory factory = sslContext.getSocketFactory();
                builder.sslSocketFactory(factory, trustAll);
                builder.hostnameVerifier((hostname, session) -> true);
            } catch (Exception e) {
                // A failure to set up the TLS context is rethrown unchecked, so the constructor
                // declares no exception.
                throw new IllegalStateException(e);
            }
        }
        client = builder.build();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Volley's single timeout is applied separately to connect, read and write. With 2500 ms,
        // each phase may take up to 2500 ms, so a whole call can run longer than that.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient requestClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // header() replaces an earlier value of the same name, so Volley's cache headers win over
        // a same-named header of the request.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        setMethodAndBody(builder, request);

        Response response = requestClient.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        // Copied pair by pair in order, so a repeated name such as several Set-Cookie lines stays
        // as separate entries.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        // With no body the response carries status and headers only.
        if (body == null) {
            return new HttpResponse(response.code(), headers);
        }
        // The bytes are read here, so the connection is released before Volley parses them.
        byte[] content = body.bytes();
        return new HttpResponse(response.code(), headers, content);
    }

    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE sends the request's body if it has one, otherwise none.
                builder.delete(createBody(request));
                break;
            case Request.Method.POST:
                builder.post(bodyOrEmpty(request));
                break;
            case Request.Method.PUT:
                builder.put(bodyOrEmpty(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent without a body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(bodyOrEmpty(request));
                break;
            default:
                // DEPRECATED_GET_OR_POST: a body makes it a POST.
                RequestBody body = createBody(request);
                if (body != null) {
                    builder.post(body);
                } else {
                    builder.get();
                }
                break;
        }
    }

    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        // getBody may throw AuthFailureError, which passes straight up to Volley.
        byte[] body = request.getBody();
        if (body == null) {
            return null;
        }
        // MediaType.parse returns null for a malformed type string, and the body is then sent
        // without a content type.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    /**
     * OkHttp refuses POST/PUT/PATCH without a body, so an empty one of the request's type is sent.
     */
    private static RequestBody bodyOrEmpty(Request<?> request) throws AuthFailureError {
        RequestBody body = createBody(request);
        // Example: a POST whose getBody returns null goes out with zero bytes under the request's
        // content type.
        return body != null ? body
                : RequestBody.create(MediaType.parse(request.getBodyContentType()), new byte[0]);
    }
}

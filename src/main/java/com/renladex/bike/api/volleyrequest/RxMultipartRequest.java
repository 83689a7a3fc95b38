/*
 * Assembles a multipart/form-data POST body by hand, in memory. getBodyContentType announces a
 * random per-instance boundary, and getBody writes that same boundary around every part. Query
 * parameters go into the URL once, in the constructor. Text fields and file bytes are produced
 * only when Volley asks for the body. withSessionId simply follows the bSecurity flag given at
 * construction.
 */
package com.renladex.bike.api.volleyrequest;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST: one text part per field of body (as its JSON value), then one part
 * "file" per file, with the file's name and a content type guessed from it. The answer is read
 * into clazz. With bSecurity it carries the session and takes part in the 401/402 retry.
 */
public class RxMultipartRequest extends ApiRequest<ResponseModel> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String LINE_END = "\r\n";

    private final RequestModel body;
    private final boolean bSecurity;
    private final List<File> files;
    /**
     * Fixed per instance so the header and the body agree. With its dashes removed, the UUID adds
     * 32 hex characters, which makes a clash with file bytes very unlikely.
     */
    private final String boundary = "----RxMultipart" + UUID.randomUUID().toString().replace("-", "");

    @SuppressWarnings("unchecked")
    public RxMultipartRequest(String url, RequestModel params, RequestModel body, Class clazz, boolean bSecurity, ApiCallback<ResponseModel> callback, List files) {
        // The tag is null, so cancelling by tag does not reach this request. files is a raw List,
        // and each element is cast to File in getBody.
        super(Request.Method.POST, url + ApiClient.getParams(params), null, clazz, callback);
        this.body = body;
        this.bSecurity = bSecurity;
        this.files = files;
    }

    @Override
    protected boolean withSessionId() {
        return bSecurity;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Built each time the request is sent, so a replayed request reads the files again. A file
     * that cannot be read fails the request (reported through onFailure).
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (body != null) {
                // Gson's default rules leave null fields out, so a null field produces no part at
                // all.
                JsonElement tree = GSON.toJsonTree(body);
                // If body serializes to anything other than an object, no text parts are written.
                if (tree.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> field : ((JsonObject) tree).entrySet()) {
                        JsonElement value = field.getValue();
                        // Primitives are sent bare: the string "abc" becomes abc and the number 5
                        // becomes 5. Objects and arrays keep their JSON text, e.g. [1,2].
                        String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                        writeText(out, "--" + boundary + LINE_END);
                        // The field name goes inside the quotes exactly as Gson produced it.
                        writeText(out, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
                        writeText(out, "Content-Type: text/plain; charset=utf-8" + LINE_END + LINE_END);
                        writeText(out, text + LINE_END);
                    }
                }
            }
            if (files != null) {
                for (File file : files) {
                    // The type is guessed from the file extension, e.g. photo.jpg gives
                    // image/jpeg. An unknown or missing extension returns null, which becomes
                    // application/octet-stream.
                    String contentType = URLConnection.guessContentTypeFromName(file.getName());
                    if (contentType == null) {
                        contentType = "application/octet-stream";
                    }
                    writeText(out, "--" + boundary + LINE_END);
                    // Every file part is named "file", so the server receives repeated fields in
                    // list order.
                    writeText(out, "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    writeText(out, "Content-Type: " + contentType + LINE_END + LINE_END);
                    // The whole file is read into memory, so the body's size grows with the size
                    // of each file.
                    copy(file, out);
                    // The CRLF ends the file bytes so the next boundary starts on its own line.
                    writeText(out, LINE_END);
                }
            }
            // The closing delimiter ends with "--". It is written even when there are no fields
            // and no files, so the body is then just this line.
            writeText(out, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so the IOException is wrapped as an
            // unchecked exception.
            throw new RuntimeException("cannot build the upload: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        // Everything is encoded as UTF-8, which matches the charset declared for the text parts
        // and also covers non-ASCII file names.
        byte[] bytes = text.getBytes(UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static void copy(File file, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The file is copied in 8 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Closing in finally releases the file handle even when a read fails partway through.
            in.close();
        }
    }
}

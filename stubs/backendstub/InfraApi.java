/*
 * The infrastructure API of the backend stand-in (see BackendServer), under /infra: ad groups, the
 * latest app version, member file uploads (multipart; kept in memory and served back), message
 * statistics, articles, activities and member feedback.
 */
package backendstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class InfraApi {
    private final BackendState st;
    private final BikeApi bikeApi;

    InfraApi(BackendState st, BikeApi bikeApi) {
        this.st = st;
        this.bikeApi = bikeApi;
    }

    Reply handle(Call c) {
        String p = c.path.toLowerCase();
        if (p.startsWith("/memberfiles/") && "GET".equals(c.method)) return file(c);
        switch (p) {
            case "/adgroups":
                return adGroups(c);
            case "/versions/latest":
                // No published version (latestVersion null): nothing to answer with.
                if (st.latestVersion == null) return Reply.error(404, "No published version");
                return Reply.ok(Reply.obj("code", st.latestVersion, "name", st.latestVersion,
                        "description", "Version " + st.latestVersion, "url", c.baseUrl + "/h5/download.html",
                        "isForced", st.forcedUpdate, "platform", "android"));
            case "/memberfiles":
                return upload(c);
            case "/messages/stats":
                return stats(c);
            case "/articles":
                return MembershipApi.articles(st, c);
            case "/articles/categories":
                return categories();
            case "/activities":
                return Reply.ok(Reply.obj("count", 0, "items", new ArrayList<>()));
            case "/memberfeedbacks":
                return bikeApi.report(c, "memberFeedback", "Thanks for the feedback");
            default:
                return Reply.http(404, "No infrastructure route " + c.path);
        }
    }

    /** The article categories: one per key of the articles kept, named by it (the key articles are asked by). */
    private Reply categories() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String key : st.articles.keySet()) items.add(Reply.obj("id", items.size() + 1, "name", key));
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }

    private Reply adGroups(Call c) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map.Entry<String, List<BackendState.Ad>> e : st.adGroups.entrySet()) {
            items.add(Reply.obj("adPosition", e.getKey(), "ads", bikeApi.ads(c, e.getValue())));
        }
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }

    private Reply stats(Call c) {
        int count = 0, unread = 0;
        if (c.session != null) {
            for (BackendState.Message m : st.messages) {
                if (m.memberId != c.session.memberId) continue;
                count++;
                if (!m.isRead) unread++;
            }
        }
        return Reply.ok(Reply.obj("count", count, "unreadCount", unread));
    }

    /** Keeps each uploaded file; data.url is where it can be fetched (the last one when several). */
    private Reply upload(Call c) {
        String ct = c.headers.getFirst("Content-Type");
        List<BackendState.StoredFile> stored = new ArrayList<>();
        if (ct != null && ct.toLowerCase().contains("boundary=")) {
            String boundary = ct.substring(ct.toLowerCase().indexOf("boundary=") + 9).replace("\"", "").trim();
            int semi = boundary.indexOf(';');
            if (semi >= 0) boundary = boundary.substring(0, semi);
            String all = new String(c.rawBody, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                String head = part.substring(0, headEnd);
                if (!head.toLowerCase().contains("filename=")) continue;
                String data = part.substring(headEnd + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                BackendState.StoredFile f = new BackendState.StoredFile();
                f.id = st.newId();
                f.memberId = c.session == null ? 0 : c.session.memberId;
                f.fileName = headerParam(head, "filename");
                f.contentType = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) f.contentType = line.substring(13).trim();
                }
                f.bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                stored.add(f);
            }
        } else if (c.rawBody != null && c.rawBody.length > 0) {
            BackendState.StoredFile f = new BackendState.StoredFile();
            f.id = st.newId();
            f.memberId = c.session == null ? 0 : c.session.memberId;
            f.fileName = "upload.bin";
            f.contentType = ct == null ? "application/octet-stream" : ct;
            f.bytes = c.rawBody;
            stored.add(f);
        }
        if (stored.isEmpty()) return Reply.error(400, "No file in the upload");
        String url = null;
        for (BackendState.StoredFile f : stored) {
            String name = f.fileName == null || f.fileName.isEmpty() ? "file" : f.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            f.url = c.baseUrl + "/infra/MemberFiles/" + f.id + "/" + name;
            st.files.put(f.id, f);
            url = f.url;
        }
        return Reply.ok(Reply.obj("url", url, "count", stored.size()));
    }

    private static String headerParam(String head, String name) {
        int i = head.toLowerCase().indexOf(name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 2;
        int end = head.indexOf('"', start);
        return end < 0 ? null : new String(head.substring(start, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private Reply file(Call c) {
        String[] parts = c.path.split("/");
        try {
            BackendState.StoredFile f = st.files.get(Integer.parseInt(parts[2]));
            if (f != null) return Reply.bytes(f.contentType, f.bytes);
        } catch (RuntimeException ignored) {
            // falls through to 404
        }
        return Reply.http(404, "No such file");
    }
}

/*
 * Stand-in for the bike backend and the outside web services the app calls: the service-address
 * lookup, the membership API (sign-in, sessions, registration, verification codes, passwords,
 * profile, articles), the infrastructure API (ads, versions, member files, messages), the bike API
 * (settings, members, bikes, orders, stations, ride areas, payments, season tickets, reports), the
 * bike H5 pages, and Google's geocoding/directions/place web services. The real ones are servers
 * that command other machines (locks, payment providers); this one is a plain HTTP server on
 * 127.0.0.1 that keeps what it is told in memory (BackendState) and answers from that.
 *
 * Start it with BackendServer.startOnce() before the app makes its first call: it picks a free port
 * and sets the system properties bike.serverAddressUrl (read by ApiClient.SERVERADDRESSURL) and
 * bike.mapsApiUrl (read by the map web-service clients). The address lookup then answers the bases
 * http://127.0.0.1:<port>/membership, /infra, /bike and /h5.
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer {

    private static BackendServer instance;

    private final HttpServer server;
    private volatile BackendState state;
    private MembershipApi membership;
    private BikeApi bikeApi;
    private InfraApi infra;
    private WebPages web;
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts the one server of this class loader (later calls return it) and points the app at it
     * through the system properties bike.serverAddressUrl and bike.mapsApiUrl.
     */
    public static synchronized BackendServer startOnce() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not start", e);
            }
            System.setProperty("bike.serverAddressUrl", instance.baseUrl() + "/app/serviceaddresses");
            System.setProperty("bike.mapsApiUrl", instance.baseUrl() + "/maps/api");
            System.setProperty("bike.mockVeriCodeUrl", instance.baseUrl());
        }
        return instance;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reset();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Stops the server (its dispatcher thread would otherwise keep the JVM alive); a later
     * startOnce() starts a fresh one with a fresh state.
     */
    public void stop() {
        synchronized (BackendServer.class) {
            server.stop(0);
            if (instance == this) instance = null;
        }
    }

    /** Back to the seed: every test starts its job from the same state. */
    public synchronized void reset() {
        BackendState fresh = new BackendState();
        membership = new MembershipApi(fresh);
        bikeApi = new BikeApi(fresh);
        infra = new InfraApi(fresh, bikeApi);
        web = new WebPages(fresh);
        state = fresh;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ------------------------------------------------------------------ state for tests

    /** The whole in-memory state. Read or change it inside withState, which holds the server's lock. */
    public BackendState state() {
        return state;
    }

    /** Runs f under the lock the request handlers hold, so it sees and leaves a consistent state. */
    public <T> T withState(Function<BackendState, T> f) {
        synchronized (state) {
            return f.apply(state);
        }
    }

    public List<BackendState.Member> members() {
        synchronized (state) {
            return new ArrayList<>(state.members.values());
        }
    }

    public BackendState.Member member(String signInName) {
        synchronized (state) {
            return state.memberByName(signInName);
        }
    }

    public List<BackendState.Session> sessions() {
        synchronized (state) {
            return new ArrayList<>(state.sessions.values());
        }
    }

    public List<BackendState.Bike> bikes() {
        synchronized (state) {
            return new ArrayList<>(state.bikes.values());
        }
    }

    public BackendState.Bike bike(String code) {
        synchronized (state) {
            return state.bikeByCode(code);
        }
    }

    public List<BackendState.Order> orders() {
        synchronized (state) {
            return new ArrayList<>(state.orders.values());
        }
    }

    public List<BackendState.Payment> payments() {
        synchronized (state) {
            return new ArrayList<>(state.payments.values());
        }
    }

    public List<BackendState.TicketPurchase> ticketPurchases() {
        synchronized (state) {
            return new ArrayList<>(state.ticketPurchases);
        }
    }

    public List<BackendState.Transaction> transactions() {
        synchronized (state) {
            return new ArrayList<>(state.transactions);
        }
    }

    /** Reports of one kind: "appeal", "abnormity", "fault", "rentalPhoto", "feedbackRestriction",
     * "memberFeedback", "bikeStation", "tripShare", "track". */
    public List<BackendState.Report> reports(String kind) {
        synchronized (state) {
            List<BackendState.Report> out = new ArrayList<>();
            for (BackendState.Report r : state.reports) {
                if (r.kind.equals(kind)) out.add(r);
            }
            return out;
        }
    }

    public List<BackendState.StoredFile> files() {
        synchronized (state) {
            return new ArrayList<>(state.files.values());
        }
    }

    /** The last verification code issued to a mobile/email, or null. */
    public String lastVeriCode(String signInName) {
        synchronized (state) {
            for (int i = state.veriCodes.size() - 1; i >= 0; i--) {
                BackendState.VeriCode v = state.veriCodes.get(i);
                if (v.signInName.equalsIgnoreCase(signInName)) return v.code;
            }
            return null;
        }
    }

    /** What a QR bike's lock does when the rider closes it by hand: it tells the server. */
    public void closeLockByHand(String bikeCode) {
        synchronized (state) {
            bikeApi.lockClosedByHand(state.bikeByCode(bikeCode));
        }
    }

    /** Makes a session expired, so its next /me call answers 402 and the app renews it. */
    public void expireSession(String sessionId) {
        synchronized (state) {
            BackendState.Session s = state.sessions.get(sessionId);
            if (s != null) s.expired = true;
        }
    }

    /** Method, path and query of every call received, in order. */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            requestLog.add(ex.getRequestMethod() + " " + path + (rawQuery != null ? "?" + rawQuery : ""));
            reply = route(ex, path, rawQuery, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] out = reply.body == null ? new byte[0] : reply.body;
        ex.sendResponseHeaders(reply.http, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, String path, String rawQuery, byte[] body) {
        String lower = path.toLowerCase();
        String[] prefixes = {"/membership", "/infra", "/bike", "/h5", "/maps/api"};
        String prefix = "";
        for (String p : prefixes) {
            if (lower.equals(p) || lower.startsWith(p + "/")) {
                prefix = p;
                break;
            }
        }
        String rest = path.substring(prefix.length());
        Call c = new Call(ex.getRequestMethod(), rest, rawQuery, ex.getRequestHeaders(), body, baseUrl());
        synchronized (state) {
            resolveSession(c);
            if (lower.equals("/app/serviceaddresses")) {
                return lookup();
            }
            switch (prefix) {
                case "/membership":
                    if (c.path.toLowerCase().startsWith("/me/")) {
                        Reply guard = guardSession(c);
                        if (guard != null) return guard;
                    }
                    return membership.handle(c);
                case "/bike":
                    if (c.path.toLowerCase().equals("/me") || c.path.toLowerCase().startsWith("/me/")) {
                        Reply guard = guardSession(c);
                        if (guard != null) return guard;
                    }
                    return bikeApi.handle(c);
                case "/infra":
                    return infra.handle(c);
                case "/h5":
                    return web.h5(c);
                case "/maps/api":
                    return web.maps(c);
                default:
                    if (c.isPath("/Vericodes/Send")) return membership.handle(c);
                    return Reply.http(404, "No route for " + path);
            }
        }
    }

    private Reply lookup() {
        List<Map<String, Object>> bases = new ArrayList<>();
        bases.add(Reply.obj("code", "MembershipApiBaseUrl", "value", baseUrl() + "/membership"));
        bases.add(Reply.obj("code", "InfrastructureApiBaseUrl", "value", baseUrl() + "/infra"));
        bases.add(Reply.obj("code", "BikeApiBaseUrl", "value", baseUrl() + "/bike"));
        bases.add(Reply.obj("code", "BikeH5BaseUrl", "value", baseUrl() + "/h5"));
        return Reply.ok(bases);
    }

    private void resolveSession(Call c) {
        String id = c.sentSessionId();
        if (id == null) return;
        BackendState.Session s = state.sessions.get(id);
        if (s == null || s.signedOut) return;
        if (s.expired) {
            c.sessionExpired = true;
            return;
        }
        c.session = s;
    }

    /** 402 for an expired session, 401 for none; null when the call may go on. */
    private Reply guardSession(Call c) {
        if (c.sessionExpired) return Reply.http(402, "Session expired");
        if (c.session == null) return Reply.http(401, "Session required");
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

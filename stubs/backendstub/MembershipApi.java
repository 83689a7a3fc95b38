/*
 * The membership API of the backend stand-in (see BackendServer), under /membership: sign-in
 * (name and password, anonymous, renewal of a session), sign-out, the credential check,
 * registration, verification codes, password recovery and change, the profile and articles.
 * Parameter names are matched loosely (any letter case, a few usual names), as the sign-in
 * library's request classes decide them.
 */
package backendstub;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes each call by its lowercased path to one handler, and every handler reads or changes the
 * shared BackendState; a path with no route gets an HTTP 404 envelope. Sign-in, renewal and
 * registration each store a new session under a random id, and its expiry is reported as 30 days
 * after it was created; a renewal marks the old session expired and carries over its member and
 * agent. Codes are searched newest first for an unused one with the same sign-in name (any letter
 * case) whose digits, or whose token from a GET /vericodes check, equal what was sent.
 * Registration and recovery mark that code used, so it works only once. Sign-out, password change
 * and profile read c.session without a null check, so the caller must attach a session first.
 */
final class MembershipApi {
    static final String[] NAME_KEYS = {"signInName", "signInId", "name", "mobile", "email", "account", "userName", "credential", "credentialCode", "loginName"};
    static final String[] PASSWORD_KEYS = {"password", "newPassword", "newPW", "pwd"};
    static final String[] VERI_KEYS = {"sessionIdOfVeriId", "veriCode", "vcc", "code", "veriId", "token", "verificationCode"};

    private final BackendState st;

    MembershipApi(BackendState st) {
        this.st = st;
    }

    Reply handle(Call c) {
        String p = c.path.toLowerCase();
        switch (p) {
            case "/members/signedin":
                return signIn(c);
            case "/me/signedout":
                return signOut(c);
            case "/membercredentials":
                return credentials(c);
            case "/members":
                return register(c);
            case "/passwordrecoveries":
                return recover(c);
            case "/vericodes":
                return "GET".equals(c.method) ? validateCode(c) : issueCode(c);
            case "/vericodes/send":
                return mockSend(c);
            case "/me/password":
                return changePassword(c);
            case "/me/profile":
                return profile(c);
            case "/articles":
                return articles(st, c);
            default:
                return Reply.http(404, "No membership route " + c.path);
        }
    }

    // ------------------------------------------------------------------ sessions

    BackendState.Session newSession(int memberId, String agent) {
        BackendState.Session s = new BackendState.Session();
        s.id = BackendState.randomToken();
        s.memberId = memberId;
        s.agent = agent;
        st.sessions.put(s.id, s);
        return s;
    }

    Map<String, Object> sessionData(BackendState.Session s) {
        BackendState.Member m = st.members.get(s.memberId);
        return Reply.obj(
                "sessionId", s.id,
                "isUserSignedIn", m != null,
                "memberId", m != null ? m.id : 0,
                "signInName", m != null ? m.signInName : null,
                "nickName", m != null ? m.nickName : null,
                "portraitUrl", m != null ? m.portraitUrl : null,
                "expiredAt", Reply.iso(s.createdAt.plus(30, ChronoUnit.DAYS)));
    }

    /**
     * With a name and password: signs the member in. With only a session id: renews that session
     * (a new session for the same member). With neither: a new anonymous session.
     */
    private Reply signIn(Call c) {
        String name = c.p(NAME_KEYS);
        String password = c.p(PASSWORD_KEYS);
        String agent = c.p("agent");
        if (name != null && password != null) {
            BackendState.Member m = st.memberByName(name);
            if (m == null || !m.password.equals(password)) {
                return Reply.error(403, "Wrong sign-in name or password");
            }
            return Reply.ok(sessionData(newSession(m.id, agent)));
        }
        String renew = c.p("sessionId", "session", "id");
        if (renew == null && name != null && st.sessions.containsKey(name)) {
            // SignInRequest(String, cb) carries either a sign-in name or a session id.
            renew = name;
        }
        if (renew != null) {
            BackendState.Session old = st.sessions.get(renew);
            if (old == null || old.signedOut) {
                return Reply.error(404, "Unknown session");
            }
            old.expired = true;
            return Reply.ok(sessionData(newSession(old.memberId, old.agent)));
        }
        if (name != null) {
            // A sign-in name without a password renews nothing: answer like a renewal of nobody.
            return Reply.error(404, "Unknown session");
        }
        return Reply.ok(sessionData(newSession(0, agent)));
    }

    private Reply signOut(Call c) {
        c.session.signedOut = true;
        return Reply.okMessage("Signed out", null);
    }

    /** data = whether a member with that mobile/email exists. */
    private Reply credentials(Call c) {
        String name = c.p(NAME_KEYS);
        if (name == null) name = c.p("sessionId", "value", "id");
        if (name == null) {
            for (List<String> v : c.query.values()) {
                if (!v.isEmpty()) name = v.get(0);
            }
        }
        return Reply.ok(st.memberByName(name) != null);
    }

    /** The verification code issued for name and kind, checked against what the caller sent. */
    private BackendState.VeriCode acceptedCode(String name, String sent) {
        if (name == null || sent == null) return null;
        for (int i = st.veriCodes.size() - 1; i >= 0; i--) {
            BackendState.VeriCode v = st.veriCodes.get(i);
            if (v.used || !v.signInName.equalsIgnoreCase(name)) continue;
            if (sent.equals(v.code) || sent.equals(v.token)) return v;
        }
        return null;
    }

    private Reply register(Call c) {
        if (!"POST".equals(c.method)) return Reply.http(405, "POST only");
        String name = c.p(NAME_KEYS);
        String password = c.p(PASSWORD_KEYS);
        if (name == null || password == null) return Reply.error(400, "Sign-in name and password are required");
        BackendState.VeriCode v = acceptedCode(name, c.p(VERI_KEYS));
        if (v == null) return Reply.error(4005, "The verification code is wrong or expired");
        if (st.memberByName(name) != null) return Reply.error(409, "This account is already registered");
        v.used = true;
        BackendState.Member m = new BackendState.Member();
        m.id = st.newId();
        m.signInName = name;
        m.password = password;
        m.nickName = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
        m.foregiftAmount = st.foregiftAmount;
        String agent = c.session != null ? c.session.agent : null;
        m.agent = agent != null ? agent : c.p("agent");
        st.members.put(m.id, m);
        return Reply.ok(sessionData(newSession(m.id, m.agent)));
    }

    private Reply recover(Call c) {
        String name = c.p(NAME_KEYS);
        String password = c.p(PASSWORD_KEYS);
        BackendState.Member m = st.memberByName(name);
        if (m == null) return Reply.error(404, "No account with this name");
        if (password == null) return Reply.error(400, "A new password is required");
        BackendState.VeriCode v = acceptedCode(name, c.p(VERI_KEYS));
        if (v == null) return Reply.error(4005, "The verification code is wrong or expired");
        v.used = true;
        m.password = password;
        return Reply.okMessage("Password reset", null);
    }

    /** Issues a 6-digit code to the mobile/email (the tests read it from the state). */
    private Reply issueCode(Call c) {
        String name = c.p(NAME_KEYS);
        if (name == null) return Reply.error(400, "A mobile number or email is required");
        String kind = c.p("businessKind", "kind");
        BackendState.VeriCode v = new BackendState.VeriCode();
        v.signInName = name;
        v.businessKind = kind;
        v.code = BackendState.randomDigits(6);
        st.veriCodes.add(v);
        return Reply.okMessage("Verification code sent", null);
    }

    /** Checks a code; data = the token that registration or recovery then accepts. */
    private Reply validateCode(Call c) {
        String name = c.p(NAME_KEYS);
        String sent = c.p("vcc", "veriCode", "code", "verificationCode");
        BackendState.VeriCode v = acceptedCode(name, sent);
        if (v == null || !sent.equals(v.code)) return Reply.error(4005, "The verification code is wrong or expired");
        v.validated = true;
        if (v.token == null) v.token = BackendState.randomToken();
        return Reply.ok(v.token);
    }

    /** The test helper MockVeriCodeSend calls: issues a code and answers it. */
    private Reply mockSend(Call c) {
        String name = c.p(NAME_KEYS);
        if (name == null) return Reply.error(400, "A mobile number or email is required");
        BackendState.VeriCode v = new BackendState.VeriCode();
        v.signInName = name;
        v.businessKind = c.p("businessKind");
        v.code = BackendState.randomDigits(6);
        st.veriCodes.add(v);
        return Reply.ok(Reply.obj("code", v.code, "mobile", name, "businessKind", v.businessKind));
    }

    private BackendState.Member member(Call c) {
        return st.members.get(c.session.memberId);
    }

    private Reply changePassword(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return Reply.error(4010, "Please sign in first");
        String old = c.p("oldPassword", "oldPW", "old", "password");
        String neu = c.p("newPassword", "newPW", "new");
        if (old == null || !old.equals(m.password)) return Reply.error(403, "The old password is wrong");
        if (neu == null) return Reply.error(400, "A new password is required");
        m.password = neu;
        return Reply.okMessage("Password changed", null);
    }

    private Reply profile(Call c) {
        BackendState.Member m = member(c);
        if (m == null) return Reply.error(4010, "Please sign in first");
        if ("PUT".equals(c.method) || "POST".equals(c.method)) {
            String nick = c.p("nickName");
            String portrait = c.p("portraitUrl", "portrait");
            if (nick != null) m.nickName = nick;
            if (portrait != null) m.portraitUrl = portrait;
        }
        return Reply.ok(Reply.obj("nickName", m.nickName, "portraitUrl", m.portraitUrl, "signInName", m.signInName, "memberId", m.id));
    }

    /** Articles by key (Terms...), for /membership/Articles and /infra/Articles. */
    static Reply articles(BackendState st, Call c) {
        String key = c.p("key", "code", "category", "keyword", "keys");
        List<Map<String, Object>> items = new ArrayList<>();
        int id = 1;
        for (Map.Entry<String, String[]> e : st.articles.entrySet()) {
            if (key == null || e.getKey().equalsIgnoreCase(key)) {
                items.add(Reply.obj("id", id, "key", e.getKey(), "title", e.getValue()[0], "content", e.getValue()[1],
                        "createdAt", Reply.iso(Instant.EPOCH)));
            }
            id++;
        }
        return Reply.ok(Reply.obj("count", items.size(), "items", items));
    }
}

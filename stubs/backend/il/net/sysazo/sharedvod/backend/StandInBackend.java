/*
 * Stand-in for the operator's servers, on this machine: the host API (api/android/1.0/...), the
 * DRM and metadata API (hue-gateway sign-on, context and acquired content, client/initializeDevice
 * and getEntitlements, srm/sessions, metadata delivery, user activity vault bookmarks and
 * favourites), the CDN (allocations and HLS playlists with tiny segments), the lead form, error
 * texts and logs. Every answer is computed from the request and the data in catalogue.json; state
 * (tokens, sessions, purchases, bookmarks, favourites, devices, logs) lives in memory.
 *
 * Start in-process: new StandInBackend().start() returns the base URL "http://127.0.0.1:port/";
 * stop() ends it. From a shell: java il.net.sysazo.sharedvod.backend.StandInBackend [port].
 */
package il.net.sysazo.sharedvod.backend;

import static il.net.sysazo.sharedvod.backend.Catalogue.array;
import static il.net.sysazo.sharedvod.backend.Catalogue.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StandInBackend {

    /** Who a DRM/metadata token was handed to. */
    static class Principal {
        String token, account, accountUid, userUid, phone, deviceSecretId;
        boolean anonymous;
    }

    /** A host login: phone + id number, then the SMS token, then the account. */
    static class LoginSession {
        String tokenSession, phone, account, cookie;
        boolean smsVerified, eligible;
    }

    static class SrmSession {
        String id, account, contentId, contentType;
        long lastKeepAlive;
        int keepAlives;
    }

    private final Catalogue cat;
    private ServerSocket socket;
    private ExecutorService pool;
    private String base = "";
    private volatile boolean reachable = true;
    private volatile int sessionTimeoutSeconds = 90;
    private final Object segmentHold = new Object();
    private boolean segmentsHeld;
    private final AtomicLong seq = new AtomicLong(1000);

    private final Map<String, Principal> tokens = new ConcurrentHashMap<>();
    private final Map<String, LoginSession> loginSessions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Long>> purchases = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> bookmarks = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> favourites = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final Map<String, SrmSession> srmSessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public StandInBackend() throws IOException {
        this(Catalogue.load());
    }

    StandInBackend(Catalogue catalogue) {
        this.cat = catalogue;
        for (JsonElement u : cat.data.getAsJsonArray("users"))
            for (JsonElement d : u.getAsJsonObject().getAsJsonArray("devices")) {
                JsonObject dev = d.getAsJsonObject();
                devices(dev.get("accountNumber").getAsString()).put(dev.get("secretId").getAsString(), dev.get("name").getAsString());
            }
    }

    // ---- lifecycle and what tests use ----

    /** Starts on 127.0.0.1 on a free port and returns "http://127.0.0.1:port/". */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        ServerSocket listening = socket;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket connection = listening.accept();
                    pool.execute(() -> serve(connection));
                } catch (IOException | RuntimeException e) {
                    // closed by stop()
                }
            }
        });
        base = "http://127.0.0.1:" + socket.getLocalPort();
        return base + "/";
    }

    public synchronized void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        if (pool != null) pool.shutdownNow();
        socket = null;
    }

    /** False makes every request end without an answer, as if the network were gone. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /**
     * Records that the account bought content: an editorial, technical, drm or channel id buys that
     * content alone; a product id (a package, a subscription) buys everything sold under it.
     */
    public void addPurchase(String account, String contentId) {
        addPurchase(account, contentId, System.currentTimeMillis());
    }

    /** A purchase made at boughtAt (epoch ms): a rental bought long ago has ended, or ends soon. */
    public void addPurchase(String account, String contentId, long boughtAt) {
        purchases.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(contentId, boughtAt);
    }

    /** While held, segment requests wait unanswered (a slow network), until released. */
    public void holdSegments(boolean hold) {
        synchronized (segmentHold) {
            segmentsHeld = hold;
            segmentHold.notifyAll();
        }
    }

    /** Recorded log lines (loger, logOrder, cdr, other logs, lead), each its parameters plus "kind" and "path". */
    public List<Map<String, String>> logs() {
        return Collections.unmodifiableList(logs);
    }

    /** Every request as "METHOD /path?query -> status", in arrival order. */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    public List<JsonObject> favourites(String account) {
        return new ArrayList<>(favourites.getOrDefault(account, List.of()));
    }

    public List<JsonObject> bookmarks(String account) {
        return new ArrayList<>(bookmarks.getOrDefault(account, Map.of()).values());
    }

    /** How long (seconds) an SRM session lives without a keep-alive; 90 unless a test shortens it. */
    public void setSessionTimeout(int seconds) {
        sessionTimeoutSeconds = seconds;
    }

    /** Ids of the SRM sessions still open. */
    public Set<String> srmSessionIds() {
        expireSessions();
        return new LinkedHashSet<>(srmSessions.keySet());
    }

    public static void main(String[] args) throws Exception {
        StandInBackend backend = new StandInBackend();
        System.out.println("Stand-in backend listening on " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    // ---- request handling ----

    private static class Req {
        String method, path, body, caller;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();

        /** A form field, else a query parameter. */
        String p(String k) {
            List<String> v = form.containsKey(k) ? form.get(k) : query.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String header(String k) {
            return headers.get(k.toLowerCase());
        }
    }

    private static class Answer {
        final int code;
        final String type;
        final byte[] bytes;
        String cookie;

        Answer(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }

        static Answer json(int code, JsonElement body) {
            return new Answer(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(String type, String body) {
            return new Answer(200, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * One HTTP/1.1 exchange per connection (answered with Connection: close). The request line is
     * taken as sent: the app's client leaves { } [ ] " unescaped in metadata queries.
     */
    private void serve(Socket connection) {
        try (Socket c = connection) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) return;
            Req r = new Req();
            r.method = requestLine[0];
            r.caller = c.getInetAddress().getHostAddress();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
                for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    body.write(in.readNBytes(n));
                    readLine(in);
                }
            } else if (r.header("Content-Length") != null) {
                body.write(in.readNBytes(Integer.parseInt(r.header("Content-Length"))));
            }
            r.body = body.toString(StandardCharsets.UTF_8);
            String target = requestLine[1].replaceFirst("^https?://[^/]*", "");
            int q = target.indexOf('?');
            String rawQuery = q < 0 ? null : target.substring(q + 1);
            r.path = decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B")).replaceAll("^/+", "").replaceAll("/{2,}", "/");
            parsePairs(rawQuery, r.query);
            String ct = r.header("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parsePairs(r.body, r.form);
            String line = r.method + " /" + r.path + (rawQuery == null ? "" : "?" + rawQuery);
            if (!reachable) {
                requests.add(line + " -> no answer");
                return;
            }
            Answer a;
            try {
                a = route(r);
            } catch (RuntimeException e) {
                a = Answer.json(500, error("E-50000", "stand-in failure: " + e));
            }
            requests.add(line + " -> " + a.code);
            byte[] out = a.type.startsWith("image") || a.type.startsWith("video") ? a.bytes
                    : new String(a.bytes, StandardCharsets.UTF_8).replace("{BASE}", base).getBytes(StandardCharsets.UTF_8);
            // The reason phrase is chosen by range alone, so 201 goes out as OK and 401 or 404 as
            // Bad Request, whereas HTTP names them Created, Unauthorized and Not Found; clients
            // act on the number.
            String head = "HTTP/1.1 " + a.code + (a.code < 300 ? " OK" : a.code < 500 ? " Bad Request" : " Server Error") + "\r\n"
                    + "Content-Type: " + a.type + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n"
                    + (a.cookie == null ? "" : "Set-Cookie: HOSTSESSID=" + a.cookie + "; Path=/\r\n") + "\r\n";
            OutputStream os = c.getOutputStream();
            os.write(head.getBytes(StandardCharsets.UTF_8));
            if (!r.method.equals("HEAD")) os.write(out);
            os.flush();
        } catch (IOException | RuntimeException e) {
            // the caller went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) if (b != '\r') line.write(b);
        return line.toString(StandardCharsets.UTF_8);
    }

    private Answer route(Req r) {
        String p = r.path;
        int api = p.indexOf("api/android/1.0/");
        if (api >= 0) return hostApi(r, p.substring(api + "api/android/1.0/".length()).replaceAll("/$", ""));
        if (p.endsWith("wsdwsd123/check_if_il")) return geoCheck(r);
        if (p.contains("JSonReserveExWMaster")) return record(r, "cdr", hostOk(obj()));
        if (p.endsWith("DiagnosticInfos2.asp")) return Answer.text("text/html; charset=utf-8", "<html><body>Diagnostics: link up</body></html>");
        if (p.endsWith("e/f2")) return lead(r);
        if (p.contains("hue-gateway/gateway/http/js/")) return hueGateway(r, p.substring(p.lastIndexOf('/') + 1));
        if (p.equals("client/initializeDevice")) return initializeDevice(r);
        if (p.equals("client/getEntitlements")) return entitlements(r);
        if (p.startsWith("srm/sessions")) return srm(r, p.startsWith("srm/sessions/") ? p.substring("srm/sessions/".length()) : null);
        if (p.startsWith("useractivityvault/v1/clientdata/account/")) return userActivityVault(r, p.substring(40).split("/"));
        if (p.startsWith("metadata/delivery/")) return metadata(r, p.substring(p.lastIndexOf('/') + 1));
        if (p.startsWith("img/")) return new Answer(200, "image/png", PNG);
        if (p.startsWith("hls/")) return hls(r, p.substring(4).split("/"));
        if (p.contains("shls/") || p.endsWith("/APPDRMVOD") || p.endsWith("/AndroidDRMLIVE")) return cdn(r, p);
        if (p.toLowerCase().contains("log")) return record(r, "log", hostOk(obj()));
        if (p.matches("support|register|restore|guide|social/.*"))
            return Answer.text("text/html; charset=utf-8", "<html><body><h1>" + p + "</h1></body></html>");
        return fail(404, "E-40400", "no such service: " + p);
    }

    /** The lead form: refused unless it holds the fields the app asks of the user; only a complete form is recorded. */
    private Answer lead(Req r) {
        for (String field : new String[]{"First_Name", "Last_Name", "Phone_Number", "Email_Address"})
            if (r.p(field) == null || r.p(field).isBlank())
                return new Answer(400, "text/html; charset=utf-8", ("<html><body>Missing " + field + "</body></html>").getBytes(StandardCharsets.UTF_8));
        return record(r, "lead", Answer.text("text/html; charset=utf-8", "<html><body>Thank you</body></html>"));
    }

    // ---- host API ----

    /** Like a PHP host, every caller gets a session cookie; ottClearSession starts a fresh one. */
    private Answer hostApi(Req r, String method) {
        String had = cookie(r);
        String cookie = had == null || method.equals("ottClearSession") ? "hs-" + seq.incrementAndGet() : had;
        if (method.equals("ottClearSession")) loginSessions.values().removeIf(s -> had != null && had.equals(s.cookie));
        Answer a = hostApi(r, method, cookie);
        if (!cookie.equals(had)) a.cookie = cookie;
        return a;
    }

    private Answer hostApi(Req r, String method, String cookie) {
        JsonObject data = cat.data;
        switch (method) {
            case "ottClearSession":
                return hostOk(obj());
            case "setSettings": {
                JsonObject settings = obj();
                for (String k : new String[]{"lang_id", "lang", "resolution", "application_version", "device_name", "device_type"})
                    if (r.p(k) != null) settings.addProperty(k, r.p(k));
                return hostOk(settings);
            }
            case "getLastMDUpdateTime":
                return hostOk(obj("userdataUpdateTime", stamp(data.get("defaultUsersData")), "staticGlobalUdateTime",
                        stamp(data.get("generalDeclaration")), "universeUpdateTime", universeStamp()));
            case "GetDefaultUsersData": {
                if (!contains(data.getAsJsonArray("clientIds"), r.p("ClientID"))) return hostError(10, "unknown client", "ClientID " + r.p("ClientID"));
                JsonObject d = data.getAsJsonObject("defaultUsersData").deepCopy();
                d.addProperty("userdataUpdateTime", stamp(data.get("defaultUsersData")));
                return hostOk(d);
            }
            case "generaldeclaration": {
                JsonObject d = data.getAsJsonObject("generalDeclaration").deepCopy();
                d.addProperty("server_time", System.currentTimeMillis() / 1000);
                d.addProperty("staticGlobalUdateTime", String.valueOf(stamp(data.get("generalDeclaration"))));
                return hostOk(d);
            }
            case "GetUniverseData":
                return universeData(r);
            case "loger":
                return record(r, "loger", hostOk(obj()));
            case "logOrder":
                return principal(r.p("token")) == null ? hostError(401, "invalid token", "logOrder") : record(r, "logOrder", hostOk(obj()));
            case "getErrorText":
                return errorText(r.p("errorCode"), r.p("errorReason"));
            case "GetGeneralContent":
                return hostOk(data.get("termsOfService"));
            case "JSonGoogleSearchSolr":
                return search(r);
            case "SessionOpen":
                return hostOk(obj("value", loginSessions.values().stream().anyMatch(s -> cookie.equals(s.cookie) && s.eligible)));
            case "ottLoginInit": {
                JsonObject user = cat.user(r.p("phone"));
                if (user == null || !user.get("pin").getAsString().equals(r.p("userPid")))
                    return hostError(1001, "identification failed", "phone and id number do not match");
                LoginSession s = new LoginSession();
                s.tokenSession = "ts-" + seq.incrementAndGet() + "-" + shortHash(r.p("phone") + System.nanoTime());
                s.phone = r.p("phone");
                s.cookie = cookie;
                loginSessions.put(s.tokenSession, s);
                // This is where the SMS with the user's token goes out to the phone.
                return hostOk(obj("tokenSession", s.tokenSession, "smsSent", true));
            }
            case "dorsafenLogout": {
                // The DRM sign-out of a logged-in account (accountNumber, tokenSession, udid): its
                // DRM tokens end; the host session stays.
                LoginSession s = r.p("tokenSession") == null ? null : loginSessions.get(r.p("tokenSession"));
                String account = r.p("accountNumber");
                if (s == null || Catalogue.account(cat.user(s.phone), account) == null) return hostError(1004, "session expired", "dorsafenLogout");
                tokens.values().removeIf(p -> account.equals(p.account));
                return hostOk(obj("accountNumber", account));
            }
            default:
                return hostLogin(r, method, cookie);
        }
    }

    private Answer hostLogin(Req r, String method, String cookie) {
        LoginSession s = r.p("tokenSession") == null ? null : loginSessions.get(r.p("tokenSession"));
        if (s == null) return hostError(1004, "session expired", "unknown tokenSession");
        JsonObject user = cat.user(s.phone);
        boolean smsOk = user.get("smsToken").getAsString().equals(r.p("token"));
        switch (method) {
            case "userLoginAccount": {
                if (!smsOk) return hostError(1002, "wrong code", "sms token mismatch");
                s.smsVerified = true;
                JsonArray accounts = new JsonArray();
                for (JsonElement a : user.getAsJsonArray("accounts")) accounts.add(a.getAsJsonObject().get("accountNumber"));
                return hostOk(obj("tokenSession", s.tokenSession, "userAccountsArr", accounts));
            }
            case "ottLoginData": {
                if (!s.smsVerified || !smsOk) return hostError(1002, "wrong code", "sms token mismatch");
                String account = s.account != null ? s.account : user.getAsJsonArray("accounts").get(0).getAsJsonObject().get("accountNumber").getAsString();
                return hostOk(obj("Ntoken", issue(user, account).token, "account_number", account,
                        "accountStatus", Catalogue.account(user, account).get("status")));
            }
            case "userLoginInfoSitesCrm":
            case "userLoginInfo":
            case "userLoginInfoBalanceStatus": {
                if (!s.smsVerified) return hostError(1002, "not verified", method);
                JsonArray out = new JsonArray();
                for (String number : bracketList(r.p("accounts"))) {
                    JsonObject acc = Catalogue.account(user, number);
                    if (acc == null) return hostError(1003, "unknown account", number);
                    JsonObject o = obj("accountNumber", number, "status", acc.get("status"), "balance", acc.get("balance"));
                    if (method.equals("userLoginInfoSitesCrm")) {
                        JsonObject address = obj("cityName", acc.get("city"), "streetName", acc.get("street"), "house", acc.get("house"), "apartment", acc.get("apartment"));
                        o.add("firstName", user.get("firstName"));
                        o.add("lastName", user.get("lastName"));
                        o.add("siteAddressInfo", obj("basicAddressesInfo", array(obj("addressInfo", address))));
                    }
                    out.add(o);
                }
                return hostOk(obj("accountsArr", out));
            }
            case "setAccount":
                if (!s.smsVerified || Catalogue.account(user, r.p("accountNumber")) == null)
                    return hostError(1003, "account not allowed", String.valueOf(r.p("accountNumber")));
                s.account = r.p("accountNumber");
                return hostOk(obj("accountNumber", s.account));
            case "EligibilityCheckAndAction": {
                JsonObject acc = Catalogue.account(user, r.p("account"));
                if (!s.smsVerified || acc == null || !r.p("account").equals(s.account) || acc.get("status").getAsInt() != 1)
                    return hostError(1003, "not eligible", String.valueOf(r.p("account")));
                s.eligible = true;
                return hostOk(obj("Ntoken", issue(user, s.account).token, "eligible", true));
            }
            case "GetMediaPlayerId":
                if (!s.eligible) return hostError(1004, "not logged in", method);
                if (!devices(s.account).containsKey(r.p("mediaPlayerId"))) return hostError(2006, "unknown device", String.valueOf(r.p("mediaPlayerId")));
                return hostOk(obj("mediaPlayerId", r.p("mediaPlayerId")));
            case "silentLogin": {
                String account = r.p("setAccount");
                if (!s.phone.equals(r.p("phone")) || !user.get("pin").getAsString().equals(r.p("userPid")) || Catalogue.account(user, account) == null)
                    return hostError(1004, "silent login refused", "details do not match the session");
                s.account = account;
                s.smsVerified = s.eligible = true;
                s.cookie = cookie;
                return hostOk(obj("Ntoken", issue(user, account).token, "push_is_on", 1, "push_sound", 1, "tokenSession", s.tokenSession));
            }
            case "logout": {
                List<String> accounts = r.form.getOrDefault("accountNumber", List.of());
                loginSessions.remove(s.tokenSession);
                tokens.values().removeIf(p -> !p.anonymous && s.phone.equals(p.phone) && (accounts.isEmpty() || accounts.contains(p.account)));
                return hostOk(obj());
            }
            default:
                return Answer.json(404, hostEnvelope(0, err(404, "no such method", method), obj()));
        }
    }

    private Answer universeData(Req r) {
        JsonObject data = cat.data;
        if (!contains(data.getAsJsonArray("platformIds"), r.p("PlatformID"))) return hostError(11, "unknown platform", String.valueOf(r.p("PlatformID")));
        JsonArray universes = new JsonArray();
        for (JsonElement ue : data.getAsJsonArray("universes")) {
            JsonObject u = ue.getAsJsonObject().deepCopy();
            boolean btv = u.remove("kind").getAsString().equals("btv");
            if (btv && !"1".equals(r.p("isBtv")) && !"1".equals(r.p("isLinear")) && !"1".equals(r.p("isCatchup"))) continue;
            JsonArray screens = new JsonArray();
            for (JsonElement name : u.getAsJsonArray("ScreenTypes")) {
                JsonObject st = data.getAsJsonObject("screenTypes").getAsJsonObject(name.getAsString()).deepCopy();
                String stId = u.get("universeID").getAsString() + "-" + st.get("ScreenTypeID").getAsString();
                JsonArray mds = new JsonArray();
                for (JsonElement mid : st.remove("metadata").getAsJsonArray()) {
                    JsonObject md = data.getAsJsonObject("metadataTemplates").getAsJsonObject(mid.getAsString()).deepCopy();
                    md.addProperty("id", stId + "-" + mid.getAsString());
                    md.add("universId", u.get("universeID"));
                    md.add("editor_note", md.get("metadataMarketingname"));
                    md.add("metadataID", mid);
                    md.add("nodes", new JsonArray());
                    md.add("editorials", new JsonArray());
                    mds.add(md);
                }
                st.addProperty("id", stId);
                st.addProperty("editor_note", name.getAsString());
                st.add("Universename", u.get("EditorNote"));
                st.add("metadata", mds);
                screens.add(st);
            }
            u.add("ScreenTypes", screens);
            universes.add(u);
        }
        return hostOk(obj("platform_id", data.get("platform"), "universeArr", universes, "universeUpdateTime", universeStamp()));
    }

    private Answer errorText(String code, String reason) {
        JsonObject texts = cat.data.getAsJsonObject("errorTexts");
        JsonObject d = (texts.has(String.valueOf(code)) ? texts.getAsJsonObject(code) : texts.getAsJsonObject("default")).deepCopy();
        d.addProperty("id", code == null ? "0" : code);
        d.addProperty("ireason", reason == null ? "" : reason);
        if (reason != null && !reason.isEmpty()) d.addProperty("smsg", d.get("smsg").getAsString() + " (" + reason + ")");
        return hostOk(d);
    }

    /** Folders and assets whose title holds the text, a page at a time. */
    private Answer search(Req r) {
        String title = r.p("Title") == null ? "" : r.p("Title").trim().toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        if (!title.isEmpty()) {
            for (JsonObject n : cat.nodes) {
                String parent = n.get("parent").getAsString();
                if (!parent.isEmpty() && n.get("Title").getAsString().toLowerCase().contains(title))
                    hits.add(searchItem(n, false, parent, cat.universeOfNode(n.get("id").getAsString())));
            }
            for (JsonObject e : cat.editorials) {
                String node = e.get("parent_id").getAsString();
                if (e.get("Title").getAsString().toLowerCase().contains(title)) hits.add(searchItem(e, true, node, cat.universeOfNode(node)));
            }
        }
        int page = Math.max(1, parseInt(r.p("PageIndex"), 1)), size = Math.max(1, parseInt(r.p("PageSize"), 50));
        JsonArray l = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) l.add(hits.get(i));
        return hostOk(obj("numFound", hits.size(), "l", l));
    }

    private static JsonObject searchItem(JsonObject src, boolean editorial, String parent, String universe) {
        JsonArray imgs = src.getAsJsonArray("PromoImages");
        return obj("ID", src.get("id"), "PromoImages", imgs.size() > 0 ? imgs.get(0) : "", "VirtualLink", "", "Title", src.get("Title"),
                "IsEditorial", editorial, "UniverseID", universe, "ParentID", parent);
    }

    /** The caller's address (or the first X-Forwarded-For entry) against the data's allowed list. */
    private Answer geoCheck(Req r) {
        String forwarded = r.header("X-Forwarded-For");
        String caller = forwarded != null ? forwarded.split(",")[0].trim() : r.caller;
        return hostOk(obj("ip", caller, "isIsraeliIp", contains(cat.data.getAsJsonArray("allowedAddresses"), caller)));
    }

    // ---- hue-gateway: sign-on, context, acquired content, devices ----

    private Answer hueGateway(Req r, String service) {
        if (service.equals("signonByUser")) {
            // The default (anonymous) users of GetDefaultUsersData sign on with their billing account and password.
            for (JsonElement u : cat.data.getAsJsonObject("defaultUsersData").getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (!user.get("billingAccountNumber").getAsString().equals(r.p("arg0")) || !user.get("password").getAsString().equals(r.p("arg1"))) continue;
                Principal p = new Principal();
                p.anonymous = true;
                p.account = r.p("arg0");
                p.accountUid = "uid-" + p.account;
                p.userUid = user.get("userName").getAsString();
                register(p);
                return gatewayOk(p.token, accountResult(p));
            }
            return fail(400, "E-40101", "unknown user or wrong password");
        }
        Principal p = principal(r.p("token"));
        if (p == null) return fail(400, "E-84113", "token not valid");
        String secret = r.p("arg0");
        switch (service) {
            case "getCurrentContext":
                return gatewayOk(p.token, accountResult(p));
            case "getByAccountUIDAndItemTypeWithDate": {
                // arg0 = time (ms), arg1 = account uid, arg2 = item type, arg3 = product code (PLG, PKG)
                if (!p.accountUid.equals(r.p("arg1"))) return fail(400, "E-40300", "account uid does not belong to the token");
                String kind = r.p("arg3");
                long at = parseLong(r.p("arg0"), System.currentTimeMillis());
                JsonArray result = new JsonArray();
                for (Map.Entry<String, Long> buy : purchases.getOrDefault(p.account, Map.of()).entrySet()) {
                    String product = cat.productOf(buy.getKey());
                    String productKind = product == null ? null : cat.productKind.get(product);
                    long until = product == null ? 0 : expiry(product, buy.getValue());
                    if (productKind == null || (kind != null && !kind.equals(productKind)) || at < buy.getValue() || at > until) continue;
                    result.add(obj("purchasedItemOriginKey", product, "purchaseType", productKind,
                            "validFrom", Instant.ofEpochMilli(buy.getValue()).truncatedTo(ChronoUnit.SECONDS).toString(),
                            "expiryDate", Instant.ofEpochMilli(until).truncatedTo(ChronoUnit.SECONDS).toString()));
                }
                // Every account holds the free products (what the data marks free), without a purchase.
                Set<String> free = new LinkedHashSet<>();
                for (Map.Entry<String, List<String>> c : cat.keysByDrmId.entrySet())
                    if (Boolean.TRUE.equals(cat.freeByDrmId.get(c.getKey()))) free.add(cat.productOf(c.getKey()));
                for (String product : free)
                    if (product != null && (kind == null || kind.equals(cat.productKind.get(product))))
                        result.add(obj("purchasedItemOriginKey", product, "purchaseType", cat.productKind.get(product),
                                "validFrom", Instant.EPOCH.toString(), "expiryDate", Instant.ofEpochSecond(Catalogue.FAR_END).toString()));
                return gatewayOk(p.token, result);
            }
            case "updateTokenWithMediaPlayer": {
                if (secret == null || !devices(p.account).containsKey(secret)) return fail(400, "E-40302", "device not registered for the account");
                Principal q = new Principal();
                q.account = p.account;
                q.accountUid = p.accountUid;
                q.userUid = p.userUid;
                q.phone = p.phone;
                q.anonymous = p.anonymous;
                q.deviceSecretId = secret;
                register(q);
                return gatewayOk(q.token, accountResult(q));
            }
            case "updateMpName":
                if (secret == null || !devices(p.account).containsKey(secret)) return fail(400, "E-40302", "device not registered for the account");
                devices(p.account).put(secret, String.valueOf(r.p("arg1")));
                return gatewayOk(p.token, obj());
            default:
                return fail(404, "E-40400", "no such service: " + service);
        }
    }

    private static JsonObject accountResult(Principal p) {
        return obj("accountUid", p.accountUid, "accountNumber", p.account, "userUid", p.userUid,
                "deviceUid", p.deviceSecretId == null ? "" : p.deviceSecretId, "anonymous", p.anonymous, "locale", "he_IL");
    }

    /**
     * The body holds the caller's token (applicationData) and the DRM agent's payload (opaqueData);
     * the same payload is the same device. An account registers at most max_device_connected_num devices.
     */
    private Answer initializeDevice(Req r) {
        JsonObject body = parseObject(r.body);
        JsonElement token = body == null ? null : find(body, "applicationData"), opaque = body == null ? null : find(body, "opaqueData");
        Principal p = token != null && token.isJsonPrimitive() ? principal(token.getAsString()) : null;
        if (p == null) return fail(400, "E-84113", "token not valid");
        String secretId = "dev-" + p.account + "-" + shortHash(String.valueOf(opaque));
        Map<String, String> devs = devices(p.account);
        int max = cat.data.getAsJsonObject("generalDeclaration").get("max_device_connected_num").getAsInt();
        JsonObject device = obj("platform", "android");
        boolean granted = devs.containsKey(secretId) || devs.size() < max;
        if (granted) {
            devs.putIfAbsent(secretId, "android");
            p.deviceSecretId = secretId;
            device.addProperty("secretId", secretId);
        }
        return Answer.json(200, obj("clientInitialiseDeviceResponse",
                obj("authStatus", granted ? "GRANTED" : "DENIED", "status", granted ? "200" : "403", "device", device)));
    }

    // ---- entitlements and SRM sessions ----

    private Answer entitlements(Req r) {
        JsonObject req = parseObject(r.body);
        JsonObject ger = req == null || !req.has("getEntitlementsRequest") ? null : req.getAsJsonObject("getEntitlementsRequest");
        if (ger == null) return fail(400, "E-40000", "no getEntitlementsRequest");
        Principal p = principal(string(ger, "applicationData"));
        if (p == null) return fail(400, "E-84113", "token not valid");
        String contentId = ger.has("contentSpecification") ? string(ger.getAsJsonObject("contentSpecification"), "contentId") : null;
        String opaque = ger.has("deviceSpecification") ? string(ger.getAsJsonObject("deviceSpecification"), "opaqueData") : "";
        long until = contentId == null ? 0 : entitledUntil(p.account, contentId);
        boolean granted = until > System.currentTimeMillis();
        JsonArray ents = new JsonArray();
        if (granted) {
            String seed = contentId + "|" + p.account + "|" + p.deviceSecretId + "|" + opaque;
            // The DMM carries the rights as the DRM agent reads them: JSON with their end ("expiry", epoch ms).
            ents.add(obj("dcm", base64("DCM:" + contentId + ":" + shortHash(seed)),
                    "dmm", obj("account", p.account, "contentId", contentId, "expiry", until).toString(),
                    "signaling", "PRM:" + contentId));
        }
        JsonObject device = obj("platform", "android", "secretId", p.deviceSecretId == null ? "" : p.deviceSecretId,
                "status", obj("compromisedOS", "false", "earlyDevice", "false", "lateDevice", "false"));
        return Answer.json(200, obj("getEntitlementsResponse", obj("authStatus", granted ? "GRANTED" : "NOT_GRANTED",
                "prmStatus", granted ? "OK" : "NOT_ENTITLED", "status", granted ? "200" : "403", "entitlements", ents, "device", device)));
    }

    /** When the account's rights to the content end (epoch ms): free content and bought content without product run to the far end; 0 without rights. */
    private long entitledUntil(String account, String contentId) {
        List<String> keys = cat.keysOf(contentId);
        for (String k : keys) if (Boolean.TRUE.equals(cat.freeByDrmId.get(k))) return Catalogue.FAR_END * 1000;
        String product = cat.productOf(contentId);
        long until = 0;
        for (Map.Entry<String, Long> buy : purchases.getOrDefault(account, Map.of()).entrySet())
            if (keys.contains(buy.getKey())) until = Math.max(until, product == null ? Catalogue.FAR_END * 1000 : expiry(product, buy.getValue()));
        return until;
    }

    /** Rentals end after their rental duration; everything else runs to the far end. */
    private long expiry(String productId, long boughtAt) {
        JsonObject p = cat.data.getAsJsonObject("vodProducts").getAsJsonObject(productId);
        return p != null && p.has("rentalDuration") ? boughtAt + p.get("rentalDuration").getAsLong() * 1000 : Catalogue.FAR_END * 1000;
    }

    private Answer srm(Req r, String id) {
        Principal p = principal(r.p("token"));
        if (p == null) return fail(400, "E-84113", "token not valid");
        expireSessions();
        if (id == null && r.method.equals("POST")) {
            JsonObject body = parseObject(r.body);
            JsonObject content = body == null || !body.has("content") ? null : body.getAsJsonObject("content");
            if (content == null || string(content, "contentID") == null) return fail(400, "E-40000", "no content");
            int max = cat.data.getAsJsonObject("generalDeclaration").get("max_device_connected_num").getAsInt();
            if (srmSessions.values().stream().filter(s -> s.account.equals(p.account)).count() >= max)
                return fail(400, "E-40903", "too many open sessions");
            SrmSession s = new SrmSession();
            s.id = "srm-" + seq.incrementAndGet();
            s.account = p.account;
            s.contentId = string(content, "contentID");
            s.contentType = string(content, "contentType");
            s.lastKeepAlive = System.currentTimeMillis();
            srmSessions.put(s.id, s);
            return Answer.json(201, sessionAnswer(s, "CREATED"));
        }
        SrmSession s = id == null ? null : srmSessions.get(id);
        boolean own = s != null && s.account.equals(p.account);
        if (r.method.equals("DELETE")) { // the teardown answers with an empty body, for a session already closed too
            if (own) srmSessions.remove(id);
            return Answer.text("application/json; charset=utf-8", "");
        }
        if (!own) return fail(404, "E-40401", "no such session: " + id);
        if (r.method.equals("PUT")) {
            s.lastKeepAlive = System.currentTimeMillis();
            s.keepAlives++;
        }
        return Answer.json(200, sessionAnswer(s, "ALIVE"));
    }

    private JsonObject sessionAnswer(SrmSession s, String state) {
        return obj("successResponse", obj("sessionId", s.id, "contentId", s.contentId, "contentType", s.contentType, "state", state,
                "timeout", sessionTimeoutSeconds, "keepAliveInterval", keepAliveSeconds(), "keepAlives", s.keepAlives));
    }

    /** The general declaration's keepAliveInterval is the share of the session timeout after which the app sends a keep-alive. */
    private int keepAliveSeconds() {
        return Math.max(1, (int) (sessionTimeoutSeconds * cat.data.getAsJsonObject("generalDeclaration").getAsJsonObject("GDparametersArr").get("keepAliveInterval").getAsDouble()));
    }

    /** Sessions without a keep-alive for the session timeout are dropped. */
    private void expireSessions() {
        long limit = System.currentTimeMillis() - 1000L * sessionTimeoutSeconds;
        srmSessions.values().removeIf(s -> s.lastKeepAlive < limit);
    }

    // ---- user activity vault: bookmarks and favourites ----

    private Answer userActivityVault(Req r, String[] parts) {
        Principal p = principal(r.p("token"));
        if (p == null) return fail(400, "E-84113", "token not valid");
        String account = parts[0], list = parts.length > 1 ? parts[1] : "", item = parts.length > 2 ? parts[2] : null;
        if (!account.equals(p.account)) return fail(400, "E-40300", "account does not belong to the token");
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        if (list.equals("bookmarks")) {
            Map<String, JsonObject> marks = bookmarks.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
            if (r.method.equals("GET") && item == null) {
                JsonArray a = new JsonArray();
                for (JsonObject b : marks.values()) a.add(b);
                return Answer.json(200, a);
            }
            if (r.method.equals("PUT") && item != null) {
                JsonObject body = parseObject(r.body);
                JsonElement pos = body == null ? null : find(body, "position");
                if (pos == null || !pos.isJsonPrimitive()) return fail(400, "E-40000", "no position");
                JsonObject old = marks.get(item), b = body.deepCopy();
                b.addProperty("contentId", item);
                b.addProperty("account", account);
                b.addProperty("position", (int) pos.getAsDouble());
                b.addProperty("creationDate", old != null ? old.get("creationDate").getAsString() : now);
                b.addProperty("modifiedDate", now);
                marks.put(item, b);
                return Answer.json(200, b);
            }
        } else if (list.equals("favouriteslists")) {
            List<JsonObject> favs = favourites.computeIfAbsent(account, k -> new CopyOnWriteArrayList<>());
            if (r.method.equals("GET")) {
                JsonArray a = new JsonArray();
                for (JsonObject f : favs) a.add(f);
                return Answer.json(200, obj("favouritesLists", a, "totalRecords", a.size()));
            }
            if (r.method.equals("POST")) {
                JsonObject body = parseObject(r.body);
                if (body == null || !body.has("metadata") || !body.get("metadata").isJsonObject()) return fail(400, "E-40000", "no favourite metadata");
                String contentId = string(body.getAsJsonObject("metadata"), "id");
                for (JsonObject f : favs) if (contentId != null && contentId.equals(string(f.getAsJsonObject("metadata"), "id"))) return Answer.json(200, f);
                JsonObject f = body.deepCopy();
                f.addProperty("id", "fav-" + seq.incrementAndGet());
                f.addProperty("account", account);
                f.addProperty("userId", p.userUid);
                if (!f.has("deviceId")) f.addProperty("deviceId", p.deviceSecretId == null ? "" : p.deviceSecretId);
                if (!f.has("name")) f.addProperty("name", "favourites");
                f.addProperty("creationDate", now);
                f.addProperty("modifiedDate", now);
                favs.add(f);
                return Answer.json(201, f);
            }
            if (r.method.equals("DELETE") && item != null) {
                boolean removed = favs.removeIf(f -> item.equals(f.get("id").getAsString()));
                return Answer.json(200, hostEnvelope(removed ? 1 : 0, "", obj("id", item)));
            }
        }
        return fail(404, "E-40400", "no such list: " + list);
    }

    // ---- metadata delivery: <head>/<collection>?filter=<json>&sort=<json>&limit=n[&offset=n] ----

    private Answer metadata(Req r, String collection) {
        String version = String.valueOf(stamp(cat.data));
        if (collection.equals("version")) return Answer.json(200, obj("version", version));
        if (principal(r.p("token")) == null) return fail(400, "E-84113", "token not valid");
        JsonObject filter = r.query.containsKey("filter") ? parseObject(r.p("filter")) : null;
        if (r.query.containsKey("filter") && filter == null) return fail(400, "E-40001", "filter is not JSON: " + r.p("filter"));
        JsonElement sort = r.p("sort") == null ? null : parse(r.p("sort"));
        int limit = parseInt(r.p("limit"), 0), offset = parseInt(r.p("offset"), 0);
        boolean promotions = collection.equals("promotions");
        List<JsonObject> items = promotions ? promotionCandidates() : cat.collection(collection);
        if (items == null) return fail(404, "E-40400", "no such collection: " + collection);
        JsonArray out = new JsonArray();
        for (JsonObject item : Catalogue.query(items, filter, sort, offset, limit)) {
            if (promotions) {
                item = item.deepCopy();
                item.remove("parent");
                if (item.has("origParent")) item.add("parent", item.remove("origParent"));
            }
            out.add(item);
        }
        JsonObject o = obj("total_records", Catalogue.query(items, filter, null, 0, 0).size(), "version", Long.parseLong(version));
        o.add(collection, out);
        return Answer.json(200, o);
    }

    /** Promoted nodes and editorials, each with "parent" listing every folder it sits under. */
    private List<JsonObject> promotionCandidates() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : cat.nodes) {
            if (!n.has("promoted")) continue;
            JsonObject c = n.deepCopy();
            c.add("origParent", n.get("parent"));
            c.add("parent", n.getAsJsonArray("ancestors").deepCopy());
            out.add(c);
        }
        for (JsonObject e : cat.editorials) {
            if (!e.has("promoted")) continue;
            JsonArray under = new JsonArray();
            for (JsonElement ref : Catalogue.leaves(e, "technicals.products.voditems.nodeRefs")) {
                under.add(ref);
                JsonObject node = cat.node(ref.getAsString());
                if (node != null) under.addAll(node.getAsJsonArray("ancestors"));
            }
            JsonObject c = e.deepCopy();
            c.add("parent", under);
            out.add(c);
        }
        return out;
    }

    // ---- CDN and HLS ----

    /**
     * With a DRM token (Client-token header or token parameter) the CDN answers an allocation
     * naming the playlist (JSON for shls/, XML for the abr_vod and DRMLIVE paths); a plain request
     * for a shls/ playlist gets the playlist itself (as downloads fetch it).
     */
    private Answer cdn(Req r, String p) {
        String token = r.header("Client-token") != null ? r.header("Client-token") : r.p("token");
        String kind, id, window = "", start = r.p("start"), end = r.p("end");
        String[] tail = new String[0];
        if (p.endsWith("/APPDRMVOD")) {
            kind = "vod";
            id = p.substring(p.indexOf("abr_vod/") + 8, p.length() - "/APPDRMVOD".length());
        } else if (p.endsWith("/AndroidDRMLIVE")) {
            kind = "live";
            String loc = p.substring(0, p.indexOf("/LIVE/END/AndroidDRMLIVE")).replace("/DRMLIVE", "");
            id = loc.substring(loc.lastIndexOf('/') + 1);
        } else {
            tail = p.substring(p.indexOf("shls/") + 5).split("/");
            kind = tail[0].startsWith("LIVE$") ? "live" : "vod";
            id = tail[0].startsWith("LIVE$") ? tail[0].substring(5) : tail[0];
            if (kind.equals("live") && start != null && end != null && !start.equals("LIVE") && !end.equals("END")) {
                kind = "catchup";
                window = "?start=" + start + "&end=" + end;
            }
        }
        if (!kind.equals("vod")) id = cat.channelDrmId(id);
        if (id == null || !cat.keysByDrmId.containsKey(id)) return fail(404, "E-40404", "no such content: " + p);
        if (kind.equals("catchup") && !cat.catchUp(id)) return fail(404, "E-40405", "no catch-up on this channel");
        if (token == null && tail.length > 0) {
            // <dir>/<playlist>, <dir>/<variant>/index.m3u8 or <dir>/<variant>/<segment>.ts
            if (tail.length > 2 && tail[2].endsWith(".ts")) return segment(kind, id, tail[1], tail[2]);
            return playlist(kind, id, start, end, tail.length > 2 ? tail[1] : null);
        }
        if (principal(token) == null) return fail(400, "E-84113", "token not valid");
        String url = base + "/hls/" + kind + "/" + id + "/master.m3u8" + window;
        if (tail.length > 0) return Answer.json(200, obj("status", "OK", "contentId", id, "url", url));
        return Answer.text("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AllocationResponse><status>OK</status><contentId>"
                + id + "</contentId><url>" + url.replace("&", "&amp;") + "</url></AllocationResponse>\n");
    }

    /** hls/<kind>/<id>/master.m3u8, hls/<kind>/<id>/<variant>/index.m3u8, hls/<kind>/<id>/<variant>/s<n>.ts */
    private Answer hls(Req r, String[] s) {
        if (s.length < 3 || !cat.keysByDrmId.containsKey(s[1])) return fail(404, "E-40400", "no such playlist");
        if (s[s.length - 1].endsWith(".ts")) return segment(s[0], s[1], s[2], s[s.length - 1]);
        return playlist(s[0], s[1], r.p("start"), r.p("end"), s.length > 3 ? s[2] : null);
    }

    private static final String[][] VARIANTS = {{"hi", "1200000", "1280x720"}, {"lo", "400000", "640x360"}};

    /** Master: two variants. Media: three segments; live slides with the clock, VOD and catch-up end. */
    private Answer playlist(String kind, String id, String start, String end, String variant) {
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (variant == null) {
            // Encoded, so the ':' of the times does not read as a scheme in the relative address.
            String window = kind.equals("catchup") ? "?start=" + java.net.URLEncoder.encode(start, StandardCharsets.UTF_8)
                    + "&end=" + java.net.URLEncoder.encode(end, StandardCharsets.UTF_8) : "";
            for (String[] v : VARIANTS)
                m.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v[1]).append(",RESOLUTION=").append(v[2]).append('\n').append(v[0]).append("/index.m3u8").append(window).append('\n');
            return Answer.text("application/vnd.apple.mpegurl", m.toString());
        }
        int seg = cat.data.get("segmentSeconds").getAsInt();
        boolean live = kind.equals("live");
        long total = live ? 3L * seg : kind.equals("catchup") ? Math.max(3, seconds(end) - seconds(start)) : vodDuration(id);
        long first = live ? System.currentTimeMillis() / 1000 / seg - 2 : 0;
        long[] lengths = {total / 3, total / 3, total - 2 * (total / 3)};
        m.append("#EXT-X-TARGETDURATION:").append(lengths[2]).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) m.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        m.append("#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"prm://").append(id).append("\",contentID=\"").append(id).append("\",prmSyntax=\"PRM:").append(id).append("\"\n");
        for (int i = 0; i < 3; i++) m.append("#EXTINF:").append(lengths[i]).append(".0,\ns").append(first + i).append(".ts\n");
        if (!live) m.append("#EXT-X-ENDLIST\n");
        return Answer.text("application/vnd.apple.mpegurl", m.toString());
    }

    private long vodDuration(String drmId) {
        for (JsonObject e : cat.editorials)
            for (JsonElement d : Catalogue.leaves(e, "technicals.media.AV_PlaylistName.drmId"))
                if (d.getAsString().equals(drmId)) return Math.max(3, parseLong(string(e, "duration"), 30));
        return 30;
    }

    /** Four MPEG-TS packets whose payload names the content and segment. */
    private Answer segment(String kind, String id, String variant, String file) {
        synchronized (segmentHold) {
            while (segmentsHeld) {
                try {
                    segmentHold.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        byte[] ts = new byte[188 * 4];
        byte[] label = (kind + "/" + id + "/" + variant + "/" + file + " ").getBytes(StandardCharsets.UTF_8);
        for (int pkt = 0; pkt < 4; pkt++) {
            int o = pkt * 188;
            ts[o] = 0x47;
            ts[o + 1] = (byte) (pkt == 0 ? 0x41 : 0x01);
            ts[o + 3] = (byte) (0x10 | pkt);
            for (int i = 4; i < 188; i++) ts[o + i] = label[(i - 4) % label.length];
        }
        return new Answer(200, "video/mp2t", ts);
    }

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    // ---- helpers ----

    private Answer record(Req r, String kind, Answer answer) {
        Map<String, String> line = new LinkedHashMap<>();
        line.put("kind", kind);
        line.put("path", r.path);
        for (Map<String, List<String>> m : List.of(r.query, r.form))
            for (Map.Entry<String, List<String>> e : m.entrySet()) line.put(e.getKey(), String.join(",", e.getValue()));
        logs.add(Collections.unmodifiableMap(line));
        return answer;
    }

    private Principal principal(String token) {
        return token == null ? null : tokens.get(token);
    }

    private void register(Principal p) {
        p.token = "nt-" + seq.incrementAndGet() + "-" + shortHash(p.account + System.nanoTime());
        tokens.put(p.token, p);
    }

    private Principal issue(JsonObject user, String account) {
        Principal p = new Principal();
        p.account = account;
        p.accountUid = Catalogue.account(user, account).get("accountUid").getAsString();
        p.userUid = user.get("userUid").getAsString();
        p.phone = user.get("phone").getAsString();
        register(p);
        return p;
    }

    private Map<String, String> devices(String account) {
        return devices.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
    }

    private static String cookie(Req r) {
        String c = r.header("Cookie");
        if (c != null) for (String part : c.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("HOSTSESSID")) return kv[1];
        }
        return null;
    }

    private static Answer hostOk(JsonElement data) {
        return Answer.json(200, hostEnvelope(1, "", data));
    }

    /** A host failure: status 0 and an "err" object, which the app turns into an error text and dialog. */
    private static Answer hostError(int id, String content, String reason) {
        return Answer.json(200, hostEnvelope(0, err(id, content, reason), obj()));
    }

    private static JsonObject err(int id, String content, String reason) {
        return obj("id", id, "content", content, "reason", reason);
    }

    private static JsonObject hostEnvelope(int status, Object err, JsonElement data) {
        return obj("err", err, "status", status, "message", status == 1 ? "OK" : "FAILED", "data", data);
    }

    private Answer gatewayOk(String token, JsonElement result) {
        return Answer.json(200, obj("resultCode", "0", "token", token, "requestId", "rq-" + seq.incrementAndGet(), "result", result));
    }

    private static Answer fail(int code, String errorCode, String message) {
        return Answer.json(code, error(errorCode, message));
    }

    /** A DRM/metadata API failure. */
    private static JsonObject error(String code, String message) {
        return obj("resultCode", "ERROR", "errorCode", code, "errorMessage", message);
    }

    /** A number that changes when the given part of the data changes. */
    private static long stamp(JsonElement part) {
        return Long.parseLong(shortHash(part.toString()).substring(0, 7), 16);
    }

    private long universeStamp() {
        return stamp(cat.data.get("universes")) ^ stamp(cat.data.get("screenTypes")) ^ stamp(cat.data.get("metadataTemplates"));
    }

    static String shortHash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(String.format("%02x", d[i]));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    /** "[123,456]" (as the app sends account lists) or "123" as a list. */
    private static List<String> bracketList(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String part : s.replaceAll("[\\[\\]\"]", "").split(","))
            if (!part.trim().isEmpty()) out.add(part.trim());
        return out;
    }

    private static JsonElement parse(String s) {
        try {
            return new JsonParser().parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject parseObject(String s) {
        JsonElement e = s == null ? null : parse(s);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String string(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    /** The first value under the key anywhere in the tree. */
    private static JsonElement find(JsonElement e, String key) {
        if (e.isJsonObject() && e.getAsJsonObject().has(key)) return e.getAsJsonObject().get(key);
        Iterable<JsonElement> children = e.isJsonArray() ? e.getAsJsonArray()
                : e.isJsonObject() ? () -> e.getAsJsonObject().entrySet().stream().map(Map.Entry::getValue).iterator() : List.of();
        for (JsonElement c : children) {
            JsonElement f = find(c, key);
            if (f != null) return f;
        }
        return null;
    }

    private static int parseInt(String s, int dflt) {
        return (int) parseLong(s, dflt);
    }

    private static long parseLong(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Unix seconds, unix milliseconds or an ISO-8601 instant ("2026-01-01T10:00:00.000Z"), as seconds. */
    private static long seconds(String t) {
        long v = parseLong(t, Long.MIN_VALUE);
        if (v != Long.MIN_VALUE) return v > 100000000000L ? v / 1000 : v;
        try {
            return Instant.parse(t).getEpochSecond();
        } catch (Exception e) {
            return 0;
        }
    }

    private static void parsePairs(String raw, Map<String, List<String>> into) {
        if (raw != null) for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), x -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Decodes as servers do ('+' is a space); a malformed escape is kept as written. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}

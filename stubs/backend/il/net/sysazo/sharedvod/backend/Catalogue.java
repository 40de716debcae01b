/*
 * Stand-in for the operator's servers: the content catalogue behind the metadata delivery API
 * (nodes, editorials, services, programs) and the accounts behind the sign-in services. It is
 * built from catalogue.json and answers metadata queries by filtering, sorting and limiting.
 */
package il.net.sysazo.sharedvod.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalogue {

    static final String DATA_PATH = "stubs/backend/il/net/sysazo/sharedvod/backend/catalogue.json";
    /** Products and purchases end here (seconds); it fits the ints the app parses. */
    static final long FAR_END = 2000000000L;

    final JsonObject data;
    final List<JsonObject> nodes = new ArrayList<>();
    final List<JsonObject> editorials = new ArrayList<>();
    final List<JsonObject> services = new ArrayList<>();
    final List<JsonObject> programs = new ArrayList<>();
    /** Keys (editorial, technical, product, drm ids) that make up each content, by drm id. */
    final Map<String, List<String>> keysByDrmId = new LinkedHashMap<>();
    final Map<String, Boolean> freeByDrmId = new LinkedHashMap<>();
    /** Product code ("PLG" for VOD, "PKG" for linear packages) by product id. */
    final Map<String, String> productKind = new LinkedHashMap<>();

    Catalogue(JsonObject data) {
        this.data = data;
        for (JsonElement n : data.getAsJsonArray("nodes")) nodes.add(n.getAsJsonObject());
        buildEditorials();
        buildServicesAndProgrammes();
    }

    /** Reads stubs/backend/.../catalogue.json below the working directory, else from the class path. */
    static Catalogue load() throws IOException {
        Path p = Paths.get(DATA_PATH);
        if (Files.exists(p)) {
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                return new Catalogue(new JsonParser().parse(r).getAsJsonObject());
            }
        }
        InputStream in = Catalogue.class.getResourceAsStream("catalogue.json");
        if (in == null) throw new IOException("catalogue.json not found at " + p.toAbsolutePath() + " nor on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Catalogue(new JsonParser().parse(r).getAsJsonObject());
        }
    }

    // ---- building the entities the app parses ----

    private void buildEditorials() {
        JsonObject products = data.getAsJsonObject("vodProducts");
        for (JsonElement e : data.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            editorials.add(editorial(m.get("id").getAsString(), m.get("Title").getAsString(), m, m.get("node").getAsString(),
                    m.get("product").getAsString(), m.get("drmId").getAsString(), products));
        }
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            for (int i = 1; i <= s.get("episodes").getAsInt(); i++) {
                JsonObject ep = new JsonObject();
                ep.addProperty("Synopsis", s.get("titlePrefix").getAsString() + " - episode " + i);
                ep.add("duration", s.get("duration"));
                ep.add("Year", s.get("Year"));
                ep.addProperty("Countries", "IL");
                ep.addProperty("episodeNumber", i);
                editorials.add(editorial(s.get("idPrefix").getAsString() + i, s.get("titlePrefix").getAsString() + "E" + i, ep,
                        s.get("node").getAsString(), s.get("product").getAsString(), s.get("drmPrefix").getAsString() + i, products));
            }
        }
    }

    private JsonObject editorial(String id, String title, JsonObject src, String node, String productId, String drmId, JsonObject products) {
        JsonObject ed = obj("id", id, "Title", title);
        for (String k : new String[]{"Synopsis", "duration", "Countries", "Year", "Scoring", "Rating", "promoted", "episodeNumber"})
            if (src.has(k)) ed.add(k, src.get(k));
        ed.addProperty("parent_id", node);
        ed.add("PromoImages", strings(id.toLowerCase()));
        JsonObject avp = obj("drmId", drmId, "format", "HLS", "frameDuration", "40", "drmInstanceName", "PRM", "fileName", drmId + "/10.m3u8", "id", "M_" + id);
        JsonObject pd = products.getAsJsonObject(productId);
        JsonObject product = obj("id", productId, "title", pd.get("title"), "type", pd.get("type"), "price", pd.get("price"),
                "voditems", array(obj("nodeRefs", strings(node))), "AllowDownload2Go", true, "startValidity", 0, "endValidity", FAR_END);
        if (pd.has("rentalDuration")) product.add("rentalDuration", pd.get("rentalDuration"));
        ed.add("technicals", array(obj("id", "T_" + id, "Title", title, "media", obj("AV_PlaylistName", avp),
                "products", array(product), "IsDownload2GoAuth", true)));
        productKind.put(productId, "PLG");
        keysByDrmId.put(drmId, List.of(id, "T_" + id, productId, drmId));
        freeByDrmId.put(drmId, pd.has("free") && pd.get("free").getAsBoolean());
        return ed;
    }

    private void buildServicesAndProgrammes() {
        ZoneId zone = ZoneId.of(data.getAsJsonObject("generalDeclaration").get("time_zone").getAsString());
        LocalDate today = LocalDate.now(zone);
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            String id = c.get("id").getAsString(), title = c.get("Title").getAsString(), techId = "TC_" + id;
            String productId = c.get("productId").getAsString(), drmId = c.get("drmId").getAsString();
            int zap = c.get("tvChannel").getAsInt();
            boolean catchUp = c.get("catchUp").getAsBoolean();
            JsonObject nls = obj("Title", title), rating = obj("code", "G", "precedence", 1, "Title", "");
            JsonObject platform = obj("id", data.getAsJsonArray("platformIds").get(0).getAsInt(),
                    "ClientID", array(obj("Topic", array(obj("lang", array(obj("langid", 1, "Title", c.get("genre"))))))), "isHls", 1, "IsRBDisabled", 0);
            JsonObject ed = obj("Rating", rating, "nls", nls, "guardTime", 0, "Title", title, "tvChannel", zap, "companyId", "operator",
                    "provider", "operator", "guardTimeEnd", 0, "startOverSupport", catchUp, "nPvrSupport", "false", "longName", c.get("longName"),
                    "active", true, "shortName", c.get("shortName"), "type", "service", "id", id, "catchUpSupport", catchUp, "PlatformID", array(platform));
            JsonObject price = obj("startPurchase", 0, "currency", "ILS", "endPurchase", FAR_END, "value", c.get("price"), "provider", "operator");
            JsonObject product = obj("startPurchase", 0, "endValidity", FAR_END, "title", title + " package", "price", price, "startValidity", 0,
                    "endPurchase", FAR_END, "impulsive", false, "ordering", true, "provider", "operator", "type", "subscription", "id", productId,
                    "businessProductRefs", strings(productId));
            JsonObject tech = obj("nls", nls, "catchUpSupport", catchUp, "Title", title, "NetworkLocation", c.get("networkLocation"),
                    "longName", c.get("longName"), "id", techId, "drmId", drmId, "companyId", "operator", "productRefs", strings(productId),
                    "tvChannel", zap, "nPvrSupport", "false", "mainChannelId", id, "provider", "operator", "profileRef", "hls",
                    "custHashMap", c.get("cust"), "drmInstanceName", "PRM", "active", true, "CUST_ChannelMedia", "false",
                    "shortName", c.get("shortName"), "type", "service", "products", array(product), "startOverSupport", catchUp);
            services.add(obj("e", id, "locale", "he_IL", "t", "service", "provider", "operator", "editorial", ed, "technical", tech));
            productKind.put(productId, "PKG");
            keysByDrmId.put(drmId, List.of(id, techId, productId, drmId));
            freeByDrmId.put(drmId, c.get("free").getAsBoolean());

            // A week back and a week ahead of the daily schedule.
            for (int d = -7; d <= 7; d++) {
                for (JsonElement se : c.getAsJsonArray("schedule")) {
                    JsonArray slot = se.getAsJsonArray();
                    long start = ZonedDateTime.of(today.plusDays(d), LocalTime.parse(slot.get(1).getAsString()), zone).toEpochSecond();
                    long duration = slot.get(2).getAsLong() * 60;
                    String name = slot.get(0).getAsString();
                    programs.add(obj("id", "PR_" + id + "_" + start, "Title", name, "Synopsis", name + " on " + title,
                            "ZapNumber", String.valueOf(zap), "serviceRef", techId, "channelId", id,
                            "period", obj("start", start, "end", start + duration, "duration", duration), "catchUp", catchUp, "contentType", "LIVE", "RentalWindow", catchUp ? "604800" : "0",
                            "Genre", obj("lang", array(obj("langid", 1, "Title", c.get("genre")))),
                            "PromoImages", strings("PR_" + id + "_" + start), "Rating", rating));
                }
            }
        }
    }

    /** A JSON object from key, value pairs (strings, numbers, booleans, JSON or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonArray array(JsonElement... values) {
        JsonArray a = new JsonArray();
        for (JsonElement v : values) a.add(v);
        return a;
    }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    // ---- look-ups ----

    JsonObject node(String id) {
        for (JsonObject n : nodes) if (n.get("id").getAsString().equals(id)) return n;
        return null;
    }

    /** Whether the channel with this drm id keeps its programs for catch-up. */
    boolean catchUp(String drmId) {
        for (JsonObject s : services)
            if (s.getAsJsonObject("technical").get("drmId").getAsString().equals(drmId)) return s.getAsJsonObject("technical").get("catchUpSupport").getAsBoolean();
        return false;
    }

    /** The drm id of the channel whose network location ends with the given segment ("11" for "live/11"). */
    String channelDrmId(String locationId) {
        for (JsonObject s : services) {
            String loc = s.getAsJsonObject("technical").get("NetworkLocation").getAsString();
            if (loc.equals(locationId) || loc.endsWith("/" + locationId)) return s.getAsJsonObject("technical").get("drmId").getAsString();
        }
        return null;
    }

    /** The universe whose root is the node itself or one of its ancestors. */
    String universeOfNode(String nodeId) {
        JsonObject n = node(nodeId);
        List<String> chain = new ArrayList<>();
        chain.add(nodeId);
        if (n != null) for (JsonElement a : n.getAsJsonArray("ancestors")) chain.add(a.getAsString());
        for (JsonElement u : data.getAsJsonArray("universes")) {
            JsonObject uo = u.getAsJsonObject();
            if (chain.contains(uo.get("rootID").getAsString())) return uo.get("universeID").getAsString();
        }
        return "";
    }

    /** All keys of the content a drm id, editorial, technical or product id belongs to. */
    List<String> keysOf(String anyId) {
        if (keysByDrmId.containsKey(anyId)) return keysByDrmId.get(anyId);
        for (List<String> keys : keysByDrmId.values()) if (keys.contains(anyId)) return keys;
        return List.of(anyId);
    }

    /** The product a content is sold under, or the id itself when it is a product. */
    String productOf(String anyId) {
        if (productKind.containsKey(anyId)) return anyId;
        for (String k : keysOf(anyId)) if (productKind.containsKey(k)) return k;
        return null;
    }

    JsonObject user(String phone) {
        for (JsonElement u : data.getAsJsonArray("users"))
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) return u.getAsJsonObject();
        return null;
    }

    static JsonObject account(JsonObject user, String accountNumber) {
        if (user == null || accountNumber == null) return null;
        for (JsonElement a : user.getAsJsonArray("accounts"))
            if (a.getAsJsonObject().get("accountNumber").getAsString().equals(accountNumber)) return a.getAsJsonObject();
        return null;
    }

    // ---- metadata queries: filter, sort, limit ----

    List<JsonObject> collection(String name) {
        switch (name) {
            case "nodes": return nodes;
            case "editorials": return editorials;
            case "services": return services;
            case "programs": return programs;
            default: return null;
        }
    }

    /** Items of the collection matching the filter, sorted, then cut at offset and limit. */
    static List<JsonObject> query(List<JsonObject> items, JsonObject filter, JsonElement sort, int offset, int limit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) if (filter == null || matches(item, filter)) out.add(item);
        Comparator<JsonObject> cmp = comparator(sort);
        if (cmp != null) out.sort(cmp);
        int from = Math.min(Math.max(offset, 0), out.size());
        int to = limit > 0 ? Math.min(out.size(), from + limit) : out.size();
        return new ArrayList<>(out.subList(from, to));
    }

    static boolean matches(JsonObject item, JsonObject filter) {
        for (Map.Entry<String, JsonElement> c : filter.entrySet()) {
            String key = c.getKey();
            if (key.equals("$or") || key.equals("$and")) {
                boolean any = false, all = true;
                for (JsonElement sub : c.getValue().getAsJsonArray()) {
                    boolean m = matches(item, sub.getAsJsonObject());
                    any |= m;
                    all &= m;
                }
                if (key.equals("$or") ? !any : !all) return false;
            } else if (!condition(leaves(item, key), c.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** Values at a dotted path; arrays on the way (and at the end) are walked into. */
    static List<JsonElement> leaves(JsonElement root, String path) {
        List<JsonElement> cur = new ArrayList<>();
        cur.add(root);
        for (String part : path.split("\\.")) {
            List<JsonElement> next = new ArrayList<>();
            for (JsonElement e : flatten(cur)) {
                if (e.isJsonObject() && e.getAsJsonObject().has(part)) next.add(e.getAsJsonObject().get(part));
            }
            cur = next;
        }
        return flatten(cur);
    }

    private static List<JsonElement> flatten(List<JsonElement> in) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : in) {
            if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.addAll(flatten(List.of(x)));
            else out.add(e);
        }
        return out;
    }

    private static boolean condition(List<JsonElement> values, JsonElement cond) {
        if (cond.isJsonArray()) return anyIn(values, cond.getAsJsonArray());
        if (!cond.isJsonObject()) return anyEquals(values, cond);
        JsonObject ops = cond.getAsJsonObject();
        for (Map.Entry<String, JsonElement> op : ops.entrySet()) {
            JsonElement arg = op.getValue();
            boolean ok;
            switch (op.getKey()) {
                case "$in": ok = arg.isJsonArray() ? anyIn(values, arg.getAsJsonArray()) : anyEquals(values, arg); break;
                case "$nin": ok = !(arg.isJsonArray() ? anyIn(values, arg.getAsJsonArray()) : anyEquals(values, arg)); break;
                case "$ne": ok = !anyEquals(values, arg); break;
                case "$eq": ok = anyEquals(values, arg); break;
                case "$exists": ok = values.isEmpty() != arg.getAsBoolean(); break;
                case "$regex": {
                    String needle = arg.getAsString().toLowerCase();
                    ok = false;
                    // $regex is matched as a case-insensitive plain substring of each primitive
                    // value, not as a regular expression, so characters such as ^ or .* match only
                    // themselves.
                    for (JsonElement v : values) if (v.isJsonPrimitive() && v.getAsString().toLowerCase().contains(needle)) ok = true;
                    break;
                }
                case "$gt": case "$gte": case "$lt": case "$lte": {
                    ok = false;
                    for (JsonElement v : values) {
                        int c = compare(v, arg);
                        if (c == Integer.MIN_VALUE) continue;
                        String o = op.getKey();
                        if ((o.equals("$gt") && c > 0) || (o.equals("$gte") && c >= 0) || (o.equals("$lt") && c < 0) || (o.equals("$lte") && c <= 0)) ok = true;
                    }
                    break;
                }
                default: ok = false;
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean anyIn(List<JsonElement> values, JsonArray options) {
        for (JsonElement o : options) if (anyEquals(values, o)) return true;
        return false;
    }

    private static boolean anyEquals(List<JsonElement> values, JsonElement wanted) {
        for (JsonElement v : values) if (compare(v, wanted) == 0) return true;
        return false;
    }

    /** Numbers compare by value (also when one side is a numeric string); else by text. */
    static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null || !a.isJsonPrimitive() || !b.isJsonPrimitive()) return Integer.MIN_VALUE;
        BigDecimal x = number(a.getAsJsonPrimitive()), y = number(b.getAsJsonPrimitive());
        if (x != null && y != null) return Integer.signum(x.compareTo(y));
        return Integer.signum(a.getAsString().compareTo(b.getAsString()));
    }

    private static BigDecimal number(JsonPrimitive p) {
        if (p.isBoolean()) return null;
        try {
            return new BigDecimal(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Sort given as [["field",1],["other",-1]], {"field":1} or "field" / "-field"; null if none. */
    static Comparator<JsonObject> comparator(JsonElement sort) {
        if (sort == null || sort.isJsonNull()) return null;
        List<String[]> keys = new ArrayList<>();
        if (sort.isJsonArray()) {
            for (JsonElement k : sort.getAsJsonArray()) {
                if (k.isJsonArray()) keys.add(new String[]{k.getAsJsonArray().get(0).getAsString(), k.getAsJsonArray().get(1).getAsString()});
                else keys.add(new String[]{k.getAsString(), "1"});
            }
        } else if (sort.isJsonObject()) {
            for (Map.Entry<String, JsonElement> k : sort.getAsJsonObject().entrySet()) keys.add(new String[]{k.getKey(), k.getValue().getAsString()});
        } else {
            String s = sort.getAsString();
            keys.add(s.startsWith("-") ? new String[]{s.substring(1), "-1"} : new String[]{s, "1"});
        }
        return (o1, o2) -> {
            for (String[] k : keys) {
                List<JsonElement> a = leaves(o1, k[0]), b = leaves(o2, k[0]);
                int c;
                if (a.isEmpty() || b.isEmpty()) c = Boolean.compare(a.isEmpty(), b.isEmpty());
                else {
                    c = compare(a.get(0), b.get(0));
                    if (c == Integer.MIN_VALUE) c = 0;
                    if (k[1].startsWith("-")) c = -c;
                }
                if (c != 0) return c;
            }
            return 0;
        };
    }
}

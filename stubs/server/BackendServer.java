/*
 * Stand-in for the app's backend: the JSON API the app posts to at survey.example,
 * survey-api.example, backend.example, app.example and the other hosts it names.
 * JDK only. Every call is a form POST answered by the last path segment (".php" dropped), so
 * any host and folder work; every reply is JSON with "error" and "error_msg". Data lives in
 * memory, loaded from a seed file (one record a line: kind|key=value|...) and computed from
 * on every read. Login prints its 4-digit OTP on stdout (standing in for the SMS).
 * Run: java stubs/server/BackendServer.java [port] [seedfile]  (8080, stubs/server/seed.txt)
 */
package server;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** Posted field -> stored (and SurveyById) field, for the three survey pages. */
    static final String[] PAGE1 = {"housekeeper", "name", "housename", "housename", "wardno", "wardNo",
            "houseno", "houseNo", "male", "male", "female", "female", "child", "children", "job", "occupation",
            "empmember", "employeeno", "type", "type", "members", "members"};
    static final String[] PAGE2 = {"area", "area", "crops", "farmingInfo", "scarcity", "lackofwater",
            "buyveg", "buyveg", "cultivation", "cultivation", "market", "market", "pay", "costofveg",
            "reason", "whybuy", "pest", "awareness", "interest", "interest"};
    static final String[] PAGE3 = {"awareOrganic", "awareOrganic", "expOrganic", "expOrganic",
            "intrestOrganic", "intrestOrganic", "feedback", "feedback"};

    /** JSON text to be written as is (not quoted). */
    static class Raw {
        final String json;
        Raw(String json) { this.json = json; }
    }

    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new SecureRandom();
    private HttpServer server;

    public BackendServer(Path seed) {
        try {
            for (String line : Files.readAllLines(seed, UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] parts = line.split("\\|");
                Map<String, String> rec = new LinkedHashMap<>();
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    rec.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
                }
                all(parts[0].trim()).add(rec);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = new BackendServer(Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt"));
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Seeded logins (user/password/role/userId): " + s.all("user").stream()
                .filter(u -> u.containsKey("userName"))
                .map(u -> u.get("userName") + "/" + u.get("password") + "/" + u.get("role") + "/" + userId(u))
                .collect(Collectors.joining(", ")));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            int code = 200;
            if (path.startsWith("/uploads/")) {
                synchronized (this) {
                    out = images.get(path.substring(9).replaceFirst("\\.jpg$", ""));
                }
                if (out == null) {
                    code = 404;
                    out = "not found".getBytes(UTF_8);
                }
                ex.getResponseHeaders().set("Content-Type", code == 200 ? "image/jpeg" : "text/plain");
            } else {
                Map<String, String> params = form(ex.getRequestURI().getRawQuery());
                params.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                params.put("Host", ex.getRequestHeaders().getFirst("Host"));
                String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
                out = handle(name, params).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public synchronized String lastOtp(String userName) {
        return otps.get(userName);
    }

    /** Answers one call. params may hold "Host" (the HTTP handler puts the request's Host header there). */
    public synchronized String handle(String endpoint, Map<String, String> p) {
        try {
            return answer(endpoint, p);
        } catch (RuntimeException e) {
            return fail("Server error: " + e);
        }
    }

    private String answer(String endpoint, Map<String, String> p) {
        Map<String, String> u, s;
        switch (endpoint) {
            case "login":
                u = find("user", "userName", p.get("userName"));
                if (u == null || !u.get("password").equals(p.get("password"))) return fail("Invalid user name or password");
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(u.get("userName"), otp);
                System.out.println("OTP for " + u.get("userName") + ": " + otp);
                return ok("Login successful", "userId", userId(u), "userName", u.get("userName"), "role", u.get("role"),
                        "name", v(u, "name"), "phone", v(u, "phone"), "collegeId", v(u, "collegeId"), "course", v(u, "course"));
            case "checkOtp":
                String last = otps.get(p.get("userName"));
                return last != null && last.equals(p.get("otp")) ? ok("Verified") : fail("Invalid OTP");
            case "updatepass":
                u = find("user", "userName", p.get("userName"));
                if (u == null || (p.get("role") != null && !u.get("role").equals(p.get("role")))) return fail("User not found");
                if (!u.get("password").equals(p.get("oldpassword"))) return fail("Old password is wrong");
                u.put("password", p.getOrDefault("newpassword", ""));
                return ok("Password updated");
            case "Notifications":
                return ok("", "user", arr(where("message", "role", p.get("role")), "Id=id", "title", "content"));
            case "getRecipients":
                return ok("", "user", arr(vols("poId", p.get("poId")), "id", "name"));
            case "sendMessage":
                u = find("user", "id", p.get("sensid"));
                if (u == null) return fail("Recipient not found");
                add("message", "role", u.get("role"), "title", p.getOrDefault("title", ""),
                        "content", p.getOrDefault("details", ""), "poId", p.getOrDefault("poId", ""));
                return ok("Message sent");
            case "savesurvey":
                u = find("user", "id", p.get("userId"));
                // OneFragment reads "id" before it looks at "error": a refusal carries it too.
                if (u == null || !u.get("role").equals("4")) return obj("error", "true", "error_msg", "Volunteer not found", "id", "");
                s = add("survey", "userId", u.get("id"), "panchayat", v(u, "panchayat"), "surveystat", "1",
                        "date", LocalDate.now().toString());
                put(s, p, PAGE1);
                return ok("Household details saved", "id", s.get("id"));
            case "surveyfarm": case "surveyorganic": case "editsurvey": case "editfarm": case "editorganic":
                s = find("survey", "id", p.get("surveyId"));
                if (s == null) return fail("Survey not found");
                put(s, p, endpoint.endsWith("farm") ? PAGE2 : endpoint.endsWith("organic") ? PAGE3 : PAGE1);
                if (endpoint.startsWith("edit")) {
                    if (p.get("surveystat") != null) s.put("surveystat", p.get("surveystat"));
                } else {
                    s.put("surveystat", endpoint.equals("surveyfarm") ? "2" : "3");
                }
                return ok("Survey saved");
            case "SurveyById":
                s = find("survey", "id", p.get("surveyId"));
                if (s == null) return fail("Survey not found");
                Map<String, String> row = new LinkedHashMap<>();
                for (String[] page : new String[][]{PAGE1, PAGE2, PAGE3})
                    for (int i = 1; i < page.length; i += 2) row.put(page[i], v(s, page[i]));
                row.put("imagepath", images.containsKey(s.get("id")) ? "http://" + host(p) + "/uploads/" + s.get("id") + ".jpg" : "");
                return ok("", "survey", row);
            case "uploadImage":
                s = find("survey", "id", p.get("surveyId"));
                if (s == null) return fail("Survey not found");
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
                } catch (IllegalArgumentException e) {
                    return fail("Image is not Base64");
                }
                if (bytes.length == 0) return fail("No image");
                images.put(s.get("id"), bytes);
                return ok("Image uploaded");
            case "getAllSurveys":
                return surveys(where("survey", "userId", p.get("userId")));
            case "collegeSurvey":
                return surveys(where("survey", "userId", p.get("nssId")));
            case "getAllSurveyOfficer":
                return surveys(surveysOf(vols("poId", p.get("userId"))));
            case "surveyall":
                return surveys(where("survey", "panchayat", p.get("panchayat")));
            case "deleteSurvey":
                s = find("survey", "id", p.get("surveyId"));
                if (s == null) return fail("Survey not found");
                all("survey").remove(s);
                images.remove(s.get("id"));
                return ok("Survey deleted");
            case "getStatusAll":
                int done = completed(all("survey"));
                return ok("", "completed", "" + done, "ongoing", "" + (all("survey").size() - done));
            case "getVillages":
                List<Map<String, String>> villages = new ArrayList<>();
                for (String name : villages()) villages.add(Map.of("panchayat", name));
                return ok("", "user", arr(villages, "panchayat"));
            case "collegeStatus":
                return stats(vols("collegeId", p.get("collegeId")), "nssId=id", "name");
            case "getNssUsers":
                // a position never reported is answered as a numeric column's default
                List<Map<String, String>> located = new ArrayList<>();
                for (Map<String, String> vol : vols("poId", p.get("poId"))) {
                    Map<String, String> r = new LinkedHashMap<>(vol);
                    for (String k : new String[]{"latitude", "longitude"}) if (v(r, k).isEmpty()) r.put(k, "0");
                    located.add(r);
                }
                return stats(located, "nssId=id", "name", "latitude", "longitude");
            case "updateLocation":
                u = volunteer(p.get("nssId"));
                if (u == null) return fail("Volunteer not found");
                u.put("latitude", p.getOrDefault("latitude", ""));
                u.put("longitude", p.getOrDefault("longitude", ""));
                return ok("Location updated");
            case "getcollege":
                Map<String, String> c = find("college", "id", p.get("collegeId"));
                return c == null ? fail("College not found") : ok("", "collegeId", c.get("id"), "collegeName", c.get("name"));
            case "createuser":
                u = find("user", "id", p.get("poId"));
                if (u == null || !u.get("role").equals("3")) return fail("Officer not found");
                add("user", "role", "4", "name", p.getOrDefault("name", ""), "phone", p.getOrDefault("mobile", ""),
                        "course", p.getOrDefault("course", ""), "collegeId", p.getOrDefault("collegeId", v(u, "collegeId")),
                        "poId", u.get("id"), "emailId", p.getOrDefault("emailId", ""),
                        "houses", p.getOrDefault("housesalloted", ""), "wardno", p.getOrDefault("wardno", ""),
                        "panchayat", v(u, "panchayat"));
                return ok("Volunteer created");
            case "getNssById":
                u = volunteer(p.get("nssId"));
                if (u == null) return fail("Volunteer not found");
                return ok("", "user", arr(List.of(u), "name", "course", "mobile=phone", "emailId", "wardno", "houses_alloted=houses"));
            case "updateNss":
                u = volunteer(p.get("nssId"));
                if (u == null) return fail("Volunteer not found");
                String[] upd = {"name", "name", "mobile", "phone", "course", "course", "houses", "houses", "ward", "wardno"};
                put(u, p, upd);
                return ok("Volunteer updated");
            case "getNssByPo":
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> vol : vols("poId", p.get("poId"))) {
                    Map<String, String> r = new LinkedHashMap<>(vol);
                    r.put("surcount", "" + completed(where("survey", "userId", vol.get("id"))));
                    rows.add(r);
                }
                return ok("", "user", arr(rows, "nssId=id", "name", "emailId", "houses", "surcount"));
            case "deleteNss":
                u = volunteer(p.get("surveyId"));
                if (u == null) return fail("Volunteer not found");
                all("user").remove(u);
                return ok("Volunteer deleted");
            case "NssList":
                return ok("", "user", arr(vols("collegeId", p.get("collegeId")), "nssId=id", "name", "houses_alloted=houses", "wardno"));
            case "getPolist":
                List<Map<String, String>> pos = where("user", "collegeId", p.get("collegeId"));
                pos.removeIf(o -> !o.get("role").equals("3"));
                return ok("", "user", arr(pos, "poId=id", "name", "phone", "panchayat"));
            case "talukStatus":
                u = find("user", "id", p.get("poId"));
                if (u == null || !u.get("role").equals("3")) return fail("Officer not found");
                List<Map<String, String>> mine = vols("poId", u.get("id")), taluks = new ArrayList<>();
                List<String> names = new ArrayList<>(villages());
                for (String name : names) {
                    List<Map<String, String>> here = new ArrayList<>(mine);
                    here.removeIf(vol -> !name.equals(vol.get("panchayat")));
                    if (here.isEmpty()) continue;
                    List<Map<String, String>> sv = surveysOf(mine);
                    sv.removeIf(x -> !name.equals(x.get("panchayat")));
                    int total = houses(here);
                    taluks.add(Map.of("id", "" + (names.indexOf(name) + 1), "name", name,
                            "percentage", "" + (total == 0 ? 0 : completed(sv) * 100 / total)));
                }
                return ok("", "user", arr(taluks, "id", "name", "percentage"));
            default:
                return fail("Unknown endpoint: " + endpoint);
        }
    }

    // ---- data helpers

    private List<Map<String, String>> all(String kind) {
        return db.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private List<Map<String, String>> where(String kind, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : all(kind)) if (value != null && value.equals(r.get(key))) out.add(r);
        return out;
    }

    private Map<String, String> find(String kind, String key, String value) {
        List<Map<String, String>> l = where(kind, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private Map<String, String> add(String kind, String... kv) {
        int max = 0;
        for (Map<String, String> r : all(kind)) max = Math.max(max, Integer.parseInt(r.get("id")));
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("id", "" + (max + 1));
        for (int i = 0; i < kv.length; i += 2) rec.put(kv[i], kv[i + 1]);
        all(kind).add(rec);
        return rec;
    }

    private static void put(Map<String, String> rec, Map<String, String> p, String[] map) {
        for (int i = 0; i < map.length; i += 2) if (p.get(map[i]) != null) rec.put(map[i + 1], p.get(map[i]));
    }

    private static String v(Map<String, String> rec, String key) {
        return rec.getOrDefault(key, "");
    }

    private static String userId(Map<String, String> u) {
        return u.get("role").equals("2") ? v(u, "collegeId") : u.get("id");
    }

    private String host(Map<String, String> p) {
        String h = p.get("Host");
        return h != null ? h : "127.0.0.1:" + (server != null ? server.getAddress().getPort() : 8080);
    }

    private Map<String, String> volunteer(String id) {
        Map<String, String> u = find("user", "id", id);
        return u != null && u.get("role").equals("4") ? u : null;
    }

    private List<Map<String, String>> vols(String key, String value) {
        List<Map<String, String>> l = where("user", key, value);
        l.removeIf(u -> !u.get("role").equals("4"));
        return l;
    }

    private List<Map<String, String>> surveysOf(List<Map<String, String>> vols) {
        Set<String> ids = vols.stream().map(u -> u.get("id")).collect(Collectors.toSet());
        List<Map<String, String>> out = new ArrayList<>(all("survey"));
        out.removeIf(s -> !ids.contains(s.get("userId")));
        return out;
    }

    private static int completed(List<Map<String, String>> surveys) {
        return (int) surveys.stream().filter(s -> "3".equals(s.get("surveystat"))).count();
    }

    private static int houses(List<Map<String, String>> vols) {
        int n = 0;
        for (Map<String, String> u : vols) n += v(u, "houses").matches("\\d+") ? Integer.parseInt(u.get("houses")) : 0;
        return n;
    }

    private Set<String> villages() {
        Set<String> out = new LinkedHashSet<>();
        for (String kind : new String[]{"user", "survey"})
            for (Map<String, String> r : all(kind)) if (!v(r, "panchayat").isEmpty()) out.add(r.get("panchayat"));
        return out;
    }

    private String surveys(List<Map<String, String>> list) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> s : list) {
            Map<String, String> r = new LinkedHashMap<>(s);
            Map<String, String> u = find("user", "id", s.get("userId"));
            r.put("surveyuser", u != null ? v(u, "name") : "");
            rows.add(r);
        }
        return ok("", "survey", arr(rows, "surveyId=id", "name", "surveyuser", "surveystat", "date", "wardno=wardNo"));
    }

    private String stats(List<Map<String, String>> vols, String... keys) {
        int done = completed(surveysOf(vols)), total = houses(vols);
        return ok("", "completed", "" + done, "total", "" + total, "balance", "" + (total - done), "user", arr(vols, keys));
    }

    // ---- form and JSON

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        if (body == null) return out;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), val = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(val, UTF_8));
        }
        return out;
    }

    /** A JSON array of objects; each key is "name" or "outName=storedName", missing values "". */
    private static Raw arr(List<Map<String, String>> rows, String... keys) {
        List<String> items = new ArrayList<>();
        for (Map<String, String> r : rows) {
            List<Object> kv = new ArrayList<>();
            for (String k : keys) {
                int eq = k.indexOf('=');
                kv.add(eq < 0 ? k : k.substring(0, eq));
                kv.add(v(r, eq < 0 ? k : k.substring(eq + 1)));
            }
            items.add(obj(kv.toArray()));
        }
        return new Raw("[" + String.join(",", items) + "]");
    }

    private static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) b.append(',');
            b.append(q((String) kv[i])).append(':');
            Object val = kv[i + 1];
            if (val instanceof Raw) b.append(((Raw) val).json);
            else if (val instanceof Map) {
                List<Object> m = new ArrayList<>();
                ((Map<?, ?>) val).forEach((k, x) -> { m.add(k); m.add(x); });
                b.append(obj(m.toArray()));
            } else b.append(q(String.valueOf(val)));
        }
        return b.append('}').toString();
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String ok(String msg, Object... kv) {
        Object[] all = new Object[kv.length + 4];
        all[0] = "error";
        all[1] = "false";
        all[2] = "error_msg";
        all[3] = msg;
        System.arraycopy(kv, 0, all, 4, kv.length);
        return obj(all);
    }

    private static String fail(String msg) {
        return obj("error", "true", "error_msg", msg);
    }
}

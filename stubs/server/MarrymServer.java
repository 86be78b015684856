/*
 * Stand-in for the app's backend server, which can't be had. A small working replacement written
 * from the app's own calls (see ../shared/ref/server-api.md): it keeps in memory what the app sends
 * (users, hashed passwords, tokens, profiles, verifications, heartbeats, visits, shields, blacklist,
 * moments, comments, likes, photos, reports, feedback, uploaded files) and answers from that store.
 * Operator data (banners, special areas, topics, industries, VIP packages, permission rules, the
 * assistant account) comes from data.json beside this file. No SMS is sent: codes are written to an
 * outbox file. Payments and third-party sign-in answer failure; nothing makes a user VIP or
 * approves a verification.
 *
 * Start: java -cp target/server-classes MarrymServer   (http on 80, https on 443, 127.0.0.1)
 * System properties: server.http.port, server.https.port, server.keystore, server.outbox,
 * server.files.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MarrymServer {

    static final String FILE_BASE = "http://upload.example/files/";
    static final String[] PROFILE_KEYS = {"nickname", "marriages", "characterlabels", "apearancelabels",
            "hobbylabels", "hobfood", "hobmusic", "hobsports", "hobreading", "hobmovie", "hometown", "height",
            "constellation", "weight", "salary", "workingcity", "education_degree", "degree", "godliness",
            "isdrinking", "issmoking", "matestandard", "emotionstu", "familystu", "professionstu", "profession",
            "birth", "has_children", "introduction", "home_number", "nation", "expect_time"};
    static final String[] MATE_KEYS = {"edu_degree", "marriages", "age", "height", "hometown", "constellation",
            "weight", "salary", "workingcity", "godliness", "isdrinking", "issmoking", "matestandard",
            "has_children"};
    /** Fields counted by totalpercent. */
    static final String[] PERCENT_KEYS = {"nickname", "birth", "height", "workingcity", "salary", "degree",
            "marriages", "profession", "hometown", "introduction"};
    static final String[] AUTH_TYPES = {"idcard", "profession", "edu_degree", "house", "car"};

    static final SecureRandom RANDOM = new SecureRandom();
    static JsonObject data;
    static Path filesDir;
    static Path outbox;

    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<String, Sms> smsById = new HashMap<>();
    static final Map<Integer, Map<Integer, Long>> follows = new HashMap<>();
    static final Map<Integer, Map<Integer, Long>> visits = new HashMap<>();
    static final Map<Integer, Map<Integer, String>> shields = new HashMap<>();
    static final Map<Integer, Map<Integer, Long>> blacks = new HashMap<>();
    static final Map<Integer, Moment> moments = new LinkedHashMap<>();
    static final Map<Integer, Comment> comments = new LinkedHashMap<>();
    static final Map<Integer, Set<Integer>> likes = new HashMap<>();
    static final List<JsonObject> reports = new ArrayList<>();
    static final List<JsonObject> feedback = new ArrayList<>();
    static int nextUser = 1000, nextMoment = 1, nextComment = 1, nextPhoto = 1, nextFile = 1;

    static class User {
        int id, sex, isplus, credit = 1;
        String phone, salt, hash, inviteCode, source = "", jpid = "", hxpwd, avatar, wallpaper;
        String stealth = "2", hideFriend = "2", hideLow = "2";
        boolean official;
        long active;
        final JsonObject p = new JsonObject();
        final Map<String, Auth> auth = new HashMap<>();
        final Map<Integer, String> photos = new LinkedHashMap<>();

        String s(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        int status(String type) {
            Auth a = auth.get(type);
            return a == null ? 0 : a.status;
        }
    }

    static class Auth {
        int status;
        JsonObject info;
    }

    static class Sms {
        String id, phone, purpose, code;
        long expires;
        int attempts;
        boolean verified, used;
    }

    static class Moment {
        int mid, uid;
        String words, pics, thumbs, tid;
        long time;
    }

    static class Comment {
        int cid, mid, uid, pid, puid;
        String content;
        long time;
    }

    static class Part {
        String name, filename;
        byte[] bytes;
    }

    /** An application error: HTTP 200 with success false. */
    static class Fail extends RuntimeException {
        final int code;
        final JsonElement data;

        Fail(int code, String msg, JsonElement data) {
            super(msg);
            this.code = code;
            this.data = data;
        }

        Fail(String msg) {
            this(0, msg, null);
        }
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        String msg = "";

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        User me() {
            Integer id = tokens.get(s("token"));
            User u = id == null ? null : users.get(id);
            if (u == null) {
                throw new Fail(-1, "登录已失效，请重新登录", null);
            }
            u.active = System.currentTimeMillis();
            return u;
        }

        User user(String key) {
            User u = users.get(i(key, -1));
            if (u == null) {
                throw new Fail("用户不存在");
            }
            return u;
        }
    }

    interface Api {
        JsonElement run(Req r) throws Exception;
    }

    static final Map<String, Api> apis = new HashMap<>();

    public static void main(String[] args) throws Exception {
        filesDir = Paths.get(System.getProperty("server.files", "target/server-files"));
        outbox = Paths.get(System.getProperty("server.outbox", "target/sms-outbox.txt"));
        Files.createDirectories(filesDir);
        Files.createDirectories(outbox.toAbsolutePath().getParent());
        try (InputStream in = MarrymServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        seed();
        register();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.getInteger("server.http.port", 80)), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1",
                Integer.getInteger("server.https.port", 443)), 50);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/server.jks"))) {
            ks.load(in, "marrym".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "marrym".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", MarrymServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("marrym stand-in server: http://127.0.0.1:" + http.getAddress().getPort()
                + " https://127.0.0.1:" + https.getAddress().getPort() + " SMS outbox: " + outbox.toAbsolutePath());
    }

    /** Operator data: the assistant account and the images the data file names. */
    static void seed() throws Exception {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            User u = new User();
            u.id = a.get("id").getAsInt();
            u.official = true;
            u.sex = a.get("sex").getAsInt();
            u.phone = "";
            u.inviteCode = "";
            u.p.addProperty("nickname", a.get("nickname").getAsString());
            users.put(u.id, u);
        }
        JsonObject images = data.getAsJsonObject("images");
        for (String name : images.keySet()) {
            int rgb = Integer.parseInt(images.get(name).getAsString().substring(1), 16);
            BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 160; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ImageIO.write(img, "png", filesDir.resolve(name).toFile());
        }
    }

    // ------------------------------------------------------------------ transport

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                Path f = path.startsWith("/files/") ? filesDir.resolve(path.substring(7)).normalize() : null;
                if (f == null || !f.startsWith(filesDir) || !Files.isRegularFile(f)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] b = Files.readAllBytes(f);
                ex.getResponseHeaders().set("Content-Type", f.toString().endsWith(".png") ? "image/png" : "image/jpeg");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                return;
            }
            Req r = new Req();
            parse(ex, r);
            Api api = apis.get(path.replaceFirst("^/api/v2/", ""));
            JsonObject out = new JsonObject();
            if (api == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            try {
                JsonElement d;
                synchronized (MarrymServer.class) {
                    d = api.run(r);
                }
                out.addProperty("success", true);
                out.addProperty("errorcode", 0);
                out.addProperty("msg", r.msg);
                out.add("data", d == null ? JsonNull.INSTANCE : d);
            } catch (Fail f) {
                out.addProperty("success", false);
                out.addProperty("errorcode", f.code);
                out.addProperty("msg", f.getMessage());
                if (f.data != null) {
                    out.add("data", f.data);
                }
            }
            byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            OutputStream os = ex.getResponseBody();
            os.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Form fields and multipart uploads. */
    static void parse(HttpExchange ex, Req r) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                r.p.put(k, v);
            }
            return;
        }
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0]).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                Part part = new Part();
                part.name = name;
                part.filename = filename;
                part.bytes = content;
                r.files.add(part);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    static String random(int digits, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String hash(String pwd, String salt) throws Exception {
        KeySpec spec = new PBEKeySpec(pwd.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
        byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return Base64.getEncoder().encodeToString(h);
    }

    static String date(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static <T> List<T> page(List<T> all, Req r, String pageKey) {
        int num = Math.max(1, r.i("num", 10));
        int from = (Math.max(1, r.i(pageKey, 1)) - 1) * num;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + num));
    }

    /** One page of an operator list from the data file. */
    static JsonArray operatorPage(String key, Req r) {
        List<JsonElement> all = new ArrayList<>();
        data.getAsJsonArray(key).forEach(all::add);
        JsonArray a = new JsonArray();
        page(all, r, "page").forEach(a::add);
        return a;
    }

    static JsonObject list(long time, JsonArray info) {
        JsonObject o = new JsonObject();
        o.addProperty("time", time);
        o.add("info", info);
        return o;
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    static JsonObject parseVal(String val) {
        try {
            JsonElement e = JsonParser.parseString(val);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static boolean related(Map<Integer, ? extends Map<Integer, ?>> map, int a, int b) {
        Map<Integer, ?> m = map.get(a);
        return m != null && m.containsKey(b);
    }

    static boolean blocked(int a, int b) {
        return related(blacks, a, b) || related(blacks, b, a);
    }

    static String age(User u) {
        String birth = u.s("birth").replace("-", "");
        if (birth.length() < 8) {
            return "0";
        }
        try {
            Calendar now = Calendar.getInstance();
            int y = Integer.parseInt(birth.substring(0, 4)), md = Integer.parseInt(birth.substring(4, 8));
            int age = now.get(Calendar.YEAR) - y;
            if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md) {
                age--;
            }
            return String.valueOf(Math.max(0, age));
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    static int online(User u) {
        return System.currentTimeMillis() - u.active < 10 * 60 * 1000 ? 1 : 0;
    }

    static int credit(User u) {
        int passed = 0;
        for (String t : AUTH_TYPES) {
            if (u.status(t) == 1) {
                passed++;
            }
        }
        return Math.min(4, u.credit + passed);
    }

    static String file(byte[] bytes, String ext) throws Exception {
        String name = (nextFile++) + "_" + random(6, "abcdefghijklmnopqrstuvwxyz") + ext;
        Files.write(filesDir.resolve(name), bytes);
        return name;
    }

    static String ext(Part part) {
        String n = part.filename.toLowerCase();
        return n.endsWith(".png") ? ".png" : ".jpg";
    }

    static Part onePart(Req r) {
        if (r.files.isEmpty()) {
            throw new Fail("没有上传文件");
        }
        return r.files.get(0);
    }

    // ------------------------------------------------------------------ shapes

    /** UserInfo: own (private parts) or as another user sees it. */
    static JsonObject userInfo(User u, User viewer) {
        boolean own = u == viewer;
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("status", 1);
        o.addProperty("sex", u.sex);
        o.addProperty("username", u.s("nickname"));
        for (String k : PROFILE_KEYS) {
            o.addProperty(k, u.s(k));
        }
        for (String k : MATE_KEYS) {
            o.addProperty("ma_" + k, u.s("ma_" + k));
        }
        o.addProperty("age", age(u));
        o.addProperty("avatar", u.avatar);
        o.addProperty("wallpaper", u.wallpaper);
        JsonArray photos = new JsonArray();
        for (Map.Entry<Integer, String> e : u.photos.entrySet()) {
            JsonObject ph = new JsonObject();
            ph.addProperty("id", e.getKey());
            ph.addProperty("src", e.getValue());
            photos.add(ph);
        }
        o.add("life_pic", photos);
        o.addProperty("lifepics", String.join(",", u.photos.values()));
        o.addProperty("credit", credit(u));
        o.addProperty("credit_update_time", date(u.active, "yyyy-MM-dd"));
        o.addProperty("follownum", (int) follows.values().stream().filter(m -> m.containsKey(u.id)).count());
        o.addProperty("count_myfollow", follows.getOrDefault(u.id, Map.of()).size());
        o.addProperty("visitnum", visits.values().stream().filter(m -> m.containsKey(u.id)).count());
        o.addProperty("count_moments", moments.values().stream().filter(m -> m.uid == u.id).count());
        String[] names = {"id_status", "pro_status", "edu_status", "house_status", "car_status"};
        String[] infos = {"idinfo", "profession_info", "edu_degree_info", "houseinfo", "carinfo"};
        for (int i = 0; i < AUTH_TYPES.length; i++) {
            Auth a = u.auth.get(AUTH_TYPES[i]);
            o.addProperty(names[i], a == null ? 0 : a.status);
            if (a != null && (own || a.status == 1)) {
                JsonObject info = a.info.deepCopy();
                if (!own) {
                    info.remove("true_cardname");
                    info.remove("true_cardnum");
                }
                o.add(infos[i], info);
            }
        }
        Auth id = u.auth.get("idcard");
        o.addProperty("id_pass_time", id == null ? "" : id.info.get("pass_time").getAsString());
        int filled = 0;
        for (String k : PERCENT_KEYS) {
            filled += u.s(k).isEmpty() ? 0 : 1;
        }
        o.addProperty("totalpercent", (filled + (u.avatar == null ? 0 : 1)) * 100 / (PERCENT_KEYS.length + 1));
        o.addProperty("isplus", u.isplus);
        o.add("plus_type", JsonNull.INSTANCE);
        o.addProperty("plus_desc", "");
        o.addProperty("is_follow", related(follows, viewer.id, u.id) ? "1" : "2");
        if (own) {
            o.addProperty("phone", u.phone);
            o.addProperty("invite_page", "http://app.example/public/page/invite/invite.html?code=" + u.inviteCode
                    + "&uid=" + u.id);
            o.addProperty("is_stealth_visit", u.stealth);
            o.addProperty("is_hide_listfriend", u.hideFriend);
            o.addProperty("is_hide_lowcredit", u.hideLow);
        }
        return o;
    }

    /** A row of the heartbeat, visitor and blacklist lists. */
    static JsonObject row(User u, User me, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.id);
        o.addProperty("nickname", u.s("nickname"));
        o.addProperty("avatar", u.avatar);
        o.addProperty("age", age(u));
        o.addProperty("height", u.s("height"));
        o.addProperty("workingcity", u.s("workingcity"));
        o.addProperty("isonline", online(u));
        o.addProperty("isboth_follow", related(follows, u.id, me.id) && related(follows, me.id, u.id) ? 1 : 0);
        o.addProperty("time", date(time, "yyyy-MM-dd HH:mm"));
        o.addProperty("vuid", u.id);
        o.addProperty("vtime", date(time, "yyyy-MM-dd HH:mm"));
        return o;
    }

    static JsonObject comment(Comment c) {
        User u = users.get(c.uid);
        Comment parent = comments.get(c.pid);
        User pu = parent == null ? null : users.get(parent.uid);
        JsonObject o = obj("c_cid", "" + c.cid, "c_uid", "" + c.uid, "c_nickname", u == null ? "" : u.s("nickname"),
                "c_content", c.content, "c_publish_time", date(c.time, "yyyy-MM-dd HH:mm"), "c_pid", "" + c.pid,
                "c_puid", "" + c.puid, "c_name", pu == null ? "" : pu.s("nickname"));
        o.addProperty("c_avatar", u == null ? null : u.avatar);
        return o;
    }

    static JsonArray comments(Moment m) {
        JsonArray a = new JsonArray();
        comments.values().stream().filter(c -> c.mid == m.mid && users.containsKey(c.uid)).forEach(c -> a.add(comment(c)));
        return a;
    }

    static JsonObject topic(String tid) {
        for (JsonElement e : data.getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("t_id").getAsString().equals(tid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A moment as the feeds, details and topic lists carry it. */
    static JsonObject moment(Moment m, User me) {
        User u = users.get(m.uid);
        Set<Integer> liked = likes.getOrDefault(m.mid, Set.of());
        JsonObject t = m.tid == null ? null : topic(m.tid);
        JsonObject o = obj("mid", "" + m.mid, "uid", "" + m.uid, "nickname", u.s("nickname"), "words", m.words,
                "publish_time", date(m.time, "yyyy-MM-dd HH:mm"), "pics", m.pics, "thumb_pics", m.thumbs,
                "image_type", "3", "t_name", t == null ? "" : t.get("t_name").getAsString(), "today_tpic", "",
                "count_thumbs_up", "" + liked.size(), "is_thumbs_up", liked.contains(me.id) ? "1" : "2");
        o.addProperty("avatar", u.avatar);
        JsonArray cs = comments(m);
        o.addProperty("count_comment", "" + cs.size());
        o.add("comments", cs);
        JsonArray thumbs = new JsonArray();
        for (int id : liked) {
            User l = users.get(id);
            if (l != null) {
                JsonObject th = obj("t_nickname", l.s("nickname"));
                th.addProperty("t_avatar", l.avatar);
                thumbs.add(th);
            }
        }
        o.add("thumbs_up", thumbs);
        return o;
    }

    static JsonArray moments(User me, Predicate<Moment> which, Req r, String pageKey) {
        List<Moment> all = moments.values().stream()
                .filter(m -> users.containsKey(m.uid) && !blocked(me.id, m.uid) && which.test(m))
                .sorted((a, b) -> b.mid - a.mid).collect(Collectors.toList());
        JsonArray a = new JsonArray();
        for (Moment m : page(all, r, pageKey)) {
            a.add(moment(m, me));
        }
        return a;
    }

    /** The value of each permission rule for this user: "" when one of its open conditions holds. */
    static JsonObject permissions(User u) {
        JsonObject info = new JsonObject();
        JsonObject rules = data.getAsJsonObject("permissions");
        for (String code : rules.keySet()) {
            JsonObject rule = rules.getAsJsonObject(code);
            boolean open = false;
            for (JsonElement c : rule.getAsJsonArray("open")) {
                switch (c.getAsString()) {
                    case "all": open = true; break;
                    case "vip": open |= u.isplus == 1; break;
                    case "idcard": open |= u.status("idcard") == 1; break;
                    case "female": open |= u.sex == 2; break;
                    case "male": open |= u.sex == 1; break;
                    default: break;
                }
            }
            info.addProperty(code, open ? "" : rule.get("msg").getAsString());
        }
        return info;
    }

    static boolean inRange(String value, String low, String high, List<String> order) {
        int v = order.indexOf(value);
        int lo = order.indexOf(low), hi = order.indexOf(high);
        if (lo < 0 && hi < 0) {
            return true;
        }
        return v >= 0 && (lo < 0 || v >= lo) && (hi < 0 || v <= hi);
    }

    static boolean numRange(String value, String low, String high) {
        double v;
        try {
            v = Double.parseDouble(value.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            v = Double.NaN;
        }
        try {
            if (!low.isEmpty() && !(v >= Double.parseDouble(low))) {
                return false;
            }
        } catch (NumberFormatException ignored) {
            // "不限": no lower bound
        }
        try {
            if (!high.isEmpty() && !(v <= Double.parseDouble(high))) {
                return false;
            }
        } catch (NumberFormatException ignored) {
            // "不限": no upper bound
        }
        return true;
    }

    static boolean place(String value, String filter) {
        return filter.isEmpty() || filter.startsWith("不限") || value.startsWith(filter.replace("-不限", ""));
    }

    static List<String> strings(String key) {
        List<String> l = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> l.add(e.getAsString()));
        return l;
    }

    static User newUser(String phone) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.inviteCode = random(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        u.hxpwd = random(12, "abcdefghijklmnopqrstuvwxyz0123456789");
        u.active = System.currentTimeMillis();
        u.p.addProperty("nickname", "用户" + u.id);
        users.put(u.id, u);
        return u;
    }

    static User byPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    /** Uses up the checked SMS code of this phone and purpose; the call that follows needs it. */
    static void useSms(String phone, String purpose) {
        for (Sms s : smsById.values()) {
            if (s.phone.equals(phone) && s.purpose.equals(purpose) && s.verified && !s.used
                    && s.expires > System.currentTimeMillis()) {
                s.used = true;
                return;
            }
        }
        throw new Fail("请先验证短信验证码");
    }

    static JsonObject login(User u, Req r) {
        String token = random(32, "0123456789abcdef");
        tokens.put(token, u.id);
        u.active = System.currentTimeMillis();
        JsonObject info = new JsonObject();
        info.addProperty("userid", u.id);
        info.addProperty("nickname", u.s("nickname"));
        info.addProperty("avatar", u.avatar);
        info.addProperty("phone", u.phone);
        info.addProperty("endtime", "");
        info.addProperty("lefttime", 0);
        info.addProperty("plus", u.isplus);
        info.addProperty("epwd", u.hash == null ? 0 : 1);
        info.addProperty("openid", "");
        info.addProperty("gender", u.sex);
        info.addProperty("hxid", "" + u.id);
        info.addProperty("hxpwd", u.hxpwd);
        info.addProperty("remind", 0);
        JsonObject d = obj("token", token, "source", u.source);
        d.add("usr_info", info);
        return d;
    }

    static void edge(Map<Integer, Map<Integer, Long>> map, int a, int b, boolean set) {
        if (set) {
            map.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, System.currentTimeMillis());
        } else if (map.containsKey(a)) {
            map.get(a).remove(b);
        }
    }

    static JsonArray rows(User me, Map<Integer, Long> who, Req r) {
        List<Map.Entry<Integer, Long>> all = who.entrySet().stream()
                .filter(e -> users.containsKey(e.getKey()) && !blocked(me.id, e.getKey()))
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).collect(Collectors.toList());
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Long> e : page(all, r, "page")) {
            a.add(row(users.get(e.getKey()), me, e.getValue()));
        }
        return a;
    }

    static Map<Integer, Long> inverse(Map<Integer, Map<Integer, Long>> map, int id) {
        Map<Integer, Long> m = new HashMap<>();
        map.forEach((from, to) -> {
            if (to.containsKey(id)) {
                m.put(from, to.get(id));
            }
        });
        return m;
    }

    // ------------------------------------------------------------------ endpoints

    static void register() {
        // account
        apis.put("sms/sendsms", r -> {
            String phone = r.s("phone");
            if (!phone.matches("1[34578]\\d{9}")) {
                throw new Fail("手机号码格式不正确");
            }
            String purpose = r.s("type");
            if ("reset".equals(purpose) && byPhone(phone) == null) {
                throw new Fail("该手机号未注册");
            }
            Sms s = new Sms();
            s.id = random(16, "0123456789abcdef");
            s.phone = phone;
            s.purpose = purpose;
            s.code = random(6, "0123456789");
            s.expires = System.currentTimeMillis() + 10 * 60 * 1000;
            smsById.put(s.id, s);
            Files.writeString(outbox, phone + " " + s.code + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return obj("msg_id", s.id);
        });
        apis.put("sms/checksms", r -> {
            Sms s = smsById.get(r.s("msgid"));
            if (s == null || s.used || s.expires < System.currentTimeMillis() || s.attempts >= 5) {
                throw new Fail("验证码已失效，请重新获取");
            }
            s.attempts++;
            if (!s.code.equals(r.s("code"))) {
                throw new Fail("验证码错误");
            }
            s.verified = true;
            return null;
        });
        apis.put("user/register", r -> {
            String phone = r.s("phone");
            if (r.s("pwd").isEmpty()) {
                throw new Fail("请输入密码");
            }
            if (byPhone(phone) != null) {
                throw new Fail("该手机号已注册");
            }
            useSms(phone, "");
            User u = newUser(phone);
            u.salt = random(16, "0123456789abcdef");
            u.hash = hash(r.s("pwd"), u.salt);
            r.msg = "注册成功";
            return null;
        });
        apis.put("user/login", r -> {
            String phone = r.s("phone");
            User u = byPhone(phone);
            if (r.p.containsKey("pwd")) {
                if (u == null || u.hash == null || !u.hash.equals(hash(r.s("pwd"), u.salt))) {
                    throw new Fail("手机号或密码错误");
                }
                return login(u, r);
            }
            useSms(phone, "");
            if (u == null) {
                u = newUser(phone);
                u.source = r.s("source");
            }
            return login(u, r);
        });
        apis.put("user/check_invite_code", r -> {
            String code = r.s("invite_code");
            boolean known = users.values().stream()
                    .anyMatch(u -> !code.isEmpty() && code.equals(u.inviteCode) && !r.s("phone").equals(u.phone));
            if (!known) {
                throw new Fail("邀请码无效");
            }
            r.msg = "邀请码有效";
            return null;
        });
        apis.put("oauth/login", r -> {
            throw new Fail("第三方登录暂不可用");
        });
        apis.put("user/reset", r -> {
            User u = byPhone(r.s("phone"));
            if (u == null || r.s("pwd").isEmpty()) {
                throw new Fail("重置密码失败");
            }
            useSms(u.phone, "reset");
            u.salt = random(16, "0123456789abcdef");
            u.hash = hash(r.s("pwd"), u.salt);
            tokens.values().removeIf(id -> id == u.id);
            r.msg = "密码已重置";
            return null;
        });
        apis.put("user/logout", r -> {
            r.me();
            tokens.remove(r.s("token"));
            return null;
        });
        apis.put("user/jpbind", r -> {
            r.me().jpid = r.s("jpid");
            return null;
        });
        apis.put("user/set_sex", r -> {
            int sex = r.i("sex", 0);
            if (sex != 1 && sex != 2) {
                throw new Fail("请选择性别");
            }
            r.me().sex = sex;
            return null;
        });
        apis.put("user/cancel", r -> {
            User u = r.me();
            users.remove(u.id);
            tokens.values().removeIf(id -> id == u.id);
            r.msg = "账号已注销";
            return null;
        });

        // profile, verifications, permissions
        apis.put("user/checkinfo", r -> userInfo(r.me(), r.me()));
        apis.put("user/user_detail", r -> userInfo(r.user("uid"), r.me()));
        apis.put("modify/info", r -> {
            User u = r.me();
            JsonObject val = parseVal(r.s("val"));
            if ("mate_standard".equals(r.s("type"))) {
                for (String k : MATE_KEYS) {
                    u.p.remove("ma_" + k);
                }
                for (String k : val.keySet()) {
                    String key = "education_degree".equals(k) ? "edu_degree" : k;
                    if (Arrays.asList(MATE_KEYS).contains(key)) {
                        u.p.addProperty("ma_" + key, val.get(k).getAsString());
                    }
                }
            } else {
                for (String k : val.keySet()) {
                    if (Arrays.asList(PROFILE_KEYS).contains(k)) {
                        u.p.addProperty(k, val.get(k).getAsString());
                    }
                }
            }
            r.msg = "修改成功";
            return null;
        });
        Api idcard = r -> {
            User u = r.me();
            JsonObject val = r.p.containsKey("val") ? parseVal(r.s("val")) : new JsonObject();
            for (String k : new String[]{"file1", "file2", "nickname"}) {
                if (!val.has(k) && r.p.containsKey(k)) {
                    val.addProperty(k, r.s(k));
                }
            }
            String type = r.p.containsKey("val") ? r.s("type") : "idcard";
            if (!Arrays.asList(AUTH_TYPES).contains(type)) {
                throw new Fail("认证类型错误");
            }
            JsonObject info = new JsonObject();
            for (String k : val.keySet()) {
                if (!k.startsWith("file")) {
                    info.addProperty(k, val.get(k).getAsString());
                }
            }
            String pic = val.has("file1") ? val.get("file1").getAsString() : "";
            if (val.has("file2")) {
                pic += "," + val.get("file2").getAsString();
            }
            info.addProperty("pic", pic);
            info.addProperty("way", "");
            info.addProperty("pass_time", "");
            if ("idcard".equals(type)) {
                String name = info.has("cardname") ? info.get("cardname").getAsString() : "";
                String num = info.has("cardnum") ? info.get("cardnum").getAsString() : "";
                info.addProperty("true_cardname", name);
                info.addProperty("true_cardnum", num);
                info.addProperty("cardname", name.isEmpty() ? "" : name.charAt(0) + "**");
                info.addProperty("cardnum", num.length() < 8 ? num : num.substring(0, 4) + "**********"
                        + num.substring(num.length() - 4));
                if (info.has("nickname") && !info.get("nickname").getAsString().isEmpty()) {
                    u.p.addProperty("nickname", info.get("nickname").getAsString());
                }
            }
            Auth a = new Auth();
            a.status = 2;
            a.info = info;
            u.auth.put(type, a);
            r.msg = "已提交审核";
            return null;
        };
        apis.put("modify/auth", idcard);
        apis.put("idcardcheck/upload", idcard);
        apis.put("post/lists", r -> {
            r.me();
            return data.get("industries");
        });
        apis.put("user/vip_function", r -> {
            User u = r.me();
            if (u.isplus != 1) {
                throw new Fail("开通会员后才能使用此功能");
            }
            switch (r.s("type")) {
                case "1": u.stealth = "1".equals(u.stealth) ? "2" : "1"; return obj("value", u.stealth);
                case "2": u.hideFriend = "1".equals(u.hideFriend) ? "2" : "1"; return obj("value", u.hideFriend);
                case "3": u.hideLow = "1".equals(u.hideLow) ? "2" : "1"; return obj("value", u.hideLow);
                default: throw new Fail("设置失败");
            }
        });
        apis.put("permission/overall", r -> {
            JsonObject d = new JsonObject();
            d.add("info", permissions(r.me()));
            return d;
        });
        apis.put("permission/each_other", r -> obj("info", related(blacks, r.i("pid", -1), r.me().id) ? "F00025" : ""));

        // search, shield, blacklist
        apis.put("search/info", r -> {
            User me = r.me();
            List<String> edu = strings("education"), salary = strings("salary");
            List<User> all = users.values().stream().filter(u -> u != me && !u.official && u.sex != 0
                    && (me.sex == 0 || u.sex != me.sex) && !related(shields, me.id, u.id) && !blocked(me.id, u.id)
                    && !("1".equals(me.hideLow) && credit(u) == 1)
                    && numRange(u.s("height"), r.s("height1"), r.s("height2"))
                    && numRange(age(u), r.s("age1"), r.s("age2"))
                    && place(u.s("workingcity"), r.s("workingcity")) && place(u.s("hometown"), r.s("hometown"))
                    && place(u.s("constellation"), r.s("constellation"))
                    && inRange(u.s("degree"), r.s("degree1"), r.s("degree2"), edu)
                    && inRange(u.s("salary"), r.s("salary1"), r.s("salary2"), salary)
                    && (!"1".equals(r.s("car")) || u.status("car") == 1)
                    && (!"1".equals(r.s("house")) || u.status("house") == 1)
                    && (!"1".equals(r.s("profession")) || u.status("profession") == 1)
                    && (!"1".equals(r.s("edu_degree")) || u.status("edu_degree") == 1)
                    && (!"有".equals(r.s("ishaigui"))))
                    .sorted((a, b) -> Long.compare(b.active, a.active)).collect(Collectors.toList());
            JsonArray info = new JsonArray();
            for (User u : page(all, r, "page")) {
                JsonObject o = obj("nickname", u.s("nickname"), "constellation", u.s("constellation"),
                        "height", u.s("height"), "workingcity", u.s("workingcity"), "salary", u.s("salary"),
                        "hometown", u.s("hometown"), "degree", u.s("degree"), "introduction", u.s("introduction"),
                        "expect_time", u.s("expect_time"));
                o.addProperty("avatar", u.avatar);
                o.addProperty("uid", u.id);
                o.addProperty("age", Integer.parseInt(age(u)));
                o.addProperty("sex", u.sex);
                o.addProperty("credit", credit(u));
                o.addProperty("ishaigui", 0);
                o.addProperty("isfollow", related(follows, me.id, u.id) ? 1 : 2);
                o.addProperty("isplus", u.isplus);
                o.addProperty("id_status", u.status("idcard"));
                o.addProperty("car_status", u.status("car"));
                o.addProperty("edu_status", u.status("edu_degree"));
                o.addProperty("house_status", u.status("house"));
                o.addProperty("pro_status", u.status("profession"));
                info.add(o);
            }
            JsonObject d = list(System.currentTimeMillis() / 1000, info);
            d.addProperty("refresh_times", 0);
            d.addProperty("remainder_times", 0);
            d.addProperty("order", 0);
            d.addProperty("msg", "");
            return d;
        });
        apis.put("user/shield", r -> {
            User me = r.me(), u = r.user("buid");
            shields.computeIfAbsent(me.id, k -> new HashMap<>()).put(u.id, r.s("reason"));
            r.msg = "已屏蔽";
            return null;
        });
        apis.put("user/black", r -> {
            User me = r.me(), u = r.user("buid");
            edge(blacks, me.id, u.id, true);
            r.msg = "已加入黑名单";
            return null;
        });
        apis.put("user/white", r -> {
            edge(blacks, r.me().id, r.i("buid", -1), false);
            r.msg = "已移出黑名单";
            return null;
        });
        apis.put("user/blacklist", r -> {
            User me = r.me();
            Map<Integer, Long> mine = blacks.getOrDefault(me.id, Map.of());
            List<Integer> ids = mine.keySet().stream().filter(users::containsKey)
                    .sorted((a, b) -> Long.compare(mine.get(b), mine.get(a))).collect(Collectors.toList());
            JsonArray a = new JsonArray();
            for (int id : page(ids, r, "page")) {
                JsonObject o = row(users.get(id), me, mine.get(id));
                o.addProperty("uid", "" + id);
                o.addProperty("isonline", "" + online(users.get(id)));
                a.add(o);
            }
            return list(System.currentTimeMillis() / 1000, a);
        });

        // heartbeats and visits
        apis.put("user/follow", r -> {
            User me = r.me(), u = r.user("fuid");
            if (u == me) {
                throw new Fail("不能对自己心动");
            }
            edge(follows, me.id, u.id, "set".equals(r.s("type")));
            return null;
        });
        apis.put("heart/info", r -> {
            User me = r.me();
            Map<Integer, Long> who = "heartme".equals(r.s("type")) ? inverse(follows, me.id)
                    : follows.getOrDefault(me.id, Map.of());
            return list(System.currentTimeMillis() / 1000, rows(me, who, r));
        });
        apis.put("visit/info", r -> {
            User me = r.me();
            return list(System.currentTimeMillis() / 1000, rows(me, inverse(visits, me.id), r));
        });
        apis.put("visit/set_visit", r -> {
            User me = r.me(), u = r.user("vid");
            if (u == me) {
                throw new Fail("不能访问自己");
            }
            if (!"1".equals(me.stealth)) {
                edge(visits, me.id, u.id, true);
            }
            return null;
        });

        // messages
        apis.put("user/get_basic_info", r -> {
            r.me();
            JsonArray a = new JsonArray();
            for (String id : r.s("ids").split(",")) {
                User u = id.matches("\\d+") ? users.get(Integer.parseInt(id)) : null;
                if (u != null) {
                    JsonObject o = obj("id", id, "nickname", u.s("nickname"), "age", age(u), "sex", "" + u.sex);
                    o.addProperty("avatar", u.avatar);
                    a.add(o);
                }
            }
            return a;
        });

        // moments, topics, comments
        apis.put("moments/info", r -> {
            User me = r.me();
            String type = r.s("type");
            Predicate<Moment> which;
            if ("1".equals(type)) {
                which = m -> !me.s("workingcity").isEmpty() && me.s("workingcity").equals(users.get(m.uid).s("workingcity"));
            } else if ("3".equals(type)) {
                which = m -> related(follows, me.id, m.uid);
            } else {
                which = m -> true;
            }
            boolean header = r.p.containsKey("pag");
            JsonObject d = list(System.currentTimeMillis() / 1000, moments(me, which, r, header ? "pag" : "page"));
            JsonObject today = obj("today_tid", "", "today_tname", "", "today_tpic", "");
            for (JsonElement e : data.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                if (t.has("today") && t.get("today").getAsBoolean()) {
                    today = obj("today_tid", t.get("t_id").getAsString(), "today_tname", t.get("t_name").getAsString(),
                            "today_tpic", t.get("t_pics").getAsString());
                }
            }
            d.add("topic_info", today);
            d.addProperty("msg", "");
            return d;
        });
        apis.put("moments/someone_info", r -> {
            User me = r.me(), u = r.user("id");
            JsonObject head = obj("uid", "" + u.id, "nickname", u.s("nickname"));
            head.addProperty("avatar", u.avatar);
            head.addProperty("wallpaper", u.wallpaper);
            JsonArray users = new JsonArray();
            users.add(head);
            JsonArray list = new JsonArray();
            if (!blocked(me.id, u.id)) {
                List<Moment> all = moments.values().stream().filter(m -> m.uid == u.id)
                        .sorted((a, b) -> b.mid - a.mid).collect(Collectors.toList());
                for (Moment m : page(all, r, "page")) {
                    JsonArray cs = comments(m);
                    JsonObject o = obj("mid", "" + m.mid, "words", m.words, "pics", m.pics, "thumb_pics", m.thumbs,
                            "publish_time", date(m.time, "dd/MM"), "count_comments", "" + cs.size(),
                            "count_thumbs", "" + likes.getOrDefault(m.mid, Set.of()).size(),
                            "count_pic", "" + (m.pics.isEmpty() ? 0 : m.pics.split(",").length));
                    o.add("comments", cs);
                    list.add(o);
                }
            }
            JsonObject d = new JsonObject();
            d.add("user_info", users);
            d.add("moments_info", list);
            return d;
        });
        apis.put("moments/moments_detail", r -> {
            User me = r.me();
            Moment m = moments.get(r.i("mid", -1));
            if (m == null || !users.containsKey(m.uid) || blocked(me.id, m.uid)) {
                throw new Fail("该动态不存在");
            }
            return moment(m, me);
        });
        apis.put("moments/thumbs_up", r -> {
            User me = r.me();
            Moment m = moments.get(r.i("mid", -1));
            if (m == null || blocked(me.id, m.uid)) {
                throw new Fail("该动态不存在");
            }
            Set<Integer> set = likes.computeIfAbsent(m.mid, k -> new LinkedHashSet<>());
            if (!set.remove(me.id)) {
                set.add(me.id);
            }
            return obj("is_thumbs_up", set.contains(me.id) ? "1" : "2", "count_thumbs_up", "" + set.size());
        });
        apis.put("moments/del", r -> {
            User me = r.me();
            Moment m = moments.get(r.i("mid", -1));
            if (m == null || m.uid != me.id) {
                throw new Fail("只能删除自己的动态");
            }
            moments.remove(m.mid);
            comments.values().removeIf(c -> c.mid == m.mid);
            likes.remove(m.mid);
            r.msg = "删除成功";
            return null;
        });
        apis.put("moments/publish_comments", r -> {
            User me = r.me();
            Moment m = moments.get(r.i("mid", -1));
            if (m == null) {
                throw new Fail("该动态不存在");
            }
            if (r.s("content").isEmpty()) {
                throw new Fail("评论内容不能为空");
            }
            if (related(blacks, m.uid, me.id)) {
                throw new Fail("您已被对方拉黑");
            }
            Comment c = new Comment();
            c.cid = nextComment++;
            c.mid = m.mid;
            c.uid = me.id;
            c.content = r.s("content");
            c.time = System.currentTimeMillis();
            Comment parent = comments.get(r.i("cid", -1));
            if (parent != null && parent.mid == m.mid) {
                c.pid = parent.cid;
                c.puid = parent.uid;
            }
            comments.put(c.cid, c);
            r.msg = "评论成功";
            return comment(c);
        });
        apis.put("moments/del_comment", r -> {
            User me = r.me();
            Comment c = comments.get(r.i("cid", -1));
            Moment m = c == null ? null : moments.get(c.mid);
            if (c == null || (c.uid != me.id && (m == null || m.uid != me.id))) {
                throw new Fail("只能删除自己的评论");
            }
            comments.remove(c.cid);
            return null;
        });
        apis.put("moments/upload", r -> {
            r.me();
            List<String> pics = new ArrayList<>(), thumbs = new ArrayList<>();
            for (Part part : r.files) {
                String name = file(part.bytes, ext(part));
                pics.add(FILE_BASE + name);
                thumbs.add(FILE_BASE + thumbnail(name));
            }
            if (pics.isEmpty()) {
                throw new Fail("没有上传图片");
            }
            return obj("pics", String.join(",", pics), "thumb_pics", String.join(",", thumbs));
        });
        apis.put("moments/publish_moments", r -> {
            User me = r.me();
            if (r.s("content").isEmpty() && r.s("pics").isEmpty()) {
                throw new Fail("内容不能为空");
            }
            Moment m = new Moment();
            m.mid = nextMoment++;
            m.uid = me.id;
            m.words = r.s("content");
            m.pics = r.s("pics");
            m.thumbs = r.s("thumb_pics").isEmpty() ? m.pics : r.s("thumb_pics");
            m.tid = topic(r.s("tid")) == null ? null : r.s("tid");
            m.time = System.currentTimeMillis();
            moments.put(m.mid, m);
            r.msg = "发布成功";
            return obj("mid", "" + m.mid);
        });
        apis.put("moments/getTopics", r -> {
            r.me();
            return list(System.currentTimeMillis() / 1000, operatorPage("topics", r));
        });
        apis.put("moments/getTopicInfo", r -> {
            User me = r.me();
            JsonObject t = topic(r.s("tid"));
            if (t == null) {
                throw new Fail("话题不存在");
            }
            JsonArray head = new JsonArray();
            head.add(t);
            JsonObject d = list(System.currentTimeMillis(), moments(me, m -> t.get("t_id").getAsString().equals(m.tid), r, "page"));
            d.add("topicinfo", head);
            return d;
        });

        // feedback, report
        apis.put("feedback/report", r -> {
            User me = r.me();
            r.user("objid");
            JsonObject o = obj("objid", r.s("objid"), "type", r.s("type"), "content", r.s("content"), "pics", r.s("pics"));
            o.addProperty("uid", me.id);
            reports.add(o);
            r.msg = "举报成功";
            return null;
        });
        apis.put("feedback/submit", r -> {
            User me = r.me();
            if (r.s("content").isEmpty()) {
                throw new Fail("反馈内容不能为空");
            }
            JsonObject o = obj("content", r.s("content"), "contact", r.s("contact"), "pics", r.s("pics"));
            o.addProperty("uid", me.id);
            feedback.add(o);
            r.msg = "提交成功";
            return null;
        });

        // files
        apis.put("file/upload", r -> {
            r.me();
            Part part = onePart(r);
            return obj("file_url", FILE_BASE + file(part.bytes, ext(part)));
        });
        apis.put("file/wallpaper", r -> {
            User me = r.me();
            Part part = onePart(r);
            me.wallpaper = FILE_BASE + file(part.bytes, ext(part));
            return obj("wallpaper", me.wallpaper);
        });
        apis.put("picture/upload", r -> {
            User me = r.me();
            JsonArray a = new JsonArray();
            for (Part part : r.files) {
                String url = FILE_BASE + file(part.bytes, ext(part));
                me.photos.put(nextPhoto++, url);
                a.add(url);
            }
            if (a.isEmpty()) {
                throw new Fail("没有上传图片");
            }
            return a;
        });
        apis.put("picture/del_pic", r -> {
            if (r.me().photos.remove(r.i("id", -1)) == null) {
                throw new Fail("照片不存在");
            }
            return null;
        });
        apis.put("picture/set_avatar", r -> {
            User me = r.me();
            String url = me.photos.get(r.i("id", -1));
            if (url == null) {
                throw new Fail("照片不存在");
            }
            me.avatar = url;
            return null;
        });

        // membership
        apis.put("user/plus", r -> {
            r.me();
            return data.get("vip_packages");
        });
        apis.put("payment/pluspay", r -> {
            r.me();
            throw new Fail(0, "支付暂不可用", obj("retmsg", "支付暂不可用"));
        });

        // operator content
        apis.put("activity/backinfo", r -> data.get("activities"));
        apis.put("specialarea/areas", r -> {
            r.me();
            return operatorPage("areas", r);
        });
    }

    /** A smaller copy of an uploaded image; the original itself when it can't be read as one. */
    static String thumbnail(String name) throws Exception {
        BufferedImage img = ImageIO.read(filesDir.resolve(name).toFile());
        if (img == null) {
            return name;
        }
        int w = Math.min(200, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_FAST), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return file(out.toByteArray(), "_t.jpg");
    }
}

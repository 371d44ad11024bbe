// Stand-in for the app's servers (api-main.example, api-backup.example, tipsapp.example,
// appserver.example, billing-api.example, app-backend.example), which cannot be had here.
// Plain JDK, no dependency. Started by stubs/server/start.sh; the JVM under test reaches it through
// -Djdk.net.hosts.file=stubs/hosts and trusts its certificate through
// -Djavax.net.ssl.trustStore=stubs/server/.run/truststore.p12 (password changeit).
//
// It listens on 127.0.0.1:80 (http) and :443 (https) and answers what the app sends:
//   POST /api/newapi.php, /apps/app/api/newapi.php   function=getData: the day's data (data.json)
//   POST /api/secure/vip/dev/cpapi_v2.php            data={"function":...}: accounts, chest, credits
//   GET  /tracker/tracker.php?data={...}              records each action (GET /stub/tracker-log lists them)
//   GET  the html pages of data.json "pages", and /images/<name>.png (a plain generated picture)
// Tips, articles, settings and banners come from data.json with days relative to today; accounts,
// tokens, credits, purchases and receipts are kept in memory while the server runs.
//
// A small HTTP/1.1 server of its own on sockets rather than com.sun.net.httpserver: the tracker
// request puts raw JSON ({"...":...}) in the URL, which the JDK's HttpServer refuses with 400.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("d-M-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    // the chest's days are Bucharest days, as ChestMenuFragment reads them (its today ends at midnight in
    // Bucharest; on the machine's UTC day it would show today's games as begun from 22:00 UTC on)
    static final ZoneId CHEST_ZONE = ZoneId.of("Europe/Bucharest");

    static Map<String, Object> data;
    static final Object lock = new Object();
    static final List<Object> trackerLog = new ArrayList<>();
    static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    // test switch (GET /stub/mode?getData=ok|bad|down|maindown&app_version=N&http=down&games=none; no
    // parameter = reset): bad = invalid JSON, down = HTTP 500 on main and backup, maindown = on main
    // only; app_version overrides settings.app_version; http=down answers getData over plain http
    // with HTTP 500 (a network that spoils cleartext); games=none gives the chest no games
    static volatile String getDataMode = "ok";
    static volatile String appVersion = null;
    static volatile boolean httpDown, noGames;

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/server");
        data = Json.obj(Json.parse(Files.readString(dir.resolve("data.json"))));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve(".run/server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ServerSocket http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress("127.0.0.1", 80));
        ServerSocket https = ssl.getServerSocketFactory().createServerSocket();
        https.setReuseAddress(true);
        https.bind(new InetSocketAddress("127.0.0.1", 443));

        ExecutorService pool = Executors.newCachedThreadPool();
        for (ServerSocket ss : new ServerSocket[] {http, https}) {
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = ss.accept();
                        pool.execute(() -> serve(s));
                    } catch (IOException e) {
                        log("accept: " + e);
                    }
                }
            });
            t.start();
        }
        Files.writeString(dir.resolve(".run/server.pid"), ProcessHandle.current().pid() + "\n");
        log("listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    static void log(String s) {
        System.out.println(LocalTime.now().withNano(0) + " " + s);
    }

    // ---------------------------------------------------------------- HTTP

    static final class Request {
        String method, host, path;
        boolean tls;
        Map<String, String> params = new LinkedHashMap<>();
    }

    static final class Response {
        int code;
        String type;
        byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Response json(Object o) {
        return new Response(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Response text(int code, String type, String s) {
        return new Response(code, type, s.getBytes(StandardCharsets.UTF_8));
    }

    /** One request per connection: the answer says Connection: close. */
    static void serve(Socket s) {
        try (s) {
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            // An empty first line closes the connection without an answer, where HTTP/1.1 asks a
            // server to skip at least one empty line before the request line and read on.
            if (line == null || line.isEmpty())
                return;
            // The request line must split on single spaces into exactly three parts; the third
            // part, the HTTP version, is never read, so every answer is written as HTTP/1.1
            // whatever the client sent.
            String[] rl = line.split(" ");
            Request req = new Request();
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                // Header names are lower-cased, as HTTP treats them case-insensitively, but a
                // repeated header keeps only its last value instead of being combined, and a
                // header line without a colon is skipped.
                if (c > 0)
                    headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            Response res;
            if (rl.length != 3) {
                res = text(400, "text/plain", "bad request line");
            } else {
                req.method = rl[0];
                req.tls = s instanceof SSLSocket;
                req.host = headers.getOrDefault("host", "");
                String target = rl[1];
                int q = target.indexOf('?');
                req.path = q < 0 ? target : target.substring(0, q);
                if (q >= 0)
                    parseForm(target.substring(q + 1), req.params);
                // Only Content-Length frames a body in this stub. A request sent with
                // Transfer-Encoding: chunked, which HTTP/1.1 allows, is taken as having no body,
                // and a request carrying Expect: 100-continue never gets a 100 answer.
                byte[] body = readBody(in, headers);
                // The body is parsed as form data whatever its Content-Type. Its pairs go into the
                // same map as the query's, so a key in both keeps the body's value.
                if (body.length > 0)
                    parseForm(new String(body, StandardCharsets.UTF_8), req.params);
                try {
                    res = handle(req);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    res = text(500, "text/plain", "server error: " + e);
                }
                log(req.method + " " + req.host + req.path + (req.params.containsKey("function") ? " function=" + req.params.get("function") : "")
                        + (req.params.containsKey("data") ? " data=" + req.params.get("data") : "") + " -> " + res.code);
            }
            // Every status other than 200 gets the reason phrase Error rather than its standard
            // one (Not Found for 404). HTTP/1.1 lets clients ignore the phrase and go by the
            // number.
            String head = "HTTP/1.1 " + res.code + " " + (res.code == 200 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + res.type + "\r\n"
                    + "Content-Length: " + res.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(res.body);
            out.flush();
        } catch (Exception e) {
            if (!String.valueOf(e.getMessage()).contains("terminated the handshake"))   // start.sh's port probe
                log("connection: " + e);
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        // A bare LF ends a line as well as CRLF. Bytes are read as ISO-8859-1, so a UTF-8 header
        // value arrives as one char per byte.
        while ((c = in.read()) != -1 && c != '\n') {
            if (b.size() > 65536)
                throw new IOException("line too long");
            b.write(c);
        }
        if (c == -1 && b.size() == 0)
            return null;
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            // URLDecoder throws on a malformed escape such as %zz, so here the text is kept
            // undecoded instead; '+' still turns into a space, as form encoding has it.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Response handle(Request req) throws IOException {
        String p = req.path;
        switch (p) {
            case "/api/newapi.php":
            case "/apps/app/api/newapi.php":
                if (!"getData".equals(req.params.get("function")))
                    return json(status("400", "Unknown function."));
                if (getDataMode.equals("down") || getDataMode.equals("maindown") && p.equals("/api/newapi.php") || httpDown && !req.tls)
                    return text(500, "text/plain", "server down (stub mode)");
                if (getDataMode.equals("bad"))
                    return text(200, "application/json", "{\"results\": <html>");
                return json(Map.of("results", getData()));
            case "/stub/mode":
                getDataMode = req.params.getOrDefault("getData", "ok");
                appVersion = req.params.get("app_version");
                httpDown = "down".equals(req.params.get("http"));
                noGames = "none".equals(req.params.get("games"));
                return json(Map.of("getData", getDataMode, "app_version", String.valueOf(appVersion)));
            case "/api/secure/vip/dev/cpapi_v2.php":
                return json(chest(req.params.get("data")));
            case "/tracker/tracker.php":
                return json(tracker(req.params.get("data")));
            case "/stub/tracker-log":
                synchronized (trackerLog) {
                    return json(new ArrayList<>(trackerLog));
                }
        }
        Object page = Json.obj(data.get("pages")).get(p);
        if (page != null)
            return text(200, "text/html; charset=utf-8", (String) page);
        if (p.startsWith("/images/") && p.endsWith(".png"))
            return new Response(200, "image/png", image(p.substring(8, p.length() - 4)));
        return text(404, "text/plain", "not found: " + p);
    }

    static Map<String, Object> status(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status_code", code);
        m.put("message", message);
        return m;
    }

    // ---------------------------------------------------------------- getData

    static Map<String, Object> getData() {
        LocalDate today = LocalDate.now();
        Map<String, Object> tips = Json.obj(data.get("tips"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("banners", Map.of("smart_banners", data.get("banners")));
        Map<String, Object> settings = new LinkedHashMap<>(Json.obj(data.get("settings")));
        if (appVersion != null)
            settings.put("app_version", Integer.parseInt(appVersion));
        r.put("settings", settings);
        int vipToday = 0;
        for (Object day : Json.list(tips.get("vip")))
            if (Json.num(Json.obj(day).get("day")) == 0)
                vipToday += Json.list(Json.obj(day).get("tips")).size();
        r.put("vip_count", vipToday);
        for (String list : new String[] {"matches", "special", "tomorrow", "sure", "super", "doubles"})
            r.put(list, tipList(Json.list(tips.get(list)), today, null));
        List<Object> analysis = new ArrayList<>();
        for (Object o : Json.list(data.get("analysis")))
            analysis.add(article(Json.obj(o), today));
        r.put("analysis", analysis);
        r.put("syndicate", data.get("syndicate"));
        return r;
    }

    /** Days newest first; a day not in unlocked (when given) from today on has its predictions withheld. */
    static List<Object> tipList(List<Object> days, LocalDate today, Set<LocalDate> unlocked) {
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (Object d : days)
            sorted.add(Json.obj(d));
        sorted.sort((a, b) -> Long.compare(Json.num(b.get("day")), Json.num(a.get("day"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : sorted) {
            LocalDate date = today.plusDays(Json.num(d.get("day")));
            boolean withheld = unlocked != null && !date.isBefore(today) && !unlocked.contains(date);
            for (Object t : Json.list(d.get("tips")))
                out.add(tip(Json.obj(t), date, withheld));
        }
        return out;
    }

    static Map<String, Object> tip(Map<String, Object> t, LocalDate date, boolean withheld) {
        LocalDateTime when = LocalDateTime.of(date, LocalTime.parse((String) t.get("hour")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", t.get("title"));
        m.put("newLeague", t.get("newLeague"));
        m.put("time", when.format(TIME));
        m.put("timestamp", String.valueOf(when.atZone(ZoneId.systemDefault()).toEpochSecond()));
        m.put("prediction", withheld ? "?" : t.get("prediction"));
        m.put("odd", t.get("odd"));
        m.put("score", t.getOrDefault("score", "?"));
        m.put("win", t.getOrDefault("win", "-1"));
        m.put("star", t.getOrDefault("star", "3"));
        m.put("percent", Json.num(t.getOrDefault("percent", 0L)));
        m.put("trust", t.getOrDefault("trust", "50"));
        m.put("sport", Json.num(t.getOrDefault("sport", 1L)));
        if (t.containsKey("rate"))
            m.put("rate", t.get("rate"));
        return m;
    }

    static Map<String, Object> article(Map<String, Object> a, LocalDate today) {
        LocalDateTime when = LocalDateTime.of(today.plusDays(Json.num(a.get("day"))), LocalTime.parse((String) a.get("hour")));
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[] {"team_1", "team_2", "score", "image_1", "image_2", "debug"})
            m.put(k, a.get(k));
        m.put("time", when.format(TIME));
        List<Object> paragraphs = new ArrayList<>();
        for (Object o : Json.list(a.get("paragraphs"))) {
            Map<String, Object> p = Json.obj(o);
            Map<String, Object> q = new LinkedHashMap<>();
            q.put("type", p.get("type"));
            q.put("active", p.getOrDefault("active", "1"));
            q.put("content_text", p.getOrDefault("text", ""));
            // html paragraphs travel base64-encoded, as the article screen decodes them
            q.put("content_web", Base64.getEncoder().encodeToString(((String) p.getOrDefault("html", "")).getBytes(StandardCharsets.UTF_8)));
            paragraphs.add(q);
        }
        m.put("paragraphs", paragraphs);
        return m;
    }

    // ---------------------------------------------------------------- tracker

    static Map<String, Object> tracker(String d) {
        if (d == null)
            return Map.of("status", "400");
        Object entry;
        try {
            entry = Json.parse(d);
        } catch (RuntimeException e) {
            entry = d;
        }
        synchronized (trackerLog) {
            trackerLog.add(entry);
        }
        return Map.of("status", "200");
    }

    // ---------------------------------------------------------------- accounts and chest

    static final class Account {
        String username;       // null for a device known only by its serial
        String passHash;
        int credits;
        Set<LocalDate> unlocked = new TreeSet<>();
        List<Map<String, Object>> transactions = new ArrayList<>();   // time_created of each purchase
    }

    static final Map<String, Account> users = new HashMap<>();     // lower-case user name
    static final Map<String, Account> devices = new HashMap<>();   // serial
    static final Map<String, Account> tokens = new HashMap<>();
    static final Set<String> receipts = new LinkedHashSet<>();

    static Map<String, Object> chest(String d) {
        Map<String, Object> q;
        try {
            q = Json.obj(Json.parse(d));
        } catch (RuntimeException e) {
            return status("400", "Invalid request.");
        }
        String f = String.valueOf(q.get("function"));
        synchronized (lock) {
            switch (f) {
                case "register": return register(q);
                case "signin": return signin(q);
                case "resetpass": return resetpass(q);
                case "checkin": return withAccount(q, a -> answer(a, (String) q.get("token"), "OK"));
                case "consume": return withAccount(q, a -> consume(a, q));
                case "add": return withAccount(q, a -> add(a, q));
                case "transfer": return transfer(q);
                default: return status("400", "Unknown function.");
            }
        }
    }

    interface AccountAction {
        Map<String, Object> run(Account a);
    }

    static Map<String, Object> withAccount(Map<String, Object> q, AccountAction action) {
        Object token = q.get("token");
        if (token != null) {
            Account a = tokens.get(String.valueOf(token));
            return a == null ? status("401", "Your session has expired. Please log in again.") : action.run(a);
        }
        Object serial = q.get("serial");
        if (serial == null || String.valueOf(serial).isEmpty())
            return status("400", "No account or device was named.");
        return action.run(devices.computeIfAbsent(String.valueOf(serial), s -> new Account()));
    }

    static String hash(String pass) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newToken(Account a) {
        byte[] b = new byte[20];
        random.nextBytes(b);
        String t = HexFormat.of().formatHex(b);
        tokens.put(t, a);
        return t;
    }

    static Map<String, Object> register(Map<String, Object> q) {
        String user = String.valueOf(q.get("user")).trim();
        String pass = String.valueOf(q.get("pass"));
        if (q.get("user") == null || q.get("pass") == null || user.length() < 4 || pass.length() < 4)
            return status("400", "The user name and the password need at least 4 characters each.");
        if (users.containsKey(user.toLowerCase()))
            return status("409", "The user name \"" + user + "\" is already taken. Please choose another one.");
        Account a = new Account();
        a.username = user;
        a.passHash = hash(pass);
        users.put(user.toLowerCase(), a);
        return answer(a, newToken(a), "Your account was created.");
    }

    static Map<String, Object> signin(Map<String, Object> q) {
        Account a = users.get(String.valueOf(q.get("user")).trim().toLowerCase());
        if (a == null)
            return status("404", "There is no account with this user name.");
        if (!a.passHash.equals(hash(String.valueOf(q.get("pass")))))
            return status("401", "Wrong password. Please try again.");
        return answer(a, newToken(a), "Welcome back, " + a.username + "!");
    }

    static Map<String, Object> resetpass(Map<String, Object> q) {
        Account a = q.get("token") == null ? null : tokens.get(String.valueOf(q.get("token")));
        if (a == null || a.username == null)
            return status("401", "Please log in to change your password.");
        String pass = String.valueOf(q.get("pass"));
        if (q.get("pass") == null || pass.length() < 4)
            return status("400", "The password needs at least 4 characters.");
        a.passHash = hash(pass);
        tokens.values().removeIf(x -> x == a);   // other sessions end with the old password
        return answer(a, newToken(a), "Your password was changed.");
    }

    static Map<String, Object> consume(Account a, Map<String, Object> q) {
        LocalDate day;
        try {
            day = LocalDate.parse(String.valueOf(q.get("day")), DAY_IN);
        } catch (RuntimeException e) {
            return status("400", "Invalid day.");
        }
        if (a.unlocked.contains(day))
            return status("200", "The games of " + day.format(DAY) + " are already unlocked.");
        int games = 0;
        LocalDate today = LocalDate.now(CHEST_ZONE);
        for (Object o : Json.list(Json.obj(data.get("tips")).get("vip"))) {
            Map<String, Object> d = Json.obj(o);
            if (today.plusDays(Json.num(d.get("day"))).equals(day))
                games += Json.list(d.get("tips")).size();
        }
        if (games == 0)
            return status("404", "There are no VIP games on " + day.format(DAY) + ".");
        int cost = price(games);
        if (cost > a.credits)
            return status("402", "Not enough credits: unlocking " + day.format(DAY) + " costs " + cost
                    + " credits and you have " + a.credits + ". Please buy more credits.");
        a.credits -= cost;
        a.unlocked.add(day);
        return status("200", "Unlocked " + games + " games for " + cost + " credits.");
    }

    /** The chest's prices: a count without its own price takes the next higher listed one, else "max". */
    static int price(int games) {
        Map<String, Object> prices = Json.obj(Json.obj(data.get("chest")).get("prices"));
        int max = Integer.parseInt(String.valueOf(prices.get("max")));
        if (max == 0)
            return 0;
        for (int i = games; i <= 50; i++)
            if (prices.containsKey("" + i))
                return Integer.parseInt(String.valueOf(prices.get("" + i)));
        return max;
    }

    static Map<String, Object> add(Account a, Map<String, Object> q) {
        Object receipt = q.get("receipt");
        if (receipt == null || String.valueOf(receipt).isEmpty())
            return status("400", "The purchase has no receipt.");
        if (receipts.contains(String.valueOf(receipt)))
            return status("200", "This purchase was already added.");
        int n;
        try {
            n = Integer.parseInt(String.valueOf(q.get("nocredits")).trim());
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n <= 0)
            return status("400", "The purchase names no credits.");
        receipts.add(String.valueOf(receipt));
        a.credits += n;
        a.transactions.add(Map.of("time_created", String.valueOf(System.currentTimeMillis() / 1000)));
        return status("200", n + " credits were added to your account.");
    }

    static Map<String, Object> transfer(Map<String, Object> q) {
        Account a = q.get("token") == null ? null : tokens.get(String.valueOf(q.get("token")));
        if (a == null)
            return status("401", "Please log in to restore your credits.");
        Object serial = q.get("serial");
        Account dev = serial == null ? null : devices.get(String.valueOf(serial));
        if (dev == null || dev.credits == 0)
            return status("404", "There are no credits to restore for this device.");
        int n = dev.credits;
        a.credits += n;
        a.unlocked.addAll(dev.unlocked);
        a.transactions.addAll(dev.transactions);
        dev.credits = 0;
        dev.unlocked.clear();
        dev.transactions.clear();
        return status("200", n + " credits were transferred to your account.");
    }

    /** The chest's state of an account, as checkin, signin, register and resetpass answer it. */
    static Map<String, Object> answer(Account a, String token, String message) {
        Map<String, Object> m = status("200", message);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", a.username == null ? "null" : a.username);
        user.put("credits", a.credits);
        if (token != null) {
            user.put("token", token);
            m.put("token", token);
        }
        m.put("user", user);
        m.put("games", noGames ? List.of() : tipList(Json.list(Json.obj(data.get("tips")).get("vip")), LocalDate.now(CHEST_ZONE), a.unlocked));
        List<Object> purchases = new ArrayList<>();
        for (LocalDate d : a.unlocked)
            purchases.add(Map.of("day", d.format(DAY)));
        m.put("purchases", purchases);
        m.put("transactions", new ArrayList<>(a.transactions));
        m.put("settings", data.get("chest"));
        return m;
    }

    // ---------------------------------------------------------------- images

    /** A plain picture for any name: banners wide, the rest square, colour from the name. */
    static byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            boolean wide = n.startsWith("banner");
            BufferedImage img = new BufferedImage(wide ? 640 : 96, wide ? 100 : 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Color.getHSBColor((n.hashCode() & 0xffff) / 65535f, 0.6f, 0.7f);
            g.setColor(c.darker());
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(c);
            g.fillRect(6, 6, img.getWidth() - 12, img.getHeight() - 12);
            g.dispose();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return b.toByteArray();
        });
    }

    // ---------------------------------------------------------------- JSON

    /** Just enough JSON: objects to LinkedHashMap, arrays to List, numbers to Long or Double. */
    static final class Json {

        @SuppressWarnings("unchecked")
        static Map<String, Object> obj(Object o) {
            return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
        }

        @SuppressWarnings("unchecked")
        static List<Object> list(Object o) {
            return o == null ? new ArrayList<>() : (List<Object>) o;
        }

        static long num(Object o) {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
        }

        static Object parse(String s) {
            int[] i = {0};
            Object v = value(s, i);
            ws(s, i);
            if (i[0] != s.length())
                throw new IllegalArgumentException("JSON: trailing text at " + i[0]);
            return v;
        }

        static void ws(String s, int[] i) {
            while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0])))
                i[0]++;
        }

        static Object value(String s, int[] i) {
            ws(s, i);
            if (i[0] >= s.length())
                throw new IllegalArgumentException("JSON: unexpected end");
            char c = s.charAt(i[0]);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i[0]++;
                ws(s, i);
                if (s.charAt(i[0]) == '}') {
                    i[0]++;
                    return m;
                }
                while (true) {
                    ws(s, i);
                    String k = string(s, i);
                    ws(s, i);
                    expect(s, i, ':');
                    m.put(k, value(s, i));
                    ws(s, i);
                    if (s.charAt(i[0]) == ',') {
                        i[0]++;
                        continue;
                    }
                    expect(s, i, '}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i[0]++;
                ws(s, i);
                if (s.charAt(i[0]) == ']') {
                    i[0]++;
                    return l;
                }
                while (true) {
                    l.add(value(s, i));
                    ws(s, i);
                    if (s.charAt(i[0]) == ',') {
                        i[0]++;
                        continue;
                    }
                    expect(s, i, ']');
                    return l;
                }
            }
            if (c == '"')
                return string(s, i);
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i[0])) {
                    i[0] += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i[0];
            // The number scan takes any run of these characters, which is looser than JSON: a
            // leading + or leading zeros (+5, 007) and a trailing point (1.) pass, since
            // Long.valueOf and Double.valueOf accept them, while JSON rejects them.
            while (i[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(i[0])) >= 0)
                i[0]++;
            String n = s.substring(start, i[0]);
            if (n.isEmpty())
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            if (n.contains(".") || n.contains("e") || n.contains("E"))
                return Double.valueOf(n);
            try {
                return Long.valueOf(n);
            } catch (NumberFormatException e) {
                // Integers beyond the long range, which JSON allows, fall back to Double and lose
                // exactness past 2^53.
                return Double.valueOf(n);
            }
        }

        static void expect(String s, int[] i, char c) {
            if (i[0] >= s.length() || s.charAt(i[0]) != c)
                throw new IllegalArgumentException("JSON: expected '" + c + "' at " + i[0]);
            i[0]++;
        }

        static String string(String s, int[] i) {
            expect(s, i, '"');
            StringBuilder b = new StringBuilder();
            while (true) {
                // Raw control characters inside a string are kept, where JSON requires them
                // escaped. A string with no closing quote runs off the end with
                // StringIndexOutOfBoundsException, a RuntimeException that the callers of parse
                // catch.
                char c = s.charAt(i[0]++);
                if (c == '"')
                    return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i[0]++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16));
                        i[0] += 4;
                        break;
                    // An escape JSON does not define, such as \x, gives the bare character instead
                    // of an error. The escapes \" \\ and \/ also land here and give the right
                    // character.
                    default: b.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        static void write(Object o, StringBuilder b) {
            if (o == null) {
                b.append("null");
            } else if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first)
                        b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object v : (List<?>) o) {
                    if (!first)
                        b.append(',');
                    first = false;
                    write(v, b);
                }
                b.append(']');
            } else if (o instanceof String) {
                String s = (String) o;
                b.append('"');
                for (int k = 0; k < s.length(); k++) {
                    char c = s.charAt(k);
                    if (c == '"' || c == '\\')
                        b.append('\\').append(c);
                    else if (c == '\n')
                        b.append("\\n");
                    else if (c < 0x20 || c > 0x7e)
                        b.append(String.format("\\u%04x", (int) c));
                    else
                        b.append(c);
                }
                b.append('"');
            } else if (o instanceof Double) {
                double d = (Double) o;
                // A Double with no fraction is written as an integer, so 2.0 goes out as 2 and
                // reads back as a Long. Other values use Java's text, such as 2.5 or 1.0E-5, which
                // JSON accepts.
                b.append(d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d));
            } else {
                b.append(o);
            }
        }
    }
}

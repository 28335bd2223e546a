// Stand-in for the app's results service, used by the tests and the start on this machine.
// It answers every host of the app alike (stubs/hosts points them all at 127.0.0.1), over http on
// port 80 (through a relay that percent-encodes the UTF-8 bytes of its request lines) and https
// on 443, routing on the path. Each query is decoded as the app encodes it, filtered, sorted and
// paged over the data set in stubs/data (or the folder named by the system property
// standin.data), and answered in the flat JSON form the app's ParseJason reads.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import standin.RaceData.Category;
import standin.RaceData.Entrant;
import standin.RaceData.Event;
import standin.RaceData.Heat;
import standin.RaceData.Reading;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves results requests from the RaceData loaded in start(), which must run before any request,
 * since every route reads the static data field. start() binds the https server, a plain http
 * server on a free port and a relay on the http port that forwards to it. The "running" system
 * property, checked under the Properties lock, makes later calls return at once; if any bind
 * fails, the servers already started are stopped and an IllegalStateException is thrown. Each
 * request passes through handle, which drops it while down(true) is set, waits LATENCY ms or the
 * slow() delay, then lets route pick the answer by path. Answers are JSON arrays of flat objects,
 * generated PNG pictures, tiny MP4 files or HTML pages, with a 500 when routing throws. Tests
 * steer and inspect the server only through down, slow and received.
 */
public final class ResultsServer {

    // State lives in system properties (strings only), so it is shared by every class loader of
    // the JVM: Robolectric loads this class once per sandbox, but the ports can be bound only once.
    private static final String RUNNING = "standin.running";
    private static final String DOWN = "standin.down";
    private static final String SLOW = "standin.slow";
    private static final String RECEIVED = "standin.received.";
    private static final String SEPARATOR = "\u001e";
    // An answer comes after a network's delay, as on a device: a screen opened for it is laid out first.
    private static final long LATENCY = 40;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RESULTS_Q =
            Pattern.compile("^(\\d+)compspace(.*?)(?:spacespace)?LIMITspacespace(\\d+)(?:psicspace|spacespace)(\\d+)");
    private static final Pattern WHERE_Q =
            Pattern.compile("^(\\d+)compspace(\\d)SELECT.*?WHEREspacespace(\\w+?)spacespace(\\w+?)spaceEQUALS(.*)$");
    private static final Pattern NAMES_Q =
            Pattern.compile("^uppsicspace(.*)uppsicspacespacespaceuppsicspace(.*)uppsicspace$");

    private static RaceData data;

    private ResultsServer() {
    }

    /** Starts the server once per JVM: http on 127.0.0.1:80 and https on 127.0.0.1:443. */
    public static void start() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            if (properties.getProperty(RUNNING) != null) {
                return;
            }
            List<HttpServer> started = new ArrayList<>();
            try {
                data = RaceData.load(Paths.get(System.getProperty("standin.data", "stubs/data")));
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port("https", 443)), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
                for (HttpServer server : List.of(http, https)) {
                    server.createContext("/", ResultsServer::handle);
                    server.setExecutor(Executors.newFixedThreadPool(6, task -> {
                        Thread thread = new Thread(task, "standin-results");
                        thread.setDaemon(true);
                        return thread;
                    }));
                    // started from a daemon thread, so the dispatcher thread is a daemon too
                    daemon(server::start).join();
                    started.add(server);
                }
                relay(new ServerSocket(port("http", 80), 50, InetAddress.getByName("127.0.0.1")), http.getAddress().getPort());
                properties.setProperty(RUNNING, "127.0.0.1");
            } catch (Exception e) {
                started.forEach(server -> server.stop(0));
                throw new IllegalStateException("the stand-in results server could not start", e);
            }
        }
    }

    /**
     * The app puts the words typed into its search into the URL as they are, so the request line carries them as
     * UTF-8 bytes, which the JDK's server refuses. Each connection to the http port is passed on to the server with
     * each such byte percent-encoded; the app sends only GETs, so what it sends is request lines and headers alone.
     */
    private static void relay(ServerSocket front, int serverPort) {
        daemon(() -> {
            while (true) {
                try {
                    Socket app = front.accept();
                    Socket server = new Socket("127.0.0.1", serverPort);
                    daemon(() -> pump(app, server, true));
                    daemon(() -> pump(server, app, false));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pump(Socket from, Socket to, boolean encode) {
        try (from; to) {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] read = new byte[8192];
            for (int n; (n = in.read(read)) > 0; ) {
                ByteArrayOutputStream passed = new ByteArrayOutputStream();
                for (int i = 0; i < n; i++) {
                    int b = read[i] & 0xFF;
                    if (encode && b >= 0x80) {
                        passed.writeBytes(String.format("%%%02X", b).getBytes(StandardCharsets.US_ASCII));
                    } else {
                        passed.write(b);
                    }
                }
                out.write(passed.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // one side closed: both are closed
        }
    }

    /** Runs task on a daemon thread, started. */
    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task, "standin");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** While down, every request is dropped without an answer, so the app's reads fail. */
    public static void down(boolean down) {
        System.setProperty(DOWN, String.valueOf(down));
    }

    /** Answers to the paths that hold part come after ms milliseconds, as over a slow network; a null part ends it. */
    public static void slow(String part, long ms) {
        if (part == null) {
            System.clearProperty(SLOW);
        } else {
            System.setProperty(SLOW, ms + " " + part);
        }
    }

    /** The decoded q of each request received by MsgFromClient.php or Register.php, oldest first; for Event.png, the event. */
    public static List<String> received(String endpoint) {
        String kept = System.getProperty(RECEIVED + endpoint);
        return kept == null ? List.of() : List.of(kept.split(SEPARATOR, -1));
    }

    private static void keep(String endpoint, String q) {
        Properties properties = System.getProperties();
        synchronized (properties) {
            String kept = properties.getProperty(RECEIVED + endpoint);
            properties.setProperty(RECEIVED + endpoint, kept == null ? q : kept + SEPARATOR + q);
        }
    }

    private static int port(String scheme, int standard) {
        return Integer.getInteger("standin." + scheme + ".port", standard);
    }

    private static SSLContext tls() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/stand-in.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        // Builds the first engine now: the JDK's TLS tables must be set up before Robolectric puts
        // Conscrypt first among the providers (set up after it, they fail on its EC parameters).
        context.createSSLEngine();
        return context;
    }

    // ---- the exchange ----

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(JsonArray rows) {
            return new Answer(200, "text/html; charset=utf-8", GSON.toJson(rows).getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(int status, String type, String text) {
            return new Answer(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            if (Boolean.getBoolean(DOWN)) {
                return; // closed below with no answer at all
            }
            String[] slow = System.getProperty(SLOW, "").split(" ", 2);
            Thread.sleep(slow.length > 1 && exchange.getRequestURI().getRawPath().contains(slow[1]) ? Long.parseLong(slow[0]) : LATENCY);
            Answer answer;
            try {
                answer = route(exchange.getRequestURI().getRawPath(), params(exchange.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = Answer.text(500, "text/plain", "stand-in error: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Answer route(String path, Map<String, String> p) {
        Matcher m;
        if ((m = Pattern.compile("/tr/symbol/(\\d+)\\.png").matcher(path)).matches()) {
            int symbol = Integer.parseInt(m.group(1));
            boolean known = symbol > 0 && data.clubs.stream().anyMatch(c -> c.symbol == symbol);
            return known ? picture(symbol * 7919, 32, 32) : notFound();
        }
        if ((m = Pattern.compile("/tr/(\\d+)/Event\\.png").matcher(path)).matches()) {
            keep("Event.png", m.group(1));
            Event e = data.event(Integer.parseInt(m.group(1)));
            return e == null ? notFound() : picture(e.comp, 120, 80);
        }
        if ((m = Pattern.compile("/cust/race/images/(\\d+)/(.+)").matcher(path)).matches()) {
            String img = m.group(2);
            Entrant n = byAccess(m.group(1), x -> x.img.equals(img));
            return n == null ? notFound() : picture(n.ev.comp * 1000 + n.number, 60, 80);
        }
        if ((m = Pattern.compile("/video/videoapp/(\\d+)/(\\d+)\\.mp4").matcher(path)).matches()) {
            int bib = num(m.group(2));
            Entrant n = byAccess(m.group(1), x -> !x.video.isEmpty() && x.number == bib);
            return n == null ? notFound() : new Answer(200, "video/mp4", video(n));
        }
        if (path.startsWith("/results/berorim")) {
            return berorim(data.event(num(p.get("event"))), "H".equals(p.get("lan")));
        }
        if (path.startsWith("/results/statistic")) {
            return statistic(data.event(num(p.get("event1"))), data.event(num(p.get("event2"))), "H".equals(p.get("lan")));
        }
        if (path.startsWith("/results/map")) {
            return map(data.event(num(p.get("event"))), num(p.get("roll")), num(p.get("bib1")), num(p.get("bib2")));
        }
        String q = p.getOrDefault("q", "");
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "MainSmart.php":
                return mainSmart(num(p.get("organizer")));
            case "MainCustom.php":
                return Answer.json(eventRows(data.withPartner(data.event(num(p.get("comp"))))));
            case "serviceMain2.php":
                return eventPage(q, num(p.get("organizer")), "0", "0");
            case "serviceMainNew.php":
                return eventPage(q, num(p.get("organizer")), p.getOrDefault("Time", "0"), p.getOrDefault("Type", "0"));
            case "SELECTwhere1main.php":
                return eventsWhere(num(p.get("organizer")), e -> (e.date.substring(8, 10) + e.date.substring(5, 7) + e.date.substring(2, 4)).equals(q));
            case "SELECTwhere2main.php":
                return eventsByName(q, num(p.get("organizer")));
            case "sectionsAndRolls.php":
                return Answer.json(heatsAndCategories(num(p.get("comp")), num(p.get("comp2"))));
            case "serviceImp.php":
            case "select1Impl.php":
            case "select2Imp.php":
            case "select3Imp.php":
            case "select4Impl.php":
                return results(path.substring(path.lastIndexOf('/') + 1), q, num(p.get("comp2")));
            case "selectwhere.php":
                return searchWhere(q, num(p.get("comp2")));
            case "selectwhere1.php":
                return searchOneName(q, num(p.get("comp2")));
            case "BigSearch.php":
                return bigSearch(p);
            case "getFavorites.php":
                return favorites(num(p.get("comp")), num(p.get("comp2")), p.getOrDefault("data", ""), false);
            case "getFavorites2.php": // the map's: only those with a result, whose gaps it draws
                return favorites(num(p.get("comp")), num(p.get("comp2")), p.getOrDefault("data", ""), true);
            case "getWiners.php":
                return winners(q);
            case "join2.php":
                return splits(q);
            case "getCompetitors.php":
                return competitors(num(p.get("comp")), num(p.get("section")), num(p.get("sectionPlace")));
            case "MsgFromClient.php":
            case "Register.php":
                keep(path.substring(path.lastIndexOf('/') + 1), q.replace("space", " "));
                return Answer.text(200, "text/plain", "ok");
            default:
                return notFound();
        }
    }

    // ---- events ----

    private static Answer mainSmart(int organizer) {
        List<Event> events = data.withPartner(data.event(data.organizer(organizer).current));
        JsonArray rows = eventRows(events);
        rows.add(row("comp", 1));
        events.forEach(e -> e.heats.forEach(h -> rows.add(heatRow(h, false))));
        rows.add(row("comp", 2));
        events.forEach(e -> e.categories.forEach(c -> rows.add(categoryRow(c))));
        return Answer.json(rows);
    }

    /** q = "0compspace0 spacespaceLIMITspacespace{offset}psicspace{count}": a page of events, then the count row. */
    private static Answer eventPage(String q, int organizer, String year, String type) {
        Matcher m = Pattern.compile("LIMITspacespace(\\d+)psicspace(\\d+)").matcher(q);
        boolean limited = m.find();
        int offset = limited ? num(m.group(1)) : 0;
        int count = limited ? num(m.group(2)) : 10;
        List<Event> events = data.listed(organizer).stream()
                .filter(e -> year.equals("0") || String.valueOf(e.year()).equals(year))
                .filter(e -> type.equals("0") || e.Type.equals(type))
                .collect(Collectors.toList());
        JsonArray rows = eventRows(page(events, offset, count).stream().flatMap(e -> data.withPartner(e).stream()).collect(Collectors.toList()));
        rows.add(row("comp", 0, "description", String.valueOf(events.size())));
        return Answer.json(rows);
    }

    /** q = "{1|0}spacespace{name}": Latin as typed (convert2) or Hebrew letter codes (convert). */
    private static Answer eventsByName(String q, int organizer) {
        Matcher m = Pattern.compile("^(\\d)spacespace(.*)$").matcher(q);
        if (!m.matches()) {
            return Answer.json(new JsonArray());
        }
        boolean hebrew = m.group(1).equals("0");
        String needle = RaceData.fold(hebrew ? RaceData.hebrew(m.group(2)) : m.group(2).replace("blankblank", " "), hebrew);
        if (needle.isEmpty()) {
            return Answer.json(new JsonArray());
        }
        return eventsWhere(organizer, e -> RaceData.fold(e.description, hebrew).contains(needle));
    }

    /** The listed events for which the test holds for the event or its partner, each with its partner. */
    private static Answer eventsWhere(int organizer, Predicate<Event> test) {
        return Answer.json(eventRows(data.listed(organizer).stream()
                .filter(e -> data.withPartner(e).stream().anyMatch(test))
                .flatMap(e -> data.withPartner(e).stream())
                .collect(Collectors.toList())));
    }

    private static JsonArray heatsAndCategories(int comp, int comp2) {
        List<Event> events = new ArrayList<>();
        for (int c : new int[] {comp, comp2}) {
            Event e = c > 0 ? data.event(c) : null;
            if (e != null && !events.contains(e)) {
                events.add(e);
            }
        }
        JsonArray rows = new JsonArray();
        // heat rows carry the "Dimploma" key, which tells them from the categories after them
        events.forEach(e -> e.heats.forEach(h -> rows.add(heatRow(h, true))));
        events.forEach(e -> e.categories.forEach(c -> rows.add(categoryRow(c))));
        return rows;
    }

    // ---- results ----

    /** q = "{comp}compspace{filter}spacespaceLIMITspacespace{offset}(psic|space)space{count}". */
    private static Answer results(String endpoint, String q, int comp2) {
        Matcher m = RESULTS_Q.matcher(q);
        if (!m.find()) {
            return Answer.json(new JsonArray());
        }
        String[] filter = m.group(2).split("spacespace");
        Predicate<Entrant> test;
        switch (endpoint) {
            case "select1Impl.php":
                test = n -> n.heat.Rolls == num(filter[0]);
                break;
            case "select2Imp.php":
                test = n -> n.sex.equals(filter[0]);
                break;
            case "select3Imp.php":
                test = n -> n.heat.Rolls == num(filter[0]) && filter.length > 1 && n.sex.equals(filter[1]);
                break;
            case "select4Impl.php":
                test = n -> n.section() == num(filter[0]);
                break;
            default:
                test = n -> true;
        }
        List<Entrant> finishers = RaceData.finishers(data.entrants(num(m.group(1)), comp2));
        List<Entrant> matching = finishers.stream().filter(test).collect(Collectors.toList());
        JsonArray rows = entrantRows(page(matching, num(m.group(3)), num(m.group(4))));
        rows.add(row("chip", String.valueOf(matching.size()), "birth", String.valueOf(finishers.size())));
        return Answer.json(rows);
    }

    /** selectwhere.php: "WHERE col1 col2 = v1 v2", a bib twice or a first and a last name (Hebrew as letter codes when lang is 0). */
    private static Answer searchWhere(String q, int comp2) {
        Matcher m = WHERE_Q.matcher(q);
        if (!m.matches()) {
            return Answer.json(new JsonArray());
        }
        boolean hebrew = m.group(2).equals("0");
        Matcher names = NAMES_Q.matcher(m.group(5));
        Matcher bibs = Pattern.compile("^(.*)spacespace(.*)$").matcher(m.group(5));
        String[] values;
        if (names.matches()) {
            values = new String[] {names.group(1), names.group(2)};
        } else if (bibs.matches()) {
            values = new String[] {bibs.group(1), bibs.group(2)};
        } else {
            return Answer.json(new JsonArray());
        }
        Predicate<Entrant> first = same(m.group(3), hebrew ? RaceData.hebrew(values[0]) : values[0], hebrew);
        Predicate<Entrant> second = same(m.group(4), hebrew ? RaceData.hebrew(values[1]) : values[1], hebrew);
        return Answer.json(entrantRows(found(num(m.group(1)), comp2, first.and(second))));
    }

    /** selectwhere1.php: q = "{comp}compspace{lang}{name}", the entrants whose first or last name it is. */
    private static Answer searchOneName(String q, int comp2) {
        Matcher m = Pattern.compile("^(\\d+)compspace(\\d)(.*)$").matcher(q);
        if (!m.matches()) {
            return Answer.json(new JsonArray());
        }
        boolean hebrew = m.group(2).equals("0");
        String name = hebrew ? RaceData.hebrew(m.group(3)) : m.group(3);
        return Answer.json(entrantRows(found(num(m.group(1)), comp2, same("Fname", name, hebrew).or(same("Pname", name, hebrew)))));
    }

    private static Predicate<Entrant> same(String column, String value, boolean hebrew) {
        Function<Entrant, String> field = column.equals("Fname") ? n -> n.fname : column.equals("Pname") ? n -> n.pname : n -> String.valueOf(n.number);
        String wanted = RaceData.fold(value, hebrew);
        return n -> !wanted.isEmpty() && RaceData.fold(field.apply(n), hebrew).equals(wanted);
    }

    private static List<Entrant> found(int comp, int comp2, Predicate<Entrant> test) {
        return data.entrants(comp, comp2).stream().filter(test).sorted(RaceData.RESULT_ORDER).collect(Collectors.toList());
    }

    /** Entrants of the organizer's events matching every field (a bib, or the start of a first or last name), 20 a page. */
    private static Answer bigSearch(Map<String, String> p) {
        List<String> fields = new ArrayList<>();
        for (String key : List.of("Field1", "Field2", "Field3")) {
            if (!p.getOrDefault(key, "").isBlank()) {
                fields.add(p.get(key).trim());
            }
        }
        int organizer = num(p.get("organizer"));
        List<Entrant> matching = data.events.stream()
                .filter(e -> organizer == 0 || e.organizer == organizer)
                .sorted(RaceData.NEWEST_FIRST)
                .flatMap(e -> e.list.stream().sorted(RaceData.RESULT_ORDER))
                .filter(n -> !fields.isEmpty() && fields.stream().allMatch(f -> matches(n, f)))
                .collect(Collectors.toList());
        JsonArray rows = new JsonArray();
        for (Entrant n : page(matching, (Math.max(num(p.get("page")), 1) - 1) * 20, 20)) {
            JsonObject row = entrantRow(n);
            row.addProperty("date", n.ev.shownDate());
            row.addProperty("description", clean(n.ev.description));
            rows.add(row);
        }
        rows.add(row("comp", matching.size()));
        return Answer.json(rows);
    }

    private static boolean matches(Entrant n, String field) {
        if (field.chars().allMatch(Character::isDigit)) {
            return String.valueOf(n.number).equals(field);
        }
        boolean hebrew = field.chars().anyMatch(c -> RaceData.HEBREW.indexOf(c) >= 0);
        String start = RaceData.fold(field, hebrew);
        return !start.isEmpty() && (RaceData.fold(n.fname, hebrew).startsWith(start) || RaceData.fold(n.pname, hebrew).startsWith(start));
    }

    /** data = "[bib,bib,...]": those entrants of comp (and comp2), or only those who finished. */
    private static Answer favorites(int comp, int comp2, String bibs, boolean finished) {
        List<Integer> wanted = Arrays.stream(bibs.split("\\D+")).filter(s -> !s.isEmpty()).map(Integer::valueOf).collect(Collectors.toList());
        List<Entrant> rows = found(comp, comp2, n -> wanted.contains(n.number));
        return Answer.json(entrantRows(finished ? RaceData.finishers(rows) : rows));
    }

    /** q = "{comp}spacespace{heat}": the heat's finishers, men first then women; "mobile" carries the heat's name. */
    private static Answer winners(String q) {
        String[] parts = q.split("spacespace");
        Event e = data.event(num(parts[0]));
        JsonArray rows = new JsonArray();
        if (e != null && parts.length > 1) {
            List<Entrant> heat = RaceData.finishers(e.list).stream().filter(n -> n.heat.Rolls == num(parts[1])).collect(Collectors.toList());
            for (String sex : List.of("M", "F")) {
                heat.stream().filter(n -> n.sex.equals(sex)).forEach(n -> {
                    JsonObject row = entrantRow(n);
                    row.addProperty("mobile", clean(n.heat.description));
                    rows.add(row);
                });
            }
        }
        return Answer.json(rows);
    }

    /** q = bib, comp, sex, heat, category, Type joined by "spacespace": chip readings, then the count row. */
    private static Answer splits(String q) {
        String[] parts = Arrays.copyOf(q.split("spacespace"), 6);
        Event e = data.event(num(parts[1]));
        Entrant n = data.entrant(num(parts[1]), num(parts[0]));
        JsonArray rows = new JsonArray();
        if (n != null) {
            for (Reading r : n.readings) {
                rows.add(row("chipNumber", chip(n), "Step", String.valueOf(r.step), "description", clean(r.name),
                        "Time", RaceData.clock(r.at), "competition", String.valueOf(e.comp)));
            }
        }
        List<Entrant> finishers = e == null ? List.of() : RaceData.finishers(e.list);
        long sexInHeat = finishers.stream().filter(x -> x.sex.equals(parts[2]) && x.heat.Rolls == num(parts[3])).count();
        long inCategory = finishers.stream().filter(x -> x.section() == num(parts[4])).count();
        rows.add(row("chipNumber", String.valueOf(sexInHeat), "Step", "0", "description", e == null ? "[]" : e.thinning,
                "Time", String.valueOf(inCategory), "competition", n != null && "tri".equals(parts[5]) ? data.triPlaces(n) : "0,0,0"));
        return Answer.json(rows);
    }

    /** The category's finishers in place order, from its leader to ten places behind the runner. */
    private static Answer competitors(int comp, int section, int place) {
        Event e = data.event(comp);
        List<Entrant> around = e == null ? List.of() : RaceData.finishers(e.list).stream()
                .filter(n -> n.section() == section && n.sectionPlace <= Math.max(place, 1) + 10)
                .sorted(Comparator.comparingInt(n -> n.sectionPlace))
                .collect(Collectors.toList());
        return Answer.json(entrantRows(around));
    }

    // ---- rows ----

    private static JsonArray eventRows(List<Event> events) {
        JsonArray rows = new JsonArray();
        for (Event e : events) {
            rows.add(row("comp", e.comp, "description", clean(e.description), "OnStart", e.OnStart, "DBname", e.DBname,
                    "date", e.shownDate(), "showImages", e.showImages, "showVideos", e.showVideos, "showPersonal", e.showPersonal,
                    "isTriathlon", e.isTriathlon, "T1_T2", e.T1_T2, "showLeaders", e.showLeaders, "EbikeFirst", e.EbikeFirst,
                    "EswimFirst", e.EswimFirst, "SplitsPersonal", e.SplitsPersonal, "Field7", e.Field7, "Type", e.Type,
                    "union", e.union, "access", e.access));
        }
        return rows;
    }

    private static JsonObject heatRow(Heat h, boolean diploma) {
        JsonObject row = row("description", clean(h.description), "Rolls", h.Rolls, "TimeStart", h.TimeStart);
        if (diploma) {
            row.addProperty("Dimploma", "0"); // sectionsAndRolls.php marks its heat rows with this key
        }
        return row;
    }

    private static JsonObject categoryRow(Category c) {
        return row("section", c.section, "name", clean(c.name), "Rolls", c.Rolls, "sex", c.sex);
    }

    private static JsonArray entrantRows(List<Entrant> entrants) {
        JsonArray rows = new JsonArray();
        entrants.forEach(n -> rows.add(entrantRow(n)));
        return rows;
    }

    private static JsonObject entrantRow(Entrant n) {
        return row("SectionName", n.cat == null ? "" : clean(n.cat.name), "comp", n.ev.comp, "number", n.number, "chip", chip(n),
                "SectionPlace", n.sectionPlace, "RollPlaceSex", n.rollPlaceSex, "Fname", clean(n.fname), "Pname", clean(n.pname),
                "Rolls", n.heat.Rolls, "sex", n.sex, "birth", String.valueOf(n.birth), "unfit", "", "section", n.section(),
                "img", n.img, "startTime", RaceData.clock(n.gun), "endTime", n.finished() ? RaceData.clock(n.end) : "",
                "score", n.finished() ? RaceData.result(n.result()) : "", "BstartTime", n.bstart, "mobile", "",
                "Language", n.lang, "club", clean(n.club), "video", n.video, "Field41", "", "Field42", n.tracking, "aguda", n.aguda);
    }

    private static JsonObject row(Object... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                row.addProperty((String) keysAndValues[i], (Number) value);
            } else {
                row.addProperty((String) keysAndValues[i], String.valueOf(value));
            }
        }
        return row;
    }

    /** The app cuts each object at its first '}', so no braces may appear inside a value. */
    private static String clean(String text) {
        return text.replace('{', '(').replace('}', ')');
    }

    private static String chip(Entrant n) {
        return String.valueOf(n.ev.comp * 1000 + n.number);
    }

    // ---- pictures, video and pages ----

    private static Entrant byAccess(String access, Predicate<Entrant> test) {
        return data.events.stream().filter(e -> String.valueOf(e.access).equals(access))
                .flatMap(e -> e.list.stream()).filter(test).findFirst().orElse(null);
    }

    /**
     * A small PNG of one colour derived from the seed. Sent as application/octet-stream: the app
     * reads pictures with (InputStream) url.getContent(), and on a JVM an image/png answer makes
     * getContent() return the JDK's image producer instead of a stream.
     */
    private static Answer picture(int seed, int width, int height) {
        int rgb = (int) ((seed * 2654435761L) & 0xFFFFFF);
        byte[] raw = new byte[height * (1 + 3 * width)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * width);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] packed = new byte[raw.length + 64];
        packed = Arrays.copyOf(packed, deflater.deflate(packed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", packed);
        chunk(out, "IEND", new byte[0]);
        return new Answer(200, "application/octet-stream", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A tiny MP4 (an ftyp box and a free box naming the runner); enough for the player's url. */
    private static byte[] video(Entrant n) {
        byte[] note = ("stand-in finish video " + n.ev.comp + "/" + n.number).getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(24 + 8 + note.length)
                .putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII))
                .putInt(8 + note.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(note).array();
    }

    /** Support for results: every entrant of the event with start, finish and result. */
    private static Answer berorim(Event e, boolean hebrew) {
        if (e == null) {
            return notFound();
        }
        StringBuilder body = new StringBuilder("<h1>" + html(e.description) + "</h1><p>" + e.shownDate() + "</p><table border=1>");
        body.append(hebrew ? tr("th", "מספר", "שם", "קטגוריה", "מקצה", "זינוק", "סיום", "תוצאה")
                : tr("th", "Bib", "Name", "Category", "Heat", "Start", "Finish", "Result"));
        e.list.stream().sorted(RaceData.RESULT_ORDER).forEach(n -> body.append(tr("td", n.number, n.fname + " " + n.pname,
                n.cat == null ? "" : n.cat.name, n.heat.description, RaceData.clock(n.gun), n.finished() ? RaceData.clock(n.end) : "",
                n.finished() ? RaceData.result(n.result()) : hebrew ? "לא סיים" : "DNF")));
        return page(hebrew ? "בירורים" : "Support for results", hebrew, body + "</table>");
    }

    /** Event distribution: per category, entrants, finishers and the best result, for one or two events. */
    private static Answer statistic(Event first, Event second, boolean hebrew) {
        if (first == null) {
            return notFound();
        }
        StringBuilder body = new StringBuilder();
        for (Event e : second == null || second == first ? List.of(first) : List.of(first, second)) {
            body.append("<h2>").append(html(e.description)).append("</h2><table border=1>")
                    .append(hebrew ? tr("th", "מקצה", "קטגוריה", "רשומים", "סיימו", "הטוב ביותר") : tr("th", "Heat", "Category", "Entrants", "Finishers", "Best"));
            for (Category c : e.categories) {
                List<Entrant> in = e.list.stream().filter(n -> n.section() == c.section).collect(Collectors.toList());
                List<Entrant> done = RaceData.finishers(in);
                body.append(tr("td", e.heat(c.Rolls) == null ? "" : e.heat(c.Rolls).description, c.name, in.size(), done.size(),
                        done.isEmpty() ? "" : RaceData.result(done.get(0).result())));
            }
            body.append("</table><p>").append(hebrew ? "סה״כ " : "Total ").append(e.list.size()).append(" / ")
                    .append(RaceData.finishers(e.list).size()).append("</p>");
        }
        return page(hebrew ? "התפלגות האירוע" : "Event distribution", hebrew, body.toString());
    }

    /** The two-runner map page: both runners of one heat with their chip readings. */
    private static Answer map(Event e, int heat, int bib1, int bib2) {
        Entrant one = e == null ? null : data.entrant(e.comp, bib1);
        Entrant two = e == null ? null : data.entrant(e.comp, bib2);
        if (one == null || two == null || one.heat.Rolls != heat || two.heat.Rolls != heat) {
            return notFound();
        }
        StringBuilder body = new StringBuilder("<h1>" + html(e.description + " - " + one.heat.description) + "</h1>");
        for (Entrant n : List.of(one, two)) {
            body.append("<h2 class=runner>").append(html(n.fname + " " + n.pname)).append(" (").append(n.number).append(")</h2><table border=1>");
            n.readings.forEach(r -> body.append(tr("td", r.name, RaceData.clock(r.at), RaceData.result(r.at - n.gun))));
            body.append("</table><p>").append(n.finished() ? RaceData.result(n.result()) : "DNF").append("</p>");
        }
        return page("Map " + one.number + " / " + two.number, false, body.toString());
    }

    private static String tr(String cell, Object... values) {
        StringBuilder row = new StringBuilder("<tr>");
        for (Object value : values) {
            row.append('<').append(cell).append('>').append(html(String.valueOf(value))).append("</").append(cell).append('>');
        }
        return row.append("</tr>").toString();
    }

    private static Answer page(String title, boolean hebrew, String body) {
        return Answer.text(200, "text/html", "<!DOCTYPE html><html lang=" + (hebrew ? "he dir=rtl" : "en") + "><head><meta charset=utf-8><title>"
                + html(title) + "</title></head><body>" + body + "</body></html>");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Answer notFound() {
        return Answer.text(404, "text/plain", "not found");
    }

    // ---- query helpers ----

    private static <T> List<T> page(List<T> all, int offset, int count) {
        return offset >= all.size() ? List.of() : all.subList(Math.max(offset, 0), Math.min(all.size(), Math.max(offset, 0) + Math.max(count, 0)));
    }

    /** The digits of a value as a number, 0 when there are none. */
    private static int num(String value) {
        String digits = value == null ? "" : value.replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 9 ? 0 : Integer.parseInt(digits);
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    /** URL decoding that never fails: '+' is a blank, %XX a byte, anything else kept as it came. */
    private static String decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}

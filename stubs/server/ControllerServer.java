// ControllerServer: a plain stand-in for the home-automation controller server, which can't be had.
// It answers the HTTP API the app uses with demo mode off, from the data files in stubs/server/data/,
// on 127.0.0.1 only. It prints each command it gets; the statuses that commands change (switches,
// dimmers, thermostats, camera streaming, macros) are kept and queued as status events. Started with a
// user name, it answers the API's requests other than login only with the session cookie its login gave.
// Run:   java stubs/server/ControllerServer.java <port> <username> <password> [dataDir]
// Tests: ControllerServer s = ControllerServer.start(0, "admin", "secret");  ...  s.stop();
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ControllerServer {

    /** First path segment of the app's URLs; ".mControl" is the session cookie's name. */
    private static final String API = "/mcontrol/api/";
    private static final String CAMSTORE = "/mcontrol/camstore/";
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern VIDEO = Pattern.compile("\\d+_(\\d{8})_\\d{6}\\.mp4");
    private static final int FRAME_MS = 500;
    private static final List<String> SWITCHES = List.of("BINSWITCH", "ZIGBEESWITCH", "MLVLSWITCH");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String user;
    private final String pass;
    private final Path data;
    private final Map<String, String> json = new HashMap<>();   // GET route (lower case) -> current JSON
    private final List<String> requests = new ArrayList<>();    // commands received
    private final List<String> allRequests = new ArrayList<>(); // every request, "METHOD /path?query"
    private final List<String> events = new ArrayList<>();      // queued status events
    private final Set<String> sessions = ConcurrentHashMap.newKeySet(); // session cookies its login gave

    private ControllerServer(int port, String user, String pass, Path data) throws IOException {
        this.user = user;
        this.pass = pass;
        this.data = data;
        for (String route : List.of("zones", "devices", "macros", "links/devices", "links/macros",
                "device_modules", "module_commands_groups", "adapters")) {
            json.put(route, Files.readString(data.resolve(route.replace('/', '_') + ".json")).trim());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port) with the data files in data. */
    public static ControllerServer start(int port, String user, String pass, Path data) throws IOException {
        return new ControllerServer(port, user, pass, data);
    }

    /** Same, with the data in stubs/server/data (or ./data when started from stubs/server). */
    public static ControllerServer start(int port, String user, String pass) throws IOException {
        Path p = Paths.get("stubs", "server", "data");
        return start(port, user, pass, Files.isDirectory(p) ? p : Paths.get("data"));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: java stubs/server/ControllerServer.java <port> <username> <password> [dataDir]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        ControllerServer s = args.length > 3 ? start(port, args[1], args[2], Paths.get(args[3])) : start(port, args[1], args[2]);
        System.out.println("Controller stand-in on http://127.0.0.1:" + s.port() + "/mControl/api/ (data: " + s.data + ")");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Commands received, e.g. "PUT /mControl/api/devices/101/send_command {...}" or "PUT /mControl/api/macros/201/run {}". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Every request received, as "METHOD /path?query". */
    public synchronized List<String> allRequests() {
        return new ArrayList<>(allRequests);
    }

    /** Queues a raw event, e.g. "DeviceStatusChanged:<Device><Id>101</Id><Status>100</Status></Device>". */
    public synchronized void queueEvent(String event) {
        events.add(event);
    }

    /** Keeps a device's new status (later GET devices shows it) and queues its status event. */
    public synchronized void setDeviceStatus(int id, String status) {
        keep("devices", "" + id, status);
        events.add("DeviceStatusChanged:<Device><Id>" + id + "</Id><Status>" + status + "</Status></Device>");
    }

    private synchronized void setMacroStatus(String id, String status) {
        keep("macros", id, status);
        events.add("MacroStatusChanged:<Macro><Id>" + id + "</Id><Status>" + status + "</Status></Macro>");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                allRequests.add(method + " " + path + (query == null ? "" : "?" + query));
            }
            String lower = path.toLowerCase(Locale.ROOT);
            String route = lower.startsWith(API) ? lower.substring(API.length()) : "";
            String[] seg = route.split("/");
            Map<String, String> q = query(query);
            if (lower.startsWith(CAMSTORE)) {
                Path f = data.resolve("videos").resolve(path.substring(CAMSTORE.length()));
                send(ex, "video/mp4", !path.contains("..") && Files.isRegularFile(f) ? Files.readAllBytes(f) : null);
            } else if (route.equals("login")) {
                boolean ok = user.equals(q.get("username")) && pass.equals(q.get("password"));
                if (ok) {
                    String session = UUID.randomUUID().toString().replace("-", "");
                    sessions.add(session);
                    ex.getResponseHeaders().add("Set-Cookie", ".mControl=" + session + "; path=/");
                }
                send(ex, "text/plain", ok ? "true" : "false");
            } else if (!route.isEmpty() && !user.isEmpty() && !sessions.contains(session(ex))) {
                ex.sendResponseHeaders(401, -1);
            } else if (json.containsKey(route)) {
                synchronized (this) {
                    send(ex, "application/json", json.get(route));
                }
            } else if (route.equals("latest_queued_events")) {
                send(ex, "application/json", drainEvents());
            } else if (route.matches("devices/\\d+/send_command")) {
                command(method + " " + path + " " + body);
                deviceCommand(seg[1], field(body, "command"), field(body, "command_params"));
                send(ex, "text/plain", "");
            } else if (route.matches("macros/\\d+/(run|pause|stop)")) {
                command(method + " " + path + " " + body);
                setMacroStatus(seg[1], seg[2].equals("run") ? "RUNNING" : seg[2].equals("pause") ? "PAUSED" : "STOPPED");
                send(ex, "text/plain", "");
            } else if (route.matches("retrieve_camera_image/\\d+")) {
                Thread.sleep(FRAME_MS); // a camera takes its time to give a frame; the app asks again at once
                String png = Base64.getEncoder().encodeToString(Files.readAllBytes(data.resolve("camera.png")));
                send(ex, "text/xml", XML_HEAD + "<string>" + png + "</string>");
            } else if (route.matches("list_camera_recorded_videos_range/\\d+")) {
                send(ex, "text/xml", videoList(seg[1], q.get("from"), q.get("to")));
            } else {
                send(ex, "text/plain", (byte[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private void command(String line) {
        System.out.println(line);
        synchronized (this) {
            requests.add(line);
        }
    }

    /** The queue as the app cuts it apart: ["E1","E2"] with no spaces and no newline; [] when empty. */
    private synchronized String drainEvents() {
        String body = events.stream().map(e -> "\"" + e + "\"").collect(Collectors.joining(",", "[", "]"));
        events.clear();
        return body;
    }

    /**
     * Keeps what a controller would report after a command: a switch's or dimmer's level (ON with
     * its level, 100 without one; OFF 0), a thermostat's setpoints, mode and fan, a camera's streaming.
     */
    private synchronized void deviceCommand(String id, String cmd, String par) {
        String device = find("devices", "Id", id);
        String module = device == null ? null : find("device_modules", "Name", field(device, "Module"));
        if (module == null || cmd == null) {
            return;
        }
        String cls = field(module, "Class").toUpperCase(Locale.ROOT);
        String[] thermostat = field(device, "Status").split("\\|");
        int setting = List.of("SETSPH", "SETSPC", "SETMODE", "SETFAN").indexOf(cmd.toUpperCase(Locale.ROOT));
        String next = null;
        if (SWITCHES.contains(cls) && cmd.equalsIgnoreCase("ON")) {
            next = par != null && par.matches("\\d+") ? par : "100";
        } else if (SWITCHES.contains(cls) && cmd.equalsIgnoreCase("OFF")) {
            next = "0";
        } else if (cls.equals("THERMOSTAT") && setting >= 0 && thermostat.length == 9 && par != null && !par.isEmpty()) {
            thermostat[3 + setting] = par;
            next = String.join("|", thermostat);
        } else if (cls.equals("IPCAMERA") && (cmd.equals("StreamOn") || cmd.equals("StreamOff"))) {
            next = cmd.equals("StreamOn") ? "STREAMING" : "IDLE";
        }
        if (next != null) {
            setDeviceStatus(Integer.parseInt(id), next);
        }
    }

    /** The recordings of that camera whose yyyyMMdd date lies between from and to ("yyyyMMdd HHmmssSSS"). */
    private String videoList(String id, String from, String to) throws IOException {
        String lo = from == null ? "" : from.substring(0, Math.min(8, from.length()));
        String hi = to == null ? "99999999" : to.substring(0, Math.min(8, to.length()));
        List<String> names = new ArrayList<>();
        Path dir = data.resolve("videos").resolve(id);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                files.map(p -> p.getFileName().toString()).sorted().forEach(n -> {
                    Matcher m = VIDEO.matcher(n);
                    if (m.matches() && m.group(1).compareTo(lo) >= 0 && m.group(1).compareTo(hi) <= 0) {
                        names.add(n);
                    }
                });
            }
        }
        return XML_HEAD + "<Videos><Count>" + names.size() + "</Count>"
                + names.stream().map(n -> "<Video>" + n + "</Video>").collect(Collectors.joining()) + "</Videos>";
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        send(ex, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with the body, or 404 when it is null. */
    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** The request's ".mControl" cookie, or "". */
    private static String session(HttpExchange ex) {
        for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : cookies.split(";")) {
                if (c.trim().startsWith(".mControl=")) {
                    return c.trim().substring(".mControl=".length());
                }
            }
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    // The data files hold flat JSON objects; these read and change them without a JSON library.

    /** The string or number value of "key" in a flat JSON object, or null. */
    private static String field(String obj, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"([^\"]*)\"|(-?[0-9.]+))").matcher(obj);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private String find(String route, String key, String value) {
        Matcher m = OBJECT.matcher(json.get(route));
        while (m.find()) {
            if (value != null && value.equals(field(m.group(), key))) {
                return m.group();
            }
        }
        return null;
    }

    /** Replaces the Status of the object with that Id. */
    private void keep(String route, String id, String status) {
        Matcher m = OBJECT.matcher(json.get(route));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String obj = m.group();
            if (id.equals(field(obj, "Id"))) {
                obj = obj.replaceFirst("\"Status\"\\s*:\\s*\"[^\"]*\"", Matcher.quoteReplacement("\"Status\":\"" + status + "\""));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(obj));
        }
        m.appendTail(sb);
        json.put(route, sb.toString());
    }
}

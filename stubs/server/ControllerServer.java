// A plain stand-in for the home-automation controller server, which can't be had here.
// It answers the HTTP API the app uses with demo mode off, from the files in stubs/server/data/.
// Run:   java stubs/server/ControllerServer.java <port> <username> <password> [dataDir]
// Tests: ControllerServer s = ControllerServer.start(0, "admin", "secret", Paths.get("stubs/server/data"));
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
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ControllerServer {

    /** First path segment of the app's URLs, and the cookie name without its leading dot. */
    public static final String P = "mControl";

    private static final String API = "/" + P + "/api/";
    private static final String CAMSTORE = "/" + P.toLowerCase(Locale.ROOT) + "/CamStore/";
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern STATUS = Pattern.compile("\"Status\"\\s*:\\s*\"(?:[^\"\\\\]|\\\\.)*\"");
    private static final Pattern VIDEO_NAME = Pattern.compile("\\d+_(\\d{8})_(\\d{6})\\.[A-Za-z0-9]+");

    /** GET route (lower case, after /P/api/) to data file. */
    private static final Map<String, String> FILES = new HashMap<>();
    static {
        FILES.put("zones", "zones.json");
        FILES.put("devices", "devices.json");
        FILES.put("macros", "macros.json");
        FILES.put("links/devices", "links_devices.json");
        FILES.put("links/macros", "links_macros.json");
        FILES.put("device_modules", "device_modules.json");
        FILES.put("module_commands_groups", "module_commands_groups.json");
        FILES.put("adapters", "adapters.json");
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final String user;
    private final String pass;
    private final Path dataDir;
    private final Map<String, String> json = new HashMap<>();   // file name -> current text
    private final List<String> requests = new ArrayList<>();      // commands received
    private final List<String> allRequests = new ArrayList<>();   // every request line
    private final List<String> events = new ArrayList<>();        // queued status events

    private ControllerServer(int port, String user, String pass, Path dataDir) throws IOException {
        this.user = user;
        this.pass = pass;
        this.dataDir = dataDir;
        for (String f : FILES.values()) {
            json.put(f, new String(Files.readAllBytes(dataDir.resolve(f)), StandardCharsets.UTF_8).trim());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "controller-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- API for tests

    public static ControllerServer start(int port, String user, String pass, Path dataDir) throws IOException {
        return new ControllerServer(port, user, pass, dataDir);
    }

    /** Same, with the data files in stubs/server/data (relative to the working directory). */
    public static ControllerServer start(int port, String user, String pass) throws IOException {
        return start(port, user, pass, defaultDataDir());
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

    /** Sets a device's status (seen by later GET devices) and queues its DeviceStatusChanged event. */
    public synchronized void setDeviceStatus(int id, String status) {
        setStatus("devices.json", String.valueOf(id), status);
        events.add("DeviceStatusChanged:<Device><Id>" + id + "</Id><Status>" + xml(status) + "</Status></Device>");
    }

    public synchronized String deviceStatus(int id) {
        String o = findObject("devices.json", String.valueOf(id));
        return o == null ? null : field(o, "Status");
    }

    public synchronized String macroStatus(int id) {
        String o = findObject("macros.json", String.valueOf(id));
        return o == null ? null : field(o, "Status");
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: java stubs/server/ControllerServer.java <port> <username> <password> [dataDir]");
            System.exit(2);
        }
        Path data = args.length > 3 ? Paths.get(args[3]) : defaultDataDir();
        ControllerServer s = start(Integer.parseInt(args[0]), args[1], args[2], data);
        System.out.println("Controller stand-in on http://127.0.0.1:" + s.port() + API + " (data: " + data + ")");
    }

    private static Path defaultDataDir() {
        Path p = Paths.get("stubs", "server", "data");
        return Files.isDirectory(p) ? p : Paths.get("data");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                allRequests.add(method + " " + path + (query == null ? "" : "?" + query));
            }
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (startsWithIgnoreCase(path, CAMSTORE)) {
                serveVideo(ex, path.substring(CAMSTORE.length()));
                return;
            }
            if (!startsWithIgnoreCase(path, API)) {
                send(ex, 404, "text/plain", "");
                return;
            }
            String route = path.substring(API.length());
            String lower = route.toLowerCase(Locale.ROOT);
            String[] seg = route.split("/");
            Map<String, String> q = query(query);

            if (lower.equals("login")) {
                boolean ok = user.equals(q.get("username")) && pass.equals(q.get("password"));
                if (ok) {
                    ex.getResponseHeaders().add("Set-Cookie", "." + P + "=" + UUID.randomUUID().toString().replace("-", "") + "; path=/");
                }
                send(ex, 200, "text/plain", ok ? "true" : "false");
            } else if (FILES.containsKey(lower)) {
                String text;
                synchronized (this) {
                    text = json.get(FILES.get(lower));
                }
                send(ex, 200, "application/json; charset=utf-8", text);
            } else if (lower.equals("latest_queued_events")) {
                send(ex, 200, "application/json; charset=utf-8", drainEvents());
            } else if (lower.matches("devices/\\d+/send_command")) {
                record(method, path, body);
                deviceCommand(seg[1], body);
                send(ex, 200, "text/plain", "");
            } else if (lower.matches("macros/\\d+/(run|pause|stop)")) {
                record(method, path, body);
                String status = lower.endsWith("run") ? "RUNNING" : lower.endsWith("pause") ? "PAUSED" : "STOPPED";
                synchronized (this) {
                    setStatus("macros.json", seg[1], status);
                    events.add("MacroStatusChanged:<Macro><Id>" + seg[1] + "</Id><Status>" + status + "</Status></Macro>");
                }
                send(ex, 200, "text/plain", "");
            } else if (lower.matches("retrieve_camera_image/\\d+")) {
                byte[] png = Files.readAllBytes(dataDir.resolve("camera.png"));
                send(ex, 200, "text/xml; charset=utf-8",
                        XML_HEAD + "<string>" + Base64.getEncoder().encodeToString(png) + "</string>");
            } else if (lower.matches("list_camera_recorded_videos_range/\\d+")) {
                send(ex, 200, "text/xml; charset=utf-8", videoList(seg[1], q.get("from"), q.get("to")));
            } else {
                send(ex, 404, "text/plain", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "");
            } catch (Exception ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private void record(String method, String path, String body) {
        String line = method + " " + path + (body.isEmpty() ? "" : " " + body);
        System.out.println(line);
        synchronized (this) {
            requests.add(line);
        }
    }

    private synchronized String drainEvents() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < events.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(jsonString(events.get(i)));
        }
        events.clear();
        return sb.append("]").toString();
    }

    /** Switches, dimmers, thermostat setpoints/modes and camera streaming change the stored status. */
    private synchronized void deviceCommand(String id, String body) {
        String cmd = field(body, "command");
        String par = field(body, "command_params");
        String dev = findObject("devices.json", id);
        if (cmd == null || dev == null) {
            return;
        }
        par = par == null ? "" : par.trim();
        String cls = "";
        String module = findObjectBy("device_modules.json", "Name", field(dev, "Module"));
        if (module != null && field(module, "Class") != null) {
            cls = field(module, "Class").toUpperCase(Locale.ROOT);
        }
        String old = field(dev, "Status");
        String next = null;
        if (cls.equals("BINSWITCH") || cls.equals("ZIGBEESWITCH") || cls.equals("MLVLSWITCH")) {
            if (cmd.equalsIgnoreCase("ON")) {
                next = par.matches("\\d+") ? par : "100";
            } else if (cmd.equalsIgnoreCase("OFF")) {
                next = "0";
            }
        } else if (cls.equals("THERMOSTAT") && old != null) {
            String[] f = old.split("\\|");
            int i = Arrays.asList("setsph", "setspc", "setmode", "setfan").indexOf(cmd.toLowerCase(Locale.ROOT));
            if (f.length >= 9 && i >= 0 && !par.isEmpty()) {
                f[3 + i] = par;
                next = String.join("|", f);
            }
        } else if (cls.equals("IPCAMERA")) {
            if (cmd.equalsIgnoreCase("StreamOn")) {
                next = "STREAMING";
            } else if (cmd.equalsIgnoreCase("StreamOff")) {
                next = "IDLE";
            }
        }
        if (next != null) {
            setDeviceStatus(Integer.parseInt(id), next);
        }
    }

    private String videoList(String id, String from, String to) throws IOException {
        String lo = pad(from, '0');
        String hi = pad(to, '9');
        List<String> names = new ArrayList<>();
        Path dir = dataDir.resolve("videos").resolve(id);
        if (Files.isDirectory(dir)) {
            try (java.util.stream.Stream<Path> s = Files.list(dir)) {
                s.map(p -> p.getFileName().toString()).sorted().forEach(n -> {
                    Matcher m = VIDEO_NAME.matcher(n);
                    if (m.matches()) {
                        String key = m.group(1) + m.group(2) + "000";
                        if (key.compareTo(lo) >= 0 && key.compareTo(hi) <= 0) {
                            names.add(n);
                        }
                    }
                });
            }
        }
        StringBuilder sb = new StringBuilder(XML_HEAD).append("<Videos><Count>").append(names.size()).append("</Count>");
        for (String n : names) {
            sb.append("<Video>").append(xml(n)).append("</Video>");
        }
        return sb.append("</Videos>").toString();
    }

    /** "yyyyMMdd HHmmssSSS" to 17 digits; missing digits filled with c. */
    private static String pad(String v, char c) {
        StringBuilder sb = new StringBuilder(v == null ? "" : v.replaceAll("\\D", ""));
        while (sb.length() < 17) {
            sb.append(c);
        }
        return sb.substring(0, 17);
    }

    private void serveVideo(HttpExchange ex, String rest) throws IOException {
        String[] seg = rest.split("/");
        if (seg.length != 2 || !seg[0].matches("\\d+") || !seg[1].matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
            send(ex, 404, "text/plain", "");
            return;
        }
        Path f = dataDir.resolve("videos").resolve(seg[0]).resolve(seg[1]);
        if (!Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "");
            return;
        }
        byte[] data = Files.readAllBytes(f);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long len = data.length;
            long start;
            long end;
            if (m.group(1).isEmpty()) {
                start = Math.max(0, len - Long.parseLong(m.group(2)));
                end = len - 1;
            } else {
                start = Long.parseLong(m.group(1));
                end = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain", "");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            send(ex, 206, "video/mp4", Arrays.copyOfRange(data, (int) start, (int) end + 1));
            return;
        }
        send(ex, 200, "video/mp4", data);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static boolean startsWithIgnoreCase(String s, String prefix) {
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    // ---------------------------------------------------------------- flat JSON objects (no JSON library)

    /** The value of "key" in a flat JSON object, as text (string or number); null if absent. */
    private static String field(String obj, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.]+))").matcher(obj);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2);
    }

    private String findObject(String file, String id) {
        return findObjectBy(file, "Id", id);
    }

    private String findObjectBy(String file, String key, String value) {
        if (value == null) {
            return null;
        }
        Matcher m = OBJECT.matcher(json.get(file));
        while (m.find()) {
            if (value.equals(field(m.group(), key))) {
                return m.group();
            }
        }
        return null;
    }

    private void setStatus(String file, String id, String status) {
        Matcher m = OBJECT.matcher(json.get(file));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String obj = m.group();
            if (id.equals(field(obj, "Id"))) {
                obj = STATUS.matcher(obj).replaceFirst(Matcher.quoteReplacement("\"Status\":" + jsonString(status)));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(obj));
        }
        m.appendTail(sb);
        json.put(file, sb.toString());
    }

    private static String jsonString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

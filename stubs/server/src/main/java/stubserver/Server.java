// Part of the backend stand-in (stubs/server): the frame that starts the HTTP server, parses
// requests, runs the endpoint handlers and serves uploads. README.md beside the pom describes the
// seed data and how an endpoint group adds its paths.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The backend stand-in: form POSTs in, {"status","msg","data"} JSON out, state in a {@link Store}
 * loaded from seed.json. Start it with {@link #start(String, int)} (port 0 = any free port), or
 * from the command line with host and port as arguments.
 */
public class Server {

    private final Map<String, Handler> handlers = new HashMap<>();
    /** Paths whose requests get no reply until the next reset (a network that drops them), and how many were dropped. */
    private final Map<String, Integer> dropped = new ConcurrentHashMap<>();
    private final List<String> seedFiles = new ArrayList<>();
    private final List<Consumer<Store>> afterLoad = new ArrayList<>();
    private final Store store = new Store(seedFiles);
    private final Uploads uploads = new Uploads();
    /** The notice lists' header image (seed communities' pic), a class-path resource. */
    private final byte[] banner = resource("notice-banner.png");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Object lock = new Object();
    private HttpServer http;
    private ExecutorService executor;
    private String host;
    private boolean verbose;

    private Server() {
        seed("seed.json");
        // Endpoint groups, one line each.
        SessionApi.register(this);
        GuardApi.register(this);
        ServiceApi.register(this);
        MeterApi.register(this);
        OrderApi.register(this);
        InspectApi.register(this);
        reset();
    }

    /** Starts a server on host and port (0 = any free port), loaded with the seed data. */
    public static Server start(String host, int port) {
        Server server = new Server();
        server.host = host;
        try {
            server.http = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on " + host + ":" + port, e);
        }
        server.http.createContext("/", server::exchange);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public static void main(String[] args) {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        Server server = start(host, port);
        server.verbose = true;
        System.out.println("backend stand-in at " + server.baseUrl()
                + " (start the app with -Dproperty.main_url=" + server.baseUrl() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://host:port", the value for the app's property.main_url. */
    public String baseUrl() {
        return "http://" + host + ":" + port();
    }

    /** Back to the seed data: reloads every seed file and forgets the uploads but the seed banner. */
    public void reset() {
        synchronized (lock) {
            store.load();
            for (Consumer<Store> hook : afterLoad) {
                hook.accept(store);
            }
            dropped.clear();
            uploads.clear();
            uploads.put("notice-banner.png", "image/png", banner);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public Uploads uploads() {
        return uploads;
    }

    /** Until the next reset, requests to the path are dropped unanswered, as a failing network would. */
    public void drop(String path) {
        dropped.put(path, 0);
    }

    /** Requests to every dropped path are answered again (the network is back); the data stays. */
    public void reconnect() {
        dropped.clear();
    }

    /** How many requests to the path were dropped since {@link #drop(String)}. */
    public int dropped(String path) {
        return dropped.getOrDefault(path, 0);
    }

    /** Registers the handler of one request path, e.g. "/api/Property/login". */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Adds a seed file (a class-path resource) loaded after seed.json on every reset. */
    public void seed(String resource) {
        seedFiles.add(resource);
    }

    /** A step run on the store after every load of the seed data. */
    public void afterLoad(Consumer<Store> hook) {
        afterLoad.add(hook);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (dropped.computeIfPresent(path, (p, n) -> n + 1) != null) {
                log(ex, path, 0);
                return; // closed with no reply: the client sees the connection end
            }
            if (path.startsWith("/uploads/")) {
                serveUpload(ex, path.substring("/uploads/".length()));
                return;
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                log(ex, path, 404);
                send(ex, 404, "application/json; charset=utf-8",
                        gson.toJson(Reply.fail(404, "no endpoint " + path).toJson()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            if (hostHeader == null || hostHeader.isEmpty()) {
                hostHeader = host + ":" + port();
            }
            Request req = new Request(this, path, hostHeader, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            Reply reply;
            try {
                synchronized (lock) {
                    reply = staleLoginKey(req) ? Reply.fail(1101, "您的账号已经在其他设备登录") : handler.handle(req);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                log(ex, path, 500);
                send(ex, 500, "application/json; charset=utf-8",
                        gson.toJson(Reply.fail(500, String.valueOf(e)).toJson()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            log(ex, path, reply.status);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply.toJson()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * A request that carries a login_key no staff member holds any more (a later login replaced it,
     * or it was signed out) is answered 1101, whatever its path.
     */
    private boolean staleLoginKey(Request req) {
        String key = req.get("login_key");
        return !key.isEmpty() && store.first("staff", "login_key", key) == null;
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        Uploads.File file = uploads.get(name);
        if (file == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, file.contentType, file.bytes);
        }
    }

    private void log(HttpExchange ex, String path, int status) {
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream(name)) {
            return readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + name, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

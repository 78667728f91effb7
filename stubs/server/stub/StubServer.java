package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small working replacement for the app's backend: answers every host name of the app (stubs/hosts
 * points them at 127.0.0.1) on port 443 (https, key in stubs/server.p12; port 80 serves only the
 * images, and refuses the API over plain http), routing on
 * the path after its first segment, with its state in Store and its reference data in stubs/data.json.
 * Images are served from stubs/files at "files/<name>", uploads at "files/up/<id>.<ext>".
 * Handlers run one at a time (under the Store.class lock), so the state needs no other locking.
 */
public class StubServer {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The stubs folder; the tests and the start command run in the project root. */
    public static final File DIR = new File("stubs");
    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        try {
            Store.load(new File(DIR, "data.json"));
            UserApi.register();
            FeedApi.register();
            PublishApi.register();
            TaskLifeApi.register();
            CompanyApi.register();
            MyTaskApi.register();
            MallApi.register();
            OrderApi.register();
            listen();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        started = true;
    }

    /** Registers a handler for a route such as "user/login.json" or "shop/order/appOrder!orderList.do". */
    public static void route(String path, Handler h) {
        routes.put(path.startsWith("/") ? path.substring(1) : path, h);
    }

    /** The public URL of a file served by this server, e.g. url("start.png"). */
    public static String url(String fileName) {
        return "http://server.campus.example/app/files/" + fileName;
    }

    /** Keeps an uploaded file and answers the URL it is served back at. */
    public static String save(byte[] bytes, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = "up/" + Store.nextId() + (dot < 0 ? ".jpg" : fileName.substring(dot));
        uploads.put(name, bytes);
        return url(name);
    }

    /** The route of a request path: after the first segment, repeated slashes collapsed. */
    static String key(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.startsWith("/")) p = p.substring(1);
        int slash = p.indexOf('/');
        return slash < 0 ? p : p.substring(slash + 1);
    }

    private static void listen() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        SSLContext ssl = ssl();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StubServer::serve);
            s.setExecutor(pool);
            s.start();
        }
    }

    private static SSLContext ssl() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String route = key(ex.getRequestURI().getPath());
            if (route.startsWith("files/")) {
                file(ex, route.substring("files/".length()));
                return;
            }
            JsonObject reply;
            Handler h = routes.get(route);
            if (!(ex instanceof HttpsExchange)) {
                reply = fail("接口只经 https 提供: " + route);
            } else if (h == null) {
                System.err.println("stub: no handler for " + ex.getRequestMethod() + " " + ex.getRequestURI());
                reply = fail("接口不存在: " + route);
            } else {
                try {
                    Req r = new Req(route, ex);
                    Object out;
                    synchronized (Store.class) {
                        out = h.handle(r);
                    }
                    reply = merge(out);
                } catch (Refuse e) {
                    reply = fail(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = fail("服务器错误: " + e);
                }
            }
            send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject merge(Object out) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("message", "成功");
        if (out != null) {
            for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(out).getAsJsonObject().entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", message);
        return o;
    }

    private static void file(HttpExchange ex, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        File f = new File(DIR, "files/" + name);
        if (bytes == null && !name.contains("..") && f.isFile()) bytes = Files.readAllBytes(f.toPath());
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String lower = name.toLowerCase();
        send(ex, lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream", bytes);
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

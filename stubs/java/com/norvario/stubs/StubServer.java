// Stands in for the app's content servers (the hosts of stubs/hosts.txt, pointed at 127.0.0.1):
// GETs come from the files of a data folder, other requests go to the rules below, and every
// request is kept for the tests to read.
package com.norvario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request as it arrived. Header names are lower case. */
    public static final class Request {
        public final String method, host, path, query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> v = headers.get(name.toLowerCase());
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query's parameters, then those of a form-encoded body. */
        public Map<String, String> params() {
            Map<String, String> p = new LinkedHashMap<>();
            decode(query, p);
            String type = header("content-type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded"))
                decode(bodyText(), p);
            return p;
        }

        private static void decode(String s, Map<String, String> into) {
            if (s == null || s.isEmpty())
                return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static final class Reply {
        public final int status;
        public final byte[] body;
        public final String type;

        public Reply(int status, String body, String type) {
            this(status, body.getBytes(StandardCharsets.UTF_8), type);
        }

        public Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** Does one endpoint's work; data is the data folder the server was started on. */
    public interface Handler {
        Reply handle(Request request, File data) throws IOException;
    }

    private static final class Rule {
        final String method, host, prefix;
        final Handler handler;

        Rule(String method, String host, String prefix, Handler handler) {
            this.method = method;
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Rule> RULES = new ArrayList<>();
    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<Request>());
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static File data;

    static {
        // Each endpoint the app posts to adds its rule here: rule("POST", host, pathPrefix, handler).
        rule("GET", "*", "/", StubServer::serveFile);
        FormRules.register();
        PinRules.register();
        InmateRules.register();
        PushRules.register();
        Push3Rules.register();
        SettingsRules.register();
    }

    private StubServer() {
    }

    /** Adds a rule; later rules win over earlier ones for the same request. Host "*" is any host. */
    public static synchronized void rule(String method, String host, String pathPrefix, Handler handler) {
        RULES.add(0, new Rule(method, host, pathPrefix, handler));
    }

    /** Starts HTTP on 127.0.0.1:80 and HTTPS on :443 over dataDir; a running server just takes the new folder. */
    public static synchronized void start(File dataDir) throws IOException {
        if (http != null) {
            data = dataDir;
            return;
        }
        data = dataDir;
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StubServer::exchange);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StubServer::exchange);
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    public static synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        http = null;
        https = null;
    }

    /** A copy of the requests received since start or the last clear. */
    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clear() {
        REQUESTS.clear();
    }

    private static SSLContext sslContext() throws IOException {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/stubs.p12");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            // Sets up the TLS classes now, before a test host (Robolectric) puts its own provider first.
            ctx.createSSLEngine();
            return ctx;
        } catch (Exception e) {
            throw new IOException("Keystore " + store + " could not be loaded", e);
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    body.write(buf, 0, n);
            }
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                headers.put(h.getKey().toLowerCase(), new ArrayList<>(h.getValue()));
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            Request request = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), headers, body.toByteArray());
            REQUESTS.add(request);
            reply = new Reply(404, "No rule for " + request.method + " " + host + request.path, "text/plain");
            Handler handler = find(request);
            if (handler != null)
                reply = handler.handle(request, data);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e), "text/plain");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static synchronized Handler find(Request r) {
        for (Rule rule : RULES)
            if (rule.method.equalsIgnoreCase(r.method) && ("*".equals(rule.host) || rule.host.equalsIgnoreCase(r.host))
                    && r.path.startsWith(rule.prefix))
                return rule.handler;
        return null;
    }

    /** GET http(s)://HOST/PATH answers with the file DATA/HOST/PATH. */
    private static Reply serveFile(Request r, File data) throws IOException {
        File f = new File(new File(data, r.host), r.path);
        if (r.host.isEmpty() || r.path.contains("..") || !f.isFile())
            return new Reply(404, "Not found: " + r.host + r.path, "text/plain");
        String name = f.getName();
        String type = name.endsWith(".html") ? "text/html" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".pdf") ? "application/pdf" : "application/json";
        return new Reply(200, Files.readAllBytes(f.toPath()), type);
    }

    /** Serves the data folder given as the first argument (default: the stubs.data property) until killed. */
    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : System.getProperty("stubs.data", "stubs/data")));
    }
}

// Stand-in for the app's HTTPS servers: a JDK HttpsServer on loopback answering set routes by host + path, reached
// through a CONNECT tunnel installed as the JVM's default proxy for https; its test certificate is trusted by default.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    static final char[] PASSWORD = "changeit".toCharArray();

    public static final class Received {
        public final String host, method, path, query;
        public final Map<String, String> headers;
        public final byte[] body;

        Received(String host, String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    private record Route(int status, String contentType, byte[] body) {}

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final HttpsServer server;
    private final ServerSocket tunnel;
    private final ProxySelector previousSelector = ProxySelector.getDefault();
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private StubServer() throws Exception {
        KeyStore keys = loadKeys();
        Certificate cert = keys.getCertificate("tls");
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        serverKeys.load(null, null);
        serverKeys.setKeyEntry("tls", keys.getKey("tls", PASSWORD), PASSWORD, new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(serverKeys, PASSWORD);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("tls", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptTunnels);

        Proxy proxy = new Proxy(Proxy.Type.HTTP, tunnel.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every https URI, whatever its host, goes through the tunnel to this one server,
                // so no real server is reached. Other schemes keep the previous selector.
                if ("https".equalsIgnoreCase(uri.getScheme())) {
                    return List.of(proxy);
                }
                return previousSelector != null ? previousSelector.select(uri) : List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // A connection is accepted for whatever host it names, as long as the peer's first
        // certificate is the test certificate.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                return session.getPeerCertificates()[0].equals(cert);
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** Starts the server and routes every https request of this JVM to it (loopback tunnel, trusted test cert). */
    public static StubServer start() {
        // Robolectric's Conscrypt provider breaks the JDK's TLS classes for the whole JVM.
        if (java.security.Security.getProvider("Conscrypt") != null) {
            throw new IllegalStateException("StubServer needs @ConscryptMode(ConscryptMode.Mode.OFF)");
        }
        try {
            return new StubServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static KeyStore loadKeys() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/standin/test-keys.p12"))) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    /** Answers requests to host + path (any query) with this response. */
    public void respond(String host, String path, int status, String contentType, byte[] body) {
        routes.put(host.toLowerCase(Locale.ROOT) + path, new Route(status, contentType, body));
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void close() {
        ProxySelector.setDefault(previousSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
        String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        URI uri = exchange.getRequestURI();
        byte[] body = exchange.getRequestBody().readAllBytes();
        received.add(new Received(host, exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(), headers, body));
        // A route matches on the lower-cased host plus the path, and the query plays no part. Any
        // other request gets an empty 404.
        Route route = routes.getOrDefault(host + uri.getPath(), new Route(404, "text/plain", new byte[0]));
        exchange.getResponseHeaders().set("Content-Type", route.contentType());
        // Every response closes its connection, so each request opens a fresh tunnel and TLS
        // session.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(route.status(), route.body().length == 0 ? -1 : route.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(route.body());
        }
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> openTunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request and then pipes both ways to the HTTPS server, whatever host it names. */
    private void openTunnel(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            OutputStream out = client.getOutputStream();
            // The tunnel serves only CONNECT. A plain proxied request gets 405.
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            executor.execute(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}

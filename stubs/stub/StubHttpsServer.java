/*
 * Stand-in plumbing, not app code: the one HTTPS server that every stand-in server of stubs/
 * (the operator's API, the payment gateways) answers on. It listens on the address of the
 * "stub.ip" setting (127.0.0.1 by default), port 443, with the build's key pair
 * (javax.net.ssl.keyStore), and the build's hosts file points every host the code names there.
 * Stand-ins add their paths with route(); a request goes to the longest matching path prefix.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHttpsServer {

    /** One answer to one request. */
    public interface Route {
        /** @return the body to send, or null for 404 */
        String answer(String method, String path, String query, Map<String, String> headers, String body) throws Exception;
    }

    /** Thrown by a route to answer with an HTTP error status and a body. */
    public static final class Failure extends Exception {
        final int status;
        final String body;

        public Failure(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }

    private static HttpsServer server;
    private static final Map<String, Route> routes = new TreeMap<String, Route>();

    private StubHttpsServer() {
    }

    public static synchronized void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String storePath = System.getProperty("javax.net.ssl.keyStore");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(storePath);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                dispatch(exchange);
            }
        });
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        routes.clear();
    }

    private static Route find(String path) {
        synchronized (StubHttpsServer.class) {
            Route found = null;
            int length = -1;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > length) {
                    found = e.getValue();
                    length = e.getKey().length();
                }
            }
            return found;
        }
    }

    private static void dispatch(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            Route route = find(path);
            String answer;
            int status = 200;
            try {
                answer = route == null ? null : route.answer(exchange.getRequestMethod(), path,
                        exchange.getRequestURI().getRawQuery(), headers, bytes.toString("UTF-8"));
            } catch (Failure failure) {
                answer = failure.body;
                status = failure.status;
            }
            byte[] out = (answer == null ? "{\"status\":\"false\",\"message\":\"Not found\"}" : answer).getBytes("UTF-8");
            String type = answer != null && answer.trim().startsWith("<") ? "text/html" : "application/json";
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}

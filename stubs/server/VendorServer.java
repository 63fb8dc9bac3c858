package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's web server (config, reports, pay orders, pay check, promote images).
 * It listens on this machine and becomes the JVM's HTTP and HTTPS proxy, so the app's own URLs
 * reach it unchanged. It answers by host and path, the query ignored, from the files under
 * stubs/server/HOST/PATH; unknown paths get 404.
 */
public final class VendorServer {
    private static final File ROOT = new File("stubs/server");
    private static final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
    private static HttpServer server;
    /** Every request's URL, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    /** Starts the server once and points the JVM's proxy settings at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    respond(exchange);
                }
            });
            server.start();
            String port = String.valueOf(server.getAddress().getPort());
            for (String scheme : new String[] {"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
        }
        return server.getAddress().getPort();
    }

    /** Replaces the answer for HOST/PATH for the rest of this run; null restores the file's. */
    public static void answer(String hostAndPath, String body) {
        if (body == null) {
            answers.remove(hostAndPath);
        } else {
            answers.put(hostAndPath, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String key = host + uri.getPath();
        byte[] body = answers.get(key);
        File file = new File(ROOT, key);
        if (body == null && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}

package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's web server (config, reports, pay orders, pay check, promote images).
 * It listens on this machine and becomes the JVM's HTTP and HTTPS proxy, so the app's own URLs
 * reach it unchanged. It answers GET by host and path, the query ignored, from the files under
 * stubs/server/HOST/PATH; anything else gets 404. The request line is read as it comes, since the
 * app sends its Chinese texts unencoded.
 */
public final class VendorServer {
    private static final File ROOT = new File("stubs/server");
    private static final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
    private static ServerSocket server;
    /** Every request's URL, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    /** Starts the server once and points the JVM's proxy settings at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        respond(server.accept());
                    } catch (Exception e) {
                        // the next connection is served all the same
                    }
                }
            }, "vendor-server");
            acceptor.setDaemon(true);
            acceptor.start();
            String port = String.valueOf(server.getLocalPort());
            for (String scheme : new String[] {"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
        }
        return server.getLocalPort();
    }

    /** Replaces the answer for HOST/PATH for the rest of this run; null restores the file's. */
    public static void answer(String hostAndPath, String body) {
        if (body == null) {
            answers.remove(hostAndPath);
        } else {
            answers.put(hostAndPath, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(Socket socket) throws IOException {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = in.readLine().split(" ");
            String host = "";
            for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
                if (header.toLowerCase().startsWith("host:")) {
                    host = header.substring(5).trim();
                }
            }
            String target = new String(requestLine[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                host = target.substring(7, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            requests.add(target.startsWith("/") ? "http://" + host + target : requestLine[0] + " " + target);
            String key = host.split(":")[0] + target.split("\\?")[0];
            byte[] body = answers.get(key);
            File file = new File(ROOT, key);
            if (body == null && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
            OutputStream out = socket.getOutputStream();
            if (body == null || !"GET".equals(requestLine[0])) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            }
            out.flush();
        } finally {
            socket.close();
        }
    }
}

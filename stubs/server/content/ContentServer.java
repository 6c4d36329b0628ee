// Stand-in for the app's content server (not reachable from here): on 127.0.0.1 it serves the
// files under stubs/server/files over HTTP GET, and answers a POST to /api/particles with the
// particle catalogue stubs/server/particles.json, whose {base} becomes its own address.
// Run from the project folder: java stubs/server/content/ContentServer.java
package content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {
    public static final int PORT = 18765;

    public static HttpServer start(int port) throws IOException {
        Path folder = Paths.get("stubs/server").toAbsolutePath();
        Path files = folder.resolve("files");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/particles")) {
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                String catalogue = Files.readString(folder.resolve("particles.json")).replace("{base}", base);
                send(exchange, 200, catalogue.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = files.resolve(path.substring(1)).normalize();
            if ("GET".equals(exchange.getRequestMethod()) && file.startsWith(files) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Content server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}

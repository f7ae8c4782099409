/*
 * Stand-in for the app-list service that TrendingActivity posts to: a small HTTP server on this
 * machine's loopback. It answers the POST (form screen_id and app_id, Basic authorization) with
 * its data file, where $SELF stands for the server's own address, and serves a placeholder icon
 * (icon.png beside the data file) for every icon name.
 */
package applist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class AppListServer {
    public static final String PATH = "/service/appList/format/json";

    private final HttpServer server;
    private final Path data;

    public AppListServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::list);
        server.createContext("/icons/", this::icon);
        server.start();
    }

    /** The address TrendingActivity.Url is pointed at. */
    public String url() {
        return self() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private String self() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void list(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        List<String> fields = Arrays.asList(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll("=[^&]*", "").split("&"));
        if (!exchange.getRequestMethod().equals("POST") || auth == null || !auth.startsWith("Basic ")) {
            send(exchange, 401, "unauthorized".getBytes(StandardCharsets.UTF_8));
        } else if (!fields.contains("screen_id") || !fields.contains("app_id")) {
            send(exchange, 400, "screen_id and app_id are required".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, Files.readString(data).replace("$SELF", self()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void icon(HttpExchange exchange) throws IOException {
        Path icon = data.resolveSibling("icon.png");
        if (Files.exists(icon)) {
            send(exchange, 200, Files.readAllBytes(icon));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

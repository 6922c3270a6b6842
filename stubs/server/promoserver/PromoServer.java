// Stand-in for the promo-list server: serves the user's JSON lists and icons from a folder and logs gm calls.
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PromoServer {
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
            File json = new File(folder, path + ".json"), raw = new File(folder, path);
            if (path.equals("gm")) {
                String id = "";
                String q = ex.getRequestURI().getRawQuery();
                for (String p : q == null ? new String[0] : q.split("&"))
                    if (p.startsWith("app_id=")) id = URLDecoder.decode(p.substring(7), StandardCharsets.UTF_8);
                System.out.println("gm app_id=" + id);
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (!path.isEmpty() && json.isFile()) {
                send(ex, 200, "application/json", Files.readAllBytes(json.toPath()));
            } else if (!path.isEmpty() && raw.isFile()) {
                String type = Files.probeContentType(raw.toPath());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(raw.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        HttpServer server = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Promo server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + folder);
    }
}

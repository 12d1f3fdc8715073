// Stand-in for the app's download server (JDK only): serves the files of a folder over HTTP on this
// machine and answers ApiService's two calls. Run: java DownloadServer.java <port> <folder>
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DownloadServer {

    private static final String NOT_FOUND = "Data Not found";

    public static void main(String[] args) throws IOException {
        File root = new File(args[1]);
        start(Integer.parseInt(args[0]), root);
        System.out.println("DownloadServer serves " + root.getAbsolutePath() + " at http://127.0.0.1:" + args[0] + "/");
    }

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String folder = query.get("folder");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        if (path.equals("/api/file")) {
            File file = inside(root, folder, query.get("name"));
            String body = file != null && file.isFile() ? base + folder + "/" + file.getName() : NOT_FOUND;
            send(exchange, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/files")) {
            File dir = inside(root, folder);
            File[] files = dir != null && dir.isDirectory() ? dir.listFiles(File::isFile) : new File[0];
            Arrays.sort(files, Comparator.comparing(File::getName));
            StringBuilder json = new StringBuilder("[");
            for (File file : files) {
                json.append(json.length() > 1 ? ", " : "").append("{\"imageName\": ").append(quote(file.getName()))
                        .append(", \"imageUrl\": ").append(quote(base + folder + "/" + file.getName())).append("}");
            }
            send(exchange, 200, "application/json; charset=utf-8", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            String[] parts = path.startsWith("/files/") ? path.substring(7).split("/", -1) : new String[0];
            File file = parts.length == 2 ? inside(root, parts[0], parts[1]) : null;
            if (file != null && file.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", NOT_FOUND.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static File inside(File root, String... names) throws IOException {
        File file = root;
        for (String name : names) {
            if (name == null || name.isEmpty() || name.equals("..") || name.contains("/") || name.contains("\\")) {
                return null;
            }
            file = new File(file, name);
        }
        return file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) ? file : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}

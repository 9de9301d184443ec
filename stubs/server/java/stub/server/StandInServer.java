package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain stand-in for the app's backend, which can't be had here: a JDK HTTP server on 127.0.0.1.
 * It signs devices in, "recognises" a frame as the one book it is set to (it recognises nothing for
 * real), answers book records from catalogue.json and serves the files under var/ of its folder.
 */
public class StandInServer {

    private final File root;
    private final JsonArray catalogue;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile int recognizeId;
    private HttpServer server;

    /** @param root the folder holding catalogue.json and var/ (stubs/server) */
    public StandInServer(File root, int recognizeId) throws IOException {
        this.root = root;
        this.recognizeId = recognizeId;
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(root, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one) and returns the server's address. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return getUrl();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setRecognizeId(int recognizeId) {
        this.recognizeId = recognizeId;
    }

    /** The token issued to this device, or null. */
    public String tokenOf(String deviceID) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(deviceID)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The paths of the requests received so far, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/api/login")) {
                String deviceID = parseQuery(new String(body, StandardCharsets.UTF_8)).get("deviceID");
                JsonObject answer = answer(-1, "no deviceID");
                if (deviceID != null && !deviceID.isEmpty()) {
                    String token = tokenOf(deviceID);
                    if (token == null) {
                        token = UUID.randomUUID().toString();
                        tokens.put(token, deviceID);
                    }
                    answer = answer(0, "successful");
                    answer.addProperty("token", token);
                }
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/recognize")) {
                Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                byte[] image = parts.get("image");
                byte[] token = parts.get("token");
                JsonObject answer = answer(-1, "not recognized");
                if (image != null && image.length > 0 && token != null
                        && tokens.containsKey(new String(token, StandardCharsets.UTF_8))) {
                    answer = answer(0, "successful");
                    JsonObject data = new JsonObject();
                    data.addProperty("id", recognizeId);
                    answer.add("data", data);
                }
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/moduleInfo")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                JsonObject answer = answer(-1, "unknown token");
                if (query.get("token") != null && tokens.containsKey(query.get("token"))) {
                    answer = answer(-1, "no such book");
                    for (JsonElement book : catalogue) {
                        if (book.getAsJsonObject().get("id").getAsString().equals(query.get("id"))) {
                            answer = answer(0, "successful");
                            answer.add("data", book);
                        }
                    }
                }
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/var/")) {
                File file = new File(root, path).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(new File(root, "var").getCanonicalPath())) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static JsonObject answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query == null) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    /** Splits a multipart/form-data body into its parts' contents by field name. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int contentStart = headersEnd + 4;
                byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A hand run: java stub.server.StandInServer [port] [recognizeId], from the project folder. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int id = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        System.out.println("stand-in server at " + new StandInServer(new File("stubs/server"), id).start(port));
    }
}

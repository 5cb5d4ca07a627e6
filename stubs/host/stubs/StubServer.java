// Stand-in for the app's servers, which cannot be had here: one local HTTP server doing the work of
// earningapp/*.php, notification/api.php, docs/json/*.php and the files they name, on the data in
// stubs/data (server.json, files/). The app's https URLs stay as written: start() installs a URL
// stream handler that sends every https request to this server, keeping its path and query.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    private final HttpServer server;
    /** What the servers store; a test may change it before the app asks. */
    public final JSONObject data;
    private final File dataDir = new File(System.getProperty("stubs.data", "stubs/data"));

    private StubServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "server.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a fresh copy of the data and points the app's https URLs at it. */
    public static StubServer start() throws IOException, JSONException {
        StubServer stub = new StubServer();
        System.setProperty("stubs.port", String.valueOf(stub.server.getAddress().getPort()));
        if (System.getProperty("stubs.handler") == null) {
            System.setProperty("stubs.handler", "installed");
            // Only https is redirected; for any other protocol the factory returns null and the
            // JDK's own handler is used.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Unlike the JDK's https handler, which returns an HttpsURLConnection over
                    // TLS, this gives a plain HTTP connection to the port the latest start()
                    // recorded.
                    return new URL("http", "127.0.0.1", Integer.getInteger("stubs.port"), url.getFile()).openConnection();
                }
            } : null);
        }
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = params(exchange);
            if (path.startsWith("/files/")) {
                File file = new File(dataDir, path.substring(1));
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            Object answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
            if (answer == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
        JSONObject user;
        switch (endpoint) {
            case "get_user_id.php":
                user = findUser("email", params.get("email"));
                return user == null ? new JSONObject().put("success", false)
                        : new JSONObject().put("success", true).put("id", user.getInt("id"));
            case "get_user_balance.php":
                user = findUser("id", params.get("id"));
                return user == null ? new JSONObject().put("error", "User not found")
                        : new JSONObject().put("balance", user.getInt("balance"));
            case "get_transaction.php":
                user = findUser("id", params.get("id"));
                if (user == null) {
                    return new JSONObject().put("error", "User not found");
                }
                JSONArray transactions = user.getJSONArray("transactions");
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < transactions.length(); i++) {
                    text.append(i == 0 ? "" : "\n").append(transactions.getString(i));
                }
                return new JSONObject().put("transaction", text.toString());
            case "insert_upi_id.php":
                user = findUser("id", params.get("id"));
                if (user == null || params.get("upi") == null) {
                    return new JSONObject().put("error", "User not found");
                }
                user.put("upi", params.get("upi"));
                return new JSONObject().put("success", "UPI ID " + params.get("upi") + " saved for withdrawal");
            case "add_captcha_coins.php":
                user = findUser("id", params.get("user_id"));
                if (user == null) {
                    return new JSONObject().put("success", "error").put("message", "User not found");
                }
                String today = LocalDate.now().toString();
                if (today.equals(user.optString("coinsDay"))) {
                    return new JSONObject().put("success", "already_given").put("message", "Coins already added today");
                }
                int coins = data.getInt("captchaCoins");
                user.put("coinsDay", today).put("balance", user.getInt("balance") + coins);
                return new JSONObject().put("success", "success").put("message", coins + " coins added");
            case "api.php":
                return data.getJSONObject("feed");
            case "subcategory.php":
                return columns(list("subcategories", params.get("cid")), "id", "title", "txt", "img")
                        .put("cid", params.get("cid"));
            case "post_index.php":
                return columns(list("posts", params.get("sid")), "id", "title", "txt");
            case "post.php":
                JSONObject post = data.getJSONObject("files").optJSONObject(String.valueOf(params.get("ssid")));
                return post == null ? new JSONObject() : new JSONObject().put("post", post.toString());
            default:
                return null;
        }
    }

    private JSONObject findUser(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).get(key).toString().equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray list(String table, String key) throws JSONException {
        return data.getJSONObject(table).optJSONArray(String.valueOf(key));
    }

    /**
     * Rows of objects turned into one array per column, the form the app's lists read; an unknown
     * list (null) answers with no columns.
     */
    private static JSONObject columns(JSONArray rows, String... names) throws JSONException {
        JSONObject result = new JSONObject();
        for (String name : rows == null ? new String[0] : names) {
            JSONArray column = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                column.put(rows.getJSONObject(i).getString(name));
            }
            result.put(name, column);
        }
        return result;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        for (String source : new String[]{query, body.toString(StandardCharsets.UTF_8)}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

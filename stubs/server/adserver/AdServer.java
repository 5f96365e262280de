// Stand-in for the app's ad server, which can't be had here: it listens on this machine at port
// 8080, keeps its ads in memory (loaded from stubs/server/ads.json) and serves their photos from
// stubs/server/photos and from the photos that inserts bring.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {

    private static final Path HOME = Paths.get("stubs/server");
    private static final String AD = "/blendit/rest/ad/";

    private final HttpServer server;
    private final JSONArray ads;
    private final Map<String, byte[]> photos = new HashMap<>();

    private AdServer() throws IOException, JSONException {
        ads = new JSONArray(new String(Files.readAllBytes(HOME.resolve("ads.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server with the ads of ads.json, as they stand in that file. */
    public static AdServer start() throws IOException, JSONException {
        AdServer adServer = new AdServer();
        adServer.server.start();
        return adServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The ad with this id, or null. */
    public synchronized JSONObject ad(int id) throws JSONException {
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getInt("id") == id) {
                return ads.getJSONObject(i);
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = fields(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            form.putAll(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        try {
            if (path.startsWith("/base/")) {
                String name = path.substring("/base/".length());
                Path file = HOME.resolve(name).normalize();
                byte[] photo = photos.containsKey(name) ? photos.get(name)
                        : file.startsWith(HOME.resolve("photos")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                send(exchange, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
                return;
            }
            JSONObject answer;
            if (path.equals(AD + "allAd")) {
                answer = list(null, null);
            } else if (path.startsWith(AD + "search/")) {
                answer = list(path.substring((AD + "search/").length()).toLowerCase(), null);
            } else if (path.equals(AD + "ids")) {
                answer = list(null, Arrays.asList(form.getOrDefault("list", "").split(",")));
            } else if (path.equals(AD + "hide")) {
                JSONObject ad = ad(Integer.parseInt(form.get("id")));
                answer = ad == null ? new JSONObject().put("status", false).put("error_msg", "Annonce introuvable")
                        : new JSONObject().put("status", true).put("idAd", ad.put("status", false).getInt("id"));
            } else if (path.equals(AD + "fbId")) {
                JSONObject ad = ad(Integer.parseInt(form.get("id")));
                answer = ad == null || !ad.has("ownerId") ? new JSONObject().put("status", false)
                        : new JSONObject().put("status", true).put("OwnerId", ad.getString("ownerId"));
            } else if (path.equals(AD + "insert")) {
                answer = insert(form);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Every ad, or those whose subject or description holds the keyword, or those with these ids. */
    private JSONObject list(String keyword, List<String> ids) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            String text = (ad.optString("subject") + " " + ad.optString("desc")).toLowerCase();
            if ((keyword == null || text.contains(keyword)) && (ids == null || ids.contains(ad.getString("id")))) {
                data.put(ad);
            }
        }
        return new JSONObject().put("data", data);
    }

    /** A new shown ad from the form; its photo, sent as base64 JPEG, is kept for /base/. */
    private JSONObject insert(Map<String, String> form) throws JSONException {
        int id = 1;
        for (int i = 0; i < ads.length(); i++) {
            id = Math.max(id, ads.getJSONObject(i).getInt("id") + 1);
        }
        JSONArray images = new JSONArray();
        if (form.containsKey("image")) {
            String name = "photos/" + id + "_" + System.currentTimeMillis() + ".jpg";
            photos.put(name, Base64.getMimeDecoder().decode(form.get("image")));
            images.put(new JSONObject().put("path", name));
        }
        ads.put(new JSONObject().put("id", id).put("subject", form.get("subject")).put("desc", form.get("desc"))
                .put("price", form.get("price")).put("phone", form.get("phone")).put("region", form.get("region"))
                .put("ownerId", form.get("ownerId")).put("status", true).put("images", images));
        return new JSONObject().put("status", true).put("idAd", id);
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

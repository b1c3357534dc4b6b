/*
 * Stand-in for the app's content server, which can't be had here: a small HTTP server on this
 * machine that answers the features of com.renmevan.news.prefs.ApiEndpoint from the data file
 * stubs/content.json, and serves the feed images that file names as plain one-colour PNGs.
 *
 * Requests are POSTs of {"feature", "obj", "os"} with the user's uuid in the "uuid" header;
 * answers are {"statusCode": "S" or "F", "obj"}. Pages, categories, questions per user, the
 * contest winner and the online count are computed from the data and from what was asked.
 * For tests, answerWithPage makes /api answer with a page that is not JSON, as a proxy's error
 * page would.
 *
 * Run: java contentserver.ContentServer [port] [data file]   (defaults 18080, stubs/content.json)
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer {

    private final JsonObject data;
    private final String base;
    private final Set<String> images = new HashSet<>();
    private final Set<String> users = new HashSet<>();
    /** Questions asked here, in order, each with the uuid that asked it. */
    private final JsonArray asked = new JsonArray();
    private final Map<String, String> tokens = new HashMap<>();
    private long nextQuestionId = 1000;
    private static ContentServer running;
    private static volatile String pageInstead;

    private ContentServer(JsonObject data, int port) {
        this.data = data;
        this.base = "http://127.0.0.1:" + port;
        collectImages(data);
    }

    /** Starts a server on 127.0.0.1:port, or returns false when one already listens there. */
    public static boolean start(int port, String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        final ContentServer content = new ContentServer(data, port);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException alreadyRunning) {
            return false;
        }
        server.createContext("/api", exchange -> content.api(exchange));
        server.createContext("/images/", exchange -> content.image(exchange));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        running = content;
        return true;
    }

    /** The push token registered for the uuid with the server this process started, if any. */
    public static synchronized String registeredToken(String uuid) {
        synchronized (running) {
            return running.tokens.get(uuid);
        }
    }

    /** From now on /api answers every request with this page and status 200; null serves again. */
    public static void answerWithPage(String page) {
        pageInstead = page;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String dataFile = args.length > 1 ? args[1] : "stubs/content.json";
        if (!start(port, dataFile)) {
            System.err.println("Port " + port + " is in use");
            System.exit(1);
        }
        System.out.println("Content server on http://127.0.0.1:" + port + "/api serving " + dataFile);
    }

    private void collectImages(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (field.getKey().equals("imageURL") && field.getValue().isJsonPrimitive()) {
                    images.add(field.getValue().getAsString());
                }
                collectImages(field.getValue());
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collectImages(item);
            }
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        if (pageInstead != null) {
            send(exchange, 200, "text/html", pageInstead.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String uuid = exchange.getRequestHeaders().getFirst("uuid");
            JsonObject obj = request.has("obj") && request.get("obj").isJsonObject()
                    ? request.getAsJsonObject("obj") : new JsonObject();
            JsonElement result;
            synchronized (this) {
                // Users are known by their uuid: a request without one is not served.
                if (uuid != null) {
                    users.add(uuid);
                    result = answer(request.get("feature").getAsString(), obj, uuid);
                } else {
                    result = null;
                }
            }
            answer.addProperty("statusCode", result == null ? "F" : "S");
            answer.add("obj", withImageHost(result));
        } catch (RuntimeException badRequest) {
            answer.addProperty("statusCode", "F");
        }
        send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The payload for a feature, or null when the request can't be served. */
    private JsonElement answer(String feature, JsonObject obj, String uuid) {
        int page = obj.has("pageNo") ? obj.get("pageNo").getAsInt() : 0;
        switch (feature) {
            case "load_general_config":
                return data.get("config");
            case "load_home":
                JsonObject home = new JsonObject();
                home.add("homeSliderDataDTO", data.get("slider"));
                home.add("newsFeedDataDTOs", page(data.getAsJsonArray("news"), 0));
                home.add("howToFeedDataDTOs", page(data.getAsJsonArray("howtos"), 0));
                home.addProperty("totalOnlineUsers", onlineUsers());
                return home;
            case "load_news":
                return page(data.getAsJsonArray("news"), page);
            case "load_howtos_cat":
                return data.get("categories");
            case "load_howtos":
                long categoryId = obj.has("categoryId") ? obj.get("categoryId").getAsLong() : 0;
                JsonArray inCategory = new JsonArray();
                for (JsonElement howTo : data.getAsJsonArray("howtos")) {
                    if (categoryId == 0 || howTo.getAsJsonObject().get("categoryId").getAsLong() == categoryId) {
                        inCategory.add(howTo);
                    }
                }
                return page(inCategory, page);
            case "load_notif":
                return page(data.getAsJsonArray("notifications"), page);
            case "load_vip_contents":
                return data.get("vip");
            case "load_contest_winner":
                JsonObject winner = null;
                for (JsonElement entry : data.getAsJsonArray("contestEntries")) {
                    if (winner == null || entry.getAsJsonObject().get("points").getAsInt()
                            > winner.get("points").getAsInt()) {
                        winner = entry.getAsJsonObject();
                    }
                }
                return winner;
            case "load_question_data":
                JsonArray questions = new JsonArray();
                for (JsonArray source : new JsonArray[]{data.getAsJsonArray("questions"), asked}) {
                    for (JsonElement question : source) {
                        if (uuid.equals(question.getAsJsonObject().get("uuid").getAsString())) {
                            questions.add(question);
                        }
                    }
                }
                return questions;
            case "ask_question":
                String text = obj.has("question") ? obj.get("question").getAsString().trim() : "";
                if (text.length() < 15 || text.length() > 500) {
                    return null;
                }
                JsonObject question = new JsonObject();
                question.addProperty("uuid", uuid);
                question.addProperty("id", nextQuestionId++);
                question.addProperty("question", text);
                question.addProperty("status", 0);
                asked.add(question);
                return question;
            case "gcm_update":
                if (!obj.has("gcmRegId")) {
                    return null;
                }
                tokens.put(uuid, obj.get("gcmRegId").getAsString());
                JsonObject registered = new JsonObject();
                registered.addProperty("registeredDevices", tokens.size());
                return registered;
            default:
                return null;
        }
    }

    /** The online count: the data's figure for other users, plus the users seen here. */
    private long onlineUsers() {
        for (JsonElement config : data.getAsJsonArray("config")) {
            if (config.getAsJsonObject().get("name").getAsString().equals("ONLINE_USERS")) {
                return config.getAsJsonObject().get("value").getAsLong() + users.size();
            }
        }
        return users.size();
    }

    private JsonArray page(JsonArray items, int page) {
        int size = data.get("pageSize").getAsInt();
        JsonArray slice = new JsonArray();
        for (int i = page * size; i >= 0 && i < Math.min(items.size(), (page + 1) * size); i++) {
            slice.add(items.get(i));
        }
        return slice;
    }

    /** Image paths in the data are relative to this server; answers carry full URLs. */
    private JsonElement withImageHost(JsonElement element) {
        if (element == null) {
            return null;
        }
        String json = new Gson().toJson(element).replace("\"imageURL\":\"/", "\"imageURL\":\"" + base + "/");
        return JsonParser.parseString(json);
    }

    /** A one-colour PNG for each image the data names, its colour taken from its name. */
    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!images.contains(path)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xFFFFFF);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stands in for the apps' server (login, address and norm trees, tasks, image storage, cases) and
// for Baidu's web reverse-geocoding call, on this machine, with its seed data from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP server answering every call of the apps' HttpRequest with state kept in memory.
 * Answers are HTTP 200 with {code, msg, data}; code 200 is success. Calls other than login,
 * reverse geocoding and image downloads need the token of a login in the "token" header.
 */
public class StubServer {

    /** Port of the server started by main; 0 takes any free port. */
    public static final String PORT_PROPERTY = "inspection.server.port";

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Integer, JsonObject> cases = new LinkedHashMap<>();

    private StubServer(JsonObject seed) {
        this.seed = seed;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stub server at " + start(Integer.getInteger(PORT_PROPERTY, 8080)));
    }

    /**
     * Starts a server with fresh seed state on 127.0.0.1 and returns its base URL.
     */
    public static String start(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        StubServer stub = new StubServer(seed);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (method.equals("GET") && path.startsWith("/images/")) {
                byte[] image = images.get(path.substring("/images/".length()));
                send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
                return;
            }
            JsonElement answer = answer(exchange, method, path, body, base);
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json; charset=utf-8",
                    gson.toJson(rsp(400, "请求有误: " + e.getMessage(), null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(HttpExchange exchange, String method, String path, byte[] body, String base) {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (method.equals("POST") && path.equals("/login")) {
            return login(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        // Only the location parameter is read: no ak key or coordinate type is checked, unlike
        // Baidu's web service, which refuses a call without a valid ak.
        if (method.equals("GET") && path.equals("/geocoder/reverse")) {
            return reverseGeocode(query.get("location"));
        }
        JsonObject user = user(tokens.get(exchange.getRequestHeaders().getFirst("token")));
        if (user == null) {
            return rsp(401, "未登录或登录已过期", null);
        }
        String[] parts = path.substring(1).split("/");
        if (method.equals("GET") && path.equals("/addresses")) {
            return rsp(200, "ok", seed.get("addresses"));
        }
        if (method.equals("GET") && path.equals("/norms")) {
            return rsp(200, "ok", seed.get("norms"));
        }
        if (method.equals("GET") && path.equals("/tasks")) {
            JsonArray list = new JsonArray();
            for (JsonElement task : seed.getAsJsonArray("tasks")) {
                if (isUsersTask(task.getAsJsonObject(), user)) {
                    list.add(taskInfo(task.getAsJsonObject()));
                }
            }
            return rsp(200, "ok", list);
        }
        if (method.equals("GET") && parts[0].equals("tasks") && parts.length <= 3) {
            JsonObject task = task(Integer.parseInt(parts[1]));
            if (task == null || !isUsersTask(task, user)) {
                return rsp(404, "任务不存在", null);
            }
            if (parts.length == 2) {
                return rsp(200, "ok", taskInfo(task));
            }
            if (!parts[2].equals("cases")) {
                return rsp(404, "接口不存在", null);
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : cases.values()) {
                if (c.get("task_id").getAsInt() == task.get("id").getAsInt()) {
                    list.add(withUrls(c, base));
                }
            }
            return rsp(200, "ok", list);
        }
        if (method.equals("POST") && path.equals("/images")) {
            if (body.length == 0) {
                return rsp(400, "图片为空", null);
            }
            String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            images.put(key, body);
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            return rsp(200, "ok", data);
        }
        if (method.equals("POST") && path.equals("/cases")) {
            JsonObject ucase = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject task = task(ucase.get("task_id").getAsInt());
            if (task == null || !isUsersTask(task, user)) {
                return rsp(404, "任务不存在", null);
            }
            int id = cases.size() + 1;
            long now = System.currentTimeMillis();
            JsonObject c = ucase.deepCopy();
            c.addProperty("id", id);
            c.addProperty("key", new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%04d", id));
            c.addProperty("status", 0);
            c.addProperty("created_at", now);
            c.add("creator", userInfo(user));
            cases.put(id, c);
            return rsp(200, "ok", withUrls(c, base));
        }
        if (parts[0].equals("cases") && parts.length == 2) {
            JsonObject c = cases.get(Integer.parseInt(parts[1]));
            if (c == null || !isUsersTask(task(c.get("task_id").getAsInt()), user)) {
                return rsp(404, "问题不存在", null);
            }
            if (method.equals("GET")) {
                return rsp(200, "ok", withUrls(c, base));
            }
            if (method.equals("PUT")) {
                JsonObject ucase = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : ucase.entrySet()) {
                    if (!field.getKey().equals("task_id")) {
                        c.add(field.getKey(), field.getValue());
                    }
                }
                return rsp(200, "ok", withUrls(c, base));
            }
        }
        return rsp(404, "接口不存在", null);
    }

    private JsonObject login(JsonObject credentials) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("username").getAsString().equals(string(credentials, "username"))
                    && user.get("password").getAsString().equals(string(credentials, "password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.get("username").getAsString());
                JsonObject info = userInfo(user);
                info.addProperty("token", token);
                return rsp(200, "登录成功", info);
            }
        }
        return rsp(401, "用户名或密码错误", null);
    }

    /**
     * Baidu-shaped answer (status 0) with the formatted address of the seed place nearest to
     * "lat,lng".
     */
    private JsonObject reverseGeocode(String location) {
        JsonObject answer = new JsonObject();
        String[] latLng = location == null ? new String[0] : location.split(",");
        if (latLng.length != 2) {
            answer.addProperty("status", 2);
            answer.addProperty("message", "location参数错误");
            return answer;
        }
        // A part that is not a number throws here, so handle answers in the apps' {code 400} shape
        // rather than with the status field Baidu's service uses for a bad parameter.
        double lat = Double.parseDouble(latLng[0]);
        double lng = Double.parseDouble(latLng[1]);
        double cos = Math.cos(Math.toRadians(lat));
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement p : seed.getAsJsonArray("places")) {
            JsonObject place = p.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLng = (place.get("lng").getAsDouble() - lng) * cos;
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        // The result holds only formatted_address, taken from the nearest seed place's name
        // however far away that place lies; Baidu's answer also carries the location, the address
        // components and a semantic description.
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", nearest.get("name").getAsString());
        answer.addProperty("status", 0);
        answer.add("result", result);
        return answer;
    }

    private JsonObject user(String username) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("username").getAsString().equals(username)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.add("name", user.get("name"));
        info.add("mobile", user.get("mobile"));
        info.add("role", user.get("role"));
        return info;
    }

    private JsonObject task(int id) {
        for (JsonElement t : seed.getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("id").getAsInt() == id) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** A task is the user's when the user created it or is one of its inspectors. */
    private boolean isUsersTask(JsonObject task, JsonObject user) {
        JsonElement username = user.get("username");
        return task.get("creator").equals(username) || task.getAsJsonArray("inspectors").contains(username);
    }

    private JsonObject taskInfo(JsonObject task) {
        JsonObject info = task.deepCopy();
        info.add("creator", userInfo(user(task.get("creator").getAsString())));
        JsonArray inspectors = new JsonArray();
        for (JsonElement name : task.getAsJsonArray("inspectors")) {
            inspectors.add(userInfo(user(name.getAsString())));
        }
        info.add("inspectors", inspectors);
        return info;
    }

    /** The case with its own URL and the prefix its image keys are served under. */
    private JsonObject withUrls(JsonObject c, String base) {
        JsonObject copy = c.deepCopy();
        copy.addProperty("url", base + "cases/" + c.get("id").getAsInt());
        copy.addProperty("oss_url", base + "images/");
        return copy;
    }

    private static JsonObject rsp(int code, String msg, JsonElement data) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", code);
        rsp.addProperty("msg", msg);
        rsp.add("data", data);
        return rsp;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the app's own API server, which can't be had here: it serves states, cities,
// dropbox options, the profile save and chat rooms from stubs/api/data.json over HTTP with JSON.
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    private final JsonObject data;
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final HttpServer server;

    public ApiServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseReader(new FileReader(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        for (JsonElement user : data.getAsJsonArray("users"))
            keepAvatar(user.getAsJsonObject());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/api/data.json");
        System.out.println("API stand-in at " + server.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        if (path[0].equals("avatars") && avatars.containsKey(path[1])) {
            send(exchange, 200, "image/jpeg", avatars.get(path[1]));
            return;
        }
        JsonObject user = find(data.getAsJsonArray("users"), "Id", exchange.getRequestHeaders().getFirst("UsuarioId"));
        if (user == null) {
            sendJson(exchange, 401, error("Usuário não encontrado."));
            return;
        }
        switch (path[0]) {
            case "states":
                if (path.length == 1) {
                    JsonArray states = new JsonArray();
                    for (JsonElement state : data.getAsJsonArray("states"))
                        states.add(team(state.getAsJsonObject()));
                    sendJson(exchange, 200, states);
                } else {
                    JsonObject state = find(data.getAsJsonArray("states"), "id", path[1]);
                    sendJson(exchange, 200, state == null ? new JsonArray() : state.get("cities"));
                }
                return;
            case "dropbox":
                String query = exchange.getRequestURI().getQuery();
                String parentId = query == null ? null : query.substring(query.indexOf('=') + 1);
                JsonArray options = new JsonArray();
                for (JsonElement option : data.getAsJsonArray("dropbox")) {
                    JsonObject o = option.getAsJsonObject();
                    if (o.get("level").getAsString().equals(path[1])
                            && (parentId == null || parentId.equals(o.get("parentId").getAsString())))
                        options.add(team(o));
                }
                sendJson(exchange, 200, options);
                return;
            case "users":
                JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                body.remove("Id");
                for (Map.Entry<String, JsonElement> field : body.entrySet())
                    user.add(field.getKey(), field.getValue());
                keepAvatar(user);
                sendJson(exchange, 200, user);
                return;
            case "chats":
                JsonElement rooms = data.getAsJsonObject("chats").get(user.get("Id").getAsString());
                sendJson(exchange, 200, rooms == null ? new JsonArray() : rooms);
                return;
            default:
                sendJson(exchange, 404, error("Caminho desconhecido."));
        }
    }

    /** An avatar sent as base64 is kept here and replaced by the URL that serves it. */
    private void keepAvatar(JsonObject user) {
        JsonElement avatar = user.get("Avatar");
        if (avatar == null || avatar.isJsonNull() || avatar.getAsString().startsWith("http"))
            return;
        String id = user.get("Id").getAsString();
        avatars.put(id, Base64.getDecoder().decode(avatar.getAsString()));
        user.addProperty("Avatar", url() + "avatars/" + id);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items)
            if (item.getAsJsonObject().get(key).getAsString().equals(value))
                return item.getAsJsonObject();
        return null;
    }

    private static JsonObject team(JsonObject item) {
        JsonObject team = new JsonObject();
        team.add("id", item.get("id"));
        team.add("name", item.get("name"));
        return team;
    }

    private static JsonObject error(String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        JsonObject error = new JsonObject();
        error.add("Errors", errors);
        return error;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

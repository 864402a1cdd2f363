// Stand-in for the app's API server behind ApiCreater.BASE_URL: it answers every endpoint of
// rest/APIs.java from state seeded by seed.json and changed by the requests, and serves the seeded
// and uploaded images under uploads/category, uploads/notification and uploads/users.
package com.renvivex.alhudan.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiServer extends NanoHTTPD {
    private final JsonObject seed;
    private final JsonArray users;
    private final JsonArray messages = new JsonArray();
    private final JsonArray folderItems = new JsonArray();
    private final Path uploads = Files.createTempDirectory("alhudan-uploads");
    private int nextId = 10000;

    public ApiServer(int port) throws IOException {
        super("127.0.0.1", port);
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        users = seed.getAsJsonArray("users");
    }

    /** Starts the server on the port of the first argument or of -Dport (8080 by default). */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        new ApiServer(port).start(SOCKET_READ_TIMEOUT, false);
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/");
    }

    /** The base URL for ApiCreater.BASE_URL; the image URLs are uploads/<kind>/ under it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            String uri = session.getUri();
            if (uri.startsWith("/uploads/")) {
                return image(uri.substring(uri.lastIndexOf('/') + 1));
            }
            Request request = new Request(session.getParms(), files);
            JsonObject answer = api(uri.replaceFirst("^/api/", ""), request);
            return answer == null ? json(Response.Status.NOT_FOUND, error("not found"))
                    : json(Response.Status.OK, answer);
        } catch (Exception e) {
            return json(Response.Status.BAD_REQUEST, error(String.valueOf(e.getMessage())));
        }
    }

    private JsonObject api(String endpoint, Request r) throws IOException {
        JsonObject answer = new JsonObject();
        switch (endpoint) {
            case "allCategory":
                answer.add("categoryData", where(seed.getAsJsonArray("categories"), "type", r.get("type")));
                return answer;
            case "main_Category":
                answer.add("categoryData", where(seed.getAsJsonArray("subCategories"), "main_id", r.get("main_id")));
                return answer;
            case "subCategory":
                answer.add("categoryData", where(seed.getAsJsonArray("posts"), "cat_id", r.get("cat_id")));
                return answer;
            case "all_subCategory_items":
                answer.add("allSubcatModerseen", where(seed.getAsJsonArray("subCategories"), "main_id", r.get("main_id")));
                answer.add("allItemModerseen", where(seed.getAsJsonArray("posts"), "cat_id", r.get("main_id")));
                return answer;
            case "allnotification":
                answer.add("categoryData", seed.getAsJsonArray("notifications"));
                return answer;
            case "show_aboutUs":
                answer.add("data", seed.getAsJsonObject("aboutUs"));
                return answer;
            case "registeration":
                return register(r);
            case "login":
                return login(r);
            case "logout":
                return userAnswer(r, false);
            case "updateprofile":
                return userAnswer(r, true);
            case "show_allusers":
                JsonArray all = new JsonArray();
                for (JsonElement u : users) {
                    all.add(pick(u.getAsJsonObject(), "id", "first_name", "last_name", "image"));
                }
                answer.add("allUsers", all);
                return answer;
            case "sentMessage":
                return message(r.get("sender_id"), r.get("receiver_id"), r.get("message"));
            case "insert_problems":
                // a problem is a message to the support user, id 1
                return message(r.get("user_id"), "1", r.get("message"));
            case "showMessage":
                JsonArray talk = new JsonArray();
                for (JsonElement m : messages) {
                    String from = text(m, "senderId"), to = text(m, "receiverId");
                    if (from.equals(r.get("sender_id")) && to.equals(r.get("receiver_id"))
                            || from.equals(r.get("receiver_id")) && to.equals(r.get("sender_id"))) {
                        talk.add(m);
                    }
                }
                answer.add("content", talk);
                return answer;
            case "insert_file":
                return insertFile(r);
            case "show_all_In_Folder":
                answer.add("data", where(folderItems, "inside", r.get("inside")));
                return answer;
            case "delete_InFolder":
                JsonObject item = find(folderItems, "id", r.get("folder_id"));
                if (item == null) {
                    return null;
                }
                delete(text(item, "id"));
                answer.add("data", where(folderItems, "inside", text(item, "inside")));
                return answer;
            default:
                return null;
        }
    }

    private JsonObject register(Request r) {
        String[] keys = {"first_name", "last_name", "email", "phone", "password"};
        for (String key : keys) {
            if (r.get(key).isEmpty()) {
                return result(1, key + " is required", new JsonArray());
            }
        }
        if (find(users, "email", r.get("email")) != null) {
            return result(1, "email is exist", new JsonArray());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", maxId(users) + 1);
        for (String key : keys) {
            user.addProperty(key, r.get(key));
        }
        user.addProperty("type", "1");
        user.addProperty("firebaseToken", r.get("firebase_token"));
        user.addProperty("image", "");
        users.add(user);
        return result(0, "created", list(publicUser(user)));
    }

    private JsonObject login(Request r) {
        JsonObject user = find(users, "email", r.get("email"));
        if (user == null || !text(user, "password").equals(r.get("password"))) {
            return result(1, "wrong email or password", new JsonArray());
        }
        user.addProperty("firebaseToken", r.get("firebase_token"));
        return result(0, "logged in", list(publicUser(user)));
    }

    /** logout clears the user's token; updateprofile changes the user and stores the image. */
    private JsonObject userAnswer(Request r, boolean update) throws IOException {
        JsonObject user = find(users, "id", r.get("user_id"));
        if (user == null) {
            return null;
        }
        if (update) {
            for (String key : new String[]{"first_name", "last_name", "email", "phone", "password"}) {
                user.addProperty(key, r.get(key));
            }
            String image = r.store("image", uploads);
            if (image != null) {
                user.addProperty("image", image);
            }
        } else {
            user.addProperty("firebaseToken", "");
        }
        JsonObject answer = new JsonObject();
        answer.add("content", list(user));
        return answer;
    }

    private JsonObject message(String sender, String receiver, String text) {
        if (find(users, "id", sender) == null || find(users, "id", receiver) == null || text.isEmpty()) {
            return result(1, "unknown user or empty message", new JsonArray());
        }
        JsonObject message = new JsonObject();
        message.addProperty("senderId", sender);
        message.addProperty("receiverId", receiver);
        message.addProperty("message", text);
        messages.add(message);
        return result(0, "sent", list(message));
    }

    /** A folder_name creates a folder; an image part stores a file; both go into folder inside. */
    private JsonObject insertFile(Request r) throws IOException {
        String inside = r.get("inside");
        if (!inside.equals("0") && find(folderItems, "id", inside) == null) {
            return result(1, "no such folder", new JsonArray());
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId++);
        item.addProperty("inside", Integer.parseInt(inside));
        String file = r.store("image", uploads);
        if (file != null) {
            item.addProperty("name", r.get("image"));
            item.addProperty("type", "file");
            item.addProperty("image", file);
        } else if (!r.get("folder_name").isEmpty()) {
            item.addProperty("name", r.get("folder_name"));
            item.addProperty("type", "folder");
        } else {
            return result(1, "folder_name or image is required", new JsonArray());
        }
        folderItems.add(item);
        return result(0, "inserted", list(item));
    }

    private void delete(String id) {
        for (int i = folderItems.size() - 1; i >= 0; i--) {
            if (text(folderItems.get(i), "inside").equals(id)) {
                delete(text(folderItems.get(i), "id"));
            }
        }
        folderItems.remove(find(folderItems, "id", id));
    }

    private Response image(String name) throws IOException {
        Path uploaded = uploads.resolve(Paths.get(name).getFileName());
        InputStream in = Files.exists(uploaded) ? Files.newInputStream(uploaded)
                : ApiServer.class.getResourceAsStream("/images/" + name);
        if (in == null) {
            return json(Response.Status.NOT_FOUND, error("no image " + name));
        }
        return newChunkedResponse(Response.Status.OK, "image/png", in);
    }

    private static JsonArray where(JsonArray items, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (text(item, key).equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        JsonArray found = where(items, key, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static int maxId(JsonArray items) {
        int max = 0;
        for (JsonElement item : items) {
            max = Math.max(max, item.getAsJsonObject().get("id").getAsInt());
        }
        return max;
    }

    private static String text(JsonElement item, String key) {
        JsonElement value = item.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            to.add(key, from.get(key));
        }
        return to;
    }

    private static JsonObject publicUser(JsonObject user) {
        return pick(user, "id", "first_name", "last_name", "phone", "email", "type", "firebaseToken", "image");
    }

    private static JsonArray list(JsonElement item) {
        JsonArray list = new JsonArray();
        list.add(item);
        return list;
    }

    private static JsonObject result(int error, String message, JsonArray data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(String message) {
        return result(1, message, new JsonArray());
    }

    private static Response json(Response.Status status, JsonObject body) {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        return newFixedLengthResponse(status, "application/json; charset=utf-8",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * One request's fields: query and url-encoded values, and multipart parts. NanoHTTPD keeps a
     * part that has its own Content-Type (as Retrofit's RequestBody parts do) in a temporary file.
     */
    private static class Request {
        private final Map<String, String> parms;
        private final Map<String, String> files;

        Request(Map<String, String> parms, Map<String, String> files) {
            this.parms = parms;
            this.files = files;
        }

        String get(String key) {
            try {
                if (files.containsKey(key) && parms.get(key) == null) {
                    // Retrofit sends an int part as its JSON form, which for a number is the number
                    return new String(Files.readAllBytes(Paths.get(files.get(key))), StandardCharsets.UTF_8).trim();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String value = parms.get(key);
            return value == null ? "" : value.trim();
        }

        /** Copies an uploaded file part into dir and gives its stored name, or null if none came. */
        String store(String key, Path dir) throws IOException {
            String original = parms.get(key);
            if (!files.containsKey(key) || original == null) {
                return null;
            }
            String name = System.nanoTime() + "_" + Paths.get(original).getFileName();
            Files.copy(Paths.get(files.get(key)), dir.resolve(name));
            return name;
        }
    }
}

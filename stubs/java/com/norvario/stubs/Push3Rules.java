// Stands in for the version 3 push server (https://api.pushservice.example/apps/push/3/): a user's channels, verify,
// channel registration (PIN or password checked), push history and analytics, per app ID and device token.
package com.norvario.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data folder (under api.pushservice.example/apps/push/3/): channels/APPID the app's channels (registered: true
 * marks those a new user gets), users/APPID lines "token=id,id" of known users, pins/APPID lines "id=secret"
 * of protected channels, history/APPID the history answered to known users.
 */
public final class Push3Rules {

    private static final String HOST = "api.pushservice.example", BASE = "/apps/push/3/";
    private static final Map<String, Set<String>> USERS = new ConcurrentHashMap<>();
    private static final List<JsonObject> ANALYTICS = Collections.synchronizedList(new ArrayList<JsonObject>());

    private Push3Rules() {
    }

    public static void register() {
        StubServer.rule("GET", HOST, BASE + "channels/", (r, data) -> channels(data, last(r), param(r, "token")));
        StubServer.rule("GET", HOST, BASE + "history/", Push3Rules::history);
        StubServer.rule("POST", HOST, BASE + "verify", Push3Rules::verify);
        StubServer.rule("POST", HOST, BASE + "channels/register", Push3Rules::registerChannels);
        StubServer.rule("POST", HOST, BASE + "analytics", Push3Rules::analytics);
    }

    /** The analytics events kept so far (appID, token, pushID, event), oldest first. */
    public static List<JsonObject> analytics() {
        synchronized (ANALYTICS) {
            return new ArrayList<>(ANALYTICS);
        }
    }

    private static StubServer.Reply history(StubServer.Request r, File data) throws IOException {
        String app = last(r);
        File f = file(data, "history", app);
        if (user(data, app, param(r, "token")) == null || !f.isFile())
            return answer(404, "Unknown user");
        return new StubServer.Reply(200, Files.readAllBytes(f.toPath()), "application/json");
    }

    private static StubServer.Reply verify(StubServer.Request r, File data) throws IOException {
        JsonObject body = body(r);
        String app = text(body, "appID"), token = text(body, "token");
        if (token.isEmpty() || !file(data, "channels", app).isFile())
            return answer(400, "No token or app");
        if (user(data, app, token) == null) {
            Set<String> defaults = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            for (JsonElement c : catalogue(data, app))
                if (c.getAsJsonObject().has("registered") && c.getAsJsonObject().get("registered").getAsBoolean())
                    defaults.add(text(c.getAsJsonObject(), "id"));
            USERS.put(app + "/" + token, defaults);
        }
        return channels(data, app, token);
    }

    private static StubServer.Reply registerChannels(StubServer.Request r, File data) throws IOException {
        JsonObject body = body(r);
        String app = text(body, "appID");
        Set<String> user = user(data, app, text(body, "token"));
        if (user == null)
            return answer(404, "Unknown user");
        File pins = file(data, "pins", app);
        List<String> secrets = pins.isFile() ? Files.readAllLines(pins.toPath()) : Collections.<String>emptyList();
        for (JsonElement e : body.getAsJsonObject("data").getAsJsonArray("channels")) {
            JsonObject entry = e.getAsJsonObject();
            String id = text(entry, "channelName");
            for (JsonElement c : catalogue(data, app)) {
                if (!id.equals(text(c.getAsJsonObject(), "id")))
                    continue;
                if (!entry.get("isRegistered").getAsBoolean())
                    user.remove(id);
                else if (text(c.getAsJsonObject(), "protection").isEmpty() || secrets.contains(id + "=" + text(entry, "pin")))
                    user.add(id);
            }
        }
        return channels(data, app, text(body, "token"));
    }

    private static StubServer.Reply analytics(StubServer.Request r, File data) {
        JsonObject body = body(r);
        if (text(body, "pushID").isEmpty() || !Arrays.asList("received", "opened").contains(text(body, "event")))
            return answer(400, "No pushID or event");
        ANALYTICS.add(body);
        return answer(200, "Recorded");
    }

    /** The app's channels with this user's registered state; an unknown user gets 404. */
    private static StubServer.Reply channels(File data, String app, String token) throws IOException {
        Set<String> user = user(data, app, token);
        if (user == null || !file(data, "channels", app).isFile())
            return answer(404, "Unknown user");
        JsonArray list = new JsonArray();
        for (JsonElement c : catalogue(data, app)) {
            JsonObject channel = c.getAsJsonObject().deepCopy();
            channel.addProperty("registered", user.contains(text(channel, "id")));
            list.add(channel);
        }
        JsonObject reply = new JsonObject();
        reply.add("channels", list);
        return new StubServer.Reply(200, reply.toString(), "application/json");
    }

    /** A user's registered channel ids: as kept, else from the users file, else null (unknown). */
    private static Set<String> user(File data, String app, String token) throws IOException {
        if (token == null || token.isEmpty())
            return null;
        Set<String> kept = USERS.get(app + "/" + token);
        File users = file(data, "users", app);
        if (kept != null || !users.isFile())
            return kept;
        for (String line : Files.readAllLines(users.toPath()))
            if (line.startsWith(token + "=")) {
                Set<String> ids = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                for (String id : line.substring(token.length() + 1).split(","))
                    if (!id.trim().isEmpty())
                        ids.add(id.trim());
                USERS.put(app + "/" + token, ids);
                return ids;
            }
        return null;
    }

    private static JsonArray catalogue(File data, String app) throws IOException {
        String json = new String(Files.readAllBytes(file(data, "channels", app).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("channels");
    }

    private static File file(File data, String kind, String app) {
        return new File(data, HOST + BASE + kind + "/" + app.replace("/", "").replace("..", ""));
    }

    private static String last(StubServer.Request r) {
        return r.path.substring(r.path.lastIndexOf('/') + 1);
    }

    private static String param(StubServer.Request r, String name) {
        return r.params().get(name);
    }

    private static JsonObject body(StubServer.Request r) {
        JsonElement e = JsonParser.parseString(r.bodyText());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static StubServer.Reply answer(int status, String message) {
        return new StubServer.Reply(status, "{\"message\":\"" + message + "\"}", "application/json");
    }
}

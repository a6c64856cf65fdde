// Stands in for the version 2 push server (https://api.pushservice.example/apps/push/2/...): the channel list of
// DATA/api.pushservice.example/apps/push/2/channels/<appID> (its PINs left out), registrations kept per token,
// a protected channel's PIN check against that file, and the history of the app's pushes (file and sent), newest first.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRules {

    private static final String HOST = "api.pushservice.example", API = "/apps/push/2/";
    private static final Map<String, Set<String>> REGISTERED = new ConcurrentHashMap<>();
    private static final List<JsonObject> SENT = Collections.synchronizedList(new ArrayList<JsonObject>());

    private PushRules() {
    }

    public static void register() {
        StubServer.rule("GET", HOST, API + "channels/list", (r, data) -> {
            JsonArray list = channels(data, r.params().get("appID"));
            if (list == null)
                return answer(404, "error", "No such app");
            JsonArray out = new JsonArray();
            for (JsonElement c : list) {
                JsonObject copy = c.getAsJsonObject().deepCopy();
                copy.remove("pin");
                out.add(copy);
            }
            JsonObject o = new JsonObject();
            o.add("data", out);
            return new StubServer.Reply(200, o.toString(), "application/json");
        });
        StubServer.rule("POST", HOST, API + "register/fcm/", PushRules::registration);
        StubServer.rule("POST", HOST, API + "authenticate", (r, data) -> {
            JsonObject c = channel(data, r.params().get("appID"), r.params().get("channel"));
            String pin = r.params().get("authcode");
            boolean ok = c != null && c.has("pin") && pin != null && !pin.isEmpty() && c.get("pin").getAsString().equals(pin);
            return answer(ok ? 200 : 401, "success", ok ? "Authorized" : "Unauthorized");
        });
        StubServer.rule("GET", HOST, API + "history/", PushRules::history);
    }

    /** The channel keys the server holds for token. */
    public static Set<String> channelsOf(String token) {
        Set<String> s = REGISTERED.get(token);
        return s == null ? new TreeSet<String>() : new TreeSet<>(s);
    }

    /** A push the app's owner sent (as the history lists it: channel, channelTitle, push, epoch, _id...). */
    public static void send(String appID, String pushJson) {
        JsonObject p = JsonParser.parseString(pushJson).getAsJsonObject();
        p.addProperty("appID", appID);
        SENT.add(p);
    }

    public static void clear() {
        REGISTERED.clear();
        SENT.clear();
    }

    private static StubServer.Reply registration(StubServer.Request r, File data) throws IOException {
        String token = r.path.substring((API + "register/fcm/").length()), appID = r.params().get("appID");
        if (token.isEmpty() || channels(data, appID) == null)
            return answer(400, "error", "No token or no such app");
        Set<String> mine = REGISTERED.computeIfAbsent(token, t -> Collections.synchronizedSet(new TreeSet<String>()));
        int n = 0;
        for (Map.Entry<String, String> p : r.params().entrySet()) {
            if (!p.getKey().startsWith("channels[") || !p.getKey().endsWith("]"))
                continue;
            String key = p.getKey().substring(9, p.getKey().length() - 1);
            if (channel(data, appID, key) == null)
                return answer(400, "error", "Unknown channel " + key);
            if (Boolean.parseBoolean(p.getValue()))
                mine.add(key);
            else
                mine.remove(key);
            n++;
        }
        return n == 0 ? answer(400, "error", "No channels") : answer(200, "success", "Channel registrations complete");
    }

    private static StubServer.Reply history(StubServer.Request r, File data) throws IOException {
        String appID = r.path.substring((API + "history/").length());
        File f = new File(data, HOST + API + "history/" + appID);
        if (appID.contains("..") || !appID.equals(r.params().get("appID")))
            return answer(400, "error", "The app ID of the path and of the query differ");
        List<JsonObject> pushes = new ArrayList<>();
        if (f.isFile())
            for (JsonElement e : JsonParser.parseString(read(f)).getAsJsonObject().getAsJsonArray("data"))
                pushes.add(e.getAsJsonObject());
        synchronized (SENT) {
            for (JsonObject p : SENT)
                if (p.get("appID").getAsString().equals(appID))
                    pushes.add(p);
        }
        pushes.sort((a, b) -> Long.compare(b.get("epoch").getAsLong(), a.get("epoch").getAsLong()));
        String limit = r.params().get("limit");
        JsonArray out = new JsonArray();
        for (int i = 0; i < pushes.size() && (limit == null || i < Integer.parseInt(limit)); i++)
            out.add(pushes.get(i));
        JsonObject o = new JsonObject();
        o.add("data", out);
        return new StubServer.Reply(200, o.toString(), "application/json");
    }

    private static JsonArray channels(File data, String appID) throws IOException {
        File f = new File(data, HOST + API + "channels/" + appID);
        if (appID == null || appID.contains("..") || !f.isFile())
            return null;
        return JsonParser.parseString(read(f)).getAsJsonObject().getAsJsonArray("data");
    }

    private static JsonObject channel(File data, String appID, String key) throws IOException {
        JsonArray list = channels(data, appID);
        if (list != null && key != null)
            for (JsonElement c : list)
                if (c.getAsJsonObject().get("channelKey").getAsString().equals(key))
                    return c.getAsJsonObject();
        return null;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static StubServer.Reply answer(int status, String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, message);
        return new StubServer.Reply(status, o.toString(), "application/json");
    }
}

// Stands in for the app server's developer feedback (POST https://api.vendor.example/apps/feedback) and feature
// version submission (POST https://api.vendor.example/apps/feature/version), whose sign-in accepts the lines
// "user=password" of the data folder's api.vendor.example/apps/feature/users.
package com.norvario.stubs;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SettingsRules {

    private static final List<JsonObject> FEEDBACK = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static final List<JsonObject> VERSIONS = Collections.synchronizedList(new ArrayList<JsonObject>());

    private SettingsRules() {
    }

    public static void register() {
        StubServer.rule("POST", "api.vendor.example", "/apps/feedback", (r, data) -> {
            JsonObject stored = fields(r.params(), "hash", "time");
            FEEDBACK.add(stored);
            return new StubServer.Reply(200, stored.toString(), "application/json");
        });
        StubServer.rule("POST", "api.vendor.example", "/apps/feature/version", SettingsRules::versions);
    }

    /** The feedback stored so far, oldest first. */
    public static List<JsonObject> feedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<>(FEEDBACK);
        }
    }

    /** The version submissions accepted so far (without the password), oldest first. */
    public static List<JsonObject> versions() {
        synchronized (VERSIONS) {
            return new ArrayList<>(VERSIONS);
        }
    }

    private static StubServer.Reply versions(StubServer.Request r, File data) throws IOException {
        Map<String, String> p = r.params();
        File users = new File(data, "api.vendor.example/apps/feature/users");
        boolean known = false;
        if (users.isFile() && p.get("email") != null && !p.get("email").isEmpty())
            for (String line : Files.readAllLines(users.toPath()))
                known |= line.trim().equals(p.get("email") + "=" + p.get("pass"));
        JsonObject answer = new JsonObject();
        if (!known) {
            answer.addProperty("status", 401);
            answer.addProperty("message", "Unknown user or wrong password");
            return new StubServer.Reply(401, answer.toString(), "application/json");
        }
        JsonObject stored = fields(p, "hash", "time", "pass");
        VERSIONS.add(stored);
        answer.addProperty("status", 200);
        answer.add("stored", stored);
        return new StubServer.Reply(200, answer.toString(), "application/json");
    }

    private static JsonObject fields(Map<String, String> params, String... left) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet())
            o.addProperty(e.getKey(), e.getValue());
        for (String key : left)
            o.remove(key);
        return o;
    }
}

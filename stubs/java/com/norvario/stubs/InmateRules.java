// Stands in for the custody-notification service (POST https://notifications.example/Prod/register): refuses a key
// that is not a line of the data folder's notifications.example/Prod/api-keys, keeps the registration, answers its status.
package com.norvario.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class InmateRules {

    private static final String[] REQUIRED = {"site_refid", "agency_refid", "offender_id", "pin", "language_cd"};
    private static final List<Map<String, String>> STORED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private InmateRules() {
    }

    public static void register() {
        StubServer.rule("POST", "notifications.example", "/Prod/register", InmateRules::registration);
    }

    /** The registrations kept so far (their form fields), oldest first. */
    public static List<Map<String, String>> stored() {
        synchronized (STORED) {
            return new ArrayList<>(STORED);
        }
    }

    private static StubServer.Reply registration(StubServer.Request r, File data) throws IOException {
        File keys = new File(data, "notifications.example/Prod/api-keys");
        String key = r.header("x-api-key");
        if (key == null || !keys.isFile() || !Files.readAllLines(keys.toPath()).contains(key))
            return answer(403, "Forbidden");
        Map<String, String> p = r.params();
        for (String name : REQUIRED)
            if (p.get(name) == null || p.get(name).isEmpty())
                return answer(400, "Missing " + name);
        if (!p.containsKey("email") && !p.containsKey("phone") && !p.containsKey("sms"))
            return answer(400, "No email, phone or sms given");
        STORED.add(p);
        return answer(200, "Registered");
    }

    private static StubServer.Reply answer(int status, String message) {
        return new StubServer.Reply(status, "{\"statusCode\":" + status + ",\"message\":\"" + message + "\"}", "application/json");
    }
}

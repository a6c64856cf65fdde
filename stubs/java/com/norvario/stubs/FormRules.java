// Stands in for the forms server's submit endpoint (POST https://api.myocv.com/forms/submit/<appID>/<form>):
// checks a submission against the stored form of the data folder, keeps it and answers success or why not.
package com.norvario.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FormRules {

    /** One accepted submission: the form's id, its fields and its base64 images. */
    public static final class Submission {
        public final String form;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<String> images = new ArrayList<>();

        Submission(String form) {
            this.form = form;
        }
    }

    private static final List<Submission> STORED = Collections.synchronizedList(new ArrayList<Submission>());

    private FormRules() {
    }

    public static void register() {
        StubServer.rule("POST", "api.myocv.com", "/forms/submit/", FormRules::submit);
    }

    /** The submissions accepted so far, oldest first. */
    public static List<Submission> stored() {
        synchronized (STORED) {
            return new ArrayList<>(STORED);
        }
    }

    private static StubServer.Reply submit(StubServer.Request r, File data) throws IOException {
        String[] path = r.path.split("/");
        if (path.length != 5 || !path[3].equals(r.params().get("appID")))
            return answer(400, "error", "The app ID of the path and of the query differ");
        File file = new File(data, "api.myocv.com/forms/" + path[3] + "/" + path[4]);
        if (path[4].contains("..") || !file.isFile())
            return answer(404, "error", "No form " + path[4]);
        Submission s = new Submission(path[4]);
        for (String pair : r.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                continue;
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("images[]"))
                s.images.add(value);
            else
                s.fields.put(key, value);
        }
        JsonObject form = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
        for (JsonElement section : form.getAsJsonArray("sections")) {
            if (!section.getAsJsonObject().has("fields"))
                continue;
            for (JsonElement f : section.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject();
                String id = field.get("fieldID").getAsString(), value = s.fields.get(id);
                if (!(field.has("optional") && field.get("optional").getAsInt() == 1) && (value == null || value.isEmpty()))
                    return answer(400, "error", "Required field " + id + " is missing");
            }
        }
        STORED.add(s);
        return answer(200, "success", "Stored submission " + STORED.size() + " of form " + s.form);
    }

    private static StubServer.Reply answer(int status, String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", result);
        o.addProperty("message", message);
        return new StubServer.Reply(status, o.toString(), "application/json");
    }
}

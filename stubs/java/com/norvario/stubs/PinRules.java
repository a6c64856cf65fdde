// Stands in for the app server's PIN check (POST https://api.vendor.example/apps/pin/check/<PIN>/<pinID>):
// a PIN is right when the data folder's api.vendor.example/apps/pin/pins holds the line "<pinID>=<PIN>".
package com.norvario.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class PinRules {

    private static final String PREFIX = "/apps/pin/check/";

    private PinRules() {
    }

    public static void register() {
        StubServer.rule("POST", "api.vendor.example", PREFIX, PinRules::check);
    }

    private static StubServer.Reply check(StubServer.Request request, File data) throws IOException {
        String[] pinAndId = request.path.substring(PREFIX.length()).split("/", 2);
        File pins = new File(data, "api.vendor.example/apps/pin/pins");
        if (pinAndId.length == 2 && !pinAndId[0].isEmpty() && pins.isFile())
            for (String line : Files.readAllLines(pins.toPath()))
                if (line.trim().equals(pinAndId[1] + "=" + pinAndId[0]))
                    return new StubServer.Reply(200, "PIN verified", "text/plain");
        return new StubServer.Reply(401, "Incorrect PIN", "text/plain");
    }
}

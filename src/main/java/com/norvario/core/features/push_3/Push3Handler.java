/*
 * Client for a push server, held entirely in static state: initClient fills the application
 * context, the app ID and the token, and every request is built from those values. Each call goes
 * through request, which sends JSON over HttpURLConnection and turns a status of 400 or more into
 * an IOException; client() starts every body with appID and token. registerChannel and
 * verifyUserPush run their network work through the activity's networkCoordinator and report back
 * through a delegate, and both replace the shared channel list from the server's reply.
 * getPushHistory and recordAnalytics block, and they throw unless initClient has already run.
 */
package com.norvario.core.features.push_3;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.MessageModel;
import com.norvario.core.models.PushChannelItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.model.PushChannelsRegisterDataChannelsItem;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import com.norvario.core.base.BaseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the Push 3.0 server: the user's channels, channel registration, push history,
 * verification and analytics, keyed by the app ID and the device's "push3_token".
 */
public class Push3Handler {

    /**
     * Paths are appended straight to this base, so no path passed to request begins with a slash.
     */
    private static final String API = "https://api.pushservice.example/apps/push/3/";
    private static final Gson gson = new Gson();

    /**
     * The dialog is kept between calls and reused while it belongs to the same activity.
     */
    public static AlertDialog alertDialog;
    /**
     * This holds the application context, and a non-null value is how getPushHistory and
     * recordAnalytics know initClient has run.
     */
    private static Context context;
    private static String appID = "";
    /**
     * The token stays empty until one is stored or the Firebase listener delivers it.
     */
    private static String token = "";
    /**
     * This is null until a load, a registration or a verification replaces it. Each of those swaps
     * in a whole new list instead of merging.
     */
    private static List<PushChannelItem> userChannels;
    /**
     * Copy-on-write lets callers iterate the list from getPushCallbacks while another thread adds
     * a callback.
     */
    private static final List<Delegate> pushCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Each call reads the app ID and token again, so a token stored since the previous call is
     * picked up.
     */
    public static void initClient(Context con) {
        context = con.getApplicationContext();
        appID = context.getString(R.string.app_id);
        loadToken(con);
    }

    /**
     * Reads the token that Push3ListenerService.onNewToken stored; without one, asks Firebase for it.
     */
    public static void loadToken(Context con) {
        // A stored token wins; the default of "" is what triggers the Firebase request.
        token = con.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("push3_token", "");
        if (token.isEmpty()) {
            // The listener uses the application context, which outlives the context passed in.
            final Context app = con.getApplicationContext();
            try {
                // The token arrives asynchronously, so it is still empty when this method returns.
                // The listener then sets the static field and persists the token for later loads.
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> {
                    token = t;
                    app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("push3_token", t).apply();
                });
            } catch (Exception e) {
                // If getting the instance throws, the error is only logged and the token stays
                // empty.
                OCVLog.e(OCVLog.PUSH, "No push token: " + e);
            }
        }
    }

    /**
     * Blocking: loads the user's channels with their registered state. Without refresh, a loaded
     * list is kept. A user the server doesn't know (or no answer) leaves an empty list, which
     * callers answer with verifyUserPush.
     */
    public static void initUserChannels(Context con, boolean refresh) {
        // Without refresh, any non-null list is kept as it is, even an empty one.
        if (userChannels != null && !refresh) return;
        initClient(con);
        try {
            // Both parts are URL-encoded, so a ":" in the token is sent as "%3A".
            userChannels = channels(request("GET", "channels/" + enc(appID) + "?token=" + enc(token), null));
        } catch (Exception e) {
            OCVLog.e(OCVLog.PUSH, "Couldn't load the user's channels: " + e);
            // The list becomes empty rather than null, so a later call without refresh returns at
            // the first check instead of retrying.
            userChannels = new ArrayList<>();
        }
    }

    public static List<PushChannelItem> getUserChannels() {
        return userChannels;
    }

    /**
     * Sends one channel's registration (with its PIN or password); the server's channel list then
     * sets the item's registered state. The delegate runs on the UI thread.
     */
    public static void registerChannel(CoordinatorActivity act, final PushChannelsRegisterDataChannelsItem data, final PushChannelItem item, final FailableDelegate delegate) {
        // A one-element array lets the background lambda hand its result to the completion lambda.
        final boolean[] ok = {false};
        act.networkCoordinator.runAsync(null, () -> {
            try {
                JsonObject body = client();
                JsonObject d = new JsonObject();
                // The body becomes {"appID", "token", "data": {"channels": [data]}}.
                d.add("channels", gson.toJsonTree(Collections.singletonList(data)));
                body.add("data", d);
                userChannels = channels(request("POST", "channels/register", body));
                for (PushChannelItem c : userChannels) {
                    // The item takes its registered state from the reply entry with the same id.
                    // If no entry matches, its state is left unchanged.
                    if (String.valueOf(item.getId()).equals(c.getId())) item.setRegistered(c.isRegistered());
                }
                // This is set only after the request and parsing succeed, so any exception is
                // reported as failure.
                ok[0] = true;
            } catch (Exception e) {
                OCVLog.e(OCVLog.PUSH, "Channel registration failed: " + e);
            }
        }, () -> {
            if (ok[0]) delegate.onSuccess();
            else delegate.onFailure();
        });
    }

    public static void verifyUserPush(CoordinatorActivity act, String notify) {
        verifyUserPush(act, null, notify);
    }

    /**
     * Makes sure the server knows this device's token (it registers its default channels when new)
     * and reloads the user's channels. With notify "true" the user is told of the success.
     */
    public static void verifyUserPush(final CoordinatorActivity act, final FailableDelegate delegate, final String notify) {
        final boolean[] ok = {false};
        act.networkCoordinator.runAsync(null, () -> {
            // initClient runs on the background thread, so a token stored since the last call is
            // used.
            initClient(act);
            try {
                // An empty token fails before any request is sent and counts as a failure.
                if (token.isEmpty()) throw new IOException("no push token");
                JsonObject body = client();
                body.addProperty("platform", "android");
                userChannels = channels(request("POST", "verify", body));
                ok[0] = true;
            } catch (Exception e) {
                OCVLog.e(OCVLog.PUSH, "Push verification failed: " + e);
            }
        }, () -> {
            // The toast appears only on success and only when notify is exactly "true".
            if (ok[0] && "true".equals(notify)) act.displayToast("Your push registration is verified.");
            if (delegate != null) {
                if (ok[0]) delegate.onSuccess();
                else delegate.onFailure();
            }
        });
    }

    /**
     * Blocking: the app's push history for this device.
     */
    public static List<PushHistoryGetDataPushHistoryItem> getPushHistory() throws IOException {
        if (context == null) throw new IOException("push client not initialised");
        // The reply is read as {"data": {"pushHistory": [...]}}.
        JsonObject reply = gson.fromJson(request("GET", "history/" + enc(appID) + "?token=" + enc(token), null), JsonObject.class);
        List<PushHistoryGetDataPushHistoryItem> items = gson.fromJson(reply.getAsJsonObject("data").get("pushHistory"),
                new TypeToken<ArrayList<PushHistoryGetDataPushHistoryItem>>() {}.getType());
        // A missing or null pushHistory returns an empty list instead of null.
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Blocking: records that a push was received (true) or opened (false).
     */
    public static void recordAnalytics(String pushID, boolean received) throws IOException {
        if (context == null) throw new IOException("push client not initialised");
        JsonObject body = client();
        body.addProperty("pushID", pushID);
        // A received value of true sends "received" and false sends "opened".
        body.addProperty("event", received ? "received" : "opened");
        request("POST", "analytics", body);
    }

    /**
     * This never throws. It calls initClient first, so it works even where nothing else has
     * initialised the client.
     */
    public static void sendPushAnalytics(Context con, MessageModel msg, boolean received) {
        try {
            initClient(con);
            recordAnalytics(msg.getPushID(), received);
        } catch (Exception e) {
            OCVLog.e(OCVLog.PUSH, "Analytics not recorded: " + e);
        }
    }

    /**
     * The raw resource of a sound name such as "Siren.mp3", or 0 when the app has none.
     */
    public static int getAlertSound(String sound) {
        // For example, "Siren.mp3" becomes "siren" and "Air Horn.mp3" becomes "air_horn". Only a
        // lowercase ".mp3" is stripped, so "X.MP3" becomes "x_mp3".
        String name = sound.replaceAll("\\.mp3$", "").toLowerCase().replaceAll("[^a-z0-9_]", "_");
        try {
            // The resource ID is read by reflection from the static field of R.raw that has this
            // name.
            return R.raw.class.getField(name).getInt(null);
        } catch (Exception e) {
            OCVLog.e(OCVLog.PUSH, "No alert sound " + sound);
            // 0 is never a valid Android resource ID, so callers can test for it.
            return 0;
        }
    }

    /**
     * Duplicates are not checked; adding the same callback twice stores it twice.
     */
    public static void addPushCallback(Delegate callback) {
        pushCallbacks.add(callback);
    }

    /**
     * This returns the live list, not a copy.
     */
    public static List<Delegate> getPushCallbacks() {
        return pushCallbacks;
    }

    /**
     * Asks the user to set up notifications; Yes opens the registration dialog.
     */
    public static void showAlertDialog(final CoordinatorActivity act) {
        // The dialog is rebuilt when there is none yet or when it belongs to another activity.
        if (alertDialog == null || alertDialog.getOwnerActivity() != act) {
            alertDialog = new AlertDialog.Builder(act, R.style.OCVAlertDialog)
                    .setTitle("Notifications")
                    .setMessage("Would you like to choose the notification channels you receive?")
                    .setPositiveButton("Yes", (DialogInterface dialog, int which) -> new Registration(act).initDialog())
                    .setNegativeButton("Not Now", (DialogInterface dialog, int which) -> dialog.dismiss())
                    .create();
            alertDialog.setOwnerActivity(act);
        }
        alertDialog.show();
    }

    /**
     * Each call builds a new object, so callers can add fields without affecting later requests.
     */
    private static JsonObject client() {
        JsonObject body = new JsonObject();
        body.addProperty("appID", appID);
        body.addProperty("token", token);
        return body;
    }

    /**
     * The channels are read from the reply's top-level "channels" array; a missing array gives an
     * empty list.
     */
    private static List<PushChannelItem> channels(String reply) {
        List<PushChannelItem> list = gson.fromJson(gson.fromJson(reply, JsonObject.class).get("channels"),
                new TypeToken<ArrayList<PushChannelItem>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private static String enc(String s) throws IOException {
        // Form encoding turns a space into "+".
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String request(String method, String path, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        // Both the connect and the read timeout are 15 s (15000 ms).
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        // GET calls pass a null body, so nothing is written for them.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(gson.toJson(body).getBytes("UTF-8"));
            }
        }
        // This call sends the request and waits for the status.
        int code = c.getResponseCode();
        // For codes of 400 or more, the error stream is read so the server's message ends up in
        // the exception.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String reply = BaseParser.readAll(in);
            // The message looks like "POST verify answered 404: " followed by the body.
            if (code >= 400) throw new IOException(method + " " + path + " answered " + code + ": " + reply);
            return reply;
        } finally {
            // The connection is closed on both the success and the error path.
            c.disconnect();
        }
    }
}

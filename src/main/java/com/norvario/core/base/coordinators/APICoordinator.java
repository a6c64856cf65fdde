/*
 * Signs and sends the app's form POST requests and keeps the identity used to sign them. The
 * newest instance is published through getInstance. initAPI fills appID, appSecret and awsId, and
 * signed() turns these into a query suffix by way of getHashAndTime. Both POST forms and
 * submitFeedback run send() on a fresh thread and then return to the UI thread, the first through
 * deliver and the last through the activity's runOnUiThread.
 */
package com.norvario.core.base.coordinators;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.ReturnDelegate;

import com.norvario.core.base.BaseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the app's API identity (app ID, secret, analytics IDs, default position) and sends the
 * app's POST requests. Requests run off the UI thread; answers come back on it.
 */
public class APICoordinator extends Coordinator {

    /**
     * Set by every constructor call, so the latest coordinator wins; null until one is made.
     */
    private static APICoordinator instance;

    /**
     * Empty until initAPI is called, so a hash can still be built before then, from the time
     * alone.
     */
    private String appID = "";
    private String appSecret = "";
    private String awsId = "";
    /**
     * 0 until setLat and setLon are called; nothing in this class fills them.
     */
    private double lat = 0D;
    private double lon = 0D;

    public APICoordinator(@NonNull CoordinatorActivity activity) {
        super(activity);
        instance = this;
    }

    public static APICoordinator getInstance() {
        return instance;
    }

    public void initAPI(String appID, String appSecret, String awsId) {
        this.appID = appID;
        this.appSecret = appSecret;
        this.awsId = awsId;
    }

    public String getAppID() {
        return appID;
    }

    /**
     * The request signature: the SHA-256 hex of app ID, secret and the time in epoch seconds,
     * with that time.
     */
    public Pair<String, Long> getHashAndTime() {
        // Whole seconds. The same value is hashed and returned, so the server can redo the hash
        // from the query.
        long time = System.currentTimeMillis() / 1000L;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((appID + appSecret + time).getBytes("UTF-8"))) {
                // Each of the 32 digest bytes becomes two lowercase hex digits, zero-padded (a
                // byte of 10 gives "0a"), so the hash is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return new Pair<>(hex.toString(), time);
        } catch (Exception e) {
            // A missing SHA-256 or UTF-8 is turned into an unchecked exception, so callers need no
            // try.
            throw new IllegalStateException(e);
        }
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /** aws_id holds the analytics app ID and the identity pool as "appId|pool"; one value serves both. */
    public String getAwsMAId() {
        // The limit of 2 splits at the first bar only: "a|b|c" gives "a" here and "b|c" from
        // getAwsPool. A value with no bar is returned whole by both getters, and "" gives "".
        return awsId.split("\\|", 2)[0];
    }

    public String getAwsPool() {
        String[] parts = awsId.split("\\|", 2);
        return parts[parts.length - 1];
    }

    /**
     * POSTs params as a form to base + endpoint, signed with appID, hash and time in the query.
     */
    @SafeVarargs
    public final void POST(String base, String endpoint, ReturnDelegate<String> ret, Pair<String, String>... params) {
        // The header is null, so only the form and the signature go out.
        POST(signed(base + endpoint), ret, null, Arrays.asList(params));
    }

    /**
     * POSTs form to url with header (name, value) set when given. The body of the answer goes to
     * ret.receive (also for an HTTP error code; an empty body gives the code), a failed request to
     * ret.error.
     */
    public void POST(final String url, final ReturnDelegate<String> ret, @Nullable final Pair<String, String> header, final List<Pair<String, String>> form) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Pair<Integer, String> answer = send(url, header, form);
                    // An answer with an empty body hands over the status code as text instead,
                    // e.g. "204".
                    deliver(ret, answer.second.isEmpty() ? String.valueOf(answer.first) : answer.second, null);
                } catch (IOException e) {
                    OCVLog.e("OCV - POST Error", url + ": " + e.getMessage());
                    // getMessage can be null; String.valueOf turns that into "null", so ret.error
                    // still gets a value.
                    deliver(ret, null, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Sends the developer feedback form; on success the feedback screen closes.
     */
    public void submitFeedback(final BaseFragment fragment, String name, String email, String information, String type, float rating, boolean includeLog, boolean canContact) {
        // An ArrayList copy, because the log entry may be appended and Arrays.asList alone is
        // fixed-size.
        final List<Pair<String, String>> form = new ArrayList<>(Arrays.asList(
                new Pair<>("name", name), new Pair<>("email", email), new Pair<>("information", information),
                new Pair<>("type", type), new Pair<>("rating", String.valueOf(rating)), new Pair<>("contact", String.valueOf(canContact))));
        if (includeLog) form.add(new Pair<>("log", OCVLog.getLastSessionLog(mAct)));
        final String url = signed("https://api.vendor.example/apps/feedback");
        // Started here on the calling thread and stopped in the UI runnable on success and on
        // failure alike.
        mAct.startLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    int code = send(url, null, form).first;
                    // Only a 2xx code counts. An error status or an IOException both give the
                    // failure toast and keep the screen open.
                    sent = code >= 200 && code < 300;
                } catch (IOException e) {
                    sent = false;
                }
                final boolean ok = sent;
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAct.stopLoading();
                        mAct.displayToast(ok ? "Thank you for your feedback!" : "Your feedback could not be sent. Try again later.");
                        if (ok) mAct.fragmentCoordinator.popBackStack(fragment);
                    }
                });
            }
        }).start();
    }

    private String signed(String url) {
        Pair<String, Long> auth = getHashAndTime();
        // Joins with "&" when url already has a query: "…/feed?x=1" becomes
        // "…/feed?x=1&appID=…&hash=…&time=…".
        return url + (url.contains("?") ? "&" : "?") + "appID=" + appID + "&hash=" + auth.first + "&time=" + auth.second;
    }

    private static Pair<Integer, String> send(String url, Pair<String, String> header, List<Pair<String, String>> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Pair<String, String> p : form) {
            if (body.length() > 0) body.append('&');
            // Pairs become name=value joined by "&", both URL-encoded; a null value is sent as an
            // empty one.
            body.append(URLEncoder.encode(p.first, "UTF-8")).append('=').append(URLEncoder.encode(p.second == null ? "" : p.second, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (header != null) conn.setRequestProperty(header.first, header.second);
            // The body is written before getResponseCode, which sends the request and waits for
            // the reply.
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // For codes of 400 and up the body comes from the error stream, which can be null;
            // readAll then yields "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String reply = BaseParser.readAll(in);
            if (in != null) in.close();
            return new Pair<>(code, reply);
        } finally {
            // Runs on the exception path too, so a failed request leaves no open connection.
            conn.disconnect();
        }
    }

    private void deliver(final ReturnDelegate<String> ret, final String value, final String error) {
        if (ret == null) return;
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null error means success, and value goes to receive.
                if (error == null) ret.receive(value);
                else ret.error(error);
            }
        });
    }
}

/*
 * Obtains the device's Firebase instance token, stores it in shared preferences, and registers it
 * with a remote push service for a list of channels. registerForPushonAppOpen runs a background
 * check that reuses a stored token, or otherwise starts registerForPush once that check has
 * finished. registerForPush runs a task that waits for a fresh token, fetches the channel list,
 * and calls RegChannel for each auto-register channel. It then caches the list and clears the
 * PUSH_PREFS flag. The static token and context mCon are shared by every method; the task starters
 * and token helpers set mCon before the tasks read it.
 */
package com.norvario.core.features.push_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.utility.AnalyticsManager;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lint's static-field-leak warning is silenced because a Context and AsyncTask instances are held
 * in static fields.
 */
@SuppressLint("StaticFieldLeak")
public class FCMRegister {

    public static String SENDER_ID = "YOUR_FCM_SENDER_ID";
    /**
     * The empty string means no token is known; doInBackground and RegChannel both test for it.
     */
    public static String token = "";
    /**
     * Context used by the tasks and preference helpers; registerForPush, registerForPushonAppOpen,
     * cacheToken and retrieveToken each overwrite it.
     */
    private static Context mCon;


    /**
     * A single static AsyncTask instance can only be executed once per process; later execute()
     * calls throw IllegalStateException, so registerForPush and registerForPushonAppOpen replace a
     * finished task and catch the exception thrown while one is still running.
     */
    private static AsyncTask<String, String, String> RegisterPush = newRegisterPush();

    /**
     * Builds a new full-registration task: token request, channel list fetch, auto-registration of
     * channels, then caching of the list.
     */
    private static AsyncTask<String, String, String> newRegisterPush() {
        return new AsyncTask<String, String, String>() {

        @Override
        protected String doInBackground(String... args) {
            // Set once the token request has answered or could not be made.
            boolean[] b = {false};
            try {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    OCVLog.d("OCV - Push", "getInstanceId failed : " + task.getException());
                                    b[0] = true;
                                    return;
                                }

                                token = task.getResult().getToken();
                                b[0] = true;

                                // The token is persisted so the app-open task can reuse it through
                                // retrieveToken instead of running the full registration again.
                                cacheToken(token, mCon);

                                OCVLog.d("OCV - Push", "REGISTER COMPLETE!");
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                OCVLog.d("OCV - Push", "REGISTER INCOMPLETE! ERROR!");
                b[0] = true;
            }

            // Wait until the instance id callback has answered; without a token nothing can be registered
            while (!b[0]) {
                Thread.yield();
            }
            // A failed token request leaves token unchanged, so this only stops the task if no
            // token was ever obtained in this process.
            if (token.equals("")) return null;

            ArrayList<PushChannelItem> channels;
            try {
                // The hash and time from APICoordinator travel as query parameters alongside the
                // app id.
                Pair<String, Long> hash_time = APICoordinator.getInstance().getHashAndTime();

                long scurrentTime = hash_time.second;
                String shash = hash_time.first;

                String url = "https://api.pushservice.example/apps/push/2/channels/list?appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + shash + "&time=" + scurrentTime;

                ChannelListParser p = new ChannelListParser(url);

                channels = p.parse();

                // Only channels flagged auto-register are registered here, each with reg true;
                // RegChannel's result is ignored, so one failed channel does not stop the rest.
                for (PushChannelItem item : channels) {
                    if (item.isAutoRegister()) {
                        RegChannel(item, true);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Any failure while fetching or registering ends the task before the cache is
                // touched, so the previously cached list and PUSH_PREFS stay as they were.
                return null;
            }


            try {
                ArrayList<PushChannelItem> chanz = (ArrayList<PushChannelItem>) TransactionCoordinator.getInstance().load("push", "channels");

                // load can give null when nothing has been cached yet under this key.
                if (chanz == null) {
                    chanz = new ArrayList<>();
                }

                // Replaces whatever list was already cached under "push"/"channels" with the
                // fetched channels.
                chanz.clear();
                chanz.addAll(channels);

                TransactionCoordinator.getInstance().cache("push", "channels", chanz);

                // PUSH_PREFS is written as false only after caching succeeded; an exception above
                // skips this write silently.
                mCon.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("PUSH_PREFS", false).apply();
            } catch (Exception e) {

            }


            return null;
        }
    };
    }

    private static AsyncTask<String, String, String> RegisterPushOnOpen = newRegisterPushOnOpen();

    /**
     * Builds a new app-open task that decides from the stored token whether the full registration
     * is needed.
     */
    private static AsyncTask<String, String, String> newRegisterPushOnOpen() {
        return new AsyncTask<String, String, String>() {

        // Set during doInBackground and read in onPostExecute, which runs on the main thread after
        // the background work returns.
        boolean register = false;

        @Override
        protected String doInBackground(String... args) {
            try {
                final boolean[] b = {false};
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Log.d("REGISTER PUSH", "getInstanceId failed", task.getException());
                                }

                                // A missing or empty stored token sends the app through the full
                                // registration task; otherwise the stored token is reused, also when
                                // the request failed.
                                String tkn = retrieveToken(mCon);

                                if (StringUtil.isNullOrEmpty(tkn)) {
                                    register = true;
                                } else {
                                    token = tkn;
                                    OCVLog.d("OCV - Push", "Token Already Registered");

                                }

                                b[0] = true;
                            }
                        });

                // Wait until the instance id callback has run
                while (!b[0]) {
                    OCVLog.d("OCV - Push", "Retrieving token...");
                }

            } catch (Exception e) {
                e.printStackTrace();
                OCVLog.d("OCV - Push", "REGISTER ERROR!");
                // Without Firebase the stored token decides the same way.
                String tkn = retrieveToken(mCon);
                if (StringUtil.isNullOrEmpty(tkn)) register = true; else token = tkn;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (register) {
                // The full registration is started only after this task's token check is done, so
                // it never runs alongside it.
                registerForPush(mCon);
            }
        }
    };
    }

    /**
     * Returns the in-memory token, which stays empty until a registration or app-open task has set
     * it.
     */
    public static String getPushToken() {
        return token;
    }

    /**
     * Sends one channel's value for the current token and returns true only when the server
     * confirms. On confirmation, reg is also stored on the item through setRegistered.
     */
    public static boolean RegChannel(PushChannelItem channel, Boolean reg) {

        boolean success = false;
        try {
            Pair<String, Long> hash_time = APICoordinator.getInstance().getHashAndTime();

            long scurrentTime = hash_time.second;
            String shash = hash_time.first;

            // Without a token the full registration task is started and false is returned. That
            // task calls back into this method for auto-register channels once it holds a token.
            if (token.equals("")) {
                registerForPush(mCon);
                return false;
            }


            // For a channel key "news" this gives "[news]=", so the query ends with
            // "&channels[news]=true" or "=false".
            String encodedKey = "[" + channel.getChannelKey() + "]=";

            // The token is URL-encoded and then passed through Html.fromHtml before going into the
            // path; the channel pair is appended last.
            String request = "https://api.pushservice.example/apps/push/2/register/fcm/" + Html.fromHtml(URLEncoder.encode(token, "UTF-8")).toString() + "?appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + shash + "&time=" + scurrentTime + "&channels" + encodedKey + reg;

            OCVLog.d("OCV - Push", "RegChannel: REGISTRATION CALL FOR CHANNEL " + channel.getChannelKey());

            // A failed request gives a null stream, which getStringFromStream turns into an empty
            // string. JSONObject then rejects it and success stays false.
            InputStream is = getInputStream(request);

            String content = getStringFromStream(is);

            try {
                JSONObject obj = new JSONObject(content);

                String s = obj.getString("success");

                // Only this message, compared ignoring case, counts as success; a missing success
                // key throws and is caught below.
                if (s.equalsIgnoreCase("channel registrations complete")) {
                    success = true;
                    channel.setRegistered(reg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;

    }


    /**
     * Posts to url with no body and copies the whole response entity into memory. The returned
     * stream therefore stays readable after the client is closed in finally.
     */
    private static InputStream getInputStream(String url) {

        InputStream inputStream = null;
        try {

            CloseableHttpClient httpClient = HttpClients.createDefault();
            try {
            // Creating HTTP Post
            HttpPost httpPost = new HttpPost(url);

            // Making HTTP Request
            CloseableHttpResponse response = httpClient.execute(httpPost);


            if (response != null) {
                try {
                    inputStream = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
                } catch (IllegalStateException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }

            }
            } finally {
                httpClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Returns null when the request, or the copying of the entity, failed.
        return inputStream;
    }

    /**
     * Reads the stream as UTF-8 in chunks of 1024 chars. A null stream or a read error yields the
     * empty string, because the text is appended only after the whole read succeeded.
     */
    private static String getStringFromStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        if (is != null) {
            try {

                final char[] buffer = new char[1024];

                final Writer out = new StringWriter();

                try {
                    final Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"), buffer.length);

                    int read;

                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // The stream is closed even when reading throws.
                    is.close();
                }

                sb.append(out.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Stores the token under the key "token" in the DEVICE_TOKEN_FCM preferences; apply saves it
     * to disk asynchronously.
     */
    public static void cacheToken(String token, Context context) {
        mCon = context;
        SharedPreferences pref = mCon.getSharedPreferences(
                "DEVICE_TOKEN_FCM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.apply();

    }

    /**
     * Returns null when no token has been stored yet, which the app-open task treats like an empty
     * token.
     */
    public static String retrieveToken(Context context) {
        mCon = context;
        SharedPreferences pref = mCon.getSharedPreferences(
                "DEVICE_TOKEN_FCM", Context.MODE_PRIVATE);
        return pref.getString("token", null);

    }

    public static void registerForPush(Context con) {
        mCon = con;
        //Register for push notifications
        try {
            if (RegisterPush.getStatus() == AsyncTask.Status.FINISHED) {
                RegisterPush = newRegisterPush();
            }
            RegisterPush.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerForPushonAppOpen(AppCompatActivity activity, String featureId) {
        // Records featureId under the "Push History" key before the token check starts.
        AnalyticsManager.addFeatureKey("Push History", featureId);
        // The application context, not the activity itself, is kept in mCon for the tasks and
        // preference helpers.
        mCon = activity.getApplicationContext();

        try {
            if (RegisterPushOnOpen.getStatus() == AsyncTask.Status.FINISHED) {
                RegisterPushOnOpen = newRegisterPushOnOpen();
            }
            RegisterPushOnOpen.execute();
        } catch (Exception e) {

        }
    }
}

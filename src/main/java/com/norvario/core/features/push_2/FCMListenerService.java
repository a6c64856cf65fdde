/*
 * Receives Firebase Cloud Messaging tokens and messages, and turns version 2.1 pushes into system
 * notifications. onNewToken stores the token through FCMRegister. onMessageReceived reads the
 * "default" text and a JSON "post" payload, then generateNotification builds a notification.
 * Tapping it starts NotificationActionService with the item ID, feature name, feature type, push
 * ID and message as extras. That service passes those extras on to the app's launcher activity.
 * Both steps check the pushVersion string resource and do nothing for any other value.
 */
package com.norvario.core.features.push_2;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.utils.HttpClientUtils;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {

    private static final String TAG = "PUSH";
    public static final String ACTION_1 = "action_1";
    /**
     * Static, so the text of the last version 2.1 message received stays readable from elsewhere
     * in the process.
     */
    public static String msgTitle = "";
    /**
     * Replaced from the "push"/"channels" cache on each version 2.1 message, and null when that
     * cache cannot be read.
     */
    ArrayList<PushChannelItem> PushChannels  = new ArrayList<>();

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is both cached to storage and kept in the static field for the current
        // process.
        FCMRegister.cacheToken(s, getApplicationContext());
        FCMRegister.token = s;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        if(getResources().getString(R.string.pushVersion).equals("2.1")){
            // PUSH V2.1
            String message, pushType, featureType, pushID, id;
            message = data.get("default");
            msgTitle = message;
            pushType = null;
            featureType = "";
            id = "";
            pushID = "";
            String post = data.get("post");
            PushChannels = (ArrayList<PushChannelItem>) load("push", "channels");
            JSONObject object;
            // If post is missing or lacks a key, parsing stops at that key. Fields read before it
            // keep their values, the rest keep their defaults (pushType null, the others empty),
            // and a notification is still generated.
            try {
                object = new JSONObject(post);
                OCVLog.i("OCV - Push", "Push Post: " +  object.toString());
                id = object.getString("itemID");
                pushType = object.getString("featureName");
                featureType = object.getString("featureType");
                pushID = object.getString("pushID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            OCVLog.i("OCV - Push", "Message Received! Generating notification!");
            OCVLog.i("OCV - Push", "Generating " + pushType + " Push");
            generateNotification(message, pushType, featureType, pushID, id);
        }
    }

    public Object load(String prefixID, String suffixID) {
        // The file name joins the package name, prefix and suffix with underscores, so prefix push
        // and suffix channels gives <package>_push_channels in app-private storage. A missing file
        // or a deserialization failure is logged and yields null.
        String id = getApplicationContext().getPackageName() + "_" + prefixID + "_" + suffixID;
        try (FileInputStream fos = getApplicationContext().openFileInput(id)) {
            ObjectInputStream os = new ObjectInputStream(fos);
            Object obj = os.readObject();
            os.close();
            return obj;
        } catch (Exception e) {
            OCVLog.d("OCV - Caching Error", "Couldn't read cache for " + prefixID + "_" + suffixID);
        }
        return null;
    }

    private void generateNotification(String message, String type, String featureType, String pushID, String itemID) {
        if(getResources().getString(R.string.pushVersion).equals("2.1")){
            int icon = R.drawable.default_push_icon;
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            String appName = getString(R.string.app_name);

            // The tap target is the nested service rather than an activity; the extras carry
            // everything it forwards.
            Intent intent = new Intent(this, NotificationActionService.class)
                    .setAction(ACTION_1);
            intent.putExtra("id", itemID);
            intent.putExtra("type", type);
            intent.putExtra("featureType", featureType);
            intent.putExtra("pushID", pushID);
            intent.putExtra("message", message);

            // The request code comes from the clock 100 ms ahead of the notification id.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the
            // same request code.
            PendingIntent pIntent = PendingIntent.getService(this, GenID2(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            BitmapFactory.decodeResource(getResources(), R.drawable.androidicon);

            Notification not = new NotificationCompat.Builder(this)
                    .setContentIntent(pIntent)
                    .setSmallIcon(icon)
                    .setTicker(message)
                    .setAutoCancel(true)
                    .setContentTitle(appName)
                    .setContentText(message)
                    .setChannelId("notifications")
                    .build();

            // Auto-cancel is also set on the built object, along with the default notification
            // sound and all default behaviours.
            not.flags |= Notification.FLAG_AUTO_CANCEL;
            not.sound = Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            not.defaults = Notification.DEFAULT_ALL;
            int id = GenID();
            OCVLog.i("OCV - Push", "Sending out notification " + id);

            if(notificationManager != null) {
                // On Android O and later the "notifications" channel must exist before notify, and
                // it matches the channel id given to the builder; creating an existing channel
                // again does not duplicate it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
                notificationManager.notify(id, not);
            }
        }
    }

    /**
     * Takes the last five digits of the current epoch milliseconds, so values run from 0 to 99999;
     * a time ending in 01234 gives 1234.
     */
    public static int GenID(){
        String id = String.valueOf(new Date().getTime());
        return Integer.valueOf(id.substring(id.length() - 5));
    }

    /**
     * Same as GenID but 100 ms ahead: a time ending in 01234 gives 1334, and one ending in 99950
     * wraps to 50.
     */
    public static int GenID2(){
        String id = String.valueOf(new Date().getTime() + 100);
        return Integer.valueOf(id.substring(id.length() - 5));
    }

    static protected int RecordAnalyticPushReceived(String pushType){
        try {
            Pair pair = APICoordinator.getInstance().getHashAndTime();
            long time = (Long) pair.second;
            String hash = (String) pair.first;
        }catch (Exception e){
            e.printStackTrace();
            return 500;
        }
        return 500;
    }

    /**
     * Sends an empty POST to url and returns the HTTP status code, or -1 when the request fails or
     * no status can be read. The client and the response are closed on every path where they
     * exist.
     */
    protected static int getInputStreamPOST(String url){
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {
            httpClient = HttpClients.createDefault();
            HttpPost postRequest = new HttpPost(url);
            response = httpClient.execute(postRequest);
        } catch (Exception e) {e.printStackTrace(); HttpClientUtils.closeQuietly(httpClient);}
        if(response != null)
            try {
                return response.getStatusLine().getStatusCode();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                HttpClientUtils.closeQuietly(response);
                HttpClientUtils.closeQuietly(httpClient);
            }
        return -1;
    }

    /**
     * Handles each notification tap on a worker thread and reopens the app with the push details.
     */
    public static class NotificationActionService extends IntentService {
        public NotificationActionService() {
            super(NotificationActionService.class.getSimpleName());
        }
        @Override
        public void onCreate() {
            super.onCreate();
            OCVLog.d("OCV - Push", ">>>onCreate()");
        }
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            super.onStartCommand(intent, startId, startId);
            OCVLog.d("OCV - Push", "Received start id " + startId + ": " + intent);
            return START_STICKY;
        }
        @Override
        protected void onHandleIntent(Intent intent) {
            if (intent == null) return;
            String id = intent.getStringExtra("id");
            String      pushText    = intent.getStringExtra("type");
            String      pushType    = intent.getStringExtra("featureType");
            String      pushID      = intent.getStringExtra("pushID");

            // A missing feature name is replaced with "normal push" before it is forwarded.
            if(StringUtil.isNullOrEmpty(pushText))
                pushText = "normal push";


            OCVLog.d("OCV - Push", "Received notification action: " + pushText);
            // Launch intent for this package. CLEAR_TOP with SINGLE_TOP lets an existing launcher
            // activity at the top receive the extras instead of a new copy being stacked.
            Intent startMain = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startMain.putExtra("id", id);
            startMain.putExtra("type", pushText);
            startMain.putExtra("featureType", pushType);
            startMain.putExtra("pushID", pushID);
            startMain.putExtra("message", intent.getStringExtra("message"));
            startMain.setAction(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_LAUNCHER);
            startMain.putExtra("featureType", pushType);
            startMain.putExtra("type", pushText);

            startActivity(startMain);
        }

        static protected int RecordAnalytic(String pushType){
            try {
                Pair pair = APICoordinator.getInstance().getHashAndTime();
                long time = (Long) pair.second;
                String hash = (String) pair.first;
            }catch (Exception e){
                e.printStackTrace();
                return 500;
            }
            return 500;
        }
    }
}

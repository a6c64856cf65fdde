/*
 * Receives push messages, turns each into a system notification, and stores refreshed push tokens.
 * onMessageReceived builds a MessageModel from the message's data map, records receipt analytics,
 * and hands the model, sound name and image URL to generateNotification. generateNotification
 * posts the notification only when the push version resource is 3.0. Its tap intent starts
 * Push3NotificationActionService with the message, and after posting it runs every callback
 * registered with Push3Handler. GenID and GenPendingID derive notification and request ids from
 * the clock.
 */
package com.norvario.core.features.push_3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.norvario.core.R;
import com.norvario.core.models.MessageModel;
import com.norvario.core.transactions.Delegate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class Push3ListenerService extends FirebaseMessagingService {

    /**
     * Action set on the tap intent that starts Push3NotificationActionService.
     */
    public static final String ACTION_1 = "action_1";

    private static final String TAG = "PUSH_LISTEN";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        Log.i(TAG, "Message Received!");
        Gson gson = new Gson();
        String sound = "default";
        String attachmentUrl = data.get("attachment-url");
        if (data.containsKey("sound"))
            sound = data.get("sound");

        // The post field holds the message model as JSON. When it is absent, String.valueOf yields
        // the text null, Gson returns no object, and the else branch falls back to the default
        // text.
        MessageModel msg = gson.fromJson(String.valueOf(data.get("post")), MessageModel.class);
        try {
            if (msg != null) {
                msg.setMessage(data.get("message"));
                Log.i(TAG, "Push Channel: " + msg.getFeatureTitle());
                Log.i(TAG, "Push Message: " + msg.getMessage());
                Log.i(TAG, "Push ID: " + msg.getPushID());
                Log.i(TAG, "Push Sound: " + sound);
                Log.i(TAG, "Push Image: " + attachmentUrl);
                try {
                    // Failures here are logged and do not stop the notification from being
                    // generated.
                    Push3Handler.initClient(this);
                    Push3Handler.recordAnalytics(msg.getPushID(), true);
                } catch (Exception e) {
                    Log.e(TAG, "Analytics not recorded for receiving");
                    e.printStackTrace();
                }
            } else {
                msg = new MessageModel();
                msg.setMessage(data.get("default"));
                // Fallback messages always use the default notification sound, whatever sound the
                // data carried.
                sound = "default";
            }
        } catch (Exception e) {
            Log.e(TAG, "No Message Model. ");
        }

        generateNotification(msg, sound, attachmentUrl);
    }

    private void generateNotification(MessageModel msg, String sound, String attachmentUrl) {
        // Any push version other than 3.0 produces no notification and runs no callbacks.
        if (getResources().getString(R.string.pushVersion).equals("3.0")) {
            int pushId = GenID();
            Log.i(TAG, "Generating notification with ID " + pushId);
            int icon = R.drawable.default_push_icon;
            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String appName = getString(R.string.app_name);

            Intent buttonIntent = new Intent(this, Push3NotificationActionService.class).setAction(ACTION_1);
            buttonIntent.putExtra("message", msg);
            // FLAG_UPDATE_CURRENT makes a matching pending intent take the new message extra, and
            // the request code from GenPendingID varies over time.
            PendingIntent intent = PendingIntent.getService(this, GenPendingID(), buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.androidicon);

            NotificationCompat.WearableExtender wearableExtender =
                    new NotificationCompat.WearableExtender()
                            .setBackground(bg);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

            Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (!sound.equalsIgnoreCase("default")) {
                // A custom sound name is mapped through Push3Handler to a resource in this package
                // and played from its resource URI.
                tone = Uri.parse("android.resource://" + getPackageName() + "/" + Push3Handler.getAlertSound(sound));
            }
            NotificationCompat.BigPictureStyle bigPictureStyle = null;
            Bitmap bigPicture = null;
            try {
                // The image is downloaded and decoded before posting. An IOException is logged and
                // the notification is still sent, without the big picture.
                if (!StringUtil.isNullOrEmpty(attachmentUrl)) {
                    try (InputStream in = new URL(attachmentUrl).openConnection().getInputStream()) {
                        bigPicture = BitmapFactory.decodeStream(in);
                    }
                    bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }

            Log.i(TAG, "Sending Notification");

            // Channel named after the sound, so each sound gets its own channel
            NotificationChannel mChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android fixes a channel's sound after first creation, so the id is the sound
                // name without .mp3. For example, alert.mp3 becomes channel alert, and the builder
                // uses the same id.
                mChannel = new NotificationChannel(sound.replaceAll(".mp3", ""), sound.replaceAll(".mp3", ""), NotificationManager.IMPORTANCE_HIGH);
                AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT);
                AudioAttributes aa = audioAttributes.build();

                mChannel.setSound(tone, aa);
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mChannel);
            }
            String text = msg.getMessage();

            notificationBuilder.setContentIntent(intent)
                    .setSmallIcon(icon)
                    .setTicker(text)
                    .setSound(tone)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setShowWhen(true)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setContentTitle(appName)
                    .setContentText(text)
                    .setChannelId(sound.replaceAll(".mp3", ""));


            if (bigPicture != null && bigPictureStyle != null) {
                notificationBuilder.setStyle(bigPictureStyle);
            }
            Notification notification = notificationBuilder.build();

            // These fields are written onto the built notification directly, since builder calls
            // made after build() do not reach it.
            notification.sound = tone;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
                notification.category = Notification.CATEGORY_EVENT;
            }

            if (sound.equalsIgnoreCase("default")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(pushId, notification);
            // Each callback registered with Push3Handler runs once for every posted notification.
            for (Delegate d : Push3Handler.getPushCallbacks()) {
                d.execute();
            }
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        // Store the token locally
        SharedPreferences sp = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String storedToken = newToken;
        // The token is kept in the private prefs file under push3_token; apply writes it
        // asynchronously.
        editor.putString("push3_token", storedToken).apply();
    }

    /**
     * Takes the last five digits of the current millisecond time, giving an id from 0 to 99999.
     * For example, a time ending in 98765 gives 98765, so ids repeat every 100 seconds and an
     * equal id replaces the earlier notification.
     */
    public static int GenID() {
        String sysTime = String.valueOf(new Date().getTime());
        sysTime = sysTime.substring(sysTime.length() - 5);
        return Integer.valueOf(sysTime);
    }

    /**
     * Same as GenID but 100 ms ahead. For example, a time ending in 99950 becomes one ending in
     * 00050, which gives 50.
     */
    public static int GenPendingID() {
        String sysTime = String.valueOf(new Date().getTime() + 100);
        sysTime = sysTime.substring(sysTime.length() - 5);
        return Integer.valueOf(sysTime);
    }
}

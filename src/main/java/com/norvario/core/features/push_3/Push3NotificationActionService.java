/*
 * Handles taps on push notifications and reposts notifications carried in an intent. For a tapped
 * push, it records open analytics and relaunches the app's launcher activity with extras that name
 * the feature, item or manifest entry to open.
 */
package com.norvario.core.features.push_3;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import com.norvario.core.models.MessageModel;

public class Push3NotificationActionService extends IntentService {

    private static final String TAG = "PUSH";

    public Push3NotificationActionService() {
        super(Push3NotificationActionService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, startId, startId);
        // Not restarted by the system if killed before finishing.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An event reminder's alarm (EventCoordinator) carries the notification to post.
        Notification reminder = intent.getParcelableExtra("notification");
        if (reminder != null) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(Push3ListenerService.GenID(), reminder);
            return;
        }
        MessageModel msg = (MessageModel) intent.getSerializableExtra("message");
        // The false flag records an open, as opposed to the receipt that the listener records with
        // true.
        Push3Handler.sendPushAnalytics(getApplicationContext(), msg, false);

        Log.d(TAG, "Received notification intent");
        Log.i(TAG, "Starting Push History activity with Push ID " + msg.getPushID());

        // Relaunch the app's launcher activity
        Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        //set intent extras
        launchIntent.putExtra("featureType", msg.getFeatureType());
        //check for a feature or feature item
        if (msg.getItemID() != null && !msg.getItemID().equals("")) {
            launchIntent.putExtra("id", msg.getItemID());
            launchIntent.putExtra("featureName", msg.getFeatureName());
        } else if (msg.getManifestOpen() != null && !msg.getManifestOpen().title.isEmpty()) {
            launchIntent.putExtra("featureObject", msg.getManifestOpen());
        }

        launchIntent.putExtra("pushID", msg.getPushID());
        startActivity(launchIntent);
    }
}

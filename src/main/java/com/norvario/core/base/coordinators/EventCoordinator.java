package com.norvario.core.base.coordinators;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.norvario.core.R;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.features.push_3.Push3NotificationActionService;
import com.norvario.core.models.OCVEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles scheduling events based on time within the application. This
 * is based on the system time and its progression. Because this is true if a user changes
 * their clock the alarms set by this scheduler could be miscalculated. These are only for
 * simple reminder tasks or to time certain operations that are user driven.
 */
public class EventCoordinator extends Coordinator {

    /**
     * Creates a new instance of the EventCoordinator object.
     *
     * @param activity Reference to the activity using this coordinator.
     */
    public EventCoordinator(@NonNull CoordinatorActivity activity) {
        super(activity);
    }

    /**
     * Schedules a new OCVEvent to be ran at its start time. The event will not check
     * to see if it has already been entered into the system.
     *
     * @param event The event to schedule.
     * @return 1 if the alarm was set, -1 if no AlarmManager was available.
     */
    public int scheduleEvent(OCVEvent event) {
        NotificationManager mNotificationManager = (NotificationManager)mAct.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(mAct, Push3NotificationActionService.class);
        // The alarm delivers this intent, with the event under the "event" extra and its built
        // notification under "notification", to Push3NotificationActionService, which posts it.
        notificationIntent.setAction("action_1");
        notificationIntent.putExtra("event", event);

        String channelId = "events";
        String channelName = "Events";

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // keeps its original importance and sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build();
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(channel);
        }

        // The channel id is also passed below API 26, where NotificationCompat ignores it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mAct, channelId)
                .setContentTitle(event.getTitle())
                .setContentText(event.getDescription())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.default_push_icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification = mBuilder.build();
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_EVENT);
            notification.category = Notification.CATEGORY_EVENT;
        }

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationIntent.putExtra("notification", notification);

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent only when the request code and the
        // intent match, and then replaces its extras with this event.
        PendingIntent alarmIntent = PendingIntent.getService(mAct, event.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Used as an RTC_WAKEUP time, so it must be wall-clock milliseconds since the epoch. A
        // time already in the past fires at once.
        long triggerTime = event.getStartTime();

        AlarmManager alarmManager = (AlarmManager)mAct.getSystemService(Context.ALARM_SERVICE);

        // Returns -1 without setting any alarm.
        if (alarmManager == null) {
            return -1;
        }
        // Alarms that may fire while the device is idle need API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);

        } else {

            // Fires even while the device is idle, though the system limits how often such alarms
            // may fire.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        }
        List<OCVEvent> events = getScheduledEvents();
        if (events == null) events = new ArrayList<>();
        events.add(event);
        mAct.transactionCoordinator.cache("scheduledEvents", "list", events);

        return 1;
    }

    /**
     * Cancels an event. This could be used to cancel an event
     * scheduled to occur in the future.
     *
     * @param event The event to be removed.
     * @return 1 if the cancel was issued, -1 if no AlarmManager was available.
     */
    public int cancelEvent(OCVEvent event) {
        // cancel removes only an alarm whose PendingIntent matches this one: the same request code
        // and an intent with the same action and target. The event extra is not compared.
        Intent notificationIntent = new Intent(mAct, Push3NotificationActionService.class);
        notificationIntent.setAction("action_1");
        notificationIntent.putExtra("event", event);
        PendingIntent alarmIntent = PendingIntent.getService(mAct, event.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)mAct.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) {
            return -1;
        }

        alarmManager.cancel(alarmIntent);
        List<OCVEvent> events = getScheduledEvents();
        if (events != null && events.remove(event))
            mAct.transactionCoordinator.cache("scheduledEvents", "list", events);

        return 1;
    }

    /**
     * Loads the stored list of scheduled events.
     *
     * @return The scheduled events, or null if they could not be loaded.
     */
    public List<OCVEvent> getScheduledEvents() {
        try {
            // The stored value is not checked beyond being a List, so its elements may be of
            // another type. Any exception from load yields null.
            return (List<OCVEvent>) mAct.transactionCoordinator.load("scheduledEvents", "list");
        } catch (Exception ex) {
            return null;
        }
    }
}

/*
 * Schedules two event reminders through the activity's event coordinator, then cancels one using a
 * newly built OCVEvent with the same fields, which shows that cancelling matches events by their
 * contents. Afterwards the test checks that only one alarm is left, set at the first event's start
 * time. Firing that alarm starts Push3NotificationActionService, and handling its intent posts one
 * notification with the event's title and text on the "events" channel.
 */
package com.norvario.core.base.coordinators;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvario.core.features.push_3.Push3NotificationActionService;
import com.norvario.core.models.OCVEvent;
import com.norvario.manifest.ManifestActivity;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventReminderTest {

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void scheduledReminderIsPostedWhenItsAlarmFiresAndCancelledOnesAreNot() throws Exception {
        // The menu holds one item of type "22" with an empty URL; the app is started and its
        // dialogs dismissed.
        ManifestActivity act = App.start(App.menu("{\"title\":\"Events\",\"type\":\"22\",\"subtype\":\"0\",\"url\":\"\"}"))
                .dismissDialogs().activity();
        // The start is placed an hour ahead so both alarms lie in the future. The second event is
        // one minute later, so each alarm has its own time.
        long start = System.currentTimeMillis() + 3600000;
        OCVEvent fair = new OCVEvent("Harvest Fair", "Starts at the park", start);
        OCVEvent run = new OCVEvent("Fun Run", "Meet at the gate", start + 60000);
        assertEquals(1, act.eventCoordinator.scheduleEvent(fair));
        assertEquals(1, act.eventCoordinator.scheduleEvent(run));
        assertEquals(Arrays.asList(fair, run), act.eventCoordinator.getScheduledEvents());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
        // A separate object with equal fields, not the run instance that was scheduled.
        assertEquals(1, act.eventCoordinator.cancelEvent(new OCVEvent("Fun Run", "Meet at the gate", start + 60000)));
        assertEquals(Collections.singletonList(fair), act.eventCoordinator.getScheduledEvents());
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        // The alarm triggers exactly at the event's start, with no offset before it.
        assertEquals(start, left.get(0).getTriggerAtMs());

        // Clears earlier started services, so the next one read is the service the alarm started.
        shadowOf(act.getApplication()).clearStartedServices();
        alarms.fireAlarm(left.get(0));
        Intent fired = shadowOf(act.getApplication()).getNextStartedService();
        assertEquals(Push3NotificationActionService.class.getName(), fired.getComponent().getClassName());
        // Runs the intent service's handler directly on the fired intent, which posts the
        // notification checked below.
        Robolectric.buildIntentService(Push3NotificationActionService.class, fired).create().handleIntent();
        List<Notification> posted = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Harvest Fair", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts at the park", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("events", posted.get(0).getChannelId());
    }
}

/*
 * A Robolectric test of the calendar screen for a menu item of type "10", whose url is used as the
 * calendar id in the events request StubServer records. The test checks that the requested window
 * spans twelve months either side of today, that the list first shows events near today, that past
 * events get a dark grey card and upcoming ones a white card, and that tapping an event opens its
 * details. card climbs from an event's title to the CardView that holds it.
 */
package com.norvario.core.features.gcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCalendarTest {

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void listAroundTodayGreysPastEventsAndOpensTheTappedOne() throws Exception {
        App app = App.start(App.menu("{\"title\":\"Town Cal\",\"type\":\"10\",\"subtype\":\"0\",\"url\":\"i7town\"}"))
                .dismissDialogs().tap("Town Cal");
        // Keeps the last matching request, in case the events were fetched more than once.
        StubServer.Request asked = null;
        for (StubServer.Request r : StubServer.requests())
            if (r.path.equals("/calendar/v3/calendars/i7town/events")) asked = r;
        Calendar from = Calendar.getInstance();
        // Twelve months back, then 24 forward from there, gives a window of a year on each side of
        // today, compared by day only.
        from.add(Calendar.MONTH, -12);
        assertTrue(asked.query, asked.query.contains("timeMin=" + new SimpleDateFormat("yyyy-MM-dd").format(from.getTime())));
        from.add(Calendar.MONTH, 24);
        assertTrue(asked.query, asked.query.contains("timeMax=" + new SimpleDateFormat("yyyy-MM-dd").format(from.getTime())));

        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Pool Opening"));
        // The list opens near today, so the past hearing is not among the first texts shown.
        assertFalse(texts.toString(), texts.contains("Budget Hearing"));
        RecyclerView list = app.activity().findViewById(R.id.google_calendar_list);
        // Scrolling to the top brings the past hearing into view so that its card can be found.
        list.scrollToPosition(0);
        app.settle();
        // A past event's card is dark grey and an upcoming one is white.
        assertEquals(Color.DKGRAY, card(app, "Budget Hearing").getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, card(app, "Pool Opening").getCardBackgroundColor().getDefaultColor());

        texts = app.tap("Pool Opening").texts();
        assertTrue(texts.toString(), texts.contains("Bring towels"));
        // The detail shows the event's description under the "Calendar Event" heading.
        assertTrue(texts.toString(), texts.contains("Calendar Event"));
    }

    private static CardView card(App app, String title) {
        View v = App.find(app.top(), title);
        // Climbs parents from the title until it reaches the enclosing card.
        while (!(v instanceof CardView))
            v = (View) v.getParent();
        return (CardView) v;
    }
}

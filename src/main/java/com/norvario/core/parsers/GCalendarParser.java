/*
 * Turns a calendar feed's JSON into CalendarItem objects on a background AsyncTask. The static
 * parse method builds the task and starts it on AsyncTask's shared thread pool. The overridden
 * parse fetches the text with getSourceString and reads the "items" array. It then appends a
 * placeholder "Today" entry whenever none of the collected events starts on the current day. The
 * returned Vector keeps the feed's order, with any placeholder last.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GCalendarParser extends BaseParser<CalendarItem> {

    protected GCalendarParser(@Nullable Delegate first, @Nullable Delegate second, @NonNull ReturnDelegate<Vector<CalendarItem>> delegate, String feedURL) {
        super(first, second, delegate, feedURL);
    }

    @Override
    protected Vector<CalendarItem> parse(String feedURL) {
        boolean hasEventToday = false;
        ArrayList<CalendarItem> eventList = new ArrayList<>();
        ArrayList<CalendarItem> recurList = new ArrayList<>();
        try {
            String json = getSourceString(feedURL);

            // A failed fetch or a missing "items" array lands in the outer catch. That leaves
            // eventList empty, so the result is only the placeholder entry.
            JSONArray array = new JSONObject(json).getJSONArray("items");

            for(int i = 0; i < array.length(); i++) {
                // Each element has its own try, so an entry lacking "summary", "start" or "end" is
                // dropped without losing the others.
                try {
                    JSONObject obj = array.getJSONObject(i);
                    CalendarItem item = new CalendarItem();
                    item.setTitle(obj.getString("summary"));
                    // A missing "description" gets the fixed text "No description" and the event
                    // is still kept.
                    try {
                        item.setDescription(obj.getString("description"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        item.setDescription("No description");
                    }

                    JSONObject startObj = obj.getJSONObject("start");
                    // Timed events carry "dateTime"; when it is absent, get throws and the all-day
                    // "date" value is used instead. Dashes and the "T" separator become spaces, so
                    // YYYY-MM-DDThh:mm:ss reaches setStartDate as "YYYY MM DD hh:mm:ss" with flag
                    // 1. An all-day YYYY-MM-DD reaches it as "YYYY MM DD" with flag 2. If neither
                    // key exists, the item is dropped by the per-element catch.
                    try {
                        String date = (String) startObj.get("dateTime");
                        if(date.contains("-")) {
                            date = date.replaceAll("-", " ");
                        }
                        if(date.contains("T")) {
                            date = date.replaceAll("T", " ");
                        }
                        item.setStartDate(date, 1);
                    } catch (Exception e) {
                        String date = (String) startObj.get("date");
                        if(date.contains("-")) {
                            date = date.replaceAll("-", " ");
                        }
                        item.setStartDate(date, 2);
                    }

                    // The end time uses the same dateTime-then-date fallback, rewriting and flags
                    // as the start.
                    JSONObject endObj = obj.getJSONObject("end");
                    try {
                        String date = (String) endObj.get("dateTime");
                        if(date.contains("-")) {
                            date = date.replaceAll("-", " ");
                        }
                        if(date.contains("T")) {
                            date = date.replaceAll("T", " ");
                        }
                        item.setEndDate(date, 1);
                    } catch (Exception e) {
                        String date = (String) endObj.get("date");
                        if(date.contains("-")) {
                            date = date.replaceAll("-", " ");
                        }
                        item.setEndDate(date, 2);
                    }

                    Calendar today = Calendar.getInstance();
                    Calendar eventDate = Calendar.getInstance();
                    eventDate.setTime(item.getStartDate());

                    boolean pastDate = !(
                            eventDate.get(Calendar.YEAR) > today.get(Calendar.YEAR) ||
                            (eventDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                            eventDate.get(Calendar.DAY_OF_YEAR) >= today.get(Calendar.DAY_OF_YEAR))
                    );

                    if(pastDate) {
                        try {
                            // throws when the event has no recurrence rule
                            obj.getJSONArray("recurrence");

                            boolean contains = false;
                            if(!recurList.isEmpty()) {
                                for (CalendarItem existing : recurList) {
                                    if (StringUtils.equalsIgnoreCase(existing.getTitle(), item.getTitle())) {
                                        contains = true;
                                    }
                                }
                            }
                            if (!contains) recurList.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Every item that gets this far joins eventList whatever its start day; only
                    // the loop below looks at dates again.
                    eventList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An event counts as today only when both year and day-of-year of its start match the
        // device clock, so the same day number in another year does not match.
        for(CalendarItem i : eventList) {

            Calendar today = Calendar.getInstance();
            Calendar eventDate = Calendar.getInstance();
            eventDate.setTime(i.getStartDate());

            if(today.get(Calendar.DAY_OF_YEAR) == eventDate.get(Calendar.DAY_OF_YEAR) &&
                    today.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR)) hasEventToday = true;
        }

        // With an empty list the placeholder says there are no upcoming events. With, say, three
        // events none starting today, it says there are no events for today and four items are
        // returned. Its start is the current moment.
        if(!hasEventToday) {
            CalendarItem i = new CalendarItem();
            i.setTitle("Today");
            if(eventList.size() == 0) {
                i.setDescription("There are currently no upcoming events.");
            } else {
                i.setDescription("There are currently no events for today.");
            }
            i.setStartDate(new Date());

            eventList.add(i);
        }

        return new Vector<>(eventList);
    }

    /**
     * Runs on AsyncTask.THREAD_POOL_EXECUTOR rather than the default serial executor, so it can
     * overlap other tasks; both Delegate arguments are null.
     */
    public static void parse(@NonNull ReturnDelegate<Vector<CalendarItem>> delegate, String feedURL) {
        GCalendarParser p = new GCalendarParser(null, null,  delegate, feedURL);
        p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

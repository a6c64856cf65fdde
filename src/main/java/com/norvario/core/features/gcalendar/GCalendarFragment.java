/*
 * Shows events from a Google Calendar as a list of cards covering a span of months centred on
 * today, and scrolls to the first event that has not yet ended. onViewInflated builds a Calendar
 * API v3 events URL from the "feed" calendar id and the optional "delta" month span, then passes
 * it to GCalendarParser. On success the returned events are bound to a RecyclerView, with events
 * that have already ended drawn as dark cards. Tapping a card opens CalendarDetailFragment for
 * that event.
 */
package com.norvario.core.features.gcalendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.features.calendar.CalendarDetailFragment;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.parsers.GCalendarParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class GCalendarFragment extends OCVFragment {
    private boolean showPastEvents = false;
    /**
     * Total width of the date window in months, split evenly before and after today. The default
     * 24 means 12 months back and 12 months ahead, unless the "delta" argument overrides it.
     */
    private int monthsDelta = 24;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewInflated() {
        // The query asks for recurring events expanded into single instances, ordered by start
        // time, with up to 2500 results.
        String feedUrl = "https://www.googleapis.com/calendar/v3/calendars/" + arguments.get("feed") + "/events?key=YOUR_GOOGLE_API_KEY&singleEvents=true&orderBy=startTime&maxResults=2500";
        if (arguments.get("delta") != null) {
            monthsDelta = (Integer) arguments.get("delta");
            // A zero or negative delta falls back to 12. An odd value is raised by one, for
            // example 5 becomes 6, so that half of it is a whole number of months.
            if (monthsDelta <= 0) {
                monthsDelta = 12;
            } else {
                // keep the window symmetric around today
                if (monthsDelta % 2 != 0) {
                    monthsDelta += 1;
                }
            }
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // The same Calendar is moved in place, so the second add counts from minDate. With a delta
        // of 24 it goes back 12 months, then forward 24, and lands 12 months after today.
        c.add(Calendar.MONTH, -monthsDelta / 2);
        String minDate = df.format(c.getTime());
        c.add(Calendar.MONTH, monthsDelta);
        String maxDate = df.format(c.getTime());
        // Both bounds are sent as timestamps made from the formatted day with the same fixed time
        // of day and offset appended.
        feedUrl += "&orderBy=startTime&maxResults=2500&timeMin=" + minDate + "T03:16:00-0600" + "&timeMax=" + maxDate + "T03:16:00-0600";
        GCalendarParser.parse(new ReturnDelegate<Vector<CalendarItem>>() {
            @Override
            public void receive(final Vector<CalendarItem> value) {
                // scroll to the first event that has not ended yet
                int scroll = 0;
                int count = 0;
                for (CalendarItem item : value) {
                    // Items arrive ordered by start time, so the first one that ends after now is
                    // the scroll target. Events without an end date are skipped, and if none
                    // qualifies, scroll stays 0.
                    if (item.getEndDate() != null && new Date().compareTo(item.getEndDate()) < 0) {
                        scroll = count;
                        break;
                    }
                    ++count;
                }
                RecyclerView calendarList = (RecyclerView) findViewById(R.id.google_calendar_list);
                calendarList.setLayoutManager(new LinearLayoutManager(mAct));
                new BaseAdapter<GCalendarViewHolder, CalendarItem>(mAct, calendarList, value, R.layout.gcal_item) {

                    @Override
                    public void onBind(GCalendarViewHolder holder, final CalendarItem item, int position) {
                        // The formatters are rebuilt on every bind in the device locale: weekday
                        // name, month and day, year, and 12-hour time with an AM or PM marker.
                        SimpleDateFormat f1 = new SimpleDateFormat("EEEE", Locale.getDefault());
                        SimpleDateFormat f2 = new SimpleDateFormat("MMM dd", Locale.getDefault());
                        SimpleDateFormat f3 = new SimpleDateFormat("yyyy", Locale.getDefault());
                        SimpleDateFormat f4 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null image list is replaced with an empty list before the
                                // event is passed to the detail fragment.
                                if (item.getImages() == null) item.setImages(new ArrayList<>());
                                mAct.fragmentCoordinator.newFragment(CalendarDetailFragment.newInstance(mAct,
                                        new OCVArgs(new SerialPair("title", "Calendar Event"), new SerialPair("item", item))));
                            }
                        });
                        holder.day.setText(f1.format(item.getStartDate()));
                        holder.date.setText(f2.format(item.getStartDate()));
                        holder.year.setText(f3.format(item.getStartDate()));
                        holder.title.setText(item.getTitle());
                        holder.description.setText(item.getDescription());
                        // Only events whose end is before now get the dark style. Both branches
                        // set the card and text colours, so a recycled card never keeps the style
                        // of the event it showed before.
                        if (item.getEndDate() != null && new Date().compareTo(item.getEndDate()) > 0) {
                            CardView cv = (CardView) holder.itemView;
                            cv.setCardBackgroundColor(Color.DKGRAY);
                            holder.description.setTextColor(Color.WHITE);
                            holder.title.setTextColor(Color.WHITE);
                        } else {
                            CardView cv = (CardView) holder.itemView;
                            cv.setCardBackgroundColor(Color.WHITE);
                            holder.description.setTextColor(Color.BLACK);
                            holder.title.setTextColor(Color.BLACK);
                        }
                        // "All day" is shown when there is no end, or when the end prints the same
                        // time as the start, for example 12:00 AM to 12:00 AM the next day.
                        // Otherwise the text reads like "09:00 AM - 10:30 AM".
                        if (item.getEndDate() == null || f4.format(item.getEndDate()).equals(f4.format(item.getStartDate()))) {
                            holder.time.setText("All day");
                        } else {
                            String start = f4.format(item.getStartDate());
                            String end = f4.format(item.getEndDate());
                            holder.time.setText(start + " - " + end);
                        }
                    }

                    @Override
                    protected GCalendarViewHolder instantiateViewHolder(ViewGroup parent, int type) {
                        return new GCalendarViewHolder(getView(parent));
                    }
                };
                // scroll is the index found before binding, or 0 when no event qualified.
                calendarList.scrollToPosition(scroll);
            }

            @Override
            public void error(String error) {

            }
        }, feedUrl);
    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.gcal_frag;
    }

    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs args) {
        BaseFragment frag = new GCalendarFragment();
        frag.setCoordinatorAct(coordinatorAct);
        Bundle argsBundle = new Bundle();

        argsBundle.putSerializable("args", args);

        frag.setArguments(argsBundle);

        return frag;
    }

    /**
     * Holds the text views of one gcal_item card, looked up in bindViews. onBind casts itemView to
     * CardView, so the layout's root must be a CardView.
     */
    private class GCalendarViewHolder extends BaseViewHolder {

        TextView day, date, year, time, title, description;

        public GCalendarViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            day = (TextView) findViewById(R.id.gcal_day);
            date = (TextView) findViewById(R.id.gcal_date);
            year = (TextView) findViewById(R.id.gcal_year);
            title = (TextView) findViewById(R.id.gcal_title);
            time = (TextView) findViewById(R.id.gcal_time);
            description = (TextView) findViewById(R.id.gcal_desc);
        }
    }

    @Override
    public void onClick(View v) {

    }
}

/*
 * Downloads a calendar feed and shows it as a searchable list with sticky section headers. build
 * starts the activity's loading state and parses the feed named by the "feed" argument. On success
 * it copies the items and calls bind, which attaches an EventAdapter, connects the search box to
 * its filter and scrolls to the first event that has not ended. On failure it pops this fragment
 * and shows a toast. preCache runs the same parser ahead of time and stores the result under
 * "calendar". Tapping an event row opens CalendarDetailFragment with that event under "item".
 */
package com.norvario.core.features.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.parsers.CalendarParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

public class CalendarFragment extends OCVFragment {

    RecyclerView calendarList;
    /**
     * Set only by build's success callback. bind reads it, and it also handles a null or empty
     * list.
     */
    Vector<CalendarItem> items;


    /**
     * Parses feed and caches the list through the transaction coordinator under "calendar" with
     * the feed as key. It then reports "<name> finished downloading." to onFinish. A parse failure
     * goes to onFinish.error with the reason appended after a line break.
     */
    public static void preCache(final CoordinatorActivity act, final String name, final String feed,
                                final ReturnDelegate<String> onFinish) {
        CalendarParser.parse(new ReturnDelegate<Vector<CalendarItem>>() {
            @Override
            public void receive(Vector<CalendarItem> data) {
                act.transactionCoordinator.cache("calendar", feed, data);
                onFinish.receive(name + " finished downloading.");
            }

            @Override
            public void error(String why) {
                onFinish.error(name + " was unable to be downloaded. \nError: " + why);
            }
        }, feed);
    }

    /**
     * Stores the coordinator and the caller's OCVArgs under "args". build later reads the feed
     * from arguments under "feed".
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs calendarArgs) {
        BaseFragment fragment = new CalendarFragment();
        fragment.setCoordinatorAct(act);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", calendarArgs);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.calendar_frag;
    }


    @Override
    public void onViewInflated() {
        calendarList = (RecyclerView) findViewById(R.id.calendar_list);
        // Runs on every view inflation, so returning to this screen parses the feed again.
        build();
    }

    public void build() {
        // Paired with the stopLoading call at the top of bind.
        mAct.startLoading();

        CalendarParser.parse(new ReturnDelegate<Vector<CalendarItem>>() {
            @Override
            public void receive(Vector<CalendarItem> data) {
                // A new Vector is made on each success, so the adapter holds its own list rather
                // than the parser's.
                items = new Vector<>();
                items.addAll(data);
                bind();
            }

            @Override
            public void error(String why) {
                // The fragment is removed from the back stack before the toast is shown.
                mAct.fragmentCoordinator.popBackStack(CalendarFragment.this);
                mAct.displayToast("There was an error getting the content. " +
                        "Check your internet connection and make sure your app is up-to-date.");
            }
        }, (String) arguments.get("feed"));
    }

    public void bind() {
        mAct.stopLoading();

        EditText search = (EditText) findViewById(R.id.search);
        final EventAdapter adapter = new CalendarFragment.EventAdapter(mAct, calendarList, items, -1);
        // StickyLayoutManager takes the adapter as its StickyHeaderHandler and reads header data
        // from it through getAdapterData.
        StickyLayoutManager manager = new StickyLayoutManager(getContext(), adapter);
        calendarList.setAdapter(adapter);
        calendarList.setLayoutManager(manager);

        search.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                // Every text change reruns the adapter's filter with the full current search text.
                adapter.filter(text);
            }
        });

        // With nothing to show, the toolbar title and a toast explain the empty list instead of
        // scrolling.
        if (items == null || items.size() == 0) {
            mAct.setToolbar("No events found", null);
            mAct.displayToast("No calendar events found, check back later");
        } else {
            // Starting from the first element means that if every item is a title or header, the
            // list scrolls to the top.
            CalendarItem closest = items.firstElement();
            long closestTime = System.currentTimeMillis();
            for (CalendarItem item : items) {
                if (item instanceof CalendarItem.CalendarTitleItem) continue;
                if (item instanceof HeaderItem) continue;
                closest = item;
                // Items are sorted by start: the first one not yet ended is the nearest upcoming.
                if (Math.max(item.getStartTime(), item.getEndTime()) >= closestTime) break;
            }
            calendarList.scrollToPosition(items.indexOf(closest));
        }
    }

    @Override
    public void onClick(View view) {

    }

    private class EventAdapter extends BaseAdapter<CalendarFragment.EventHolder, CalendarItem>
            implements StickyHeaderHandler {

        public EventAdapter(Context context, RecyclerView recycler, Vector<CalendarItem> items, int headerType) {
            super(context, recycler, items, headerType);
        }

        @Override
        public int getItemViewType(int position) {
            // A style of -1 marks an event row, and any other value a header.
            // instantiateViewHolder and onBind branch on the same value.
            return items.get(position).getStyle();
        }

        @Override
        public List<?> getAdapterData() {
            return items;
        }

        @Override
        protected boolean inFilter(CalendarItem item, String term) {
            // Case-insensitive substring match across title, description, address and month. Null
            // fields are skipped, so a term "park" matches the title "Park Cleanup" even when the
            // address is null.
            return (item.getTitle() != null && item.getTitle().toLowerCase().contains(term.toLowerCase()))
                    || (item.getDescription() != null && item.getDescription().toLowerCase().contains(term.toLowerCase()))
                    || (item.getAddress() != null && item.getAddress().toLowerCase().contains(term.toLowerCase()))
                    || (item.getMonth() != null && item.getMonth().toLowerCase().contains(term.toLowerCase()));
        }

        @Override
        protected EventHolder instantiateViewHolder(ViewGroup parent, int type) {
            // HeaderHolder extends EventHolder, so both branches satisfy the adapter's holder
            // type.
            if (type == -1) {
                return new EventHolder(LayoutInflater.from(mAct).
                        inflate(R.layout.calendar_item, parent, false));
            } else {
                return new HeaderHolder(LayoutInflater.from(mAct).
                        inflate(R.layout.calendar_header, parent, false));
            }
        }

        @Override
        public void onBind(EventHolder holder, final CalendarItem event, int position) {
            if (event.getStyle() == -1) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // nothing
                    }
                });
                // The second format's "@" is literal text. format(Object) accepts a Number as
                // epoch milliseconds, so the long times below pass straight in; a 2:30 PM start
                // shows "@ 2:30 PM".
                SimpleDateFormat format = new SimpleDateFormat("MMM. dd");
                SimpleDateFormat format2 = new SimpleDateFormat("@ h:mm aa");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAct.fragmentCoordinator.newFragment(CalendarDetailFragment.newInstance(mAct,
                                new OCVArgs(new SerialPair("title", "Calendar Event"),
                                        new SerialPair("item", event))));
                    }
                });
                // Each field is bound in its own try block. A failing getter or a missing view
                // then skips only that field, logs it and lets the rest of the row bind.
                try {
                    holder.startDate.setText(format.format(event.getStartDate()));
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind start date");
                }
                try {
                    holder.startTime.setText(format2.format(event.getStartTime()));
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind start time");
                }
                try {
                    holder.endDate.setText(format.format(event.getEndDate()));
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind end date");
                }
                try {
                    holder.endTime.setText(format2.format(event.getEndTime()));
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind end time");
                }
                try {
                    holder.title.setText(event.getTitle());
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind title");
                }
                try {
                    holder.subtitle.setText(event.getSubtitle());
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind subtitle");
                }
                try {
                    holder.description.setText(Html.fromHtml(event.getDescription()));
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind description");
                }
                try {
                    holder.address.setText(event.getAddress());
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind address");
                }
                // A recycled row would otherwise keep the type of the event it showed before.
                holder.type.setVisibility(event.getType() == null ? View.GONE : View.VISIBLE);
                // A null type throws here and is only logged. The row stays valid because the
                // badge was just hidden above.
                try {
                    holder.typeText.setText("Type: " + event.getType().first);
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind type");
                }
                // A type of ("Meeting", "blue") tints the badge with the blue entry. An unlisted
                // colour name leaves it white. SRC_ATOP keeps the drawable's shape and replaces
                // its colour.
                try {
                    Drawable bg = holder.type.getBackground();
                    int backgroundColor = Color.WHITE;
                    switch (event.getType().second) {
                        case "green": backgroundColor = Color.parseColor("#62BB35"); break;
                        case "red": backgroundColor = Color.parseColor("#E8384F"); break;
                        case "gray": backgroundColor = Color.parseColor("#8D9F9B"); break;
                        case "yellow": backgroundColor = Color.parseColor("#EECC16"); break;
                        case "blue": backgroundColor = Color.parseColor("#41788C"); break;
                        case "orange": backgroundColor = Color.parseColor("#FDAE33"); break;
                        case "black": backgroundColor = Color.parseColor("#000000"); break;
                        case "pink": backgroundColor = Color.parseColor("#EA4E9D"); break;
                        case "brown": backgroundColor = Color.parseColor("#8B4513"); break;
                        case "white": backgroundColor = Color.parseColor("#FFFFFF"); break;
                    }
                    bg.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                    holder.type.setBackground(bg);
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind type color");
                }
            } else {

                // Header rows bind only their title. The cast holds because instantiateViewHolder
                // built a HeaderHolder for every style other than -1.
                HeaderHolder headerHolder = (HeaderHolder) holder;
                try {
                    headerHolder.title.setText(event.getTitle());
                } catch (Exception e) {
                    OCVLog.d("OCV - Calendar Bind Error", "Could not bind title");
                }
            }
        }
    }


    /**
     * bindViews fills these fields from the row layout. A layout lacking an id makes findViewById
     * return null instead of throwing, and the try blocks in onBind absorb the null later.
     */
    private class EventHolder extends BaseViewHolder {
        TextView title, startTime, endTime, startDate, endDate, subtitle, description,
                address, typeText;
        View type;

        EventHolder(View view) {
            super(view);
        }

        @Override
        public void bindViews() {
            title = (TextView) itemView.findViewById(R.id.event_title);

            try {
                startDate = (TextView) itemView.findViewById(R.id.event_start_date);
                startTime = (TextView) itemView.findViewById(R.id.event_start_time);
                endDate = (TextView) itemView.findViewById(R.id.event_end_date);
                endTime = (TextView) itemView.findViewById(R.id.event_end_time);
                subtitle = (TextView) itemView.findViewById(R.id.event_subtitle);
                description = (TextView) itemView.findViewById(R.id.event_description);
                address = (TextView) itemView.findViewById(R.id.event_address);
                typeText = (TextView) itemView.findViewById(R.id.event_type_text);
                type = itemView.findViewById(R.id.event_type_bg);
            } catch (Exception e) {
                // might be empty
            }
        }
    }

    /**
     * Declares its own title, which hides EventHolder.title. onBind casts to HeaderHolder so that
     * it writes to this field, looked up from the same event_title id.
     */
    private class HeaderHolder extends EventHolder {
        TextView title;

        HeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.event_title);
        }
    }
}

/*
 * Fetches a JSON array of events on a background thread, turns each element into a CalendarItem,
 * sorts the items by start date and inserts a HeaderItem row before the first event of each month
 * and year. The static parse method builds the parser with no pre- or post-parse tasks, gives the
 * delegate to the base parser as its UI action and starts it on AsyncTask's thread pool executor.
 * parse(String) then downloads the link itself through getSourceString. An event is kept only when
 * it is a JSON object with a title; every other field is optional and either gets a fallback or
 * stays unset.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarParser extends BaseParser<CalendarItem> {
    /**
     * Initializes Asynchronous parser.
     *
     * @param preParseBgTask Task that will do before parsing. Nullable.
     *                       USE NULL IF YOU WANT TO DOWNLOAD LINK.
     * @param postParseBgTask Task that will do AFTER parsing IN BACKGROUND THREAD.
     * @param uiAction Task that will run on UI thread after this execution.
     * @param link Feed link to parse.
     */
    protected CalendarParser(@Nullable Delegate preParseBgTask, @Nullable Delegate postParseBgTask, @NonNull ReturnDelegate<Vector<CalendarItem>> uiAction, String link)
    {
        super(preParseBgTask, postParseBgTask, uiAction, link);
    }

    @Override
    protected Vector<CalendarItem> parse(String link) {
        // Stays empty when the download or the top-level array fails, since the outer catch only
        // prints the trace. The sort and header passes then do nothing and an empty vector is
        // returned.
        Vector<CalendarItem> items = new Vector<>();
        try {
            String feed = this.getSourceString(link);

            // The feed must be a bare JSON array; a top-level object throws here and lands in the
            // outer catch.
            JSONArray jObjArr = new JSONArray(feed);
            for(int i = 0; i < jObjArr.length(); i++) {
                // Each event has its own guard: an element that is not an object or has no title
                // is dropped, and the loop carries on with the next one.
                try {
                    JSONObject obj = jObjArr.getJSONObject(i);

                    // Some variables are required.
                    CalendarItem item = new CalendarItem();
                    // getString throws on a missing key, so title is the one field whose absence
                    // discards the event.
                    item.setTitle(obj.getString("title"));

                    //Too possible a situation for any of these to fail, hence the try-catch
                    try {
                        // A missing description, subtitle or address each gets a fixed fallback,
                        // so the blank-address check below always has a string to trim.
                        item.setDescription(obj.getString("description"));
                    } catch (Exception e) {
                        item.setDescription("No description");
                    }

                    try {
                        item.setSubtitle(obj.getString("subtitle"));
                    } catch (Exception ignore) {
                        item.setSubtitle("");
                    }

                    try {
                        item.setAddress(obj.getString("address"));
                    } catch (Exception ignore) {
                        item.setAddress("No address provided.");
                    }

                    try {
                        // The Facebook link and Twitter handle are left unset when absent; no
                        // fallback is stored.
                        item.setFacebookLink(obj.getString("facebookLink"));
                    } catch (Exception ignored) {}

                    try {
                        item.setTwitterHandle(obj.getString("twitterHandle"));
                    } catch (Exception ignored) {}

                    //Occasionally the address exists but is blank
                    if(item.getAddress().trim().equals(""))
                        item.setAddress("No address provided.");

                    // Start Date and End Date
                    try {
                        // Feed times are in seconds and are scaled to milliseconds, so 90 becomes
                        // 90000. When startDate is missing, the start date is null, which sorts
                        // the event last, and the start time is not set.
                        item.setStartDate(new Date(obj.getLong("startDate")*1000));
                        item.setStartTime(obj.getLong("startDate")*1000);
                    } catch(Exception ignore) {
                        item.setStartDate(null);
                    }

                    try {
                        item.setEndDate(new Date(obj.getLong("endDate")*1000));
                        item.setEndTime(obj.getLong("endDate")*1000);
                    } catch(Exception ignore) {
                        item.setEndDate(null);
                    }

                    // Resources
                    try {
                        // The type object must hold both title and category; if either is missing,
                        // setType is not called at all.
                        JSONObject type = obj.getJSONObject("type");
                        item.setType(type.getString("title"), type.getString("category"));
                    } catch(Exception ignored) {}

                    try {
                        // The list is created before the feed array is read, so the item holds an
                        // empty list even when the key is absent. A malformed entry stops the loop
                        // but keeps the entries added before it; the email, tag, link and image
                        // blocks below work the same way.
                        if(item.getPhone() == null)
                            item.setPhone(new ArrayList<>());

                        JSONArray resr = obj.getJSONArray("phone");
                        for(int j = 0; j < resr.length(); j++) {
                            JSONObject res = resr.getJSONObject(j);
                            item.addPhone(res.getString("name"), res.getString("number"));
                        }
                    } catch(Exception ignored) {}

                    try {
                        if(item.getEmails() == null)
                            item.setEmail(new ArrayList<>());

                        JSONArray resr = obj.getJSONArray("email");
                        for(int j = 0; j < resr.length(); j++) {
                            JSONObject res = resr.getJSONObject(j);
                            item.addEmail(res.getString("name"), res.getString("email"));
                        }
                    } catch(Exception ignored) {}

                    // Tags
                    try {
                        if(item.getTags() == null)
                            item.setTags(new ArrayList<>());

                        JSONArray tagr = obj.getJSONArray("tags");
                        for(int j = 0; j < tagr.length(); j++) {
                            JSONObject tag = tagr.getJSONObject(j);
                            item.addTag(tag.getString("name"), tag.getString("value"));
                        }
                    } catch(Exception ignored) {}

                    // Links
                    try {
                        if(item.getLinks() == null)
                            item.setLinks(new ArrayList<>());

                        JSONArray liner = obj.getJSONArray("links");
                        for(int j = 0; j < liner.length(); j++) {
                            JSONObject lin = liner.getJSONObject(j);
                            item.addLink(lin.getString("link"));
                        }
                    } catch(Exception ignored) {}

                    //grab all large sized images
                    try {
                        if(item.getImages() == null)
                            item.setImages(new ArrayList<>());

                        JSONArray imrr = obj.getJSONArray("images");
                        for(int j = 0; j < imrr.length(); j++) {
                            JSONObject img = imrr.getJSONObject(j);
                            // Only the large variant of each image is kept.
                            item.addImage(img.getString("large"));
                        }
                    } catch(Exception ignored) {}

                    items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Events with no start date go after all dated ones and compare equal to each other.
        // Collections.sort is stable, so those events keep their feed order.
        Collections.sort(items, new Comparator<CalendarItem>() {
            @Override
            public int compare(CalendarItem lhs, CalendarItem rhs) {
                if(lhs.getStartDate() == null)
                    return rhs.getStartDate() == null ? 0 : 1;
                if(rhs.getStartDate() == null)
                    return -1;
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });

        //go through and insert months into the list
        Calendar cal = Calendar.getInstance();
        // The -1 sentinels match no real month (0 to 11) or year, so the first item in the list
        // always gets a header.
        int lastUsedMonth = -1;
        int lastUsedYear = -1;
        for(int i = 0; i < items.size(); i++) {
            CalendarItem item = items.get(i);
            // Grouping reads the start time in milliseconds, not the start date, and uses the
            // default time zone that Calendar.getInstance picked up.
            cal.setTime(new Date(item.getStartTime()));
            if(cal.get(Calendar.MONTH) != lastUsedMonth || cal.get(Calendar.YEAR) != lastUsedYear) {
                lastUsedMonth = cal.get(Calendar.MONTH);
                lastUsedYear = cal.get(Calendar.YEAR);
                // Inserting at i shifts the current event to i + 1. The loop's next step lands on
                // that same event, whose month and year now equal lastUsedMonth and lastUsedYear,
                // so no second header is added.
                items.add(i, new HeaderItem(1, getMonthForInt(lastUsedMonth) + " " + cal.get(Calendar.YEAR)));
            }
        }

        return items;
    }

    /**
     * Maps a Calendar.MONTH value to its full month name in the default locale, so 2 gives March
     * in English. Any value outside 0 to 11 gives an empty string instead of indexing the array.
     */
    String getMonthForInt(int num) {
        String month = "";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11 ) {
            month = months[num];
        }
        return month;
    }

    /**
     * Queues the parser on AsyncTask's shared thread pool and returns at once, without waiting for
     * the sorted, header-interleaved vector.
     */
    public static void parse(ReturnDelegate<Vector<CalendarItem>> del, String link) { new CalendarParser(null, null, del, link).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Builds MapItem pins from a JSON array feed on a background AsyncTask. The static parse starts
 * the task on AsyncTask's shared thread pool; the overridden parse fetches the text with
 * getSourceString. For each element it fills the scalar fields, then optional groups: tags,
 * extras, pin type, the two sorts, links, phones, emails and images. Each group has its own try,
 * so a missing or malformed group leaves only that group unset. An item is returned only when both
 * coordinates are non-zero.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.MapItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapParser extends BaseParser<MapItem> {

    protected MapParser(@Nullable Delegate progressDelegate, @Nullable Delegate showDelegate, @NonNull ReturnDelegate<Vector<MapItem>> delegate, String feedURL) {
        super(progressDelegate, showDelegate, delegate, feedURL);
    }

    @Override
    protected Vector<MapItem> parse(String feedURL) {
        String json = getSourceString(feedURL);
        Vector<MapItem> items = new Vector<>();
        try {
            JSONArray array = new JSONArray(json);

            JSONObject obj;

            for(int i = 0; i < array.length(); i++) {
                // A non-object element throws to the outermost catch, which ends the whole loop
                // and returns the items kept so far; a non-array top level likewise yields an
                // empty Vector.
                obj = array.getJSONObject(i);

                // Coordinates start at 0.0, so an item whose latitude or longitude cannot be read
                // fails the non-zero check at the end.
                MapItem item = new MapItem("", 0.0, 0.0);

                // The scalar fields are read in order inside one try, so the first missing or
                // mistyped key stops the rest. If "subtitle" is absent, coordinates, address and
                // title are set, but description through twitterHandle keep their defaults.
                try {
                    item.setLat(Double.valueOf(obj.getString("latitude")));
                    item.setLon(Double.valueOf(obj.getString("longitude")));

                    item.setAddress(obj.getString("address"));

                    item.setTitle(obj.getString("title"));

                    item.setSubtitle(obj.getString("subtitle"));
                    item.setDescription(obj.getString("description"));
                    item.setStatus(obj.getString("status"));
                    item.setDirections(obj.getBoolean("directions"));
                    item.setStartDate(obj.getLong("startDate"));
                    item.setEndDate(obj.getLong("endDate"));
                    item.setPinID(obj.getString("pinID"));
                    item.setFbLink(obj.getString("facebookLink"));
                    item.setTwitHandle(obj.getString("twitterHandle"));
                } catch (Exception e) {
                    //Catch missing field exceptions and skip
                }

                HashMap<String, String> tags = new HashMap<>();
                try {
                    JSONArray subArray;
                    // Each tag is a name and value object, and a repeated name keeps the later
                    // value. The finally block hands over the map even when the loop stops early,
                    // so the item gets the tags read before the failure, or an empty map.
                    subArray = obj.getJSONArray("tags");

                    JSONObject subObj;
                    for(int o = 0; o < subArray.length(); o++) {
                        subObj = subArray.getJSONObject(o);
                        tags.put(subObj.getString("name"), subObj.getString("value"));
                    }
                } catch (Exception e) {
                    //Catch missing field exceptions and skip
                } finally {
                    item.setTags(tags);
                }

                HashMap<String, String> extras = new HashMap<>();
                try {
                    JSONObject subArray = obj.getJSONObject("extra");
                    // Every key of "extra" becomes a string entry; as with tags, the finally block
                    // sets whatever was gathered.
                    Iterator<String> keys = subArray.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        extras.put(key, subArray.getString(key));
                    }
                } catch (Exception e) {
                    //Catch missing field exceptions and suppress
                } finally {
                    item.setExtras(extras);
                }

                JSONObject subObj;
                try {
                    // The pin type and both sorts are set only when their object and both of its
                    // string fields exist; otherwise that setter is never called.
                    subObj = obj.getJSONObject("type");
                    MapItem.PinType pinType = item.new PinType();
                    pinType.pinColor = subObj.getString("pin");
                    pinType.title = subObj.getString("title");
                    item.setMapPin(pinType);
                } catch (Exception e) {
                    //Catch missing field exceptions and suppress
                }

                try {
                    subObj = obj.getJSONObject("sort");
                    MapItem.SortType sort = item.new SortType();
                    sort.name = subObj.getString("name");
                    sort.value = subObj.getString("value");
                    item.setPrimarySort(sort);
                } catch (Exception e) {
                    //Catch missing field exceptions and suppress
                }
                try {
                    subObj = obj.getJSONObject("sortSecondary");
                    MapItem.SortType sort = item.new SortType();
                    sort.name = subObj.getString("name");
                    sort.value = subObj.getString("value");
                    item.setSecondarySort(sort);
                } catch (Exception e) {
                    //Catch missing field exceptions and suppress
                }

                Vector<MapItem.LinkEntry> entries = new Vector<>();
                JSONArray linkArray = new JSONArray();

                // The first pass expects every element to be an object with "name" and "link". A
                // JSONException, such as from a bare string element or a missing name, moves to
                // the second pass, which starts from a cleared list.
                try {
                    linkArray = obj.getJSONArray("links");
                    for(int o = 0; o < linkArray.length(); o++) {
                        subObj = linkArray.getJSONObject(o);
                        MapItem.LinkEntry entry = item.new LinkEntry();
                        entry.name = subObj.getString("name");
                        entry.link = subObj.getString("link");
                        entries.add(entry);
                    }
                    item.setLinks(entries);
                } catch (JSONException e) { //Parse as just a string
                    try {
                        entries.clear();
                        linkArray = obj.getJSONArray("links");
                        for(int o = 0; o < linkArray.length(); o++) {
                            MapItem.LinkEntry entry = item.new LinkEntry();
                            // In the second pass, object elements without "link" are skipped and a
                            // missing name becomes empty text. A non-object element is read as the
                            // link itself with an empty name. Example: ["a", {"link":"b"}] fails
                            // the first pass at element 0 and ends as entries ("", "a") and ("",
                            // "b"). If "links" is absent, getJSONArray throws again and no links
                            // are set.
                            JSONObject linkObj = linkArray.optJSONObject(o);
                            if(linkObj != null) {
                                if(!linkObj.has("link"))
                                    continue;
                                entry.name = linkObj.optString("name");
                                entry.link = linkObj.getString("link");
                            } else {
                                entry.name = "";
                                entry.link = linkArray.getString(o);
                            }
                            entries.add(entry);
                        }
                        item.setLinks(entries);
                    } catch (JSONException e1) {
                        //Catch missing field exceptions and suppress
                    }
                } catch (Exception e) {
                    //Catch missing field exceptions and suppress
                }

                try {
                    // Phones, and emails below, are all-or-nothing: one element missing a field
                    // throws before the setter, so the item gets no list rather than a partial
                    // one.
                    Vector<MapItem.PhoneEntry> phones = new Vector<>();
                    JSONArray phoneArray = obj.getJSONArray("phone");
                    for(int o = 0; o < phoneArray.length(); o++) {
                        subObj = phoneArray.getJSONObject(o);
                        MapItem.PhoneEntry entry = item.new PhoneEntry();
                        entry.name = subObj.getString("name");
                        entry.number = subObj.getString("number");
                        phones.add(entry);
                    }
                    item.setPhoneList(phones);
                }  catch (Exception e) {
                    //Catch missing field exceptions and suppress
                }

                try {
                    Vector<MapItem.EmailEntry> emails = new Vector<>();
                    JSONArray emailArray = obj.getJSONArray("email");
                    for(int o = 0; o < emailArray.length(); o++) {
                        subObj = emailArray.getJSONObject(o);
                        MapItem.EmailEntry entry = item.new EmailEntry();
                        entry.name = subObj.getString("name");
                        entry.email = subObj.getString("email");
                        emails.add(entry);
                    }
                    item.setEmailList(emails);
                } catch (Exception e) {
                    //Catch missing field exceptions and suppress
                }

                try {
                    Vector<String> image = new Vector<>();
                    Vector<String> thumb = new Vector<>();

                    JSONArray imageArray = obj.getJSONArray("images");

                    // The large and small URLs are added together per element, keeping image and
                    // thumb index-aligned. One element missing either key leaves both lists unset.
                    for(int o = 0; o < imageArray.length(); o++) {
                        subObj = imageArray.getJSONObject(o);
                        image.add(subObj.getString("large"));
                        thumb.add(subObj.getString("small"));
                    }
                    item.setImages(image);
                    item.setThumbs(thumb);
                } catch (Exception e) {
                    //Catch missing field exceptions and suppress
                }

                // Exactly 0.0 on either axis counts as missing, so such items are left out,
                // including ones whose coordinates never parsed.
                if(item.getLon() != 0.0 && item.getLat() != 0.0)
                    items.add(item);
            }

        } catch (Exception e) {
            //Do nothing
        }
        return items;
    }

    /**
     * Starts the task on THREAD_POOL_EXECUTOR, so it can run alongside other AsyncTasks.
     */
    public static void parse(@Nullable Delegate progressDelegate, @Nullable Delegate showDelegate, @NonNull ReturnDelegate<Vector<MapItem>> returnDelegate, String url) {
        MapParser p = new MapParser(progressDelegate, showDelegate,  returnDelegate, url);
        p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

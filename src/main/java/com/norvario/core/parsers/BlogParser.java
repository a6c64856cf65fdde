/*
 * Turns a feed into a Vector of OCVItem entries in one of two modes, picked by the feed string.
 * Any value but the literal "push" is fetched through the base class and read with Jackson's
 * streaming parser as a top-level JSON array of posts, each known field going to an OCVItem
 * setter. "push" instead builds a push-history URL from the app ID, hash and time held by
 * APICoordinator, loads the saved channels from TransactionCoordinator and reads the reply with
 * org.json, keeping only messages of registered channels. The static parse methods create a new
 * parser per call and run it on AsyncTask's thread pool.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.push_2.PushChannelItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the BaseParser contract for OCVItem: the constructor hands the source and delegates to the
 * base class, and parse(String) does the conversion into items.
 */
public class BlogParser extends BaseParser<OCVItem>{

    /**
     * Private, so instances exist only through the static parse helpers below, each of which
     * builds a new one per run, since an AsyncTask instance can be executed only once. pre, post
     * and retn may be null here; src is passed to the base class unchanged.
     */
    private BlogParser(@Nullable Delegate pre, @Nullable Delegate post, @Nullable ReturnDelegate<Vector<OCVItem>> retn, String src){
        super(pre, post, retn, src);
    }

    /**
     * Never returns null: every path ends in either ret or a fresh empty Vector. The feed is
     * compared with equals before anything else, so a null feed throws here before any fetch.
     */
    @Override
    protected Vector<OCVItem> parse(String feed) {
        // Collects finished items; in the JSON-feed branch an item is added only when its closing
        // brace is read, so a post cut off by the end of input is never added.
        Vector<OCVItem> ret = new Vector<>();

        // Exact, case-sensitive match: "Push" or " push" take the JSON-feed branch and are treated
        // as a source to fetch.
        if(!feed.equals("push")) {
            String source;
            try {
                // The fetch is wrapped apart from the parse so a failed download is logged with
                // its own message and yields an empty Vector rather than reaching the parse catch
                // further down.
                source = getSourceString(feed);
            } catch (Exception e) {
                OCVLog.e("OCV - Parse Error", "Could not parse blog, there was an error getting the feed");
                return new Vector<>();
            }
            try {

                // Tokens are pulled one at a time from the whole string, so every branch below
                // must consume exactly the tokens of the value it handles, or later fields are
                // read out of step.
                JsonFactory f = new JsonFactory();
                JsonParser jp = f.createJsonParser(source);
                JsonToken token = jp.nextToken();
                OCVItem blog;
                String t;

                // Empty input gives no first token, so the result is empty.
                if (token == null)
                    return new Vector<>();
                // Only a top-level array is read; an object or scalar at the root skips all of
                // this and the method returns the still-empty ret.
                if(token.equals(JsonToken.START_ARRAY)){

                    while(true) {
                        token = jp.nextToken();
                        // Input ending before the closing bracket returns a fresh empty Vector,
                        // dropping any items already added to ret; the catch at the end of this
                        // branch, by contrast, keeps them.
                        if(token == null)
                            return new Vector<>();
                        if(token.equals(JsonToken.END_ARRAY)) {
                            break;
                        }

                        // Only START_OBJECT opens a post; scalar elements of the array reach none
                        // of these branches and are passed over on the next turn.
                        if(token.equals(JsonToken.START_OBJECT)){
                            // A new OCVItem per post; it is added to ret only when the post's
                            // END_OBJECT is seen, below.
                            blog = new OCVItem();

                            //this loop parses the curly braces (the objects)
                            loop1:
                            while (true) {
                                // After a field whose name has no case in the switch, its value
                                // has not been read, so that value arrives here as the next token.
                                token = jp.nextToken();
                                // An object value of such an unknown field is skipped by reading
                                // to the first END_OBJECT, then the next token is fetched so the
                                // checks below see the field after it. E.g.
                                // {"meta":{"a":"1"},"title":"T"}: "meta" matches no case,
                                // {"a":"1"} is skipped here, and "title" is read normally.
                                if (token != null && token.equals(JsonToken.START_OBJECT)) {
                                    while (true) {
                                        token = jp.nextToken();
                                        if (token == null)
                                            break;
                                        if (token.equals(JsonToken.END_OBJECT)) {
                                            break;
                                        }
                                    }
                                    token = jp.nextToken();
                                }

                                // End of input inside a post leaves this loop without adding the
                                // item; the outer loop then reads null and returns an empty
                                // Vector.
                                if (token == null) {
                                    break;
                                }

                                // The closing brace of the post is the only place an item is
                                // added. A scalar value of an unknown field reaches none of these
                                // branches and is simply passed over on the next pass.
                                if (token.equals(JsonToken.END_OBJECT)) {
                                    ret.add(blog);
                                    break;
                                }

                                //each field name decides how its value is read
                                if (token.equals(JsonToken.FIELD_NAME)) {
                                    // Each case first advances to the field's value; a scalar of
                                    // another type than expected, such as a number where a string
                                    // is wanted, is consumed and no setter is called.
                                    switch (jp.getCurrentName()) {
                                        case "blogID":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setBlogId(t);
                                            }
                                            break;
                                        case "title":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setTitle(t);
                                            }
                                            break;
                                        // "date" is an object whose "sec" integer is handed to
                                        // setTimebyEpoch with false as its second argument; other
                                        // keys inside it are ignored.
                                        case "date":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.START_OBJECT)) {

                                                while (true) {
                                                    token = jp.nextToken();
                                                    if (token == null)
                                                        break;
                                                    if (token.equals(JsonToken.END_OBJECT)) {
                                                        break;
                                                    }
                                                    if (token.equals(JsonToken.FIELD_NAME)) {
                                                        switch (jp.getCurrentName()) {
                                                            case "sec":
                                                                token = jp.nextToken();
                                                                if (token != null && token.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                    long g = jp.getLongValue();
                                                                    blog.setTimebyEpoch(g, false);
                                                                }
                                                                break;
                                                            // "usec" is matched but its value is not read here;
                                                            // that value token is then passed over on the next
                                                            // turn of this loop, as it is neither a field name
                                                            // nor END_OBJECT.
                                                            case "usec":
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        // "content" and "description" both call setDescription, so
                                        // when a post carries both, the one later in the object
                                        // wins.
                                        case "content":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setDescription(t);
                                            }
                                            break;
                                        // "images" is an array of objects whose "small" values
                                        // become thumbnail URLs and "large" values full image
                                        // URLs, in array order, e.g. [{"small":"a","large":"b"}]
                                        // adds a to the thumbnails and b to the images.
                                        case "images":
                                            token = jp.nextToken();
                                            if (token.equals(JsonToken.START_ARRAY)) {
                                                while (true) {
                                                    token = jp.nextToken();
                                                    // Leaves the array as soon as the next element is
                                                    // not an object, which is END_ARRAY for a
                                                    // well-formed list.
                                                    if (!token.equals(JsonToken.START_OBJECT))
                                                        break;
                                                    // Reads the field/value pairs of one image object
                                                    // and stops at the first token that is not a field
                                                    // name, normally the object's END_OBJECT.
                                                    while (true) {
                                                        token = jp.nextToken();
                                                        if (token == null)
                                                            break;
                                                        if (!token.equals(JsonToken.FIELD_NAME))
                                                            break;
                                                        switch (jp.getCurrentName()) {
                                                            case "small":
                                                                token = jp.nextToken();
                                                                if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                    String url = jp.getText();
                                                                    blog.addThumbUrl(url);
                                                                }
                                                                break;
                                                            case "large":
                                                                token = jp.nextToken();
                                                                if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                    String url = jp.getText();
                                                                    blog.addImageUrl(url);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        // "status" and "creator" are not stored: skipChildren
                                        // jumps over the whole value when it is an object or array
                                        // and does nothing for a scalar, leaving the parser on the
                                        // value's last token so the next field is read in step.
                                        case "status":
                                            token = jp.nextToken();
                                            jp.skipChildren();
                                            break;
                                        case "creator":
                                            token = jp.nextToken();
                                            jp.skipChildren();
                                            break;
                                        // The post's link string becomes the item's URL.
                                        case "link":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setUrl(t);
                                            }
                                            break;
                                        case "description":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setDescription(t);
                                            }
                                            break;
                                        case "siteID":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setSiteID(t);
                                            }
                                            break;
                                        // "_id" is an object; every string value inside it is
                                        // passed to setTwitID, so with several strings the last
                                        // one wins, e.g. {"$id":"abc"} sets "abc". Reading stops
                                        // at the first END_OBJECT.
                                        case "_id":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.START_OBJECT)) {
                                                while (true) {
                                                    token = jp.nextToken();
                                                    if (token == null)
                                                        break;
                                                    if (token.equals(JsonToken.VALUE_STRING)) {
                                                        t = jp.getText();
                                                        blog.setTwitID(t);
                                                    }
                                                    if (token.equals(JsonToken.END_OBJECT))
                                                        break;
                                                }
                                            }
                                            break;
                                        // inmateID, custody_status_cd and agencyID are plain
                                        // strings copied to their setters when present as strings.
                                        case "inmateID":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setInmateID(t);
                                            }
                                            break;
                                        case "custody_status_cd":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setCustodyStatus(t);
                                            }
                                            break;
                                        case "agencyID":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                t = jp.getText();
                                                blog.setAgencyID(t);
                                            }
                                            break;
                                        // "extra" carries display colors: textColor and bgColor
                                        // strings go to the item's extra text and background
                                        // colors; other keys' scalar values are neither FIELD_NAME
                                        // nor END_OBJECT and are passed over.
                                        case "extra":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.START_OBJECT)) {
                                                while (true) {
                                                    token = jp.nextToken();
                                                    if (token == null)
                                                        break;
                                                    if (token.equals(JsonToken.END_OBJECT))
                                                        break;
                                                    if (token.equals(JsonToken.FIELD_NAME)) {
                                                        switch (jp.getCurrentName()) {
                                                            case "textColor":
                                                                token = jp.nextToken();
                                                                if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                    t = jp.getText();
                                                                    blog.setExtraTextColor(t);
                                                                }
                                                                break;
                                                            case "bgColor":
                                                                token = jp.nextToken();
                                                                if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                    t = jp.getText();
                                                                    blog.setExtraBGColor(t);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        // "translation" holds per-language objects; es, it and fr
                                        // are stored under the keys SPA, ITA and FRE in two maps,
                                        // one for titles and one for content.
                                        case "translation":
                                            token = jp.nextToken();
                                            if (token != null && token.equals(JsonToken.START_OBJECT)) {
                                                // The maps are fresh for each translation object and
                                                // are attached only when its closing brace is read,
                                                // so input ending inside it leaves the item without
                                                // translations.
                                                HashMap<String, String> title = new HashMap<>();
                                                HashMap<String, String> content = new HashMap<>();
                                                while (true) {
                                                    token = jp.nextToken();
                                                    if (token == null)
                                                        break;
                                                    // E.g. {"es":{"title":"Hola"}} gives title
                                                    // {SPA=Hola} and content {}; the empty content map
                                                    // is still set on the item.
                                                    if (token.equals(JsonToken.END_OBJECT)) {
                                                        blog.setLang_title(title);
                                                        blog.setLang_content(content);
                                                        break;
                                                    }
                                                    if (token.equals(JsonToken.FIELD_NAME)) {
                                                        switch (jp.getCurrentName()) {
                                                            // Each language object is scanned to its END_OBJECT;
                                                            // only its title and content strings are kept, and
                                                            // scalar values of other keys are passed over.
                                                            case "es":
                                                                token = jp.nextToken();
                                                                if (token != null && token.equals(JsonToken.START_OBJECT)) {
                                                                    while (true) {
                                                                        token = jp.nextToken();
                                                                        if (token == null)
                                                                            break;
                                                                        if (token.equals(JsonToken.END_OBJECT)) {
                                                                            break;
                                                                        }
                                                                        if (token.equals(JsonToken.FIELD_NAME)) {
                                                                            switch (jp.getCurrentName()) {
                                                                                case "title":
                                                                                    token = jp.nextToken();
                                                                                    if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                                        String temp = jp.getText();
                                                                                        title.put("SPA", temp);
                                                                                    }
                                                                                    break;
                                                                                case "content":
                                                                                    token = jp.nextToken();
                                                                                    if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                                        String temp = jp.getText();
                                                                                        content.put("SPA", temp);
                                                                                    }
                                                                                    break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                break;
                                                            case "it":
                                                                token = jp.nextToken();
                                                                if (token != null && token.equals(JsonToken.START_OBJECT)) {
                                                                    while (true) {
                                                                        token = jp.nextToken();
                                                                        if (token == null)
                                                                            break;
                                                                        if (token.equals(JsonToken.END_OBJECT)) {
                                                                            break;
                                                                        }
                                                                        if (token.equals(JsonToken.FIELD_NAME)) {
                                                                            switch (jp.getCurrentName()) {
                                                                                case "title":
                                                                                    token = jp.nextToken();
                                                                                    if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                                        String temp = jp.getText();
                                                                                        title.put("ITA", temp);
                                                                                    }
                                                                                    break;
                                                                                case "content":
                                                                                    token = jp.nextToken();
                                                                                    if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                                        String temp = jp.getText();
                                                                                        content.put("ITA", temp);
                                                                                    }
                                                                                    break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                break;
                                                            case "fr":
                                                                token = jp.nextToken();
                                                                if (token != null && token.equals(JsonToken.START_OBJECT)) {
                                                                    while (true) {
                                                                        token = jp.nextToken();
                                                                        if (token == null)
                                                                            break;
                                                                        if (token.equals(JsonToken.END_OBJECT)) {
                                                                            break;
                                                                        }
                                                                        if (token.equals(JsonToken.FIELD_NAME)) {
                                                                            switch (jp.getCurrentName()) {
                                                                                case "title":
                                                                                    token = jp.nextToken();
                                                                                    if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                                        String temp = jp.getText();
                                                                                        title.put("FRE", temp);
                                                                                    }
                                                                                    break;
                                                                                case "content":
                                                                                    token = jp.nextToken();
                                                                                    if (token != null && token.equals(JsonToken.VALUE_STRING)) {
                                                                                        String temp = jp.getText();
                                                                                        content.put("FRE", temp);
                                                                                    }
                                                                                    break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any exception while parsing, including Jackson's own on malformed JSON, is
                // logged here; ret keeps the items finished so far and is returned at the end.
                OCVLog.e("OCV - Parse Error", "Blog could not be parsed for following reason\n" +
                        e.getMessage());
            }
        } else {
            //This is a push message from the API
            Pair<String, Long> values = APICoordinator.getInstance().getHashAndTime();

            // The app ID appears both in the path and as the appID query parameter, followed by
            // the Pair read just above: its first part fills hash and its second part fills time.
            String feedSourceUrl = "https://api.pushservice.example/apps/push/2/history/" + APICoordinator.getInstance().getAppID() +
                    "?appID=" +
                    APICoordinator.getInstance().getAppID() +
                    "&hash=" +
                    values.first +
                    "&time=" +
                    values.second
                    ;

            // Starts empty so the loop below has nothing to match if the load fails.
            ArrayList<PushChannelItem> channels = new ArrayList<>();
            try {
                // The saved channel list is loaded under the "push" and "channels" keys and cast
                // to an ArrayList; on failure the list stays empty, every message is passed over
                // and ret stays empty.
                channels = (ArrayList<PushChannelItem>)TransactionCoordinator.getInstance().load("push", "channels");
            } catch(Exception ignored) {
                channels = new ArrayList<>();
                OCVLog.d("OCV - Push", "Couldn't get the push channels");
            }

            String source = getSourceString(feedSourceUrl);

            try {

                JSONObject jo;
                // The reply must be a JSON object holding a "data" array; anything else throws and
                // lands in the outer catch, leaving ret empty.
                jo = new JSONObject(source);
                JSONArray messages = jo.getJSONArray("data");

                OCVItem item;

                // Each message has its own try, so a bad one, such as a message without
                // "channelTitle" while channels exist, is logged and the remaining messages still
                // run.
                for(int i = 0; i < messages.length(); i++){
                    try {
                        // One OCVItem per message, created before the channel loop, so when
                        // several registered channels match, the same instance is filled again and
                        // added to ret more than once.
                        item = new OCVItem();

                        JSONObject obj = messages.getJSONObject(i);

                        // the message is read and added once for every registered channel with its title
                        for(PushChannelItem push : channels) {
                            // Channel names are compared case-insensitively with "channelTitle",
                            // e.g. a registered channel "Alerts" matches a message titled
                            // "ALERTS"; channels that are not registered never match.
                            if(!push.isRegistered() || !push.getChannelName().equalsIgnoreCase(obj.getString("channelTitle")))
                                continue;

                            try {
                                // The title is the channel title in brackets before the push text,
                                // e.g. channelTitle "Alerts" and push "Road closed" give "[Alerts]
                                // Road closed".
                                item.setTitle("["+obj.getString("channelTitle")+"] "+obj.getString("push"));
                            } catch(Exception e) {
                                OCVLog.d("OCV - Parse Error",e.getMessage());
                            }

                            try {
                                // Every field sits in its own try, so a missing key only logs and
                                // leaves that field unset while the rest of the message is still
                                // filled.
                                item.setDescription(obj.getString("description"));
                            } catch(Exception e) {
                                OCVLog.d("OCV - Parse Error",e.getMessage());
                            }

                            HashMap<String, String> title = new HashMap<>();
                            HashMap<String, String> content = new HashMap<>();

                            try{
                                // If "translation" is absent the maps are never attached to the
                                // item; if present, each language is tried on its own, so a
                                // missing "fr" does not drop "es".
                                JSONObject lang = obj.getJSONObject("translation");

                                try {
                                    JSONObject lang_es = lang.getJSONObject("es");
                                    // Spanish reads "push" and "description" and gets the same
                                    // bracketed channel prefix as the main title, while French and
                                    // Italian below read "title" and "content" without a prefix.
                                    title.put("SPA", "["+obj.getString("channelTitle")+"] "+lang_es.getString("push"));
                                    content.put("SPA", lang_es.getString("description"));
                                } catch (Exception e) {
                                    OCVLog.d("OCV - Parse Error", e.getMessage());
                                }

                                try {
                                    JSONObject lang_fr = lang.getJSONObject("fr");
                                    // The two puts run in order, so a French block with a title
                                    // but no content keeps the FRE title and only logs the missing
                                    // content; the same holds for Italian.
                                    title.put("FRE", lang_fr.getString("title"));
                                    content.put("FRE", lang_fr.getString("content"));
                                } catch (Exception e) {
                                    OCVLog.d("OCV - Parse Error", e.getMessage());
                                }

                                try {
                                    JSONObject lang_it = lang.getJSONObject("it");
                                    title.put("ITA", lang_it.getString("title"));
                                    content.put("ITA", lang_it.getString("content"));
                                } catch (Exception e) {
                                    OCVLog.d("OCV - Parse Error", e.getMessage());
                                }

                                // Reached even when every language failed, in which case both maps
                                // are attached empty.
                                item.setLang_title(title);
                                item.setLang_content(content);

                            } catch (Exception e) {
                                OCVLog.d("OCV - Parse Error", e.getMessage());
                            }

                            try {
                                // The "epoch" number is read as a long and passed to
                                // setTimebyEpoch with false, the same call the JSON-feed branch
                                // makes for "date"."sec".
                                item.setTimebyEpoch(obj.getLong("epoch"), false);
                            } catch(Exception e) {
                                OCVLog.d("OCV - Parse Error",e.getMessage());
                            }

                            try {
                                // "_id" is an object whose "$id" string becomes the twit ID.
                                JSONObject id = obj.getJSONObject("_id");
                                item.setTwitID(id.getString("$id"));
                            } catch(Exception e) {
                                OCVLog.d("OCV - Parse Error",e.getMessage());
                            }

                            try {
                                // For each entry the large URL is added before the small one, so
                                // an entry with "large" but no "small" adds only its image URL,
                                // and the throw then stops any later entries while earlier ones
                                // stay.
                                JSONArray images = obj.getJSONArray("images");
                                for(int j = 0; j < images.length(); j++){
                                    JSONObject imageObj = images.getJSONObject(j);
                                    item.addImageUrl(imageObj.getString("large"));
                                    item.addThumbUrl(imageObj.getString("small"));
                                }
                            } catch(Exception e) {
                                OCVLog.d("OCV - Parse Error",e.getMessage());
                            }

                            // Added after all the optional fields, so the item goes in even if
                            // every one of them failed.
                            ret.add(item);
                        }
                    } catch(Exception e) {
                        OCVLog.d("OCV - Parse Error",e.getMessage());
                    }
                }
            } catch(Exception e) {
                // Reached when the reply is not JSON or lacks "data"; messages are never reached,
                // so ret is returned empty.
                OCVLog.d("OCV - Parse Error",e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Builds a fresh parser for src and starts it on AsyncTask.THREAD_POOL_EXECUTOR, so several
     * parses may run at once instead of queuing on the serial default executor; the call returns
     * at once without waiting for the result.
     */
    public static void parse(@Nullable Delegate pre, @Nullable Delegate post, @NonNull ReturnDelegate<Vector<OCVItem>> retn, String src){
        BlogParser parser = new BlogParser(pre, post, retn, src);
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Same as the overload above with no pre or post delegate; only the return delegate and the
     * source are given.
     */
    public static void parse(@NonNull ReturnDelegate<Vector<OCVItem>> retn, String src){
        BlogParser parser = new BlogParser(null, null, retn, src);
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

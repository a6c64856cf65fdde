/*
 * Fetches the digest feed, a JSON array of post objects, and streams it into OCVItem records. The
 * static parse starts a task that is given only a failure delegate. The instance parse first
 * rebuilds feedUrl from the APICoordinator's app ID, hash and time, then passes the fetched text
 * to a Jackson token parser. The token walk finds the first array and turns each object in it into
 * one item by switching on field names; it returns the items when that array closes. Values of an
 * unexpected type are stepped over, a failing field is logged without losing its item, and a
 * stream that never closes the array yields null.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

/**
 * Parses the digest feed, which lists the posts of an app, using the Jackson streaming parser.
 */

public class DigestParser extends BaseParser<OCVItem> {

    /**
     * Private, so instances come only from the static parse, which passes null for success and
     * cancellation.
     */
    private DigestParser(@Nullable Delegate success,
                         @Nullable Delegate cancellation,
                         @NonNull ReturnDelegate<Vector<OCVItem>> failure,
                         String feedUrl) {
        super(success, cancellation, failure, feedUrl);
    }

    /**
     * The argument holds only an optional key segment, not an address; it is replaced by the full
     * request URL before anything is fetched.
     */
    @Override
    protected Vector<OCVItem> parse(String feedUrl) {
        // Build out the feed URL, this should look like:
        // https://api.feedvendor.example/dynamic/digest/:appID/:keys?appID=<appID>&hash=<hash>&time=<time>
        APICoordinator coordinator = APICoordinator.getInstance();

        // The hash and timestamp are needed to make the request. I need to grab them from the
        // coordinator.
        Pair<String, Long> info = coordinator.getHashAndTime();
        String hash = info.first;
        // Unboxing throws if the coordinator returns a null time. This line and the one above run
        // outside the try, so a failure here leaves the method without being logged by it.
        long time = info.second;

        // The key segment is added only when feedUrl is non-empty: "news" puts "/news" after the
        // app ID in the path, while null or "" ends the path at the app ID. The app ID, hash and
        // time are then repeated as query parameters.
        feedUrl = "https://api.feedvendor.example/dynamic/digest/"
                + coordinator.getAppID()
                + (StringUtil.isNullOrEmpty(feedUrl) ? "" : "/" + feedUrl)
                + "?appID=" + coordinator.getAppID()
                + "&hash=" + hash
                + "&time=" + time;

        // Print out the resulting feed URL to the log.
        OCVLog.d("AppCo - Feed", feedUrl);

        // Initialize the JSON factory.
        JsonFactory jfactory = new JsonFactory();

        // Read and parse the digest feed.
        try {
            // Create the JSON parser, load the digest feed.
            JsonParser json = jfactory.createJsonParser(getSourceString(feedUrl));
            // Created inside the try, so any exception that escapes to the outer catch discards
            // every item read so far.
            Vector<OCVItem> results = new Vector<>();

            // Start the parser by looking for an array.
            while (json.nextToken() != null) {
                // Tokens before the first START_ARRAY, such as the fields of a wrapping object,
                // are passed over; results are returned only from inside an array.
                if (json.getCurrentToken().equals(JsonToken.START_ARRAY)) {
                    // Search through the JSON array for an object.
                    while (json.nextToken() != null) {
                        // A new item is made for every token at array level, but only one that
                        // opens an object is filled and kept.
                        OCVItem temp = new OCVItem();

                        // Only objects become items and other array elements are stepped over. The
                        // first END_ARRAY at this level, even one that closes a nested array,
                        // returns the results.
                        if (json.getCurrentToken().equals(JsonToken.START_OBJECT)) {
                            // Search through the object for fields.
                            while (json.nextToken() != null) {
                                // Look for a field name. If you don't find one, check whether the object ended.
                                // Add the temp object to the return feed and look for the next object.
                                if (json.getCurrentToken().equals(JsonToken.FIELD_NAME)) {
                                    // An exception in one field, for example from getIntValue or
                                    // getText, is logged at debug level. The walk then resumes at
                                    // the next token, so the item is still added when its object
                                    // closes.
                                    try {
                                        // Run a switch statement to process the individual fields.
                                        switch (json.getCurrentName()) {
                                            // A field name with no case leaves its value unread,
                                            // so the loop above sees that value next. A scalar is
                                            // ignored, but the fields of a nested object are read
                                            // as if they were the item's own, and that object's
                                            // END_OBJECT ends the item.
                                            case "feedId":
                                                // Each case reads its own value token. A value of
                                                // another type is still consumed, but the field
                                                // stays unset: "feedId": "12" leaves the feed ID
                                                // unset.
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_NUMBER_INT)) {
                                                    temp.setFeedId(json.getIntValue());
                                                }

                                                break;
                                            case "_id":
                                            // These values are expected to be objects, and the
                                            // skip stops at the first END_OBJECT, so only a flat
                                            // object is passed over whole. A value that is not an
                                            // object is consumed and ignored.
                                            case "date":
                                                // This is a field that's going to loop on it's own until it finds
                                                // the closing bracket. I don't need anything out of it, I'm just
                                                // going to skip to the next token and keep rolling.

                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.START_OBJECT)) {
                                                    do {
                                                        // Stopping at the end of the stream keeps the loop
                                                        // condition from calling equals on a null token.
                                                        if (json.nextToken() == null) {
                                                            break;
                                                        }
                                                    } while (!json.getCurrentToken().equals(JsonToken.END_OBJECT));
                                                }

                                                break;
                                            case "type":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_NUMBER_INT)) {
                                                    // This value requires no further processing, I can handle from here.
                                                    temp.setType(json.getIntValue());
                                                }

                                                break;
                                            case "origin":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_NUMBER_INT)) {
                                                    // Same deal as Type
                                                    temp.setOrigin(json.getIntValue());
                                                }

                                                break;
                                            case "title":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    // Again, the title doesn't require any further processing.
                                                    temp.setTitle(json.getText());
                                                }

                                                break;
                                            case "story":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setStory(json.getText());
                                                }

                                                break;
                                            case "content":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setDescription(json.getText());
                                                }

                                                break;
                                            case "creator":
                                                // It's just not useful to me, so I'm going to skip over it.
                                                json.nextToken();
                                                // skipChildren passes over the whole object or array
                                                // whose start token was just read and does nothing
                                                // for a scalar, so creator is skipped in either
                                                // form.
                                                json.skipChildren();
                                                break;
                                            case "summary":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setSummary(json.getText());
                                                }

                                                break;
                                            case "link":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setUrl(json.getText());
                                                }

                                                break;
                                            case "facebookPostID":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setFacebookPostId(json.getText());
                                                }

                                                break;
                                            case "id_str":
                                                // One id_str value goes to all three ID setters. A
                                                // later twitterPostID, blogID or blogIdentifier
                                                // overwrites its own field, so
                                                // {"id_str":"9","blogID":"b7"} gives a blog ID of
                                                // "b7" and "9" for the other two. If blogID comes
                                                // first, id_str overwrites it.
                                                JsonToken token = json.nextToken();

                                                // End of stream leaves the IDs unset. A numeric ID
                                                // is read with getIntValue, so a number outside the
                                                // int range throws before any setter runs, and the
                                                // field-level catch logs it.
                                                if (token == null) {
                                                    break;
                                                }
                                                else if (token.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                    // I assume that numerical values are going to be Facebook IDs.
                                                    temp.setFacebookPostId(String.valueOf(json.getIntValue()));
                                                    // That assumption goes for twitter and blog too.
                                                    temp.setTwitID(String.valueOf(json.getIntValue()));
                                                    temp.setBlogId(String.valueOf(json.getIntValue()));
                                                }

                                                // A number token fails this test, so at most one of
                                                // the two branches sets the IDs.
                                                if (token.equals(JsonToken.VALUE_STRING)) {
                                                    temp.setFacebookPostId(json.getText());
                                                    // I need to do the same for Twitter stuff. I don't want to
                                                    // accidentally miss something.
                                                    temp.setTwitID(json.getText());
                                                    // I need to do the same thing for blog IDs.
                                                    temp.setBlogId(json.getText());
                                                }

                                                break;
                                            case "twitterPostID":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setTwitID(json.getText());
                                                }

                                                break;
                                            case "blogID":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setBlogId(json.getText());
                                                }

                                                break;
                                            // blogIdentifier writes the same field as blogID, so
                                            // whichever comes later in the object wins.
                                            case "blogIdentifier":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setBlogId(json.getText());
                                                }

                                                break;
                                            // The blog title is stored in the item's job title
                                            // field.
                                            case "blogTitle":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setJobTitle(json.getText());
                                                }

                                                break;
                                            // images comes in two forms: one object with "large"
                                            // and "small" keys, or an array of such objects. Large
                                            // values go to the image list and small values to the
                                            // thumbnail list, in document order.
                                            case "images":
                                                // We found an image object, which is going to call for looking through
                                                // the values.

                                                try {
                                                    // Select the current token.
                                                    JsonToken current = json.nextToken();

                                                    // End of stream here leaves the images unset, and
                                                    // break leaves the switch.
                                                    if (current == null) {
                                                        // Null pointer.
                                                        break;
                                                    }
                                                    else if (current.equals(JsonToken.START_OBJECT)) {
                                                        // Loop until you find the end of the object.
                                                        do {
                                                            // Fetch the next token.
                                                            JsonToken t = json.nextToken();

                                                            if (t != null && t.equals(JsonToken.FIELD_NAME)) {
                                                                // Here, t is a field name, so I can pull a URL out of its value.
                                                                json.nextToken();

                                                                // With the value token current, getCurrentName still
                                                                // reports that value's field name, and that name
                                                                // chooses the list; values under any other name are
                                                                // read and ignored.
                                                                switch (json.getCurrentName()) {
                                                                    case "large":
                                                                        temp.addImageUrl(json.getText());
                                                                        break;
                                                                    case "small":
                                                                        temp.addThumbUrl(json.getText());
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            else if (t == null) {
                                                                // Without this break, the loop condition would read
                                                                // a null current token at the end of the stream.
                                                                break;
                                                            }
                                                        }
                                                        while (!json.getCurrentToken().equals(JsonToken.END_OBJECT));
                                                    }
                                                    else if (current.equals(JsonToken.START_ARRAY)) {
                                                        // Loop until you find something other than an object in the array.
                                                        while (true) {
                                                            // Fetch the next token. Make sure it's an
                                                            // object start token.
                                                            JsonToken t = json.nextToken();

                                                            // The first token that is not an object start,
                                                            // normally END_ARRAY, ends the list and is consumed
                                                            // here, so the field loop carries on after the
                                                            // images value.
                                                            if (t == null || !t.equals(JsonToken.START_OBJECT)) {
                                                                break;
                                                            }

                                                            // Search through the object to grab the URLs.
                                                            do {
                                                                t = json.nextToken();

                                                                if (t != null && t.equals(JsonToken.FIELD_NAME)) {
                                                                    json.nextToken();

                                                                    switch (json.getCurrentName()) {
                                                                        case "large":
                                                                            temp.addImageUrl(json.getText());
                                                                            break;
                                                                        case "small":
                                                                            temp.addThumbUrl(json.getText());
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                }
                                                                else if (t == null) {
                                                                    // This leaves only the inner do-while; the next pass
                                                                    // of the outer loop then gets null and stops as
                                                                    // well.
                                                                    break;
                                                                }
                                                            }
                                                            while (!t.equals(JsonToken.END_OBJECT));
                                                        }
                                                    }
                                                }
                                                catch (Exception e) {
                                                    // A failure inside images abandons the remaining
                                                    // image entries, but image URLs already added stay
                                                    // on the item.
                                                    OCVLog.d("AppCo - Key not found", e.getMessage());
                                                }

                                                break;
                                            case "epoch":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_NUMBER_INT)) {
                                                    // The epoch value is read as a long and passed on
                                                    // with false as the second argument.
                                                    temp.setTimebyEpoch(json.getLongValue(), false);
                                                }

                                                break;
                                            case "status_type":
                                                if (json.nextToken() != null && json.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                    temp.setStatusType(json.getText());
                                                }

                                                break;
                                        }
                                    }
                                    catch (Exception e) {
                                        OCVLog.d("AppCo - Key not found", e.getMessage());
                                    }
                                }
                                else if (json.getCurrentToken().equals(JsonToken.END_OBJECT)) {
                                    // An item joins the results only when its closing brace is
                                    // reached, so an object cut off by the end of the stream is
                                    // dropped.
                                    results.add(temp);
                                    break;
                                }
                            }
                        }
                        else if (json.getCurrentToken().equals(JsonToken.END_ARRAY)) {
                            // Prints to standard output the current time in milliseconds minus
                            // time times 1000, which treats the request time as seconds.
                            System.out.println((System.currentTimeMillis() - (time * 1000)));

                            // Return the feed.
                            return results;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Catches failures in fetching, building the parser or reading tokens. The message is
            // fixed, the exception text is not logged, and control falls through to the null
            // return.
            OCVLog.e("AppCo - Critical Error", "Couldn't parse the digest feed");
        }

        // Return null if no complete feed array was read.
        return null;
    }

    /**
     * Parse the digest feed on a background thread.
     */
    public static void parse(@NonNull ReturnDelegate<Vector<OCVItem>> failure,
                             String feedUrl) {
        // Parse the feed.
        DigestParser parser = new DigestParser(null, null, failure, feedUrl);
        // Each call builds a new task that holds only the failure delegate; the thread pool
        // executor lets it run alongside other parses.
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

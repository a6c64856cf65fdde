/*
 * Streams a gallery feed's JSON with Jackson into OCVItem objects on a background AsyncTask. Both
 * static parse overloads build a GalleryParser and start it on AsyncTask's shared thread pool. The
 * overridden parse fetches the text with getSourceString and scans the top-level object for the
 * "entries" field. It walks that array token by token, filling one OCVItem per element object from
 * its "title", "date", "categories" and "image" fields. A failed fetch gives an empty Vector,
 * while parse errors are logged and return the items finished before the error.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

/**
 * Class used to create a {@link Vector} of {@link OCVItem} using the AsyncTask pattern.
 *
 * @see BaseParser
 */
public class GalleryParser extends BaseParser<OCVItem> {

    /**
     * Private: instances are only created through the static parse methods below.
     */
    private GalleryParser(@Nullable Delegate first, @Nullable Delegate second, @Nullable ReturnDelegate<Vector<OCVItem>> delegate, String feedURL) {
        super(first, second, delegate, feedURL);
    }

    @Override
    protected Vector<OCVItem> parse(String feedURL) {
        Vector<OCVItem> items = new Vector<>();
        String source;

        // A failed fetch is logged and answered with a fresh empty Vector, so this path never
        // yields null.
        try {
            source = getSourceString(feedURL);
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", "Could not parse gallery, there was an error getting the feed");
            return new Vector<>();
        }

        try {
            JsonParser parser = new JsonFactory().createJsonParser(source);
            JsonToken first = parser.nextToken();
            // An empty source has no first token; a top-level value other than an object skips the
            // branch below and returns the empty list.
            if(first == null) return new Vector<>();
            if(first.equals(JsonToken.START_OBJECT)) {
                boolean firstRun = true;
                while(true) {
                    // skip ahead to the "entries" field on the first pass
                    for(JsonToken skipped = parser.nextToken(); firstRun && skipped != null && !"entries".equals(parser.getCurrentName()); skipped = parser.nextToken()) {}
                    // The search stops on the FIELD_NAME token of "entries", so this token is that
                    // field's value. If no "entries" field exists, the search runs the stream out,
                    // this call returns null and the list comes back empty.
                    JsonToken next = parser.nextToken();
                    if(next == null) return items;
                    if(next.equals(JsonToken.END_OBJECT)) return items;
                    // Example: for {"title":"t","entries":[{"title":"A"}]} the search passes
                    // "title" and "t", stops at "entries" and reads START_ARRAY here. It builds
                    // one item titled A at its END_OBJECT and returns on END_ARRAY with that one
                    // item.
                    if(next.equals(JsonToken.START_ARRAY)) {
                        // reads item objects until the end of the entries array
                        while(true) {
                            // Tokens other than START_OBJECT are passed over. The loop ends at
                            // the array's END_ARRAY; if the stream runs out first, nextToken()
                            // returns null, the resulting exception lands in the outer catch, and
                            // the items gathered so far are still returned.
                            JsonToken entry = parser.nextToken();
                            if(entry.equals(JsonToken.END_ARRAY)) return items;
                            if(entry.equals(JsonToken.START_OBJECT)) {
                                // The item is only added once its closing END_OBJECT is read, so
                                // an object cut off by the end of the stream is left out.
                                OCVItem item = new OCVItem();
                                JsonToken token;
                                while((token = parser.nextToken()) != null) {
                                    if(token.equals(JsonToken.END_OBJECT)) {
                                        items.add(item);
                                        break;
                                    }
                                    if(token.equals(JsonToken.FIELD_NAME)) {
                                        // Fields not listed here have their value skipped, and a
                                        // value of an unexpected type is skipped whole.
                                        switch (parser.getCurrentName()) {
                                            case "title": {
                                                JsonToken value = parser.nextToken();
                                                if(value != null && value.equals(JsonToken.VALUE_STRING)) {
                                                    item.setTitle(parser.getText());
                                                }
                                                break;
                                            }
                                            case "date": {
                                                JsonToken value = parser.nextToken();
                                                if(value != null && value.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                    // The date must be a JSON integer, handed to
                                                    // setTimebyEpoch with false; a date sent as text or
                                                    // as a fraction is ignored.
                                                    item.setTimebyEpoch(parser.getLongValue(), false);
                                                }
                                                break;
                                            }
                                            case "categories": {
                                                JsonToken value = parser.nextToken();
                                                if(value != null && value.equals(JsonToken.START_ARRAY)) {
                                                    JsonToken element;
                                                    // Reads elements up to END_ARRAY, adding each string
                                                    // as a category and passing over numbers and other
                                                    // scalars. The parser is left on END_ARRAY, so the
                                                    // skipChildren after the switch does nothing.
                                                    while((element = parser.nextToken()) != null && element != JsonToken.END_ARRAY) {
                                                        if(element.equals(JsonToken.VALUE_STRING)) {
                                                            item.addCategory(parser.getText());
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                            case "image": {
                                                JsonToken value = parser.nextToken();
                                                if(value != null && value.equals(JsonToken.START_OBJECT)) {
                                                    JsonToken field;
                                                    // Inside "image", a string "large" becomes an image
                                                    // URL and a string "small" a thumbnail URL, each
                                                    // added to the item. Other field names there are
                                                    // passed over.
                                                    while((field = parser.nextToken()) != null && !field.equals(JsonToken.END_OBJECT)) {
                                                        if(field.equals(JsonToken.FIELD_NAME)) {
                                                            switch (parser.getCurrentName()) {
                                                                case "large":
                                                                    if(parser.nextToken().equals(JsonToken.VALUE_STRING)) {
                                                                        item.addImageUrl(parser.getText());
                                                                    }
                                                                    break;
                                                                case "small":
                                                                    if(parser.nextToken().equals(JsonToken.VALUE_STRING)) {
                                                                        item.addThumbUrl(parser.getText());
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                            default:
                                                parser.nextToken();
                                        }
                                        // skipChildren only moves the parser when the current
                                        // token opens an object or array, jumping to its matching
                                        // close. After a string, a number or a fully read array it
                                        // does nothing, so the next pass starts at the following
                                        // field name.
                                        parser.skipChildren();
                                    }
                                }
                            }
                        }
                    }
                    firstRun = false;
                }
            }
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", "Gallery could not be parsed for following reason\n" + e.getMessage());
        }

        // Items completed before an exception stay in the list and are returned.
        return items;
    }

    /**
     * This overload forwards progress and show delegates to BaseParser; the one below passes null
     * for both. Both start on THREAD_POOL_EXECUTOR.
     */
    public static void parse(@Nullable Delegate progressDelegate, @Nullable Delegate showDelegate, @NonNull ReturnDelegate<Vector<OCVItem>> returnDelegate, String feedURL) {
        GalleryParser p = new GalleryParser(progressDelegate, showDelegate,  returnDelegate, feedURL);
        p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public static void parse(@NonNull ReturnDelegate<Vector<OCVItem>> returnDelegate, String feedURL) {
        GalleryParser p = new GalleryParser(null, null, returnDelegate, feedURL);
        p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Turns a checklist feed into one flat vector of ChecklistItem rows by reading Jackson stream
 * tokens. Each section object in the root's data array adds a row holding its sectionTitle, and
 * each object in that section's items array adds a row with title, description, numeric type and
 * units. The static parse method builds the parser with null pre- and post-parse tasks and starts
 * it on AsyncTask's thread pool, and parse(String) downloads the link through getSourceString. The
 * root's _id and appID values are read past and dropped. A failed download or a truncated stream
 * gives an empty vector; a non-object root or any exception gives null.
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
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

public class ChecklistParser extends BaseParser<ChecklistItem> {

    /**
     * The constructor is private, so callers go through the static parse method, which always
     * passes null pre- and post-parse tasks.
     */
    private ChecklistParser(@Nullable Delegate preParseBgTask, @Nullable Delegate postParseBgTask, @NonNull ReturnDelegate<Vector<ChecklistItem>> uiAction, String link)
    {
        super(preParseBgTask, postParseBgTask, uiAction, link);
    }

    @Override
    protected Vector<ChecklistItem> parse(String link) {
        // This one flat list serves every level: section rows and their entry rows are appended in
        // the order their tokens appear in the stream.
        Vector<ChecklistItem> items = new Vector<>();

        String source;
        // A failed download logs and returns an empty vector rather than null.
        try {
            source = this.getSourceString(link);
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", "Could not parse checklist, there was an error getting the feed");
            return new Vector<>();
        }
        // Try block for anyform of format
        try {
            // Tokens are pulled one at a time, and each nested while loop below consumes one JSON
            // level and exits on that level's closing token.
            JsonParser parser = new JsonFactory().createJsonParser(source);
            JsonToken token = parser.nextToken(); //will always be {
            // An empty source produces no first token, which gives an empty vector.
            if(token == null)
                return new Vector<>();
            // Only an object root is walked; any other first token skips this block, and the
            // method returns null after the try.
            if(token.equals(JsonToken.START_OBJECT)) {
                while(true) {
                    token = parser.nextToken();
                    // Here and at every level below, a null token means the stream ended before
                    // its closing token, and whatever was collected so far is dropped in favour of
                    // an empty vector.
                    if(token == null)
                        return new Vector<>();
                    if(token.equals(JsonToken.END_OBJECT))
                        break;

                    // Tokens that are not field names are ignored, so the scalar value of an
                    // unrecognised top-level field is stepped over on the next pass.
                    if(token.equals(JsonToken.FIELD_NAME)) {
                        switch(parser.getCurrentName()) {
                            case "_id": {
                                // A scalar _id is consumed by this single step. For an object, the
                                // inner loop reads up to the first END_OBJECT token, which closes
                                // the _id object only when it holds no nested object.
                                token = parser.nextToken(); //This should have an object {"$oid . . ."}
                                if(token == null)
                                    return new Vector<>();

                                if(token.equals(JsonToken.START_OBJECT)) {
                                    while(token != null && !token.equals(JsonToken.END_OBJECT)) //should loop until it finds the single end object
                                        token = parser.nextToken();
                                }
                                break;
                            }
                            case "appID": {
                                // The appID value is consumed and discarded.
                                parser.nextToken(); //will have the id string
                                break;
                            }
                            case "data": {
                                token = parser.nextToken(); //start array for the data
                                if(token == null)
                                    return new Vector<>();

                                // Sections are read only when data holds an array.
                                if(token.equals(JsonToken.START_ARRAY)) {
                                    while(true) {
                                        token = parser.nextToken();
                                        if(token == null)
                                            return new Vector<>();
                                        if(token.equals(JsonToken.END_ARRAY))
                                            break;

                                        // Each object in data is one section; scalar elements of
                                        // the array are skipped.
                                        if(token.equals(JsonToken.START_OBJECT)) {
                                            //data array
                                            while(true) {
                                                token = parser.nextToken(); //token should be a field name
                                                if(token == null)
                                                    return new Vector<>();
                                                if(token.equals(JsonToken.END_OBJECT))
                                                    break;

                                                if(token.equals(JsonToken.FIELD_NAME)) {
                                                    switch(parser.getCurrentName()) {
                                                        // The section row is created and added as soon as
                                                        // its title is read, so it comes before the
                                                        // section's entry rows only when sectionTitle
                                                        // precedes items in the object. A non-string title
                                                        // still adds a row, left without a title.
                                                        case "sectionTitle": {
                                                            token = parser.nextToken();
                                                            if(token == null)
                                                                return new Vector<>();

                                                            ChecklistItem item = new ChecklistItem();
                                                            if(token.equals(JsonToken.VALUE_STRING)) {
                                                                item.setTitle(parser.getText());
                                                            }
                                                            items.add(item);
                                                            break;
                                                        }
                                                        case "sectionCamelCase": {
                                                            // This only steps onto the array's start. The
                                                            // enclosing section loop then reads the string
                                                            // elements and the END_ARRAY, ignoring each because
                                                            // it is neither a field name nor END_OBJECT.
                                                            token = parser.nextToken(); //have array
                                                            if(token == null)
                                                                return new Vector<>();

                                                            break;
                                                        }
                                                        case "items": {
                                                            token = parser.nextToken(); //will be data start array
                                                            if(token == null)
                                                                return new Vector<>();

                                                            // Entries are read only when items holds an array;
                                                            // scalar elements inside it are skipped by the loop
                                                            // below.
                                                            if(token.equals(JsonToken.START_ARRAY)) {
                                                                while(true) {
                                                                    token = parser.nextToken();
                                                                    if(token == null)
                                                                        return new Vector<>();
                                                                    if(token.equals(JsonToken.END_ARRAY))
                                                                        break;

                                                                    //should be objects in array
                                                                    if(token.equals(JsonToken.START_OBJECT)) {
                                                                        // A fresh item is made for each entry object. Fields
                                                                        // not listed below are ignored, and the item is
                                                                        // added on the object's closing brace even when none
                                                                        // of them was set.
                                                                        ChecklistItem item = new ChecklistItem();
                                                                        while(true) {
                                                                            token = parser.nextToken(); //token should be a field name
                                                                            if(token == null)
                                                                                return new Vector<>();
                                                                            if(token.equals(JsonToken.END_OBJECT))
                                                                                break;

                                                                            if(token.equals(JsonToken.FIELD_NAME)) {
                                                                                switch(parser.getCurrentName()) {
                                                                                    case "title": {
                                                                                        token = parser.nextToken();
                                                                                        if(token == null)
                                                                                            return new Vector<>();

                                                                                        // Each field here is set only when its value is a
                                                                                        // JSON string; any other value type leaves that
                                                                                        // field unset.
                                                                                        if(token.equals(JsonToken.VALUE_STRING)) {
                                                                                            item.setTitle(parser.getText());
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                    case "description": {
                                                                                        token = parser.nextToken(); //string for description
                                                                                        if(token == null)
                                                                                            return new Vector<>();

                                                                                        if(token.equals(JsonToken.VALUE_STRING)) {
                                                                                            item.setDescription(parser.getText());
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                    case "type": {
                                                                                        token = parser.nextToken(); //should be string for a number
                                                                                        if(token == null)
                                                                                            return new Vector<>();

                                                                                        // type arrives as a numeric string and is parsed, so
                                                                                        // "3" sets 3. A non-numeric string throws
                                                                                        // NumberFormatException, which the outer catch turns
                                                                                        // into a null result for the whole feed. A bare JSON
                                                                                        // number is not a VALUE_STRING and leaves type
                                                                                        // unset.
                                                                                        if(token.equals(JsonToken.VALUE_STRING)) {
                                                                                            item.setType(Integer.parseInt(parser.getText()));
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                    case "units": {
                                                                                        token = parser.nextToken(); //should be string for units
                                                                                        if(token == null)
                                                                                            return new Vector<>();

                                                                                        if(token.equals(JsonToken.VALUE_STRING)) {
                                                                                            item.setUnits(parser.getText());
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        items.add(item);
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
                                break;
                            }
                        }
                    }
                }
                // This is reached on the root object's closing brace; anything after it is not
                // read.
                return items;
            }
        } catch (Exception e) {
            // Any exception while walking tokens, including a bad type number, is logged here. The
            // method then falls through to return null, unlike the empty vector returned for a
            // truncated stream.
            OCVLog.e("OCV - Parse Error", "Emergency Plan could not be parsed for following reason\n" + e.getMessage());
        }

        // Item could not be parsed out
        return null;
    }

    /**
     * Queues the parser on AsyncTask's shared thread pool and returns at once, without waiting for
     * the result.
     */
    public static void parse(@NonNull ReturnDelegate<Vector<ChecklistItem>> del, String link) { new ChecklistParser(null, null, del, link).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Turns JSON text into a Vector of OCVItem values with Jackson's streaming token parser, and
 * offers a static entry point that starts such a parser task for a URL on AsyncTask's thread pool.
 * parse(String) walks the tokens of whatever getSourceString returns, and each field named "data"
 * whose value is an object with at least one field becomes one item, filled from its content,
 * title, images and translation fields. Other fields are skipped, and a read error stops parsing
 * but keeps the items already built. The static parse method passes only a ReturnDelegate, leaving
 * the running of parse(String) and the delivery of its Vector to the BaseParser task it starts.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonFactory;
import com.norvario.core.base.BaseParser;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * <h2>PageParser</h2>
 * <p>
 * This should be used after the content has been gathered. Parsing is where we translate the JSON representation of the data
 * using a jackson parser.
 */
public class PageParser extends BaseParser<OCVItem> {

    /**
     * {@link PageParser} constructor
     */
    public PageParser(@Nullable Delegate preDelegate, @Nullable Delegate postDelegate, @NonNull ReturnDelegate<Vector<OCVItem>> returnDelegate, String url) {
        // Hands all four values to BaseParser unchanged; as the annotations declare, either
        // Delegate may be null but the ReturnDelegate must not be.
        super(preDelegate, postDelegate, returnDelegate, url);
    }

    /**
     * <p>parse</p>
     * This is the core of the parsing instance; we instantiate a jackson parser and read each "data" object into an
     * {@link OCVItem}.
     *
     * @return our finished {@link Vector} of {@link OCVItem} instances.
     */
    @Override
    protected Vector<OCVItem> parse(String string) {
        // Gets one OCVItem per accepted "data" object, in stream order; it is empty when the text
        // holds no such object or fails before the first one.
        Vector<OCVItem> parsedObjects = new Vector<>();

        JsonFactory f = new JsonFactory();
        try {
            com.fasterxml.jackson.core.JsonParser jp = f.createJsonParser(getSourceString(string));
            // Steps token by token until a START_OBJECT appears. For a top-level array such as
            // [{"data": {...}}], the first pass reads START_ARRAY and the second reaches the
            // object. The inner loop then reads the rest of the stream, so the next nextToken
            // returns null and parsing ends.
            while (!jp.isClosed()) {
                OCVItem item = new OCVItem();
                com.fasterxml.jackson.core.JsonToken jsonToken = jp.nextToken();
                // Null means the end of input.
                if (jsonToken == null) {
                    break;
                }

                if (com.fasterxml.jackson.core.JsonToken.START_OBJECT.equals(jsonToken)) {
                    // Reads to the end of input, so a field called "data" at any nesting depth
                    // outside another item's fields starts an item, not only one at the top level.
                    while ((jsonToken = jp.nextToken()) != null) {
                        if (com.fasterxml.jackson.core.JsonToken.FIELD_NAME.equals(jsonToken)) {
                            String fieldName = jp.getCurrentName();
                            if ("data".equals(fieldName)) {
                                // Each "data" field gets a fresh OCVItem, so no values carry over
                                // from the previous item.
                                item = new OCVItem();
                                jsonToken = jp.nextToken();
                                if (jsonToken == null) {
                                    break;
                                }
                                // Steps from the object's START_OBJECT to its first field name;
                                // any other value type is left as it is and fails the next check.
                                if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.START_OBJECT)) {
                                    jsonToken = jp.nextToken();
                                }
                                // Only an object with at least one field becomes an item: {"data":
                                // {}} lands on END_OBJECT here and adds nothing, and so does a
                                // string or array value.
                                if (com.fasterxml.jackson.core.JsonToken.FIELD_NAME.equals(jsonToken)) {
                                    // Each nextToken lands alternately on a field name and on its
                                    // value, and getCurrentName reports the same name for both, so
                                    // a case can run twice for one field. For scalar fields, the
                                    // name pass writes the field name itself and the value pass
                                    // overwrites it. For "data": {"title": "A", "content": "B"},
                                    // the first name was already consumed, so title is set once to
                                    // A, while description becomes "content" and then B before
                                    // END_OBJECT stops the loop.
                                    while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                                        fieldName = jp.getCurrentName();
                                        switch (fieldName) {
                                            case "content":
                                                item.setDescription(jp.getText());
                                                break;
                                            case "title":
                                                item.setTitle(jp.getText());
                                                break;
                                            case "images":
                                                // From the "images" name, this steps onto its value,
                                                // and only an array is read. The array loop stops at
                                                // the first token that is not an image object,
                                                // normally END_ARRAY, so an empty array adds
                                                // nothing.
                                                jsonToken = jp.nextToken();
                                                if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.START_ARRAY)) {
                                                    // Now we check if any images exist or not
                                                    while ((jsonToken = jp.nextToken()).equals(com.fasterxml.jackson.core.JsonToken.START_OBJECT)) {
                                                        // Reads one image object field by field until its
                                                        // END_OBJECT. A "large" value goes to the image URLs
                                                        // and a "small" value to the thumbnail URLs, each
                                                        // taken from the value token's text. Any other
                                                        // field's value is stepped onto and skipped whole by
                                                        // skipChildren if it is an object or array. For
                                                        // [{"large": "a", "small": "b"}, {"large": "c"}],
                                                        // the item gains image URLs a and c and thumbnail b.
                                                        while ((jsonToken = jp.nextToken()) != null && jsonToken.equals(com.fasterxml.jackson.core.JsonToken.FIELD_NAME)) {
                                                            fieldName = jp.getCurrentName();
                                                            switch (fieldName) {
                                                                case "large":
                                                                    jp.nextToken();
                                                                    item.addImageUrl(jp.getText());
                                                                    break;
                                                                case "small":
                                                                    jp.nextToken();
                                                                    item.addThumbUrl(jp.getText());
                                                                    break;
                                                                default:
                                                                    jp.nextToken();
                                                                    jp.skipChildren();
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                                break;
                                            case "translation":
                                                // Steps from the "translation" name onto its value;
                                                // anything other than an object leaves both language
                                                // maps unset.
                                                if ((jsonToken = jp.nextToken()) != null) {
                                                    if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.START_OBJECT)) {
                                                        // These maps are per item and keyed by SPA, ITA and
                                                        // FRE. They reach the item only when the translation
                                                        // object's END_OBJECT is read, so input that ends
                                                        // early sets neither map.
                                                        HashMap<String, String> title_langs = new HashMap<>();
                                                        HashMap<String, String> content_langs = new HashMap<>();
                                                        while ((jsonToken = jp.nextToken()) != null) {
                                                            // Checked before skipChildren so the closing token
                                                            // is not consumed. A translation holding no listed
                                                            // language, such as {}, still sets both maps, empty.
                                                            if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.END_OBJECT)) {
                                                                item.setLang_title(title_langs);
                                                                item.setLang_content(content_langs);
                                                                break;
                                                            }
                                                            // Skips the value of a language not handled below.
                                                            jp.skipChildren();
                                                            // skipChildren leaves a name token in place, so the
                                                            // language name is still read here. Only "es", "it"
                                                            // and "fr" feed the maps.
                                                            if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.FIELD_NAME)) {
                                                                fieldName = jp.getCurrentName();
                                                                switch (fieldName) {
                                                                    case "es":
                                                                        // The language value must be an object. Otherwise
                                                                        // this language is dropped, and reading goes on with
                                                                        // the next token.
                                                                        if ((jsonToken = jp.nextToken()) == null || !jsonToken.equals(com.fasterxml.jackson.core.JsonToken.START_OBJECT)) {
                                                                            break;
                                                                        }
                                                                        // Reads the "es" object until its END_OBJECT and
                                                                        // stores only string title and content values under
                                                                        // SPA. A null or numeric value is not stored, and a
                                                                        // repeated "title" replaces the earlier one through
                                                                        // HashMap.put.
                                                                        loop:
                                                                        while ((jsonToken = jp.nextToken()) != null) {
                                                                            if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.END_OBJECT)) {
                                                                                break loop;
                                                                            }
                                                                            if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.FIELD_NAME)) {
                                                                                fieldName = jp.getCurrentName();
                                                                                switch (fieldName) {
                                                                                    case "title":
                                                                                        if ((jsonToken = jp.nextToken()) != null && jsonToken.equals(com.fasterxml.jackson.core.JsonToken.VALUE_STRING)) {
                                                                                            title_langs.put("SPA", jp.getText());
                                                                                        }
                                                                                        break;
                                                                                    case "content":
                                                                                        if ((jsonToken = jp.nextToken()) != null && jsonToken.equals(com.fasterxml.jackson.core.JsonToken.VALUE_STRING)) {
                                                                                            content_langs.put("SPA", jp.getText());
                                                                                        }
                                                                                        break;
                                                                                }
                                                                            }
                                                                        }
                                                                        break;
                                                                    case "it":
                                                                        if ((jsonToken = jp.nextToken()) == null || !jsonToken.equals(com.fasterxml.jackson.core.JsonToken.START_OBJECT)) {
                                                                            break;
                                                                        }
                                                                        // Same walk as for "es", storing string title and
                                                                        // content values under ITA.
                                                                        loop:
                                                                        while ((jsonToken = jp.nextToken()) != null) {
                                                                            if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.END_OBJECT)) {
                                                                                break loop;
                                                                            }

                                                                            if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.FIELD_NAME)) {
                                                                                fieldName = jp.getCurrentName();
                                                                                switch (fieldName) {
                                                                                    case "title":
                                                                                        if ((jsonToken = jp.nextToken()) != null && jsonToken.equals(com.fasterxml.jackson.core.JsonToken.VALUE_STRING)) {
                                                                                            title_langs.put("ITA", jp.getText());
                                                                                        }
                                                                                        break;
                                                                                    case "content":
                                                                                        if ((jsonToken = jp.nextToken()) != null && jsonToken.equals(com.fasterxml.jackson.core.JsonToken.VALUE_STRING)) {
                                                                                            content_langs.put("ITA", jp.getText());
                                                                                        }
                                                                                        break;
                                                                                }
                                                                            }
                                                                        }
                                                                        break;
                                                                    case "fr":
                                                                        if ((jsonToken = jp.nextToken()) == null || !jsonToken.equals(com.fasterxml.jackson.core.JsonToken.START_OBJECT)) {
                                                                            break;
                                                                        }
                                                                        // Same walk again for "fr", storing under FRE; a
                                                                        // language object with neither field adds no FRE
                                                                        // entry to either map.
                                                                        loop:
                                                                        while ((jsonToken = jp.nextToken()) != null) {
                                                                            if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.END_OBJECT)) {
                                                                                break loop;
                                                                            }

                                                                            if (jsonToken.equals(com.fasterxml.jackson.core.JsonToken.FIELD_NAME)) {
                                                                                fieldName = jp.getCurrentName();
                                                                                switch (fieldName) {
                                                                                    case "title":
                                                                                        if ((jsonToken = jp.nextToken()) != null && jsonToken.equals(com.fasterxml.jackson.core.JsonToken.VALUE_STRING)) {
                                                                                            title_langs.put("FRE", jp.getText());
                                                                                        }
                                                                                        break;
                                                                                    case "content":
                                                                                        if ((jsonToken = jp.nextToken()) != null && jsonToken.equals(com.fasterxml.jackson.core.JsonToken.VALUE_STRING)) {
                                                                                            content_langs.put("FRE", jp.getText());
                                                                                        }
                                                                                        break;
                                                                                }
                                                                            }
                                                                        }
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                break;
                                            default:
                                                jp.skipChildren();
                                                break;
                                        }
                                    }
                                    // The item is added once the data object's END_OBJECT ends the
                                    // field loop, after which the inner loop keeps scanning for
                                    // the next "data" field.
                                    parsedObjects.add(item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException, including Jackson's parse exceptions for malformed JSON, is only
            // printed. Items added before it stay in the Vector, so a response broken halfway
            // yields a partial list rather than an error.
            e.printStackTrace();
        }

        // Never null; on failure or empty input the caller gets an empty Vector.
        return parsedObjects;
    }

    /**
     * <p>parse</p>
     * <p>
     * convenience method to JUST parse and return with a {@link ReturnDelegate}
     *
     * @param returnDelegate {@link ReturnDelegate}
     */
    public static void parse(@NonNull ReturnDelegate<Vector<OCVItem>> returnDelegate, String url) {
        // Built with no pre or post Delegate, so the ReturnDelegate is the only callback supplied.
        PageParser pricingParser = new PageParser(null, null, returnDelegate, url);
        // Runs on AsyncTask's shared THREAD_POOL_EXECUTOR, so it can run alongside other tasks
        // instead of queuing on the serial default used by execute(). The task object is not kept,
        // so the caller has no handle to cancel it.
        pricingParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Turns a contact feed into one flat list for display, with section dividers placed between groups
 * of contacts. The static parse builds a parser and starts it on AsyncTask's thread pool. The
 * instance parse reads the feed text with getSourceString, walks the "headers" array in order and,
 * for each header, reads the array stored under that name in "entries". Each header other than
 * "default" adds a divider item with contact type 1, then each contact object in its array adds an
 * item with contact type 0. Missing fields are logged and left unset, and the returned vector
 * keeps whatever was built before a failure.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactParser extends BaseParser<OCVItem> {

    /**
     * Private, so callers go through the static parse, which both creates and starts the task.
     */
    private ContactParser(@Nullable Delegate success,
                          @Nullable Delegate cancellation,
                          @NonNull ReturnDelegate<Vector<OCVItem>> failure,
                          String feedUrl) {
        super(success, cancellation, failure, feedUrl);
    }

    /**
     * Example: headers ["default","Police"] with two default contacts and one police contact yield
     * four items: contact, contact, divider "Police", contact.
     */
    @Override
    protected Vector<OCVItem> parse(String feedUrl) {
        // Initalize the vector that I'm going to return. No need to check for null after this.
        Vector<OCVItem> results = new Vector<>();

        try {
            // If fetching throws, the outer catch logs it at error level and an empty vector is
            // returned.
            String source = getSourceString(feedUrl);

            try {
                JSONObject json = new JSONObject(source);

                JSONObject entries = json.getJSONObject("entries");
                JSONArray headers = json.getJSONArray("headers");

                // Every header except "default" gets a divider item before its entries.
                for (int i = 0; i < headers.length(); i++) {
                    // The "default" group gets no divider, so its contacts follow straight on from
                    // whatever item comes before them.
                    if (!headers.getString(i).equals("default")) {
                        OCVItem divider = new OCVItem();
                        divider.setTitle(headers.getString(i));
                        // Contact type 1 marks a divider.
                        divider.setContactType(1);

                        results.add(divider);
                    }

                    // The header text is also the key into entries. If that key is absent or not
                    // an array, the exception reaches the catch below and the remaining headers
                    // are skipped, although this header's divider has already been added.
                    JSONArray t = entries.getJSONArray(headers.getString(i));

                    for (int j = 0; j < t.length(); j++) {
                        // An element that is not an object throws here, and only that element is
                        // dropped before the loop moves to the next one.
                        try {
                            JSONObject contact = t.getJSONObject(j);
                            OCVItem temp = new OCVItem();
                            // Contact type 0 marks a contact.
                            temp.setContactType(0);

                            // Each field has its own try, because getString throws on a missing
                            // key; one absent key leaves only that field unset instead of dropping
                            // the contact.
                            try {
                                temp.setTitle(contact.getString("title"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                temp.setJobTitle(contact.getString("jobtitle"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                temp.setDescription(contact.getString("description"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                temp.setAddress(contact.getString("address"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                temp.setEmail(contact.getString("email"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                temp.setPhone(contact.getString("phone"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                temp.setSecondaryPhone(contact.getString("secondary"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                temp.setFaxNumber(contact.getString("fax"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                temp.setUrl(contact.getString("website"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            try {
                                // The single "image" string is appended to the item's image list.
                                temp.addImageUrl(contact.getString("image"));
                            }
                            catch (Exception e) {
                                OCVLog.i("AppCo - Key not found", e.getMessage());
                            }

                            results.add(temp);
                        }
                        catch (Exception e) {
                            OCVLog.i("AppCo - Key not found", e.getMessage());
                        }
                    }
                }
            }
            catch (Exception e) {
                // Reached when the text is not valid JSON, lacks "entries" or "headers", or a
                // header lookup fails; items added before that stay in results.
                OCVLog.i("AppCo - Key not found", e.getMessage());
            }
        }
        catch (Exception e) {
            OCVLog.e("AppCo - Parse Error", e.getMessage());
        }

        // Never null: when nothing could be read, the caller gets an empty vector.
        return results;
    }

    /**
     * Parse the contact feed on a background thread.
     */
    public static void parse(@Nullable Delegate success,
                             @Nullable Delegate cancellation,
                             @Nullable ReturnDelegate<Vector<OCVItem>> failure,
                             String feedUrl) {
        // Parse the feed.
        ContactParser parser = new ContactParser(success, cancellation, failure, feedUrl);
        // An AsyncTask instance runs only once, so each call makes a new parser; the thread pool
        // executor lets several parses run at the same time.
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

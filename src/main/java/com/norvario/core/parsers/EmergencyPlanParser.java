/*
 * Turns a JSON document into a one-element list holding an emergency plan's feed settings, running
 * the work as a background task. The static entry point builds a parser around the caller's return
 * delegate and input and starts it; the base class is expected to call the instance parse method
 * with that input. Parsing first fetches the source text, then walks Jackson's token stream by
 * hand, copying four string fields from the nested data object into a single plan object. Other
 * top-level fields are read past or ignored.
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
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

public class EmergencyPlanParser extends BaseParser<EmergencyPlanData> {

    /**
     * Private, so instances come only from the static parse method, which passes no progress or
     * done delegates.
     */
    private EmergencyPlanParser(@Nullable Delegate progressDelegate, @Nullable Delegate doneDelegate, @NonNull ReturnDelegate<Vector<EmergencyPlanData>> returnDelegate, String inputString) {
        super(progressDelegate, doneDelegate, returnDelegate, inputString);
    }

    /**
     * Returns a one-element vector on success, an empty vector if the source cannot be fetched or
     * the stream ends early, and null if the top level is not an object or parsing throws, so
     * callers must check for both empty and null.
     */
    @Override
    public Vector<EmergencyPlanData> parse(String inputString) {

        Vector<EmergencyPlanData> plans = new Vector<EmergencyPlanData>();

        // The plan is added before parsing and then filled in place, so a valid object with no
        // usable data fields still yields one plan with unset fields.
        EmergencyPlanData plan = new EmergencyPlanData();
        plans.add(plan);

        String responseText = null;
        try {
            responseText = getSourceString(inputString);
        } catch (Exception ex) {
            OCVLog.e("OCV - Parse Error", "Could not parse blog, there was an error getting the feed");
            return new Vector<EmergencyPlanData>();
        }

        try {

            JsonParser jp = new JsonFactory().createJsonParser(responseText);
            // A null first token means there was no JSON content at all, which is treated as empty
            // rather than as an error.
            JsonToken token = jp.nextToken();
            if (token == null) {
                return new Vector<>();
            }

            if (token.equals(JsonToken.START_OBJECT)) {
                // Each pass is positioned on a token inside the top-level object; the cases below
                // consume their own values, so the loop only advances to the next field name or
                // the closing brace.
                for (token = jp.nextToken(); ; token = jp.nextToken()) {

                    // Running out of tokens before the closing brace means truncated input,
                    // reported as an empty vector.
                    if (token == null) {
                        return new Vector<>();
                    }

                    if (token.equals(JsonToken.END_OBJECT)) {
                        break;
                    } else if (token.equals(JsonToken.FIELD_NAME)) {
                        String fieldName = jp.getCurrentName();

                        switch (fieldName) {
                            // The id value is read past; if it is an object, tokens are skipped up
                            // to its first closing brace so the outer loop resumes after it.
                            case "_id": {
                                token = jp.nextToken();
                                if (token == null) {
                                    return new Vector<>();
                                }

                                if (token.equals(JsonToken.START_OBJECT)) {
                                    for (token = jp.nextToken(); ; token = jp.nextToken()) {
                                        if (token == null || token.equals(JsonToken.END_OBJECT)) {
                                            break;
                                        }
                                        // Nothing to do here...need to push through back to outer loop
                                    }
                                }
                            }
                            break;
                            // For example {"data":{"checklistFeed":"a","emergencyFeed":"b"}} sets
                            // those two feeds on the plan and leaves bePreparedFeed and
                            // myPlanFormID unset.
                            case "data":
                                token = jp.nextToken();
                                if (token == null) {
                                    return new Vector<>();
                                }

                                if (token.equals(JsonToken.START_OBJECT)) {
                                    for (token = jp.nextToken(); ; token = jp.nextToken()) {
                                        if (token == null) {
                                            return new Vector<>();
                                        }

                                        if (token.equals(JsonToken.END_OBJECT)) {
                                            break;
                                        } else if (token.equals(JsonToken.FIELD_NAME)) {
                                            // Field names not matched below have no case, so their
                                            // scalar values are seen on the next pass as neither a
                                            // name nor a closing brace and are passed over.
                                            fieldName = jp.getCurrentName();

                                            switch (fieldName) {
                                                case "checklistFeed": {
                                                    token = jp.nextToken();
                                                    if (token == null) {
                                                        return new Vector<>();
                                                    }
                                                    // A known field whose value is not a string, such as
                                                    // a number or null, is left unset on the plan rather
                                                    // than converted.
                                                    if (token.equals(JsonToken.VALUE_STRING)) {
                                                        plan.setChecklistFeed(jp.getText());
                                                    }
                                                }
                                                break;
                                                case "bePreparedFeed": {
                                                    token = jp.nextToken();
                                                    if (token == null) {
                                                        return new Vector<>();
                                                    }
                                                    if (token.equals(JsonToken.VALUE_STRING)) {
                                                        plan.setBePreparedFeed(jp.getText());
                                                    }
                                                }
                                                break;
                                                case "emergencyFeed": {
                                                    token = jp.nextToken();
                                                    if (token == null) {
                                                        return new Vector<>();
                                                    }
                                                    if (token.equals(JsonToken.VALUE_STRING)) {
                                                        plan.setEmergencyFeed(jp.getText());
                                                    }
                                                }
                                                break;
                                                case "myPlanFormID": {
                                                    token = jp.nextToken();
                                                    if (token == null) {
                                                        return new Vector<>();
                                                    }
                                                    if (token.equals(JsonToken.VALUE_STRING)) {
                                                        plan.setMyPlanFormID(jp.getText());
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case "appID":
                                // The app ID value is skipped
                                token = jp.nextToken();
                                break;
                        }
                    }
                }
            } else {
                // A top-level array or scalar returns null, distinguishing a wrong shape from an
                // empty or truncated document.
                return null;
            }
        } catch (Exception ex) {
            // Malformed JSON and Jackson read failures end here, and the exception message is
            // logged before returning null.
            OCVLog.e("OCV - Parse Error", "Emergency Plan could not be parsed for following reason\n" + ex.getMessage());
            return null;
        }

        return plans;
    }

    /**
     * Runs on AsyncTask's shared thread pool instead of its default serial executor, so this parse
     * can proceed alongside other queued tasks; the call returns before parsing finishes.
     */
    public static void parse(@NonNull ReturnDelegate<Vector<EmergencyPlanData>> returnDelegate, String inputString) {
        new EmergencyPlanParser(null, null, returnDelegate, inputString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

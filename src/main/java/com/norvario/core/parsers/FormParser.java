/*
 * Builds the forms API URL from the app id and a hash-and-time pair, then starts the parser on
 * AsyncTask's shared thread pool. It turns the JSON answer into one Form that holds Sections, each
 * of which holds Fields. The static parse is the only way in, because the constructor is private;
 * the parse(String) override does the reading after getSourceString fetches the body. Any
 * exception is logged and turns the whole result into null, so the delegate never receives a
 * partly built form.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.Field;
import com.norvario.core.models.Form;
import com.norvario.core.models.Section;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one form from the forms API and reads {"data": {form keys..., "sections": [{"title",
 * "fields": [{field keys..., "elements": [...]}]}]}} into a one-element vector; null when the
 * answer has no data or sections.
 */
public class FormParser extends BaseParser<Form> {

    private FormParser(@NonNull ReturnDelegate<Vector<Form>> returnDelegate, String url) {
        super(null, null, returnDelegate, url);
    }

    @Override
    protected Vector<Form> parse(String url) {
        try {
            // getJSONObject throws when "data" is missing. For example, a body of {} reaches the
            // catch below and yields null.
            JSONObject obj = new JSONObject(getSourceString(url)).getJSONObject("data");
            Form form = new Form();
            // text gives null for a key that is absent or JSON null. This keeps missing strings as
            // null instead of turning them into text.
            form.setTitle(text(obj, "title"));
            // optInt gives 0 for a missing or non-numeric key, so an absent flag such as "active"
            // reads as 0, not as an error.
            form.setVersion(obj.optInt("version"));
            form.setImages(obj.optInt("images"));
            form.setSendServer(obj.optInt("sendServer"));
            form.setAutoLocation(obj.optInt("autoLocation"));
            form.setSaveToGallery(obj.optInt("saveToGallery"));
            form.setActive(obj.optInt("active"));
            form.setFormManager(obj.optInt("formManager"));
            form.setInactiveMessage(text(obj, "inactiveMessage"));
            form.setLeaderText(text(obj, "leaderText"));
            form.setFooterText(text(obj, "footerText"));
            form.setAlertText(text(obj, "alertText"));
            form.setAlert911(obj.optInt("alert911"));
            form.addSaveUserInfo(strings(obj.optJSONArray("saveUserInfo")));

            Vector<Section> sections = new Vector<>();
            // Sections are required: getJSONArray throws when the array is missing and the whole
            // form is dropped. A missing "fields" array below only leaves that one section empty.
            JSONArray sectionArray = obj.getJSONArray("sections");
            for (int i = 0; i < sectionArray.length(); i++) {
                JSONObject sectionObj = sectionArray.getJSONObject(i);
                Section section = new Section();
                section.setTitle(text(sectionObj, "title"));
                Vector<Field> fields = new Vector<>();
                JSONArray fieldArray = sectionObj.optJSONArray("fields");
                // The null check stops the loop at once when the section has no "fields" array, so
                // the section gets an empty vector.
                for (int j = 0; fieldArray != null && j < fieldArray.length(); j++) {
                    JSONObject fieldObj = fieldArray.getJSONObject(j);
                    Field field = new Field();
                    field.setType(fieldObj.optInt("type"));
                    field.setSubtype(fieldObj.optInt("subtype"));
                    field.setFieldID(text(fieldObj, "fieldID"));
                    // Unlike the other strings, the title is read with optString, so a missing
                    // title becomes an empty string rather than null.
                    field.setTitle(fieldObj.optString("title"));
                    field.setMax(fieldObj.optInt("max"));
                    field.setMin(fieldObj.optInt("min"));
                    field.setIntOnly(fieldObj.optInt("intOnly"));
                    field.setLength(fieldObj.optInt("length"));
                    field.setMulti(fieldObj.optInt("multi"));
                    field.setOptional(fieldObj.optInt("optional"));
                    field.addElements(strings(fieldObj.optJSONArray("elements")));
                    // setUp is called last, after every property and the elements are set, so it
                    // sees the field's final values.
                    field.setUp();
                    fields.add(field);
                }
                section.addFields(fields);
                sections.add(section);
            }
            form.addSections(sections);

            Vector<Form> forms = new Vector<>();
            forms.add(form);
            return forms;
        } catch (Exception e) {
            OCVLog.e(OCVLog.PARSE, "Form could not be parsed: " + e.getMessage());
            return null;
        }
    }

    private static String text(JSONObject obj, String key) {
        // isNull is true both for an absent key and for an explicit JSON null, so both give null;
        // any other value is read through optString.
        return obj.isNull(key) ? null : obj.optString(key);
    }

    private static Vector<String> strings(JSONArray array) {
        Vector<String> list = new Vector<>();
        // A null array gives an empty vector, never null, so addSaveUserInfo and addElements
        // always receive a list. Each entry is read with optString, so numbers in the array become
        // their text.
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }

    /**
     * Reads the form formId of this app; the answer reaches returnDelegate on the UI thread.
     */
    public static void parse(@NonNull ReturnDelegate<Vector<Form>> returnDelegate, String formId) {
        APICoordinator api = APICoordinator.getInstance();
        Pair<String, Long> auth = api.getHashAndTime();
        // The app id appears twice, once in the path and once as the appID query value. The hash
        // and the time come from a single getHashAndTime call, so they are sent as a matching
        // pair.
        String url = "https://api.myocv.com/forms/" + api.getAppID() + "/" + formId + "?appID=" + api.getAppID()
                + "&hash=" + auth.first + "&time=" + auth.second;
        // THREAD_POOL_EXECUTOR lets this fetch run alongside other tasks, instead of waiting
        // behind them in AsyncTask's serial default.
        new FormParser(returnDelegate, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

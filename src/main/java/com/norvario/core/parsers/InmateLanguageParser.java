/*
 * Fetches a JSON object on a background AsyncTask and turns each element of its "terms" array into
 * a Pair of its "name" and "term_refid" strings, in feed order.
 */
package com.norvario.core.parsers;

import static android.os.AsyncTask.THREAD_POOL_EXECUTOR;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InmateLanguageParser extends BaseParser<Pair<String, String>> {

    protected InmateLanguageParser(@Nullable Delegate progressDelegate, @Nullable Delegate showDelegate, @NonNull ReturnDelegate<Vector<Pair<String, String>>> returnDelegate, String url) {
        super(progressDelegate, showDelegate, returnDelegate, url);
    }

    @Override
    protected Vector<Pair<String, String>> parse(String url) {
        Vector<Pair<String, String>> taxonomies = new Vector<>();

        JSONObject json;
        try {
            json = new JSONObject(getSourceString(url));

            // A missing "terms" key gives an empty Vector. Any JSONException returns null and
            // discards pairs already read, including bad source text or an element lacking either
            // key, so callers must handle both empty and null.
            if(json.has("terms")) {
                JSONArray array = json.getJSONArray("terms");
                JSONObject obj;
                for(int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    taxonomies.add(new Pair<>(obj.getString("name"), obj.getString("term_refid")));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return taxonomies;
    }

    /**
     * Started on THREAD_POOL_EXECUTOR with null for both Delegate arguments.
     */
    public static void parse(ReturnDelegate<Vector<Pair<String, String>>> returnDelegate, String url) {
        InmateLanguageParser p = new InmateLanguageParser(null, null, returnDelegate, url);
        p.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
}

package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Turns the settings About feed into one item titled "About" for the settings screen. The item's
 * description is the about text and the Android change log joined with a line break.
 */
public class AboutParser extends BaseParser<OCVItem> {
    /**
     * Initializes Asynchronous parser.
     *
     * @param preParseBgTask Task that will do before parsing. Nullable.
     *                       USE NULL IF YOU WANT TO DOWNLOAD LINK.
     * @param postParseBgTask Task that will do AFTER parsing IN BACKGROUND THREAD.
     * @param uiAction Task that will run on UI thread after this execution.
     * @param link Feed link to parse.
     */
    protected AboutParser(@Nullable Delegate preParseBgTask, @Nullable Delegate postParseBgTask, @NonNull ReturnDelegate<Vector<OCVItem>> uiAction, String link)
    {
        super(preParseBgTask, postParseBgTask, uiAction, link);
    }

    @Override
    protected Vector<OCVItem> parse(String link) {
        try {
            String feed = getSourceString(link);
            // Both "content" and "androidChangeLog" must be present in the "data" object. A
            // missing key throws and goes to the catch below.
            JSONObject obj = new JSONObject(feed).getJSONObject("data");
            OCVItem item = new OCVItem();
            item.setTitle("About");
            item.setDescription(obj.getString("content") + "</br>" + obj.getString("androidChangeLog"));
            return new Vector<>(Collections.singletonList(item));
        } catch(Exception e) {
            OCVLog.d("OCV - Parse Error", "Settings/About failed to parse. Error: " + e.getCause());
            // On any failure, whether download or JSON, the caller still gets exactly one item,
            // only empty. The result is never an empty vector.
            return new Vector<>(Collections.singletonList(new OCVItem()));
        }
    }

    public static void parse(ReturnDelegate<Vector<OCVItem>> uiAction) {
        // The feed address is built from the current app ID. Passing no pre-parse task lets the
        // base parser download it.
        String link = "https://apps.myocv.com/feed/int/" + APICoordinator.getInstance().getAppID() + "/settingsAbout";
        new AboutParser(null, null, uiAction, link).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

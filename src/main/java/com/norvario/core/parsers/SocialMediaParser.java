package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.SocialMediaItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SocialMediaParser parses a feed of social media items.
 *
 * This parser uses the BaseParser abstract class, and must thus implement the parse() method.
 *
 * Due to this parser's asynchronous nature, it must use delegates to deliver the final products of the parse
 * back to the calling thread.
 *
 * This parser will traverse the feed and reconstruct it as an ordered list.
 */
public class SocialMediaParser extends BaseParser<SocialMediaItem> {
    // PROTECTED CONSTRUCTOR
    protected SocialMediaParser(@Nullable Delegate preDelegate, @Nullable Delegate postDelegate,
                             @NonNull ReturnDelegate<Vector<SocialMediaItem>> returnDelegate, String remoteEndpoint) {
        // Construction goes through the static parse(...), which passes null for both the pre and
        // post delegates.
        super(preDelegate, postDelegate, returnDelegate, remoteEndpoint);
    }

    /**
     * parse(String) retrieves the raw JSON from the endpoint and parses it into SocialMediaItem objects.
     */
    @Override
    protected Vector<SocialMediaItem> parse(String sourceHTML) {
        // The feed items are held in the "data" array of the root object
        JSONArray jsonArray;
        try {
            // Bad JSON, no "data" key, or "data" that is not an array all return null rather than
            // an empty Vector, so callers of parse must handle null.
            JSONObject jsonObject = new JSONObject(getSourceString(sourceHTML));
            jsonArray = jsonObject.getJSONArray("data");
        } catch (Exception e) {
            OCVLog.d("OCV - Parse Error", "Social Media feed malformed. Root is not an array.");
            return null;
        }


        Vector<SocialMediaItem> model = new Vector<>();
        JSONObject docShotObj;
        // Items keep feed order, and an item with missing fields is still added.
        for (int i = 0; i < jsonArray.length(); i++) {
            SocialMediaItem dsModel = new SocialMediaItem();

            try {
                // One element that is not an object aborts the whole feed with null, and items
                // already built are dropped.
                docShotObj = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                OCVLog.d("OCV - Parse Error", "Social Media feed malformed. Root is not an array.");
                return null;
            }

            // Each field is optional. A missing key is logged with a 1-based item number (item 1
            // for i == 0), and the item keeps that field unset.
            try{
                dsModel.setId(docShotObj.getString("id"));
            }catch (Exception e){
                OCVLog.d("OCV - Parse Error", "No id for social media feed item " + (i+1));
            }

            try{
                dsModel.setTitle(docShotObj.getString("title"));
            }catch (Exception e){
                OCVLog.d("OCV - Parse Error", "No title for social media feed item " + (i+1));
            }

            try{
                dsModel.setType(docShotObj.getString("type"));
            }catch (Exception e){
                OCVLog.d("OCV - Parse Error", "No type for social media feed item " + (i+1));
            }

            try{
                dsModel.setMessage(docShotObj.getString("message"));
            }catch (Exception e){
                OCVLog.d("OCV - Parse Error", "No message for social media feed item " + (i+1));
            }

            model.add(dsModel);
        }

        return model;
    }

    /**
     * parse(ReturnDelegate<Vector<SocialMediaItem>>) method is the static version of the parser's constructor.
     * It is responsible for executing the SocialMediaParser.
     */
    public static void parse(ReturnDelegate<Vector<SocialMediaItem>> parseDelegate, String remoteEndpoint) {
        // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on the
        // default serial executor.
        new SocialMediaParser(null, null, parseDelegate, remoteEndpoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

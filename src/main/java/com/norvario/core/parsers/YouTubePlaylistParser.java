package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.YouTubePlaylistModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * YouTubePlaylistParser parses a remote feed of YouTube playlist items.
 *
 * This parser uses the BaseParser abstract class, and must thus implement the parse() method.
 *
 * Due to this parser's asynchronous nature, it must use delegates to deliver the final products of the parse
 * back to the calling thread.
 *
 * This parser will traverse the feed and reconstruct it as an ordered list.
 */
public class YouTubePlaylistParser extends BaseParser<YouTubePlaylistModel> {

    // DELEGATES (CALLBACKS)
    private ValueDelegate<Float> progressUpdate = null;

    // CONSTRUCTOR
    public YouTubePlaylistParser(@Nullable Delegate preDelegate, @Nullable Delegate postDelegate,
                              @NonNull ReturnDelegate<Vector<YouTubePlaylistModel>> returnDelegate, String remoteEndpoint,
                              ValueDelegate<Float> progressUpdate) {
        super(preDelegate, postDelegate, returnDelegate, remoteEndpoint);
        // May be null. The four-argument static parse always passes null here.
        this.progressUpdate = progressUpdate;
    }

    /**
     * parse(String) retrieves the raw JSON from the endpoint and parses it into YouTubePlaylistModel objects.
     */
    @Override
    protected Vector<YouTubePlaylistModel> parse(String sourceHTML) {
        Vector<YouTubePlaylistModel> model = new Vector<>();

        // Any exception in the walk returns an empty Vector, not null, and discards items already
        // parsed. This includes a present key whose value is not an object.
        try{
            String jsonString = getSourceString(sourceHTML);
            // FIRST JSONObject
            JSONObject jsonObject = new JSONObject(jsonString);
            // Items are read in array order, so the result keeps the playlist order.
            JSONArray feedArray = jsonObject.getJSONArray("items");

            for(int i = 0; i < feedArray.length(); i++) {
                // Every element yields a model, even one without "snippet". Missing keys leave
                // fields unset instead of failing.
                YouTubePlaylistModel ytModel = new YouTubePlaylistModel();

                // SECOND LEVEL JSONObjects
                JSONObject secondLevel = feedArray.getJSONObject(i);

                // THIRD LEVEL
                if(secondLevel.has("snippet")) {
                    JSONObject snippetObject = secondLevel.getJSONObject("snippet");

                    // FOURTH LEVEL
                    if(snippetObject.has("thumbnails")) {
                        // The thumbnail comes only from snippet.thumbnails.medium.url. Other sizes
                        // are never read.
                        JSONObject thumbnailObject = snippetObject.getJSONObject("thumbnails");

                        // FIFTH LEVEL
                        if(thumbnailObject.has("medium")) {
                            JSONObject thumbnailMedObject = thumbnailObject.getJSONObject("medium");

                            // SIXTH LEVEL
                            if(thumbnailMedObject.has("url")) {
                                ytModel.setThumbURL(thumbnailMedObject.getString("url"));
                            }
                        }
                    }

                    if(snippetObject.has("title")) {
                        ytModel.setTitle(snippetObject.getString("title"));
                    }

                    if(snippetObject.has("description")) {
                        ytModel.setDescription(snippetObject.getString("description"));
                    }

                    if(snippetObject.has("resourceId")) {
                        // The video ID comes from snippet.resourceId.videoId, not from the item's
                        // top-level fields.
                        JSONObject resourceIdObject = snippetObject.getJSONObject("resourceId");

                        if(resourceIdObject.has("videoId")) {
                            ytModel.setVideoID(resourceIdObject.getString("videoId"));
                        }
                    }
                }

                model.add(ytModel);
            }

        }catch (Exception e){
            OCVLog.e("OCV - Parse Error", "Could not parse blog, there was an error getting the feed");

            // RETURN EMPTY SET
            return new Vector<>();
        }

        return model;
    }

    // STATIC PARSIFIER
    public static void parse(@Nullable Delegate preDelegate, @Nullable Delegate postDelegate,
                             @NonNull ReturnDelegate<Vector<YouTubePlaylistModel>> returnDelegate,
                             String endpoint) {
        // Both static entry points run on the shared thread pool rather than the default serial
        // executor.
        new YouTubePlaylistParser(preDelegate, postDelegate, returnDelegate, endpoint,
                null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This variant has no pre or post delegates but forwards a progress callback.
     */
    public static void parse(ReturnDelegate<Vector<YouTubePlaylistModel>> resultDelegate,
                             String endpoint, ValueDelegate<Float> progressDelegate) {
        new YouTubePlaylistParser(null, null, resultDelegate, endpoint,
                progressDelegate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

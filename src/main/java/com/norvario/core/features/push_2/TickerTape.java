/*
 * Shows a strip of recent push messages that opens the push history feed when tapped. On attach or
 * resume, the view reads the test flag from preferences and passes getData and then update to the
 * network coordinator. getData loads the registered channels and downloads the push history JSON.
 * It keeps only pushes on registered channels, storing them in the parallel dates and pushes
 * lists, then calls getPushes to build the result text and set active. update reads active and
 * result to show either the scrolling ticker or the inactive default label, each with its own
 * colours.
 */
package com.norvario.core.features.push_2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickerTape extends BaseView {
    private String inactiveText = "Push History";
    private String inactiveTextHex = "#FFFFFF";
    private String inactiveBGHex = "#000000";
    private String activeTextHex = "#FFFFFF";
    private String activeBGHex = "#e74c3c";
    private String tickerImageUrl = "";
    private String tickerImageAlpha = "";
    /**
     * Caps how many history entries getPushes walks; a negative value removes the cap, because the
     * loop also continues while maxShown is below zero.
     */
    private int maxShown = 100000; //defaults
    /**
     * Age window in hours; with 24.0 an entry counts only if it is less than 24 * 3600 * 1000 =
     * 86,400,000 ms old.
     */
    private double fromPastHours = 24.0; //defaults

    /**
     * Push times in epoch seconds, kept index-aligned with pushes so entry i of each list
     * describes the same message.
     */
    private ArrayList<Long> dates = new ArrayList<>();
    private ArrayList<String> pushes = new ArrayList<>();
    private boolean active = false;
    private String result = "";
    /**
     * Zero selects the live history request; any other value selects the test request and is sent
     * as its test parameter.
     */
    private int testTicker = 0; // test mode flag
    /**
     * Set by every constructor; inflate() does nothing while it is false.
     */
    boolean inflate = false;

    public TickerTape(Context context) {
        super(context);
        inflate = true;
    }

    public TickerTape(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate = true;
    }

    public TickerTape(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate = true;
    }

    public TickerTape(Context context, String initialText, String hexFore, String hexBG, String inactiveTextHex, String inactiveBGHex, String tickerImageUrl, String tickerImageAlpha) {
        super(context);
        inflate = true;
        this.inactiveText = initialText;
        this.activeTextHex = hexFore;
        this.activeBGHex = hexBG;
        this.inactiveTextHex = inactiveTextHex;
        this.inactiveBGHex = inactiveBGHex;
        this.tickerImageUrl = tickerImageUrl;
        this.tickerImageAlpha = tickerImageAlpha;
        inflate();
    }

    /**
     * Builds the ticker text from dates and pushes and sets active, which update later uses to
     * pick the view; result is reset first so an empty list leaves it blank.
     */
    private String getPushes() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yy HH:mm:ss Z");
        sdf.setTimeZone(tz);

        GregorianCalendar calendar = new GregorianCalendar(tz);
        GregorianCalendar current = new GregorianCalendar(tz);

        result = "";
        if (!dates.isEmpty()) {
            active = true;
            // A single entry is tripled, and two entries are doubled. For example, one push
            // becomes three copies and two pushes become four, so any non-empty list holds at
            // least three items before formatting.
            if (dates.size() == 1) {
                ArrayList<Long> templong = new ArrayList<>();
                ArrayList<String> tempString = new ArrayList<>();

                templong.addAll(dates);
                dates.addAll(templong);
                dates.addAll(templong);

                tempString.addAll(pushes);
                pushes.addAll(tempString);
                pushes.addAll(tempString);

            }
            if (dates.size() == 2) {
                dates.addAll(dates);
                pushes.addAll(pushes);
            }
            boolean cont = true;
            // Stops after maxShown entries, after the end of the list, or after the first
            // exception, which clears cont.
            for (int i = 0; i < dates.size() && ((cont && i < maxShown) || (cont && maxShown < 0)); i++) {
                try {
                    long pushTime = dates.get(i) * 1000; // seconds to milliseconds
                    long systemTime = System.currentTimeMillis(); // milliseconds
                    long diffTime = systemTime - pushTime;

                    // pushTime is the seconds value times 1000. A push two hours old gives
                    // diffTime 7,200,000, which is under the default 86,400,000 and is shown;
                    // older entries are skipped without ending the loop.
                    boolean hoursdiff = diffTime < fromPastHours * 3600 * 1000;
                    if (hoursdiff) {
                        String currentDate = "";

                        if (pushes.get(i) != null) {
                            currentDate = mAct.getTimeDifference(dates.get(i));
                            // Only index 0 replaces result and adds the leading separator; later
                            // entries append. A label ending in now gets no ago suffix.
                            if (i == 0) {
                                result = " | " + pushes.get(i) + " - " + currentDate + (currentDate.endsWith("now") ? " " : " ago ") + "| ";
                            } else {
                                result += pushes.get(i) + " - " + currentDate + (currentDate.endsWith("now") ? " " : " ago ") + "| ";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cont = false; //a problem, so end the loop
                }
            }
        } else {
            active = false;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the attach work so resuming the screen fetches fresh history.
        onAttachedToWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        testTicker = mAct.getPreferences().getInt("testTicker", 0);
        // update reads active and result, which getData sets through getPushes, so it is passed as
        // the second delegate to run after the fetch.
        mAct.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                getData();
            }
        }, new Delegate() {
            @Override
            public void execute() {
                update();
            }
        });
    }

    private void getData() {
        Pair<String,Long> hashAndTime = APICoordinator.getInstance().getHashAndTime();
        long time = hashAndTime.second;
        String hash = hashAndTime.first;
        // All three requests carry the same hash and time pair from APICoordinator; the history
        // requests ask for at most 24 entries.
        String channelAPI = "https://api.pushservice.example/apps/push/2/channels/list?appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + hash + "&time=" + time;
        String tickerTapeAPI = "https://api.pushservice.example/apps/push/2/history/" + APICoordinator.getInstance().getAppID() + "?limit=24&appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + hash + "&time=" + time;
        String tickerTapeAPITest = "https://api.pushservice.example/apps/push/2/history/" + APICoordinator.getInstance().getAppID() + "?limit=24&test=" + testTicker + "&appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + hash + "&time=" + time;

        // Setup the channels to contact against
        ArrayList<PushChannelItem> channelItems = new ArrayList<PushChannelItem>();
        try {
            // The stored channel list is tried first; a load failure leaves the empty list, while
            // a null load falls through to the network parser below.
            channelItems = (ArrayList<PushChannelItem>) mAct.transactionCoordinator.load("push", "channels");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing the channel list fails, the list is left empty, so no push counts as
        // registered and the ticker goes inactive.
        if (channelItems == null) {
            ChannelListParser apiCall = new ChannelListParser(channelAPI);
            try {
                channelItems = apiCall.parse();
            } catch (Exception e) {
                e.printStackTrace();
                channelItems = new ArrayList<PushChannelItem>();
            }
        }

        // A null stream leaves response empty. Parsing an empty string throws JSONException, which
        // is caught below, and the lists stay cleared.
        InputStream jsoniss = getInputStream(testTicker == 0 ? tickerTapeAPI : tickerTapeAPITest);
        String response = "";
        if (jsoniss != null) {
            try {
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    // Decodes the body as UTF-8 in 1024-character chunks; the finally block closes
                    // the stream even if a read fails.
                    Reader reader = new BufferedReader(new InputStreamReader(jsoniss, "UTF-8"), 1024);
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    jsoniss.close();
                }
                response = writer.toString();
            } catch (Exception e) {
                Log.e("StringBuilding & Buffer", "Error Converting Result " + e.toString());
            }
        }
        // Cleared before parsing, so a failed download or bad JSON shows no stale pushes from an
        // earlier run.
        dates.clear();
        pushes.clear();

        try {
            // parse the retrieved JSON object
            JSONObject top = new JSONObject(response);
            try {
                JSONArray array = (JSONArray) top.get("data");

                for (int i = 0; i < array.length(); i++) {
                    // going to check every push item
                    JSONObject obj = array.getJSONObject(i);
                    String channel = obj.getString("channel");
                    boolean registered = false;
                    for (PushChannelItem item : channelItems) {
                        // A push is kept only when some channel is both registered and has a key
                        // equal to its channel field, ignoring case.
                        if (item.isRegistered() && item.getChannelKey().equalsIgnoreCase(channel)) {
                            registered = true;
                            break;
                        }
                    }

                    if (registered) {
                        pushes.add(obj.getString("push"));
                        dates.add(obj.getLong("epoch"));
                    }
                }

            } catch (JSONException j) {
                OCVLog.e("OCV - Ticker Tape", "Error: " + j.toString());
            }

        } catch (JSONException e) {
            Log.e("OCV - Ticker Tape", "Error: " + e.toString());
        }
        // When nothing matched, getPushes still runs and clears active and result.
        getPushes();
    }

    /**
     * Opens the URL and follows at most one redirect given in a Location header; any exception
     * returns null, which getData treats as an empty response.
     */
    private InputStream getInputStream(String path) {
        try {
            URL url = new URL(path);
            URLConnection c = url.openConnection();
            // Reading a header opens the connection, so the redirect target is known before the
            // body is requested.
            String location = c.getHeaderField("Location");

            if (location != null) {
                if (c instanceof HttpURLConnection) ((HttpURLConnection) c).disconnect();
                url = new URL(location);
                c = url.openConnection();
            }
            return c.getInputStream();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void inflate() {
        // The layout is added only when a constructor has set the flag; the full constructor calls
        // this after assigning the image and colour fields so they take effect here.
        if (inflate) {
            inflate(mAct, R.layout.push2_ticker_tape, this);
            if (!mAct.isNullOrEmpty(tickerImageUrl)) {
                ImageView iv = findViewById(R.id.tickerBG);
                // Loads the background at its original size; the alpha string is parsed as a float
                // and applied only when it is non-empty.
                Glide.with(mAct.getApplicationContext()).load(tickerImageUrl).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into(iv);
                if (!mAct.isNullOrEmpty(tickerImageAlpha))
                    iv.setAlpha(Float.valueOf(tickerImageAlpha));
            }
            update();
        }
    }

    public void update() {
        // The visible view depends on active: the scrolling ticker when pushes exist, otherwise
        // the default label. Both get the same click action that opens the push feed.
        TextView ticker = findViewById(active ? R.id.ticker : R.id.ticker_default);
        ticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAct.fragmentCoordinator.newFragment(BlogFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<String, Object>("title", "Alert History"),
                        new SerialPair<String, Object>("feed", "push")
                )));
            }
        });
        if (active) {
            // A TextView runs a marquee only while selected or focused, so selecting it lets long
            // push text scroll.
            ticker.setSelected(true);
            ticker.setText(result);
            // Color.parseColor throws on a malformed hex string, so each colour is applied only
            // when it is non-empty.
            if (!mAct.isNullOrEmpty(activeTextHex))
                ticker.setTextColor(Color.parseColor(activeTextHex));
            if (!mAct.isNullOrEmpty(activeBGHex))
                findViewById(R.id.ticker_root).setBackgroundColor(Color.parseColor(activeBGHex));
            // Exactly one of the two text views is left visible in each branch.
            findViewById(R.id.ticker_default).setVisibility(GONE);
            ticker.setVisibility(VISIBLE);
        } else {
            ticker.setText(inactiveText);
            if (!mAct.isNullOrEmpty(inactiveTextHex))
                ticker.setTextColor(Color.parseColor(inactiveTextHex));
            if (!mAct.isNullOrEmpty(inactiveBGHex))
                findViewById(R.id.ticker_root).setBackgroundColor(Color.parseColor(inactiveBGHex));
            findViewById(R.id.ticker_default).setVisibility(VISIBLE);
            findViewById(R.id.ticker).setVisibility(GONE);
        }
    }
}

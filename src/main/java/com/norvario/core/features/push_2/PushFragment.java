/*
 * Fetches the app's push channel list from a remote service, shows each channel as a card with a
 * switch in one of three sections, and registers or deregisters the device's push token with a
 * channel when its switch is tapped. GetChannelURL signs the list URL on the main thread and
 * parses the list in the background. On the first run it then auto-registers the flagged channels;
 * on later runs it restores each channel's registered flag from the cache, and it finishes by
 * caching the list and building the cards. A tap on a protected channel goes through PinDialog and
 * AuthChannel, which on success chains to RegChannelAsync, while other taps call RegChannelAsync
 * directly; RegChannel does the blocking HTTP call and updates the item. PushChannelList is shared
 * by the background tasks and the UI builder, and it is written back to the cache after every
 * registration attempt.
 */
package com.norvario.core.features.push_2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.json.JSONObject;

public class PushFragment extends OCVFragment {

    /**
     * URL that load() hands to the parser; GetChannelURL's background step sets it just before
     * calling load().
     */
    private String feed = "";
    /**
     * Refreshed from FCMRegister at the start of every RegChannel call; an empty string means no
     * token is available yet.
     */
    private static String token = "";

    /**
     * Replaced as a whole by load(), sorted and read by PopulateChannels, and changed in place
     * when RegChannel sets an item's registered flag. If parsing throws, the previous list
     * (initially empty) is kept.
     */
    private ArrayList<PushChannelItem> PushChannelList = new ArrayList<PushChannelItem>();

    /**
     * Section containers that PopulateChannels fills according to each channel's section value.
     */
    private LinearLayout messageLayout, contentLayout, massLayout;

    /**
     * The args travel in the fragment's arguments bundle under the key "args", and the coordinator
     * activity is attached before the fragment is returned.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new PushFragment();
        frag.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Resolves the theme's foregroundColor attribute so the menu icons take the theme's color;
        // with resolveRefs true, data holds the final color int.
        TypedValue typedValue = new TypedValue();
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
        int foreground = typedValue.data;

        MaterialMenuInflater.with(getContext())
                .setDefaultColor(foreground)
                .inflate(R.menu.menu_history, menu);


        MenuItem history = menu.findItem(R.id.menu_history);
        history.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens a BlogFragment reading the "push" feed under the title Alert History.
                // Returning false leaves the click unconsumed, so normal menu handling still runs.
                mAct.fragmentCoordinator.newFragment(BlogFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", "Alert History"),
                        new SerialPair("feed", "push")
                )));

                return false;
            }
        });
    }

    /**
     * Sends a POST with no body and copies the whole response entity into memory, so the returned
     * stream stays readable after try-with-resources closes the response and the client. Returns
     * null on any exception. It blocks on the network, so it is only called from background work.
     */
    protected InputStream getInputStream(String feedIdentifier) {
        InputStream result = null;

        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse connection = client.execute(new HttpPost(feedIdentifier))) {

            if (connection != null) {
                try {
                    result = new ByteArrayInputStream(EntityUtils.toByteArray(connection.getEntity()));
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the stream as UTF-8 in chunks of up to 1024 chars and always closes it. A null
     * stream, or any read failure, gives an empty string, because result is only assigned after
     * the loop has finished.
     */
    protected String getStringFromStream(InputStream is) {

        String result = "";

        // Parse contents of reader
        if (is != null)
        {
            // Convert response to string using UTF-8.
            try {
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    is.close();
                }

                result = writer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Blocking registration call. It returns true only when the response JSON's "success" value
     * equals "channel registrations complete" (ignoring case), and in that case it also stores reg
     * in the item. Any exception, bad JSON or missing key returns false.
     */
    public boolean RegChannel(PushChannelItem pcl, Boolean reg){
        Boolean success = false;
        try {

            // The hash and time pair from APICoordinator sign the request and go into the query
            // string.
            Pair<String, Long> hashAndTime = APICoordinator.getInstance().getHashAndTime();

            long time = hashAndTime.second;

            String hash = hashAndTime.first;

            InputStream response = null;

            token = FCMRegister.getPushToken();

            if(!token.equals("")) {
                // For a channel key "abc" with reg true, the query gets "&channels[abc]=true";
                // with reg false it gets "&channels[abc]=false".
                String regkey = "[" + pcl.getChannelKey() + "]=";

                // The token becomes a path segment after URL encoding, and the encoded text is
                // then passed through Html.fromHtml before it is appended.
                String feed = "https://api.pushservice.example/apps/push/2/register/fcm/" + Html.fromHtml(URLEncoder.encode(token, "UTF-8")).toString() + "?appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + hash + "&time=" + time + "&channels" + regkey + reg;

                response = getInputStream(feed);

                String algo = getStringFromStream(response);

                try {
                    JSONObject json = new JSONObject(algo);

                    // getString throws when "success" is missing; the catch below then leaves
                    // success false.
                    if (json.getString("success").equalsIgnoreCase("channel registrations complete")) {
                        success = true;
                        pcl.setRegistered(reg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // With no token this only starts push registration, so this call reports failure
                // and the user has to tap the switch again later.
                FCMRegister.registerForPush(mAct);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Runs RegChannel off the main thread behind a dialog that cannot be dismissed until the call
     * ends, then reports the result. On failure it toggles the switch back so it matches the
     * channel's real state. targetSwitch may be null.
     */
    @SuppressLint("StaticFieldLeak")
    public void RegChannelAsync(final PushChannelItem pcl, final boolean reg, @Nullable final Switch targetSwitch){
        new AsyncTask<Boolean, String, String>() {

            Boolean success = false;

            AlertDialog holddialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                holddialog = new AlertDialog.Builder(mAct, R.style.OCVAlertDialog).setTitle("Push Registration Alert").setMessage("Please wait for this operation to complete.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).create();
                holddialog.show();

                // The button exists only after show(), so these calls must follow it. Disabling
                // the button and graying its text keeps the user in the dialog while the request
                // runs.
                holddialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                holddialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.LTGRAY);
            }

            @Override
            protected String doInBackground(Boolean... params) {
                success = RegChannel(pcl, reg);

                // Caches the whole list whether or not the call succeeded. This persists the new
                // registered flag, which later runs of GetChannelURL read back.
                writeToCache(PushChannelList);

                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                if(success){

                    if(reg) {
                        holddialog.setMessage("Registration Complete. You have been registered to the " + pcl.getChannelName() + " channel.");
                    }else{
                        holddialog.setMessage("Registration Complete. You have been deregistered from the " + pcl.getChannelName() + " channel.");
                    }

                }else{
                    holddialog.setMessage("Unable to register push channel! Please fill out a feedback form");
                    // The switch already shows the requested state, so a failure flips it back.
                    if(targetSwitch != null) targetSwitch.toggle();
                }

                // Re-enabling the button and allowing cancel is what lets the user close the
                // dialog once the result is shown.
                holddialog.setCancelable(true);

                holddialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

                holddialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);

                super.onPostExecute(result);
            }
        }.execute();
    }

    private void writeToCache(ArrayList<PushChannelItem> pushChanels) {

        mAct.transactionCoordinator.cache("push", "channels", pushChanels);
    }

    /**
     * Sends the entered PIN for the channel. The reply must have "success" equal to "Authorized"
     * (ignoring case) before registration is attempted. targetSwitch must not be null here, since
     * the failure path toggles it.
     */
    @SuppressLint("StaticFieldLeak")
    public void AuthChannel(final PushChannelItem pcl, final String pin, final Switch targetSwitch){
        new AsyncTask<Boolean, String, String>() {

            Boolean success = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Boolean... params) {
                try {
                    InputStream response = null;

                    Pair<String, Long> hashAndTime = APICoordinator.getInstance().getHashAndTime();

                    long time = hashAndTime.second;

                    String hash = hashAndTime.first;

                    // The trailing "&" forms the next parameter: key "k1" and pin "1234" give
                    // "...&channel=k1&authcode=1234".
                    String ck = pcl.getChannelKey() + "&";

                    String feed = "https://api.pushservice.example/apps/push/2/authenticate?appID="
                            + APICoordinator.getInstance().getAppID() + "&hash="
                            + hash + "&time="
                            + time + "&channel="
                            + ck + "authcode="
                            + pin;

                    response = getInputStream(feed);

                    String algo = getStringFromStream(response);

                    try {
                        JSONObject json = new JSONObject(algo);

                        if (json.getString("success").equalsIgnoreCase("Authorized")) {
                            success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                if(success){
                  // Registration starts only after the PIN is accepted; that task shows its own
                  // dialog and reverts the switch if it fails.
                  RegChannelAsync(pcl, true, targetSwitch);
                }else{
                    Toast.makeText(mAct, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                    // A rejected PIN or a failed request flips the already-checked switch back
                    // off.
                    targetSwitch.toggle();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Stores the token under the same "push"/"token" cache slot that retrieveToken writes.
     */
    private void cacheToken(String token){
        mAct.transactionCoordinator.cache("push", "token", token);
    }

    /**
     * Returns the "token" entry from the private DEVICE_TOKEN preferences, or null when there is
     * none. It also caches the current static token as a side effect.
     */
    public String retrieveToken(Context context){
        SharedPreferences settings = context.getSharedPreferences("DEVICE_TOKEN", Context.MODE_PRIVATE);
        mAct.transactionCoordinator.cache("push", "token", token);
        return settings.getString("token", null);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The section views must be found before GetChannelURL can finish, since PopulateChannels adds
     * rows to them. Loading is stopped only inside PopulateChannels' loop, so an empty list never
     * reaches that call; it pops the fragment instead.
     */
    @Override
    public void onViewInflated() {

        messageLayout = findViewById(R.id.message_alerts);
        contentLayout = findViewById(R.id.content_update);
        massLayout = findViewById(R.id.mass_alerts);

        mAct.startLoading();

        GetChannelURL();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.push2_channels;
    }

    /**
     * The switch is already checked when this opens, so every exit except submit toggles it back.
     * dismiss() does not fire the cancel listener, so the cancel button flips the switch once, and
     * the listener covers back presses and other cancellations.
     */
    private void PinDialog(final PushChannelItem pcl, final Switch targetSwitch) {
        final Dialog pinDialog = new Dialog(mAct);
        pinDialog.setContentView(R.layout.pin_dialog);
        final EditText pinField = pinDialog.findViewById(R.id.pinField);

        Button pin_submit = pinDialog.findViewById(R.id.pin_submit);

        Button pin_cancel = pinDialog.findViewById(R.id.pin_cancel);

        pin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinDialog.dismiss();
                String pin = pinField.getText().toString();
                AuthChannel(pcl, pin, targetSwitch);
            }
        });

        pin_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinDialog.dismiss();
                targetSwitch.toggle();
            }
        });

        pinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                targetSwitch.toggle();
            }
        });

        pinDialog.show();
    }

    private void PopulateChannels(){

        LinearLayout.LayoutParams params = null;
        LayoutInflater inflater = (LayoutInflater) mAct.getBaseContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        // Orders the shared list in place with the item's orderComparator before any card is
        // built.
        Collections.sort(PushChannelList, PushChannelItem.orderComparator);


        for(final PushChannelItem channel : PushChannelList){

            // Called on each pass, so loading stops as soon as the list has at least one channel.
            mAct.stopLoading();

            CardView row_layout = (CardView) inflater.inflate(R.layout.push2_channel_item, null);

            TextView channel_name = row_layout.findViewById(R.id.channel_name);
            channel_name.setSelected(true);
            channel_name.setText(channel.getChannelName());

            ImageView lockpic = row_layout.findViewById(R.id.lockpic);
            // A protection value of 0 means the channel needs no PIN. Any other value shows the
            // lock and routes enabling through PinDialog.
            if(channel.getProtection() == 0) {
                lockpic.setVisibility(View.GONE);
            }else{
                lockpic.setVisibility(View.VISIBLE);
            }

            if(channel.isHidden()){
                // Hidden channels are still added to their section, only as GONE, so they count in
                // the child-count checks below.
                row_layout.setVisibility(View.GONE);
            }

            Switch s = row_layout.findViewById(R.id.reg_switch);
            // Swallow drag gestures so the switch only changes on a tap
            s.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
                }
            });

            // The click arrives after the switch has toggled itself, so isChecked is the state the
            // user asked for. Only turning a switch on asks for a PIN.
            s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch mySwitch = (Switch)v;

                    if(mySwitch.isChecked()) {
                        if(channel.getProtection() != 0){
                            PinDialog(channel, mySwitch);
                        } else {
                            RegChannelAsync(channel, true, mySwitch);
                        }
                    } else {
                        RegChannelAsync(channel, false, mySwitch);
                    }
                }
            });
            // Setting the state here does not trigger the OnClickListener, so showing an already
            // registered channel sends no request.
            if(channel.isRegistered()) s.setChecked(true);

            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0,0,0,4);

            // Sections are matched ignoring case, and any value other than "messages" or "mass"
            // goes to the content section.
            if(channel.getSection().equalsIgnoreCase("messages")){
                messageLayout.addView(row_layout, params);

            } else if(channel.getSection().equalsIgnoreCase("mass")){
                massLayout.addView(row_layout, params);

            }else{
                contentLayout.addView(row_layout, params);
            }
        }

        // The count includes rows set GONE and any children the container has from its layout, so
        // a section with three children stays visible even if every row in it is hidden.
        if(messageLayout.getChildCount() <= 2){
            findViewById(R.id.message_alerts_parent).setVisibility(View.GONE);
        }

        if(massLayout.getChildCount() <= 2){
            findViewById(R.id.mass_alerts_parent).setVisibility(View.GONE);
        }

        if(contentLayout.getChildCount() <= 2){
            findViewById(R.id.content_update_parent).setVisibility(View.GONE);
        }


    }

    /**
     * Parses the feed URL with ChannelListParser. On an exception the old list is kept, and
     * GetChannelURL's empty-list check then handles it.
     */
    public void load(){

        ChannelListParser parser = new ChannelListParser(feed);

        try {
            PushChannelList = parser.parse();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @SuppressLint("StaticFieldLeak")
    public void GetChannelURL() {
        new AsyncTask<String, Integer, String>() {

            String result = "";

            ProgressBar pBar;

            String Url = "";

            @Override
            protected void onPreExecute() {

                // The hash and time are taken on the main thread in onPreExecute and fixed into
                // Url before doInBackground runs.
                Pair<String, Long> hashAndTime = APICoordinator.getInstance().getHashAndTime();

                long time = hashAndTime.second;

                String hash = hashAndTime.first;

                Url = "https://api.pushservice.example/apps/push/2/channels/list?appID="
                        + APICoordinator.getInstance().getAppID() + "&hash="
                        + hash + "&time="
                        + time;

                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                pBar.setProgress(values[0]);
            }

            @Override
            protected String doInBackground(String... params) {
                try {

                        // feed must be set before load(), which reads it.
                        feed = Url;
                        load();

                } catch (Exception e) {
                    e.printStackTrace();

                    result = e.toString();
                }

                // PUSH_PREFS defaults to true, so the first run auto-registers every channel
                // marked for it. The flag is cleared once all of them succeed. Later runs
                // restore each channel's registered flag from the cache instead.
                if(mAct.getPreferences().getBoolean("PUSH_PREFS", true)){

                    boolean allRegistered = true;
                    for (PushChannelItem item : PushChannelList) {
                            if (item.isAutoRegister()) {
                                // Each success sets the item's flag, which onPostExecute writes
                                // to the cache.
                                if (!RegChannel(item, true)) allRegistered = false;
                            }
                        }

                    if (allRegistered) {
                        mAct.getPreferences().edit().putBoolean("PUSH_PREFS", false).apply();
                    }

                }else{
                    try {
                        // An unchecked cast of whatever is cached under "push"/"channels". If
                        // nothing is cached, the copy throws, the catch swallows it, and the
                        // freshly parsed flags stay as they are.
                        ArrayList<PushChannelItem> pChannels = new ArrayList<>((ArrayList<PushChannelItem>)mAct.transactionCoordinator.load("push", "channels"));
                        for (PushChannelItem item : pChannels) {
                            for (PushChannelItem newItem : PushChannelList) {
                                // Keys are compared ignoring case, and every cached entry is
                                // checked against every new entry, so channels that only appear in
                                // the new list keep their parsed flag.
                                if (item.getChannelKey().equalsIgnoreCase(newItem.getChannelKey())) {
                                    newItem.setRegistered(item.isRegistered());
                                }
                            }
                        }
                    }catch(Exception e){e.printStackTrace();}
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                // An empty list, whether from a failed fetch or a failed parse, closes this screen
                // instead of showing empty sections.
                if (PushChannelList != null && !PushChannelList.isEmpty()) {
                    writeToCache(PushChannelList);
                    PopulateChannels();

                } else {
                    mAct.fragmentCoordinator.popBackStack(PushFragment.this);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}

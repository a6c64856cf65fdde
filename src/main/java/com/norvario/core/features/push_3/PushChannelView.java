/*
 * Shows one row for a push channel: its name, a registration switch, a sound preview button, a
 * lock icon for protected channels and a hidden PIN or password field. The constructor only
 * inflates and finds the views. refreshLayout must be called afterwards to fill them from item and
 * to attach the click listeners. Toggling the switch either sends a register or unregister request
 * through Push3Handler.registerChannel at once, or, for a protected channel not yet registered,
 * reveals the field and waits for the keyboard's Done action. channelVerify receives each outcome
 * and either redraws the row or sets the switch back to item's state.
 */
package com.norvario.core.features.push_3;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.models.PushChannelItem;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.model.PushChannelsRegisterDataChannelsItem;

public class PushChannelView extends LinearLayout implements TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener {
    LinearLayout channelLabel;
    ImageView soundButton;
    ImageView lockButton;
    EditText pinField;
    TextView channelName;
    Switch toggle;
    CoordinatorActivity activity;
    private SoundPool soundPool;

    /**
     * Sample id in soundPool for a custom sound. It stays null until the first playSound call
     * loads the sample, and that id is reused afterwards.
     */
    private Integer soundID;
    private boolean loaded = false;

    PushChannelItem item;

    /**
     * Receives the result of every registerChannel call from this row. On failure the switch is
     * set back to item's state, because the click already flipped it before the request ended.
     */
    FailableDelegate channelVerify = new FailableDelegate() {
        @Override
        public void onSuccess() {
            refreshLayout();
        }

        @Override
        public void onFailure() {
            toggle.setChecked(item.isRegistered());
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    };

    public PushChannelView(CoordinatorActivity act, SoundPool pool, PushChannelItem item) {
        super(act.getApplicationContext());
        LayoutInflater.from(getContext()).inflate(R.layout.push3_channel, this);
        this.activity = act;
        this.soundPool = pool;

        this.item = item;

        channelLabel = findViewById(R.id.label_channel);
        soundButton = findViewById(R.id.button_sound);
        lockButton = findViewById(R.id.button_lock);
        pinField = findViewById(R.id.edit_pin);
        channelName = findViewById(R.id.text_channel_name);
        toggle = findViewById(R.id.toggle);

        // Clicks stay off until refreshLayout sets a click listener, which makes the switch
        // clickable again.
        toggle.setClickable(false);

        pinField.setOnEditorActionListener(this);
        pinField.setOnFocusChangeListener(this);
    }

    public void refreshLayout() {
        channelName.setText(item.getName());
        this.setBackgroundColor(Color.WHITE);

        toggle.setChecked(item.isRegistered());

        pinField.setVisibility(GONE);
        soundButton.setVisibility(VISIBLE);

        // Only a protected, unregistered channel asks for a credential. Protection "pin" in any
        // case gives a numeric keyboard and a PIN hint; any other value gives a text keyboard and
        // a password hint.
        if (!StringUtil.isNullOrEmpty(item.getProtection()) && !item.isRegistered()) {
            pinField.setInputType(item.getProtection().equalsIgnoreCase("pin") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            pinField.setHint(item.getProtection().equalsIgnoreCase("pin") ? "Enter Pin" : "Enter Password");
        }

        if (!StringUtil.isNullOrEmpty(item.getProtection())) {
            lockButton.setVisibility(VISIBLE);
        }

        channelLabel.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        toggle.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done in the credential field always sends a register request (true) with the typed text.
        // Returning false leaves the action unconsumed for default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            PushChannelsRegisterDataChannelsItem data = generateRegisterData(true);
            Push3Handler.registerChannel(activity, data, item, channelVerify);

        }

        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_sound || id == R.id.label_channel) {
            playSound();
        } else if (id == R.id.toggle) {

            if (NetworkCoordinator.getInstance().checkInternet()) {
                // A protected channel being subscribed needs the credential first. The field takes
                // the place of the sound and lock buttons, and onEditorAction sends the request
                // after Done.
                if (!StringUtil.isNullOrEmpty(item.getProtection()) && !item.isRegistered()) {
                    pinField.setVisibility(VISIBLE);
                    soundButton.setVisibility(GONE);
                    lockButton.setVisibility(GONE);

                    pinField.requestFocus();
                } else {
                    // Every other case asks for the opposite of the current state; for example, a
                    // registered channel sends false to unregister.
                    PushChannelsRegisterDataChannelsItem data = generateRegisterData(!item.isRegistered());
                    Push3Handler.registerChannel(activity, data, item, channelVerify);
                }
            }else{
                // Offline, the switch is set back to item's state, since the click already toggled
                // it.
                toggle.setChecked(item.isRegistered());
                activity.displayToast("Error: No Internet!");
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // When the credential field loses focus it is hidden and the buttons return, so leaving
        // without Done sends no request.
        if (!b) {
            view.setVisibility(GONE);
            soundButton.setVisibility(VISIBLE);
            if (!StringUtil.isNullOrEmpty(item.getProtection())) {
                lockButton.setVisibility(VISIBLE);
            }
        }
    }

    private PushChannelsRegisterDataChannelsItem generateRegisterData(boolean value) {
        PushChannelsRegisterDataChannelsItem data = new PushChannelsRegisterDataChannelsItem();
        data.setChannelName(item.getId());
        // The field's text goes into every request, including unregister calls and unprotected
        // channels, where it may be empty.
        data.setPin(pinField.getText().toString());
        data.setIsRegistered(value);

        return data;
    }

    public void playSound() {
        Log.i("Test", "Playing " + item.getSound());

        AudioManager am = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        String message = "";

        if(currentVolume <= 1){
            message = "Your volume is low or muted";
        }

        // Sound names are matched ignoring case. "default" plays the system notification ringtone,
        // "Silent.mp3" only shows a toast, and any other name is a sample resolved through
        // Push3Handler.getAlertSound.
        if (item.getSound().equalsIgnoreCase("default")) {
            message = message + "\nUsing default notification sound.";

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
            r.play();
            // trim drops the leading newline when no volume warning came first, so "\nUsing
            // default notification sound." is shown as a single line.
            activity.displayToast(message.trim());
        } else if (item.getSound().equalsIgnoreCase("Silent.mp3")) {
            activity.displayToast("This channel has no sound.");
        } else {
            if (soundID == null) {
                soundID = soundPool.load(getContext(), Push3Handler.getAlertSound(item.getSound()), 1);
            }

            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                // Playback volume is the stream's share of its maximum; for example, 3 of 7 gives
                // about 0.43 on both sides.
                final float volume = actualVolume / maxVolume;

                if (soundPool.play(soundID, volume, volume, 1, 0, 1f) == 0) {
                    // The sample is still loading, so it plays once the load completes.
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                            // The listener replaces any earlier one on the shared pool. The id
                            // check skips loads of other samples, and status 0 skips failed loads.
                            if (soundID != null && sampleId == soundID && status == 0) {
                                pool.play(sampleId, volume, volume, 1, 0, 1f);
                            }
                        }
                    });
                }
                // On this path the toast appears only when the volume warning was set, and the
                // text is not trimmed.
                if(!StringUtil.isNullOrEmpty(message)){
                    activity.displayToast(message);
                }
            }

            Log.e("Test", "Played sound");
        }
    }
}

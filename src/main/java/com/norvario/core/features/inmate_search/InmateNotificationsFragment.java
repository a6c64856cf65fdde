/*
 * Collects and submits a registration for notifications about one inmate, passed in as "inmate"
 * together with an "apiKey". Three switches show or hide the email, call and text fields. A
 * language list is loaded asynchronously, and the user's pick is kept in the language field. On
 * submit every check runs, the failing fields are outlined in red and one alert lists all
 * messages. Only when all checks pass are the inmate's IDs, the PIN, the language code and the
 * switched-on channels posted, with the API key as a header, and a success response pops this
 * fragment off the back stack.
 */
package com.norvario.core.features.inmate_search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.InmateSearchNotification;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.InmateLanguageParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class InmateNotificationsFragment extends OCVFragment
{
    /**
     * Holds the chosen language as its display name and its code; it stays null until an item is
     * selected, and submit refuses to send while it is null.
     */
    Pair<String, String> language = null;

    @Override
    public void onViewInflated()
    {
        final OCVItem inmate = (OCVItem) arguments.get("inmate");
        // A new holder is made per inflation, and its fields are overwritten from the inputs on
        // each submit press, so earlier presses leave nothing behind.
        final InmateSearchNotification notification = new InmateSearchNotification();
        final SwitchCompat receiveEmails = findViewById(R.id.receive_email);
        final SwitchCompat receiveCalls = findViewById(R.id.receive_phone);
        final SwitchCompat receiveTexts = findViewById(R.id.receive_sms);

        // Turning a switch off only hides its field; whatever was typed there is kept but is
        // neither validated nor sent.
        receiveEmails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                InmateNotificationsFragment.this.findViewById(R.id.email_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        receiveCalls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                InmateNotificationsFragment.this.findViewById(R.id.phone_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        receiveTexts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                InmateNotificationsFragment.this.findViewById(R.id.sms_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        final EditText emailNotification = findViewById(R.id.email_field);
        final EditText phoneVoiceNotification = findViewById(R.id.phone_voice_field);
        final EditText phoneSMSNotification = findViewById(R.id.phone_sms_field);

        final EditText pin = findViewById(R.id.et_pin);
        final EditText pinVerify = findViewById(R.id.et_pin_verify);
        // The PIN fields' own backgrounds are saved so a corrected field can be restored to its
        // original look rather than to a fixed drawable.
        final Drawable pinBackground = pin.getBackground();
        final Drawable pinVerifyBackground = pinVerify.getBackground();

        TextView inmateName = findViewById(R.id.tv_inmate_name);
        inmateName.setText(inmate.getTitle());

        final AppCompatSpinner language = findViewById(R.id.language_spinner);

        // The spinner lists names in the order received; if a name repeats, the list shows it
        // twice but the map keeps only the last code for it.
        InmateLanguageParser.parse(new ReturnDelegate<Vector<Pair<String, String>>>() {
            @Override
            public void receive(Vector<Pair<String, String>> val)
            {
                ArrayList<String> terms = new ArrayList<>();
                final Map<String, String> termMap = new HashMap<>();

                for(Pair<String, String> kv : val)
                {
                    termMap.put(kv.first, kv.second);
                    terms.add(kv.first);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mAct, R.layout.spinner_item, terms);
                language.setAdapter(adapter);

                language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The name is read from the selected row's text, and its code is looked up in
                    // the map built above.
                    String s = ((TextView)view).getText().toString();

                    // The qualified name is needed because the local spinner variable is also
                    // called language and hides this field.
                    InmateNotificationsFragment.this.language = new Pair<>(s, termMap.get(s));
                } @Override public void onNothingSelected(AdapterView<?> parent) {} });
            }

            // On failure the spinner stays empty, so language stays null and any submit fails with
            // "No language selected".
            @Override public void error(String err) { mAct.displayToast("Unable to load languages, try again later."); }
        }, "https://cdn.example/files/vine-language-map.json");

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks do not stop at the first failure; each appends its line to
                // errorMessage, so for an invalid email and a 3-digit PIN the alert lists both.
                boolean error = false;
                String errorMessage = "";

                notification.setEmail(emailNotification.getText().toString().trim());
                notification.setPhoneVoice(phoneVoiceNotification.getText().toString().trim());
                notification.setPhoneSMS(phoneSMSNotification.getText().toString().trim());

                // The PINs are kept as typed, so a leading zero stays: "0123" has four digits. An
                // empty field fails the 4-digit check.
                notification.setPin(pin.getText().toString());
                notification.setPinVerify(pinVerify.getText().toString());

                // A field is only checked while its switch is on; otherwise its error label and
                // red outline are cleared, so an old error does not linger after the switch is
                // turned off.
                if(receiveEmails.isChecked() && !isEmailValid(notification.getEmail()))
                {
                    errorMessage += "Invalid Email\n";
                    error = true;
                    findViewById(R.id.invalid_email).setVisibility(View.VISIBLE);
                    findViewById(R.id.email_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                }
                else
                {
                    findViewById(R.id.invalid_email).setVisibility(View.GONE);
                    findViewById(R.id.email_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                }

                if(receiveCalls.isChecked() && !isPhoneValid(notification.getPhoneVoice()))
                {
                    errorMessage += "Invalid Phone Number (Call)\n";
                    error = true;
                    findViewById(R.id.invalid_number).setVisibility(View.VISIBLE);
                    findViewById(R.id.phone_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                }
                else
                {
                    findViewById(R.id.invalid_number).setVisibility(View.GONE);
                    findViewById(R.id.phone_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                }

                if(receiveTexts.isChecked() && !isPhoneValid(notification.getPhoneSMS()))
                {
                    errorMessage += "Invalid Phone Number (SMS)\n";
                    error = true;
                    findViewById(R.id.invalid_number_sms).setVisibility(View.VISIBLE);
                    findViewById(R.id.sms_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                }
                else
                {
                    findViewById(R.id.invalid_number_sms).setVisibility(View.GONE);
                    findViewById(R.id.sms_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                }

                // At least one channel has to be chosen, whatever the state of the other fields.
                if(!receiveCalls.isChecked() && !receiveEmails.isChecked() && !receiveTexts.isChecked())
                {
                    errorMessage += "You must select at least one notification type!\n";
                    error = true;
                }


                if(!isPinValid(notification))
                {
                    errorMessage += "Pin less than 4 characters long\n";
                    error = true;
                    pin.setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                }
                else
                {
                    pin.setBackground(pinBackground);
                }

                // The verify field is marked whenever the PINs differ or the main PIN fails its
                // length check. For PIN "12" typed twice, the PINs match, so only the length line
                // is added for the verify field, which is still outlined red.
                if(!notification.getPin().equals(notification.getPinVerify()) || !isPinValid(notification))
                {
                    errorMessage += (!notification.getPin().equals(notification.getPinVerify()) ? "Pins do not match\n" : "");
                    // An empty verify field is shorter than 4 digits and so gets this message.
                    errorMessage += (notification.getPinVerify().length() < 4 ? "Verification pin less than 4 digits long\n" : "");

                    error = true;
                    pinVerify.setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                }
                else
                {
                    pinVerify.setBackground(pinVerifyBackground);
                }

                if(InmateNotificationsFragment.this.language == null)
                {
                    errorMessage += "No language selected\n";
                    error = true;
                }

                if(error)
                {
                    // Nothing is sent while any check fails; the alert shows the collected lines
                    // after a fixed heading.
                    OCVDialog.createAlertDialog(mAct, "Error", "One or more problems were found when attempting to submit your form. Errors: \n" + errorMessage );
                }
                else
                {

                    // The PIN is sent as typed, and offender_id comes from
                    // getTwitID().
                    ArrayList<Pair<String, String>> formUrl = new ArrayList<>(Arrays.asList(
                            new Pair<>("site_refid", inmate.getSiteID()),
                            new Pair<>("agency_refid", inmate.getAgencyID()),
                            new Pair<>("pin", notification.getPin()),
                            new Pair<>("offender_id", inmate.getTwitID()),
                            new Pair<>("language_cd", InmateNotificationsFragment.this.language.second)
                    ));

                    // Channels are added only while their switch is on and the value is valid.
                    if(receiveTexts.isChecked() && isPhoneValid(notification.getPhoneSMS())) formUrl.add(new Pair<>("sms", notification.getPhoneSMS()));
                    // These pairs follow the five fixed ones in the order text, email, call; at
                    // this point every switched-on channel has already passed its check.
                    if(receiveEmails.isChecked() && isEmailValid(notification.getEmail())) formUrl.add(new Pair<>("email", notification.getEmail()));
                    if(receiveCalls.isChecked() && isPhoneValid(notification.getPhoneVoice())) formUrl.add(new Pair<>("phone", notification.getPhoneVoice()));

                    // The API key travels as the x-api-key header and the pairs as the form body;
                    // the delegate below handles the result.
                    mAct.apiCoordinator.POST("https://notifications.example/Prod/register", new ReturnDelegate<String>() {
                        @Override
                        public void receive(String val)
                        {
                            // The response is matched by substring, in this order: text containing
                            // "200" goes back, otherwise "404" means the inmate can no longer be
                            // registered, and anything else gets the generic message. A body
                            // containing both codes therefore counts as success.
                            if(val.contains("200")) {  mAct.fragmentCoordinator.popBackStack();  }
                            else if(val.contains("404"))
                            {
                                mAct.displayToast("Registration Failure. This inmate is no longer eligible for notification registration.");
                            }
                            else
                            {
                                mAct.displayToast("An unknown error occurred, try again later.");
                            }
                        }

                        @Override
                        public void error(String err)
                        {
                            // A request that fails outright leaves the form as it is, so the user
                            // can press submit again.
                            mAct.displayToast("An unknown error occurred, try again later.");
                        }
                    }, new Pair<>("x-api-key", (String) arguments.get("apiKey")), formUrl);
                }
            }
        });

    }

    @Override public void setLayoutID() { layoutID = R.layout.inmate_search_notifications; }
    @Override public void onClick(View v) {}

    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args)
    {
        InmateNotificationsFragment ret = new InmateNotificationsFragment();
        ret.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        ret.setArguments(bundle);
        return ret;
    }

    private boolean isEmailValid(CharSequence email)
    {
        // matches() requires the whole trimmed value to fit the email pattern, not just a part of
        // it.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isPhoneValid(CharSequence phone)
    {
        // The value has been trimmed, so leading or trailing spaces do not make a number fail; the
        // whole string must fit the phone pattern.
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Used both for the PIN field's own check and when deciding whether to mark the verify field.
     */
    private boolean isPinValid(InmateSearchNotification notification)
    {
        // The PIN is checked by length: "1234" and "0123" pass, "" and "123" fail. The field
        // takes digits only.
        return (notification.getPin().length() == 4);
    }
}

/*
 * Builds a developer feedback form and, on submit, passes this fragment with the entered name,
 * email, text, category label, star rating and the states of two switches to the API coordinator's
 * submitFeedback. A spinner listener keeps the chosen category in fields, and the rating bar's
 * star layers are recolored when the view is inflated.
 */
package com.norvario.core.features.settings;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatSpinner;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

import java.util.Arrays;
import java.util.Vector;

public class DevFeedbackFragment extends OCVFragment {

    private AppCompatSpinner type;
    /**
     * Category label sent on submit; it stays empty until the spinner reports a selection.
     */
    private String type_str = "";
    /**
     * Index of the selected category, -1 until the spinner reports one.
     */
    private int type_int = -1;
    private EditText name;
    private EditText email;
    private EditText information;
    private RatingBar rating;
    private Button submit;
    private Switch contact;
    private Switch log;

    public DevFeedbackFragment() {
        header = "Developer Feedback";
        setHash();
    }

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new DevFeedbackFragment();
        frag.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

    // instantiate the variables in the xml file to this java for use
    @Override
    public void onViewInflated() {

        type = findViewById(R.id.feedback_type);
        name = findViewById(R.id.feedback_name);
        email = findViewById(R.id.feedback_email);
        information = findViewById(R.id.feedback_information);
        rating = findViewById(R.id.feedback_rating);
        submit = findViewById(R.id.feedback_submit);
        contact = findViewById(R.id.feedback_switch);
        log = findViewById(R.id.feedback_log);

        try {
            // In a RatingBar's progress drawable, layers 2, 1 and 0 are the filled, secondary and
            // background stars, tinted here gold, light gray and dark gray; if the drawable is not
            // a LayerDrawable with these layers, the cast or lookup throws and the default look is
            // kept.
            LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            // Ignored
        }

        // The list order fixes the spinner positions, so position 1 stores "General Suggestions"
        // in type_str and 1 in type_int.
        final Vector<String> types = new Vector<>(Arrays.asList("Bug Report", "General Suggestions", "Compliments & Kudos"));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(mAct, R.layout.spinner_item, types);

        type.setAdapter(spinnerArrayAdapter);
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                type_int = position;
                type_str = types.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // submit the feedback
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every value is read at click time, so an empty field is sent as an empty string
                // and the rating as whatever the bar currently shows.
                mAct.apiCoordinator.submitFeedback(DevFeedbackFragment.this, name.getText().toString(), email.getText().toString(), information.getText().toString(), type_str, rating.getRating(), log.isChecked(), contact.isChecked());
            }
        });
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.dev_feedback_frag;
    }

    @Override
    public void onClick(View v) {

    }
}

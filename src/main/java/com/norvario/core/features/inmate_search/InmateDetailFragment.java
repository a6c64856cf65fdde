/*
 * Shows one inmate's record (photo carousel, name, HTML description, admit date) and lets the user
 * step through the list passed in with it. The "inmate" and "inmates" arguments drive everything.
 * The previous and next handlers replace "inmate" in the shared arguments map, update the toolbar
 * and rerun onViewInflated, which rebinds every view and listener for the new record. A text-size
 * slider writes the "textSize" preference that the description view reads on each pass. The
 * "subtype" argument decides which of the tip and notification buttons appear, and those buttons
 * open the form fragment or the notifications fragment with arguments taken from here.
 */
package com.norvario.core.features.inmate_search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CarouselView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class InmateDetailFragment extends OCVFragment
{
    @Override public void onViewInflated()
    {
        // Both values are read again on every rerun, so after a previous or next press this picks
        // up the record just stored under "inmate".
        final OCVItem inmate = (OCVItem) arguments.get("inmate");
        final Vector<OCVItem> inmates = (Vector<OCVItem>) arguments.get("inmates");

        TextView inmateName = findViewById(R.id.inmate_name);
        CarouselView carousel = findViewById(R.id.inmate_carousel);
        ArrayList<CarouselItem> list = new ArrayList<>();

        // Image and thumbnail lists are paired by index, so the thumbnail list must be at least as
        // long as the image list or get(i) throws; an empty image list gives an empty carousel.
        for (int i=0; i < inmate.getImageUrls().size(); i++)
        {
            list.add(new CarouselItem(inmate.getImageUrls().get(i), inmate.getThumbUrls().get(i)));
        }

        carousel.setList(list);

        inmateName.setText(inmate.getTitle());

        final WebView webView = findViewById(R.id.inmate_detail);
        // The stored size defaults to 14 when the slider has never been moved.
        webView.getSettings().setDefaultFontSize(mAct.getPreferences().getInt("textSize", 14));
        webView.setBackgroundColor(Color.TRANSPARENT);

        String data = inmate.getDescription();

        // The description is rendered as HTML with UTF-8 text and no history URL.
        webView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);

        RelativeLayout last = findViewById(R.id.last_container);
        RelativeLayout next = findViewById(R.id.next_container);

        // Previous/next wrap around the inmate list
        last.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            // Adding the size before subtracting keeps the sum from going negative: with 5 inmates
            // and the current one at index 0, (5 + 0 - 1) % 5 = 4, so previous goes to the last
            // record.
            arguments.put("inmate", inmates.get((inmates.size() + inmates.indexOf(inmate) -1) % inmates.size()));
            arguments.put("title", ((OCVItem) arguments.get("inmate")).getTitle());
            mAct.setToolbar(((OCVItem) arguments.get("inmate")).getTitle(), null);

            // Rerunning setup rebinds all views and replaces these listeners, so the inmate
            // captured by the new handlers is the one just chosen.
            onViewInflated();

        } });

        next.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            int nextIndex = (inmates.size() + inmates.indexOf(inmate) -1) % inmates.size();

            // With 5 inmates and the current one at index 4, (5 + 4 + 1) % 5 = 0, so next returns
            // to the first record.
            arguments.put("inmate", inmates.get((inmates.size() + inmates.indexOf(inmate) +1) % inmates.size()));
            arguments.put("title", ((OCVItem) arguments.get("inmate")).getTitle());
            mAct.setToolbar(((OCVItem) arguments.get("inmate")).getTitle(), null);

            onViewInflated();

        } });

        DiscreteSeekBar fontSlider = findViewById(R.id.font_slider);
        // The slider range of 12 to 36 bounds every size the handler below can store.
        fontSlider.setMin(12);
        fontSlider.setMax(36);
        fontSlider.setProgress(mAct.getPreferences().getInt("textSize", 14));
        fontSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Each change applies at once to the description and is saved with apply(), which
                // writes the preference in the background, so the next record and later visits use
                // the same size.
                webView.getSettings().setDefaultFontSize(progress);
                mAct.getPreferences().edit().putInt("textSize", progress).apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                //ignore
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                //ignore
            }
        });

        TextView dateText = findViewById(R.id.inmate_date);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // getDate() must return a value here; its time is shown as year-month-day in the device
        // locale.
        String date = sdf.format(inmate.getDate().getTime());
        dateText.setText("Admit Date: " + date);

        RelativeLayout poweredBy = findViewById(R.id.powered_by);
        mAct.updateBGToAppColor(findViewById(R.id.cv_notification));
        mAct.updateBGToAppColor(findViewById(R.id.cv_submit_tip));

        // The subtype argument must be present, since equals is called on it; a value other than
        // "0", "1" or "2" leaves both buttons as the layout defines them.
        if(arguments.get("subtype").equals("0"))
        {
            Button submitTip = findViewById(R.id.cv_submit_tip);
            submitTip.setText("Submit a Tip on " + inmate.getTitle());
            submitTip.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tip form gets the inmate's name both as its own argument and as the
                    // value to prefill into the field with ID "reportDetails".
                    mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("inmateName", inmate.getTitle()),
                            new SerialPair<>("form", arguments.get("form")),
                            new SerialPair<>("autofillFieldID", "reportDetails"),
                            new SerialPair<>("autofillFieldValue", inmate.getTitle())
                            )));
                }
            });

            Button notification = findViewById(R.id.cv_notification);
            notification.setVisibility(View.VISIBLE);
            notification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // These are substring matches: any status containing "OUT" or "TRANSFERRED"
                    // blocks registration and shows the denial alert instead.
                    if(inmate.getCustodyStatus().contains("TRANSFERRED") || inmate.getCustodyStatus().contains("OUT"))
                    {
                        OCVDialog.createAlertDialog(mAct, getResources().getString(R.string.deny_notifications_title), getResources().getString(R.string.deny_notifications_desc));
                    }
                    else
                    {
                        mAct.fragmentCoordinator.newFragment(InmateNotificationsFragment.newInstance(mAct, new OCVArgs(
                                new SerialPair<>("inmate", arguments.get("inmate")),
                                new SerialPair<>("apiKey",arguments.get("apiKey"))
                        )));
                    }
                }
            });

            // The click listener is still set, but with no form argument the tip button is hidden,
            // so the form is never opened without one.
            if(arguments.get("form") == null) {
                submitTip.setVisibility(View.GONE);
            }
        }

        if(arguments.get("subtype").equals("1") || arguments.get("subtype").equals("2"))
        {
            Button submitTip = findViewById(R.id.cv_submit_tip);
            submitTip.setText("Submit a Tip on " + inmate.getTitle());
            submitTip.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("inmateName", inmate.getTitle()),
                            new SerialPair<>("form", arguments.get("form")),
                            new SerialPair<>("autofillFieldID", "reportDetails"),
                            new SerialPair<>("autofillFieldValue", inmate.getTitle())
                    )));
                }
            });

            Button notification = findViewById(R.id.cv_notification);
            // Subtypes "1" and "2" never offer notification registration; only "1" also hides the
            // powered-by bar.
            notification.setVisibility(View.GONE);

            if(arguments.get("subtype").equals("1"))
            {
                poweredBy.setVisibility(View.GONE);
            }
            if(arguments.get("form") == null)
            {
                submitTip.setVisibility(View.GONE);
            }
        }

    }

    @Override public void setLayoutID() { layoutID = R.layout.inmate_detail; }
    @Override public void onClick(View v) {}

    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args)
    {
        // The coordinator activity is attached and the arguments are stored under "args" before
        // the fragment is returned to the caller.
        InmateDetailFragment ret = new InmateDetailFragment();
        ret.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        ret.setArguments(bundle);
        return ret;
    }


}

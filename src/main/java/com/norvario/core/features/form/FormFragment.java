/*
 * Loads a form definition by ID through FormParser, builds each of its sections as a
 * SectionController view, lets the user attach up to three images and posts everything as a
 * URL-encoded body. onViewInflated shows a spinner and starts the parse; on success bind adds an
 * optional alert, leader text, sections, footer and image panel, while an inactive form hides
 * submit and shows its inactive message. All controllers write into the one shared data map, which
 * onClick sends only after every controller's submit check passes. The POST runs through
 * networkCoordinator.runAsync, and its second delegate judges the collected response text.
 * preCache downloads a form into the "form" cache without showing it.
 */
package com.norvario.core.features.form;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.Form;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.Section;
import com.norvario.core.parsers.FormParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FormFragment extends OCVFragment {

    //UI Components
    private ScrollView scrollView;

    //Objects
    private Form form;
    /**
     * Answers shared by every SectionController; getQuery turns each entry into one key=value pair
     * of the POST body.
     */
    private Map<String, Object> data;
    /**
     * Attached images, shared by the image list adapter, the picker delegate and getQuery; final
     * so the anonymous classes can capture it.
     */
    final Vector<OCVImage> images = new Vector<>();
    /**
     * Controllers in the order their sections were added; submit validation walks this order and
     * stops at the first failure.
     */
    private ConcurrentLinkedQueue<SectionController> sectionControllers = new ConcurrentLinkedQueue<>();

    public FormFragment() {
        // The map is created here so it exists before bind hands it to the controllers.
        data = new HashMap<>();
    }

    @Override
    public void onViewInflated() {

        // The spinner stays until bind runs, or until the early return below when no form ID was
        // passed.
        mAct.startLoading();

        mAct.setToolbar("Form", null);

        // Without a "form" argument nothing is parsed and the layout is left empty.
        if (arguments == null || !arguments.containsKey("form")) {
            mAct.stopLoading();
            return;
        }

        FormParser.parse(new ReturnDelegate<Vector<Form>> (){
                @Override
                public void receive(Vector<Form> toReceive) {

                    // Only the first parsed form is used; a null or empty result goes to error,
                    // which leaves the screen and shows a snackbar.
                    if (toReceive == null || toReceive.size() == 0)
                        error("No content");
                    else {
                        form = toReceive.get(0);
                        bind();
                    }
                }

                @Override
                public void error(String toError) {
                    mAct.fragmentCoordinator.popBackStack(FormFragment.this);
                    mAct.displaySnackbar("We were unable to get a meaningful response from the web server. Check your internet connection or try again later.", null);
                }
            }, (String)arguments.get("form"));
    }

    private void bind() {
        mAct.stopLoading();

        scrollView = (ScrollView)findViewById(R.id.scroll_view_form);

        scrollView.setSmoothScrollingEnabled(true);
        LinearLayout sections = (LinearLayout) findViewById(R.id.form_sections);
        final Button submitButton = (Button) findViewById(R.id.form_submit);

        // The form title becomes this fragment's header in the toolbar.
        this.header = form.getTitle();
        mAct.setToolbar(this.header, this.subheader, null);

        if (!mAct.isNullOrEmpty(form.getAlertText())){

            // Any value other than 1 shows a plain alert; 1 adds a call button that dials through
            // the transaction coordinator.
            if (form.getAlert911() != 1) {

                OCVDialog.createAlertDialog(mAct, form.getAlertText());

            } else {

                OCVDialog.createAlertDialog(mAct, form.getAlertText(), "Call 911", "Dismiss", new Delegate() {
                    @Override
                    public void execute() {
                        mAct.transactionCoordinator.call("911");
                    }
                });
            }
        }

        // Only an active value of 1 builds the form; anything else takes the inactive branch
        // below.
        if (form.getActive() == 1) {

            if (sections != null) {
                if (!mAct.isNullOrEmpty(form.getLeaderText())) {
                    // Leader card: 20 sp centered black text on a rounded white background, with
                    // 20-pixel padding and margins in raw pixels, not dp.
                    TextView tv = new TextView(mAct);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    tv.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    tv.setTextColor(Color.BLACK);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(20, 20, 20, 20);

                    ((LinearLayout.LayoutParams)tv.getLayoutParams()).setMargins(20, 20, 20, 20);

                    tv.setText(form.getLeaderText());
                    sections.addView(tv);
                }

                for (final Section s : form.getSections()) {
                    SectionController sc;
                    // When an autofill field ID is passed, its ID and value go to every controller
                    // as a pair; the value may be null.
                    if (arguments.get("autofillFieldID") != null)
                        sc = new SectionController(mAct, s, data, new Pair<>((String) arguments.get("autofillFieldID"), (String) arguments.get("autofillFieldValue")));
                    else
                        sc = new SectionController(mAct, s, data);
                    // Each controller is both shown and queued, so submit validation covers every
                    // section on screen.
                    sections.addView(sc);
                    sectionControllers.add(sc);
                }

                if (!mAct.isNullOrEmpty(form.getFooterText())) {
                    TextView tv = new TextView(mAct);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    tv.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    tv.setTextColor(Color.BLACK);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(20, 20, 20, 20);

                    ((LinearLayout.LayoutParams)tv.getLayoutParams()).setMargins(20, 20, 20, 20);

                    tv.setText(form.getFooterText());
                    sections.addView(tv);
                }


                // Image upload section, limited to 3 images
                if (form.getImages() > 0) {
                    View v = LayoutInflater.from(mAct).inflate(R.layout.section_image, sections, false);

                    // A one-element array lets the anonymous classes change the image count while
                    // holding a final reference; it mirrors the size of images.
                    final int[] current = {0};

                    final TextView imagesUploaded = (TextView) v.findViewById(R.id.section_images_uploaded);
                    Button addImage = (Button) v.findViewById(R.id.upload_image_form);
                    final RecyclerView imgInfo = (RecyclerView) v.findViewById(R.id.image_list);

                    // The adapter is not stored; later code reaches it only through
                    // imgInfo.getAdapter().
                    new BaseAdapter<ImageViewHolder, OCVImage>(mAct, imgInfo, images, R.layout.image_remove){

                        @Override
                        protected ImageViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new ImageViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(final ImageViewHolder holder, OCVImage item, int position) {

                            Bitmap bmp = item.getBitmap();
                            holder.image.setImageBitmap(bmp);
                            holder.remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removing one of two images drops the count to 1 and the
                                    // label to "Images Uploaded: 1/3".
                                    images.remove(holder.getAdapterPosition());
                                    imagesUploaded.setText("Images Uploaded: " + --current[0] + "/3");
                                    imgInfo.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
                                }
                            });
                        }
                    };

                    final TextView finalTv = imagesUploaded;

                    final ReturnDelegate delegate = new ReturnDelegate<OCVImage>() {
                        @Override
                        public void receive(OCVImage toReceive) {

                            // contains relies on OCVImage equality, so an image already attached
                            // is ignored and the count is unchanged; otherwise a count of 1
                            // becomes 2 and the label reads "2/3".
                            if (!images.contains(toReceive)) {
                                String other = "Images Uploaded: " + ++current[0] + "/3";
                                images.add(toReceive);

                                imgInfo.getAdapter().notifyDataSetChanged();
                                finalTv.setText(other);
                            }
                        }

                        @Override
                        public void error(String toError) {
                            mAct.displaySnackbar("There was an error fetching the image. Try again.", null);
                        }
                    };

                    addImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Requests an image only while fewer than three are attached; the
                            // fourth tap shows a toast instead.
                            if (current[0] < 3)
                                mAct.transactionCoordinator.askForImage(delegate);
                            else
                                mAct.displayToast("You have reached the max number of images for this form.");
                        }
                    });
                    imagesUploaded.setText("Images Uploaded: " + current[0] + "/3");

                    sections.addView(v);
                }
            }

            if (submitButton != null) {
                // The fragment itself handles the click, and onClick checks for the form_submit
                // ID.
                submitButton.setOnClickListener(this);
            }
        } else {
            // Inactive forms get no submit button, and the dialog's delegate leaves the screen.
            submitButton.setVisibility(View.GONE);
            OCVDialog.createAlertDialog(mAct, form.getInactiveMessage(), new Delegate() {
                @Override
                public void execute() {
                    mAct.fragmentCoordinator.popBackStack();
                }
            });
        }
    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.form_frag;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.form_submit)
        {
                // Final so the background delegate can fill it and the completion delegate can
                // read it.
                final StringBuilder response = new StringBuilder();

                boolean ready = true;

                // The first section that fails its submit check scrolls to the top, shows a
                // snackbar and blocks sending.
                for (SectionController sc : sectionControllers)
                {
                    if (!sc.submit()) {
                        ready = false;
                        scrollView.smoothScrollTo(0, 0);
                        mAct.displaySnackbar("One or more required form options was not filled out. Fill out the highlighted fields and resubmit the form.", null);
                        break;
                    }
                }

                if (ready) {

                    // The first delegate does the network work and fills response; the second
                    // reads that text to decide which toast to show.
                    mAct.networkCoordinator.runAsync(null, new Delegate() {
                        @Override
                        public void execute() {

                            APICoordinator api = APICoordinator.getInstance();
                            // The app ID, hash and time from APICoordinator go into the submit
                            // URL's query string, next to the form ID from the arguments.
                            Pair<String, Long> auth = api.getHashAndTime();

                            String toURL = "https://api.myocv.com/forms/submit/" + api.getAppID() + "/" + arguments.get("form") + "?appID=" + api.getAppID() + "&hash=" + auth.first + "&time=" + auth.second;

                            URL url;
                            HttpURLConnection conn = null;
                            try {
                                url = new URL(toURL);

                                conn = (HttpURLConnection) url.openConnection();

                                conn.setRequestMethod("POST");
                                conn.setDoInput(true);
                                conn.setDoOutput(true);

                                // The body is the UTF-8 URL-encoded string from getQuery, and the
                                // writer is closed before the response is read.
                                OutputStream os = conn.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(os, "UTF-8"));
                                writer.write(getQuery(data));
                                writer.flush();
                                writer.close();
                                os.close();

                                // Reads the whole response body into one string without line
                                // breaks.
                                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                String line;
                                while ((line = br.readLine()) != null)
                                    response.append(line);
                                br.close();
                            } catch (Exception e) {
                                // Any failure is only logged; response stays empty or partial, so
                                // the completion delegate shows the unsuccessful toast.
                                OCVLog.e("OCV - POST Error", e.getMessage());
                            } finally {
                                if (conn != null)
                                    conn.disconnect();
                            }
                        }
                    }, new Delegate() {
                        @Override
                        public void execute() {
                            // Success means the quoted word success appears anywhere in the body;
                            // the JSON is not parsed.
                            if (response.toString().contains("\"success\"")) {
                                mAct.displayToast("Form Submitted Successfully");
                                mAct.fragmentCoordinator.popBackStack();
                            }
                            else
                                mAct.displayToast("Form Submission Unsuccessful");
                        }
                    });
                }
        }
    }

    /**
     * Builds key=value pairs joined by "&", each key and value UTF-8 URL-encoded, values through
     * toString; for example {"name": "A B"} gives name=A+B. Data entries come out in HashMap
     * order, which has no guaranteed sequence. Each image then adds an images[] entry, whose
     * brackets encode to %5B%5D, and a form with no data and no images gives an empty string.
     */
    private String getQuery(Map<String, Object> m) throws java.io.UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (String s : m.keySet()) {
            Pair<String, Object> p = new Pair<>(s, m.get(s));

            // The first flag puts "&" only between pairs, even when the first pair is an image.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(p.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(p.second.toString(), "UTF-8"));
        }

        // Add images
        for (OCVImage i : images) {
            // Images without base64 data are left out of the body.
            if (i.getB64Image() != null && !i.getB64Image().equals("")) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode("images[]", "UTF-8"));
                result.append("=");

                result.append(URLEncoder.encode(i.getB64Image(), "UTF-8"));
            }
        }

        return result.toString();
    }

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new FormFragment();
        frag.setCoordinatorAct(act);

        Bundle b = new Bundle();
        b.putSerializable("args", args);
        frag.setArguments(b);

        return frag;
    }

    /**
     * cacheKey is used as both the form ID and the cache key under "form". receive reads element
     * 0, and a null or empty result is reported through error.
     */
    public static void preCache(final CoordinatorActivity act, final String cacheKey, final ReturnDelegate<String> toReturn)
    {
        final String thisF = cacheKey;

        FormParser.parse(new ReturnDelegate<Vector<Form>>(){

            @Override
            public void receive(Vector<Form> toReceive) {
                if (toReceive == null || toReceive.size() == 0) {
                    error("No content");
                    return;
                }
                // The whole parsed vector is cached under "form" and cacheKey, the same ID that
                // was parsed.
                act.transactionCoordinator.cache("form", thisF, toReceive);
                toReturn.receive(toReceive.get(0).getTitle() + " finished downloading.");
            }

            @Override
            public void error(String toError) {
                // The message names the form ID and puts the parser's error on a new line.
                toReturn.error("Form ID: " + cacheKey + " was unable to be downloaded. \nError: " + toError);
            }
        }, thisF);
    }

    /**
     * Row for one attached image, showing its bitmap and a remove control.
     */
    private class ImageViewHolder extends BaseViewHolder
    {
        ImageView image;
        TextView remove;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            image = (ImageView)findViewById(R.id.view_image);
            remove = (TextView)findViewById(R.id.image_remove);
        }
    }
}

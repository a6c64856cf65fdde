/*
 * Shows one web page inside the fragment: the URL is read from the "link" entry of the inherited
 * arguments and loaded once the view is inflated. Navigation to http or https pages stays in the
 * same WebView, while links with any other scheme are sent out as ACTION_VIEW intents. The options
 * menu uses two different sources: open-in-browser reopens the starting link field, while share
 * sends whatever page the WebView is showing now. Instances are built through newInstance, which
 * attaches the coordinator activity and packs the arguments.
 */
package com.norvario.core.features.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

/**
 * A fragment that loads a webview.
 */
public class WebviewFragment extends OCVFragment {

    //region VARS -------------------------------------------------------------------

    /** Link to load in the webview */
    private String link;

    /** The webview itself */
    private WebView webView;

    //endregion

    //region OVERRIDES --------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the open and share items do not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewInflated() {
        webView = (WebView) findViewById(R.id.webview);

        // A missing link shows a toast and pops this fragment, but the method keeps running; link
        // stays unset and only the guarded load at the end depends on it.
        if(arguments.containsKey("link")){
            link = (String) arguments.get("link");
        } else{
            mAct.displayToast("No link provided. Try again later.");
            mAct.fragmentCoordinator.popBackStack(this);
        }

        // Returning true after loading the URL into this same view keeps every followed web link
        // inside the fragment; links with other schemes are handed to the app that handles them.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL without a scheme gives a null scheme here and falls through to being
                // loaded in this view.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // The link still counts as handled (true below), so the WebView never
                        // tries to render a scheme it cannot show.
                        Log.e("OCV - Webview", "No app to open link");
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript, DOM storage and script-opened windows are enabled for script-driven pages;
        // overview mode plus wide viewport fits the page width to the screen, and zoom works by
        // pinch only since the on-screen controls are hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if(!mAct.isNullOrEmpty(link)) {
            webView.loadUrl(link);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            final int defaultMenuColor;

            // The icon tint comes from the theme's foregroundColor attribute; resolveRefs set to
            // true follows references so data holds the final value.
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mAct.getTheme();
            theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
            defaultMenuColor = typedValue.data;

            MaterialMenuInflater.with(getContext())
                    .setDefaultColor(defaultMenuColor)
                    .inflate(R.menu.menu_webview, menu);

            // One listener serves both items and branches on the item id; returning false leaves
            // the click unconsumed so normal menu handling still runs.
            MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();

                    if (id == R.id.menu_webview_open_browser) {
                        openExternal();
                    }else if(id == R.id.menu_webview_share){
                        // Uses the page on screen now, which differs from the starting link once
                        // the user has navigated.
                        if(!mAct.isNullOrEmpty(webView.getUrl())) {
                            mAct.share(webView.getUrl());
                        }else{
                            mAct.displayToast("Nothing to share");
                        }
                    }

                    return false;
                }
            };

            menu.findItem(R.id.menu_webview_open_browser).setOnMenuItemClickListener(onMenuItemClickListener);
            menu.findItem(R.id.menu_webview_share).setOnMenuItemClickListener(onMenuItemClickListener);
        } catch (Exception exNoIcon) {
            Log.e("OCV - Layout Error", "Menu failed to inflate");
        }

    }

    @Override
    public void setLayoutID() {
        // The layout must contain R.id.webview, which onViewInflated casts to WebView.
        this.layoutID = R.layout.webview_frag;
    }

    @Override
    public void onClick(View view) {

    }

    //endregion

    //region METHODS ----------------------------------------------------------------

    public void openExternal(){
        // Opens the starting link, not the current page, in whichever app handles ACTION_VIEW.
        if(!mAct.isNullOrEmpty(link)) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(webIntent);
        }
    }

    //endregion

    //region STATIC -----------------------------------------------------------------

    /**
     * Command to get an instance of this fragment
     */
    public static BaseFragment newInstance(CoordinatorActivity coordAct, OCVArgs args){
        // The coordinator activity is set before the arguments, and the OCVArgs go under the
        // "args" key.
        BaseFragment newFrag = new WebviewFragment();
        newFrag.setCoordinatorAct(coordAct);

        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        newFrag.setArguments(arguments);

        return newFrag;
    }

    //endregion

}

/*
 * Shows one content item as a page: an image carousel, an HTML body in a WebView, an optional date
 * and time, a title and subtitle, a font-size slider, and share or form menu actions.
 * onViewInflated reads the fragment arguments. It then calls build, or goes straight to bind when
 * an item was passed in or restored. build fetches the item through PageParser or AboutParser and
 * falls back to the transactionCoordinator cache when the fetch fails. bind renders content,
 * caches it again under the "page" key, and, when an items list with more than one entry exists,
 * wires left and right to step through it. preCache fills the same cache ahead of time so build's
 * fallback can find an entry.
 */
package com.norvario.core.features.page;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.AboutParser;
import com.norvario.core.parsers.PageParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CarouselView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PageFragment extends OCVFragment {

    /**
     * The item currently rendered. It is set from arguments, saved state, a parser result, the
     * cache or prev/next navigation, and read by bind and the share action.
     */
    OCVItem content;

    CarouselView carouselView;
    TextView title, date;
    WebView webView;
    View left, right;

    /**
     * Optional sibling list from the "items" argument used for prev/next paging; bind finds
     * content in it with indexOf.
     */
    Vector<OCVItem> items;

    /**
     * Either flag turns on the date line in bind; showTime also adds the 12-hour time with AM/PM
     * to the pattern.
     */
    Boolean showDate = false, showTime = false;

    /**
     * Downloads a feed before it is shown and caches only its first parsed item. onFinish gets a
     * message naming that item's title, or an error with a fixed prefix. A null or empty result
     * goes through this delegate's own error method, so onFinish.error is called in that case too.
     */
    public static void preCache(CoordinatorActivity activity, String feed, ReturnDelegate<String> onFinish) {
        PageParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                if(items == null || items.size() == 0) {
                    error("Information was not parsed, but was meant to be displayed.");
                    return;
                }
                // The first item is cached under the same "page"/feed key that bind fills and the
                // fallback in build reads.
                activity.transactionCoordinator.cache("page", feed, items.get(0));
                onFinish.receive(items.get(0).getTitle() + " finished downloading.");
            }

            @Override
            public void error(String message) {
                onFinish.error("A page was unable to be downloaded. \nError: " + message);
            }
        }, feed);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mAct.getTheme();
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
        @ColorInt int color = typedValue.data;

        // The layout with a send action is used only when a non-empty formDetailID argument
        // exists; otherwise only share is offered, which is why menu_send is null-checked below.
        MaterialMenuInflater.with(getContext())
                .setDefaultColor(color)
                .inflate(arguments.get("formDetailID") != null && !arguments.get("formDetailID").equals("") ? R.menu.menu_page_form : R.menu.menu_basic_share, menu);

        menu.findItem(R.id.menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Nothing can be shared until build or bind has set content.
                if(content == null)
                    return false;
                // The HTML description is flattened to plain text for the share body.
                mAct.share(content.getTitle(),
                        Html.fromHtml(content.getDescription()).toString()
                );
                return false;
            }
        });

        if(menu.findItem(R.id.menu_send) != null)
            menu.findItem(R.id.menu_send).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Opens a form screen titled "Submission" whose form id is the formDetailID
                    // argument.
                    mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("title", "Submission"),
                            new SerialPair<>("form", arguments.get("formDetailID"))
                    )));
                    return false;
                }
            });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving content lets onCreate restore it, so the null test in onViewInflated fails and
        // bind runs without a new download.
        if(content != null)
            outState.putSerializable("content", content);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if(savedInstanceState != null) {
            // An "item" argument read later in onViewInflated replaces this restored value when
            // both are present.
            content = (OCVItem) savedInstanceState.getSerializable("content");
        }
    }

    @Override
    public void onViewInflated() {
        usesToolbar = true;
        webView = (WebView) findViewById(R.id.page_webview);
        carouselView = (CarouselView) findViewById(R.id.page_carousel);
        date = (TextView) findViewById(R.id.page_date);
        left = findViewById(R.id.page_left);
        right = findViewById(R.id.page_right);
        title = (TextView) findViewById(R.id.page_title);

        if (arguments != null) {
            if (arguments.containsKey("item"))
                content = (OCVItem) arguments.get("item");
            if (arguments.containsKey("showDate"))
                showDate = (Boolean) arguments.get("showDate");
            if (arguments.containsKey("showTime"))
                showTime = (Boolean) arguments.get("showTime");
            if (arguments.containsKey("title"))
                header = (String) arguments.get("title");
            // Without an items argument the header becomes "Loading", overriding any title set
            // just above, until bind replaces it with the title argument or the item's title.
            if (arguments.containsKey("items"))
                items = (Vector<OCVItem>) arguments.get("items");
            else {
                header = "Loading";
            }
        }

        try {
            // A fetch happens only when no item is present and a feed or about source is named;
            // otherwise bind runs. Any exception from either path, such as bind with a null
            // content, is only logged with the fixed message.
            if (content == null && arguments != null && (arguments.containsKey("feed") || arguments.containsKey("about")))
                build();
            else
                bind();
        } catch (Exception e) {
            OCVLog.e("OCV - Critical Error", "No feed associated with this page.");
        }
    }

    private void build() {
        // The loading state started here is ended by finishLoading at the end of bind.
        mAct.startLoading();

        // A null about argument selects the feed parser; any non-null value, even false, selects
        // AboutParser.
        if(arguments.get("about") == null)
            PageParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> items) {
                    // Only the first parsed item is shown; an empty result takes the same cache
                    // fallback as a download error.
                    if(items != null && items.size() > 0) {
                        content = items.get(0);
                        bind();
                    }
                    else
                        error("Information was not parsed, but was meant to be displayed.");
                }

                @Override
                public void error(String message) {
                    try {
                        // On failure the last cached copy is loaded under the key bind writes: the
                        // feed name, or "about" when there is no feed. If loading or binding
                        // throws, the original download message goes to showError.
                        content = (OCVItem) mAct.transactionCoordinator.load("page", arguments.get("feed") != null ? (String) arguments.get("feed") : "about");
                        bind();
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                    } catch (Exception e) {
                        showError(message);
                    }
                }
            }, (String) arguments.get("feed"));
        else
            AboutParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> items) {
                    if(items != null && items.size() > 0) {
                        content = items.get(0);
                        bind();
                    }
                    else
                        error("Information was not parsed, but was meant to be displayed.");
                }

                @Override
                public void error(String message) {
                    try {
                        // Same cache fallback as the feed branch; with no feed argument the key
                        // used is "about".
                        content = (OCVItem) mAct.transactionCoordinator.load("page", arguments.get("feed") != null ? (String) arguments.get("feed") : "about");
                        bind();
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                    } catch (Exception e) {
                        showError(message);
                    }
                }
            });
    }

    private void showError(String message) {
        // Tells the user, removes this fragment from the back stack and logs the underlying
        // message.
        mAct.displaySnackbar("There was an error loading the content. Try again later", null);
        mAct.fragmentCoordinator.popBackStack(this);
        OCVLog.e("OCV - Critical Error", message);
    }

    private void bind() {
        // Every bind caches the shown item again, so paging with left/right overwrites this feed's
        // cached entry with the neighbour item.
        if(arguments.get("feed") != null)
            mAct.transactionCoordinator.cache("page", (String) arguments.get("feed"), content);
        else
            mAct.transactionCoordinator.cache("page", "about", content);

        // The carousel is hidden when there are no full-size image URLs.
        if(content.getImageUrls() == null || content.getImageUrls().size() == 0)
            carouselView.setVisibility(View.GONE);
        else {
            carouselView.setVisibility(View.VISIBLE);
            Vector<CarouselItem> list = new Vector<>();
            // Pairs are built by position over the thumbnail list, and the image list is read at
            // the same position, so it needs at least as many entries as there are thumbnails.
            for(int h = 0; h < content.getThumbUrls().size(); h++) {
                String  thumblink = content.getThumbUrls().get(h);
                String imagelink = content.getImageUrls().get(h);
                list.add(new CarouselItem(imagelink, thumblink));
            }
            carouselView.setList(list);
        }

        // The description HTML is loaded with an empty base URL.
        webView.loadDataWithBaseURL("",
                content.getDescription(), "text/html", "utf-8", null);

        if(showDate || showTime) {
            // The pattern gives an unpadded month, a two-digit day and a four-digit year, then a
            // two-digit 12-hour time with AM/PM only when showTime is set.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "M/dd/yyyy" + (showTime ? " hh:mm aa" : ""),
                    Locale.getDefault());
            // A missing or unreadable date leaves the date view at its layout visibility and only
            // logs a warning.
            try {
                date.setText(simpleDateFormat.format(
                        content.getDate().getTime()
                ));
                date.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                OCVLog.d("OCV - Warning", "The post didn't have a proper date.");
            }
        }

        TextView subtitle = (TextView) findViewById(R.id.page_subtitle);
        if (arguments.get("extra") != null) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText((String) arguments.get("extra"));
        }

        // Font size comes from the saved textSize preference, 14 if never set; the slider below
        // writes the same key.
        webView.getSettings().setDefaultFontSize(mAct.getPreferences().getInt("textSize", 14));

        if(items != null && items.size() > 1) {
            // Neighbours wrap around at both ends of the list
            OCVItem prevItem = items.get(items.indexOf(content) - 1 >= 0 ? (items.indexOf(content) - 1) : items.size() - 1);
            OCVItem nextItem = items.get(items.indexOf(content) + 1 < items.size() ? Math.max((items.indexOf(content) + 1), 0) : 0);

            left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content = prevItem;
                        // The listener is removed before rebinding; bind then attaches a new one
                        // built from the new content's neighbours.
                        left.setOnClickListener(null);
                        bind();
                    }
                }
            );
            right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content = nextItem;
                        right.setOnClickListener(null);
                        bind();
                    }
                }
            );

        } else {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }

        DiscreteSeekBar seekBar = (DiscreteSeekBar) findViewById(R.id.font_slider);
        // The slider range is 12 to 36. Each change applies the size to the WebView at once and
        // stores it under textSize.
        seekBar.setMin(12);
        seekBar.setMax(36);
        seekBar.setProgress(mAct.getPreferences().getInt("textSize", 14));
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                webView.getSettings().setDefaultFontSize(value);
                mAct.getPreferences().edit().putInt("textSize", value).apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}
        });

        finishLoading();
        // A title argument wins over the item's own title, both for the header and for the
        // toolbar.
        header = arguments.containsKey("title") ? (String) arguments.get("title") : content.getTitle();
        mAct.setToolbar(arguments.containsKey("title") ? (String) arguments.get("title") : content.getTitle(), null);

        title.setText(content.getTitle());

        // On the about page the in-page title is hidden; the cast expects the about argument to be
        // a Boolean.
        if(arguments.get("about") != null && (boolean) arguments.get("about"))
            title.setVisibility(View.GONE);
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.page_frag;
    }

    @Override
    public void onClick(View v) {}

    /**
     * Wraps args in a Bundle under the "args" key and attaches the coordinator activity before the
     * fragment is returned.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment baseFragment = new PageFragment();
        baseFragment.setCoordinatorAct(act);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        baseFragment.setArguments(bundle);

        return baseFragment;
    }
}

/*
 * Builds the view tree for the first section of a manifest-driven screen and picks the layout from
 * the manifest's menu type string: a separated list, a searchable contacts list, grids of circle
 * tiles, a digest view, a tabbed multi-menu, or paged tile grids with a dot indicator. build sets
 * the section background, asks getMenu for the menu view, adds it to the section and lays a fading
 * white spinner over it. getMenu calls itself once for each multi-menu tab and passes that tab's
 * Menu, so that tab's colors, items and feed are used instead of the manifest's. Tile rows are
 * sized after layout by one-shot global layout listeners. These listeners share the cached section
 * size, label height and timing total kept in this object's fields, so that state carries across
 * every row and tab one builder creates.
 */
package com.norvario.manifest.builders;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.contacts.ContactsViewHolder;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DigestView;
import com.norvario.core.widget.ListBar;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WormDotsIndicator;
import com.norvario.manifest.R;
import com.norvario.manifest.models.DigestObject;
import com.norvario.manifest.models.Manifest;
import com.norvario.manifest.models.Menu;
import com.norvario.manifest.models.MultiMenuObject;
import com.norvario.manifest.models.TileMenuOptions;
import com.norvario.manifest.runners.ManifestActionRunner;
import com.norvario.manifest.runners.ManifestResourceRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import static net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.CONTENT_SAVE;
import static net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.EMAIL;
import static net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.GOOGLE_MAPS;
import static net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.MESSAGE;
import static net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.PHONE;
import static net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.PHONE_CLASSIC;
import static net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.SHARE_VARIANT;
import static net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.WEB;

public class SectionOneBuilder {
    /**
     * Feature list that the list and grid cases read when no page menu is passed. build fills it
     * from the manifest, and the tile case replaces it with a page menu's items. Any later build
     * on this object sees whichever list was stored last.
     */
    Vector<FeatureObject> items;
    /**
     * Set by build. getMenu has a parameter of the same name that shadows this field, so the row
     * listeners measure whatever container getMenu was given; for a tab page that is the page's
     * own FrameLayout.
     */
    FrameLayout section1;
    /**
     * Rows per section height, used for tile row sizing and for the page size of the paged grid.
     * Nothing in this class changes it, so a row is one third of the measured height and a pager
     * page holds rows times columns features.
     */
    int rows = 3;
    /**
     * Tiles per row, default 3. Only a type 5 tile menu overwrites it, from its options, and the
     * new value then holds for every later row, page and build on this object.
     */
    int columns = 3;
    /**
     * Section width in pixels, read lazily by the first row listener that finds it zero. Every
     * later row reuses that first nonzero measurement, including rows that belong to other tabs.
     */
    int measuredWidth = 0;
    /**
     * Section height in pixels, cached the same way as the width, and the base for every row
     * height calculation.
     */
    int measuredHeight = 0;
    /**
     * Vertical space reserved under each circle for its label. It is 1.2 times the first measured
     * circle_text height and is cached so that all circles share it; for example, a 50px label
     * gives 60.
     */
    int circleHeight = 0;
    /**
     * Running total in milliseconds of the time spent inside row sizing callbacks; the total is
     * logged after each callback.
     */
    long totalTime = 0;

    /**
     * Applies the manifest background color and optional background image to the section, builds
     * the menu through getMenu with no page menu, and then covers the menu with a spinner. The
     * returned view is the menu itself, not the section. The order of addView calls matters
     * because a FrameLayout draws its children in the order they were added: background image,
     * then menu, then spinner on top.
     */
    public View build(CoordinatorActivity mAct, FrameLayout section1, Manifest manifest) {
        // The type string selects the case in getMenu by exact match, so a value outside the
        // listed cases makes getMenu return null.
        String menuType = manifest.getMenuType();

        //region Setting Section 1
        this.section1 = section1;
        //endregion

        //region Setting Type
        items = manifest.getBuildObject().getOne();
        //endregion

        //region Setting Background Color
        if (!mAct.isNullOrEmpty(manifest.getBackgroundHex())) {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, so the hex
            // must be in a form it accepts, such as #RRGGBB or #AARRGGBB.
            this.section1.setBackgroundColor(Color.parseColor(manifest.getBackgroundHex()));
        }
        //endregion

        //region Setting Background Image
        if (!mAct.isNullOrEmpty(manifest.getBackgroundImageLink())) {
            // The image view fills the section and is added before the menu, so it sits underneath
            // the menu.
            ImageView backgroundImage = new ImageView(mAct);
            backgroundImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.section1.addView(backgroundImage);
            // Glide is given the application context, and SIZE_ORIGINAL asks for the image at its
            // full resolution rather than scaled to the view's measured size.
            Glide.with(mAct.getApplicationContext()).load(manifest.getBackgroundImageLink()).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into(backgroundImage);
            if (!mAct.isNullOrEmpty(manifest.getBackgroundImageAlpha())) {
                // The alpha text is parsed with Float.valueOf, so it must be numeric, such as 0.5;
                // any other text throws NumberFormatException out of build.
                backgroundImage.setAlpha(Float.valueOf(manifest.getBackgroundImageAlpha()));
            }
            if (!mAct.isNullOrEmpty(manifest.getBackgroundScaleType())) {
                // The scale type name is lowercased first, so FIT_XY and fit_xy both match. An
                // unrecognised name leaves the ImageView's default scale type in place.
                switch (manifest.getBackgroundScaleType().toLowerCase()) {
                    case "fit_xy":
                        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case "fit_center":
                        backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "center_crop":
                        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                }
            } else {
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        //endregion

        View view = getMenu(mAct, section1, manifest, menuType, null);
        // Adding the menu after the background image and before the spinner keeps it in the middle
        // layer of the section.
        section1.addView(view);

        //region SPINNER PLACEHOLDER
        ProgressBar bar = new ProgressBar(mAct);
        // The spinner fills the whole section with a white background and 100dp padding on each
        // side, so it covers the menu until it fades.
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.setPadding(mAct.getDP(100), mAct.getDP(100), mAct.getDP(100), mAct.getDP(100));
        bar.setBackgroundColor(Color.WHITE);
        // After 2000 ms the spinner animates to alpha 0. It is not removed, so it stays in the
        // hierarchy as the top child, fully transparent. new Handler() binds to the calling
        // thread's Looper, so build must run on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bar.animate().alpha(0).start();
            }
        }, 2000);
        section1.addView(bar);
        //endregion

        return view;
    }

    /**
     * Returns the view for one menu type. _menu is null for the top-level menu and holds a tab's
     * Menu when the multi-menu pager calls in; in that case the tab's items, colors, feed and tile
     * options are used. Types 1, 2, 5, 8 and 9 share the scrolling tile grid, and 7 and 10 share
     * the paged grid. Any other string, and type 4 when _menu is given, reaches the final return
     * null.
     */
    private View getMenu(CoordinatorActivity mAct, FrameLayout section1, Manifest manifest, String menuType, Menu _menu) {
        switch (menuType) {
            case "0": {
                ScrollView scrollView = new ScrollView(mAct);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout innerLayout = new LinearLayout(mAct);
                innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                innerLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(innerLayout);
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setScrollBarFadeDuration(0);
                // A page menu supplies its own items; otherwise the shared items field from build
                // is used. This local shadows the field for the rest of this case.
                Vector<FeatureObject> items = _menu != null ? _menu.getItems() : this.items;
                for (FeatureObject feature : items) {
                    ListBar listBar;
                    // Each feature becomes one ListBar, chosen in this order: a remote image URL,
                    // then a bundled icon looked up by name through ManifestResourceRunner, then
                    // title only. For a page menu, both color arguments are the feature's text hex
                    // if it is set, else the menu's text hex. Top-level rows use the manifest's
                    // button text hex and button hex instead.
                    if (!mAct.isNullOrEmpty(feature.getImageURL()))
                        innerLayout.addView(listBar = new ListBar(mAct, feature.getTitle(), feature
                                .getImageURL(), _menu != null ? !mAct.isNullOrEmpty(feature.getTextHex()) ? feature.getTextHex() : _menu.getTextHex() : manifest.getButtonTextHex(),
                                _menu != null ? !mAct.isNullOrEmpty(feature.getTextHex()) ? feature.getTextHex() : _menu.getTextHex() : manifest.getButtonHex(), new Delegate() {
                                    @Override
                                    public void execute() {
                                        // Tapping the row passes the manifest and this feature to
                                        // ManifestActionRunner.runFeature.
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                    }
                                }, manifest.isListMenuShowIndicator()));
                    else if (!mAct.isNullOrEmpty(feature.getImage()))
                        innerLayout.addView(listBar = new ListBar(mAct, feature.getTitle(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()),
                                _menu != null ? !mAct.isNullOrEmpty(feature.getTextHex()) ? feature.getTextHex() : _menu.getTextHex() : manifest.getButtonTextHex(),
                                _menu != null ? !mAct.isNullOrEmpty(feature.getTextHex()) ? feature.getTextHex() : _menu.getTextHex() : manifest.getButtonHex(), new Delegate() {
                            @Override
                            public void execute() {
                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                            }
                        }, manifest.isListMenuShowIndicator()));
                    else {
                        listBar = new ListBar(mAct, feature.getTitle(),
                                _menu != null ? !mAct.isNullOrEmpty(feature.getTextHex()) ? feature.getTextHex() : _menu.getTextHex() : manifest.getButtonTextHex(),
                                _menu != null ? !mAct.isNullOrEmpty(feature.getTextHex()) ? feature.getTextHex() : _menu.getTextHex() : manifest.getButtonHex(), new Delegate() {
                            @Override
                            public void execute() {
                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                            }
                        }, manifest.isListMenuShowIndicator());
                        innerLayout.addView(listBar);
                    }

                    // A 2dp separator follows every row, including the last. Its color is the type
                    // 0 separator hex or, if that is empty, the manifest's primary hex; either
                    // must be text Color.parseColor can read.
                    View view = new View(mAct);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(2)));
                    if (!mAct.isNullOrEmpty(manifest.getType0SeparatorHex())) {
                        view.setBackgroundColor(Color.parseColor(manifest.getType0SeparatorHex()));
                    } else {
                        view.setBackgroundColor(Color.parseColor(manifest.getPrimaryHex()));
                    }
                    innerLayout.addView(view);
                }
                return scrollView;
            }
            // Builds a searchable contacts list with pull to refresh. The inflated search layout
            // and the SwipeRefreshLayout wrapping the RecyclerView are stacked vertically in llv.
            case "12":
                LinearLayout llv = new LinearLayout(mAct);
                llv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                llv.setOrientation(LinearLayout.VERTICAL);
                View v = LayoutInflater.from(mAct).inflate(R.layout.search, llv, true);
                mAct.updateBGToAppColor(v.findViewById(R.id.searchBar));
                // The search bar is given the app color and then hidden. The text watcher added
                // below stays attached to its EditText while the bar is hidden.
                v.findViewById(R.id.searchBar).setVisibility(View.GONE);
                EditText search = v.findViewById(R.id.search);
                final SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(mAct);
                refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                llv.addView(refreshLayout);
                RecyclerView contacts = new RecyclerView(mAct);
                contacts.setVerticalFadingEdgeEnabled(true);
                contacts.setVerticalScrollBarEnabled(true);
                contacts.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                refreshLayout.addView(contacts);
                // The adapter starts with this empty list, and the parse callbacks replace its
                // contents through setItems.
                final Vector<OCVItem> contactsList = new Vector<>();
                contacts.setLayoutManager(new LinearLayoutManager(mAct));
                BaseAdapter<ContactsViewHolder, OCVItem> contactsAdapter = new BaseAdapter<ContactsViewHolder, OCVItem>(mAct, contacts, contactsList, com.norvario.core.R.layout.contacts_item) {
                    @Override
                    protected boolean inFilter(OCVItem item, String filter) {
                        // An item matches when the filter is a substring of any of these nine
                        // fields after each is lowercased; the text watcher has already lowercased
                        // the filter. toLowerCase is called on each getter's result directly, so
                        // each getter must return a non-null string.
                        return item.getTitle().toLowerCase().contains(filter) ||
                                item.getJobTitle().toLowerCase().contains(filter) ||
                                item.getDescription().toLowerCase().contains(filter) ||
                                item.getAddress().toLowerCase().contains(filter) ||
                                item.getEmail().toLowerCase().contains(filter) ||
                                item.getPhone().toLowerCase().contains(filter) ||
                                item.getSecondaryPhone().toLowerCase().contains(filter) ||
                                item.getFaxNumber().toLowerCase().contains(filter) ||
                                item.getUrl().toLowerCase().contains(filter);
                    }

                    @Override
                    protected ContactsViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                        // View type 0 inflates a contact row and type 1 a section header. Any
                        // other value makes this factory return null.
                        switch (viewType) {
                            case 0:
                                return new ContactsViewHolder(inflate(com.norvario.core.R.layout.contacts_item, parent), viewType);
                            case 1:
                                return new ContactsViewHolder(inflate(com.norvario.core.R.layout.contacts_header, parent), viewType);
                        }
                        return null;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // The view type is each item's contact type, so the feed decides which
                        // rows are headers.
                        return items.get(position).getContactType();
                    }

                    @Override
                    public void onBind(ContactsViewHolder holder, OCVItem obj, final int position) {
                        int contactType = getItemViewType(position);

                        // view type 1 is a section header
                        if (contactType == 1) {
                            // Header rows take the app color as their background and then go
                            // through the same bind steps as contact rows.
                            mAct.updateBGToAppColor(holder.itemView.findViewById(com.norvario.core.R.id.contacts_header));
                        }

                        holder.title.setText(obj.getTitle());
                        // Add Contact and Share Contact are always appended, so the dialog starts
                        // with two slots and each present address, email, phone, secondary phone
                        // or website adds one; each phone adds one more for Text when
                        // forceContactTextOption is on. With forceContactTextOption off, a contact with an
                        // email and a phone gets 4 slots, in this order: Email, Call, Add Contact,
                        // Share Contact.
                        int numClicks = 2;
                        try {
                            // On every bind, each optional field is set to VISIBLE or GONE.
                            // RecyclerView reuses holders, and without this a row would keep views
                            // from the contact it showed before.
                            if (!mAct.isNullOrEmpty(obj.getJobTitle())) {
                                holder.jobTitle.setText(obj.getJobTitle());
                                holder.jobTitle.setVisibility(View.VISIBLE);
                            } else {
                                holder.jobTitle.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(obj.getDescription())) {
                                holder.description.setText(obj.getDescription());
                                holder.description.setVisibility(View.VISIBLE);
                            } else {
                                holder.description.setVisibility(View.GONE);
                            }

                            boolean hasAddress = false;
                            if (!mAct.isNullOrEmpty(obj.getAddress())) {
                                hasAddress = true;
                                numClicks++;
                                holder.address.setText(obj.getAddress());
                                holder.address.setVisibility(View.VISIBLE);
                            } else {
                                holder.address.setVisibility(View.GONE);
                            }

                            boolean hasEmail = false;
                            if (!mAct.isNullOrEmpty(obj.getEmail())) {
                                hasEmail = true;
                                numClicks++;
                                holder.email.setText(obj.getEmail());
                                holder.email.setVisibility(View.VISIBLE);
                            } else {
                                holder.email.setVisibility(View.GONE);
                            }

                            boolean hasPhone = false;
                            if (!mAct.isNullOrEmpty(obj.getPhone())) {
                                hasPhone = true;
                                numClicks++;
                                // With forceContactTextOption on, a phone reserves a second slot
                                // for Text. The same resource is read again when the array is
                                // filled, and the two reads must agree because the array is sized
                                // from this count.
                                if (mAct.getResources().getBoolean(com.norvario.core.R.bool.forceContactTextOption)) numClicks++;
                                holder.phone.setText(obj.getPhone());
                                holder.phone.setVisibility(View.VISIBLE);
                            } else {
                                holder.phone.setVisibility(View.GONE);
                            }

                            boolean hasSecondaryPhone = false;
                            if (!mAct.isNullOrEmpty(obj.getSecondaryPhone())) {
                                hasSecondaryPhone = true;
                                numClicks++;
                                if (mAct.getResources().getBoolean(com.norvario.core.R.bool.forceContactTextOption)) numClicks++;
                                holder.secondaryPhone.setText(obj.getSecondaryPhone());
                                holder.secondaryPhone.setVisibility(View.VISIBLE);
                            } else {
                                holder.secondaryPhone.setVisibility(View.GONE);
                            }

                            // The fax number is shown as "Fax: " followed by the number but adds
                            // no dialog action, so it does not change numClicks.
                            if (!mAct.isNullOrEmpty(obj.getFaxNumber())) {
                                String faxText = "Fax: " + obj.getFaxNumber();
                                holder.fax.setText(faxText);
                                holder.fax.setVisibility(View.VISIBLE);
                            } else {
                                holder.fax.setVisibility(View.GONE);
                            }

                            //region WEBSITE
                            boolean hasUrl = false;
                            if (!mAct.isNullOrEmpty(obj.getUrl())) {
                                hasUrl = true;
                                numClicks++;
                                holder.website.setText(mAct.getResources().getBoolean(com.norvario.core.R.bool.obfuscateContactWebsiteName) ? "Website" : obj.getUrl());
                                holder.website.setVisibility(View.VISIBLE);
                            } else {
                                holder.website.setVisibility(View.GONE);
                            }
                            //endregion

                            //region IMAGE
                            if (null != obj.getImageUrls() && obj.getImageUrls().size() > 0) {
                                Glide.with(mAct.getApplicationContext()).load(obj.getImageUrls().get(0)).into(holder.image);
                                holder.image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        OCVDialog.createImageDialog(mAct, obj.getImageUrls().get(0));
                                    }
                                });
                                holder.itemView.findViewById(com.norvario.core.R.id.circle_contact_bg).setVisibility(View.VISIBLE);
                            } else {
                                holder.itemView.findViewById(com.norvario.core.R.id.circle_contact_bg).setVisibility(View.GONE);
                            }
                            //endregion

                            if (!mAct.isNullOrEmpty(obj.getAddress()) ||
                                    !mAct.isNullOrEmpty(obj.getEmail()) ||
                                    !mAct.isNullOrEmpty(obj.getPhone()) ||
                                    !mAct.isNullOrEmpty(obj.getSecondaryPhone()) ||
                                    !mAct.isNullOrEmpty(obj.getUrl())) {
                                //region INITIALIZING THE ITEM ARRAY SIZE
                                DialogItem[] dialogItems = new DialogItem[numClicks];
                                // x is the next free slot. Slots are filled in a fixed order:
                                // directions, email, call, text, secondary call, secondary text,
                                // website, Add Contact, Share Contact. For example, an address and
                                // one phone with forceContactTextOption on give numClicks 2 + 1 +
                                // 2 = 5 and the order Get Directions, Call, Text, Add Contact,
                                // Share Contact. A contact with no address, email, phone,
                                // secondary phone or URL skips this block, so no click listener is
                                // set for it.
                                int x = 0;
                                //endregion

                                //region ADDRESS
                                if (hasAddress) {
                                    // Directions are requested with the address text as stored on
                                    // the contact.
                                    dialogItems[x++] = new DialogItem("Get Directions", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.getDirections(obj.getAddress());
                                        }
                                    }, MaterialDrawableBuilder
                                            .with(mAct)
                                            .setIcon(GOOGLE_MAPS)
                                            .setColor(Color.BLACK)
                                            .build());
                                }
                                //endregion

                                //region EMAIL
                                if (hasEmail) {
                                    dialogItems[x++] = new DialogItem("Email", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.email(obj.getEmail());
                                        }
                                    }, MaterialDrawableBuilder
                                            .with(mAct)
                                            .setIcon(EMAIL)
                                            .setColor(Color.BLACK)
                                            .build());
                                }
                                //endregion

                                //region PHONE
                                if (hasPhone) {
                                    dialogItems[x++] = new DialogItem("Call", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.call(obj.getPhone());
                                        }
                                    }, MaterialDrawableBuilder
                                            .with(mAct)
                                            .setIcon(PHONE_CLASSIC)
                                            .setColor(Color.BLACK)
                                            .build());

                                    if (mAct.getResources().getBoolean(com.norvario.core.R.bool.forceContactTextOption)) {
                                        dialogItems[x++] = new DialogItem("Text", new Delegate() {
                                            @Override
                                            public void execute() {
                                                // Text sends an empty message body to a one-element
                                                // recipient list holding the primary phone. The
                                                // secondary-phone Text below does the same with the
                                                // secondary number.
                                                mAct.transactionCoordinator.sendTextMessage("", new ArrayList(Arrays.asList(obj.getPhone())));
                                            }
                                        }, MaterialDrawableBuilder
                                                .with(mAct)
                                                .setIcon(MESSAGE)
                                                .setColor(Color.BLACK)
                                                .build());
                                    }
                                }
                                //endregion

                                //region SECONDARY PHONE
                                if (hasSecondaryPhone) {
                                    dialogItems[x++] = new DialogItem("Call Secondary Phone", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.call(obj.getSecondaryPhone());
                                        }
                                    }, MaterialDrawableBuilder
                                            .with(mAct)
                                            .setIcon(PHONE)
                                            .setColor(Color.BLACK)
                                            .build());

                                    if (mAct.getResources().getBoolean(com.norvario.core.R.bool.forceContactTextOption)) {
                                        dialogItems[x++] = new DialogItem("Text", new Delegate() {
                                            @Override
                                            public void execute() {
                                                mAct.transactionCoordinator.sendTextMessage("", new ArrayList(Arrays.asList(obj.getSecondaryPhone())));
                                            }
                                        }, MaterialDrawableBuilder
                                                .with(mAct)
                                                .setIcon(MESSAGE)
                                                .setColor(Color.BLACK)
                                                .build());
                                    }
                                }
                                //endregion

                                //region ADDING WEBSITE
                                if (hasUrl) {
                                    dialogItems[x++] = new DialogItem("Visit Website", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.openLink(obj.getUrl());
                                        }
                                    }, MaterialDrawableBuilder
                                            .with(mAct)
                                            .setIcon(WEB)
                                            .setColor(Color.BLACK)
                                            .build());
                                }
                                //endregion

                                //region ADDING CONTACT
                                dialogItems[x++] = new DialogItem("Add Contact", new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.transactionCoordinator.addContact(obj);
                                    }
                                }, MaterialDrawableBuilder
                                        .with(mAct)
                                        .setIcon(CONTENT_SAVE)
                                        .setColor(Color.BLACK)
                                        .build());
                                //endregion

                                //region SHARE
                                dialogItems[x] = new DialogItem("Share Contact", new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.transactionCoordinator.shareContact(obj);
                                    }
                                }, MaterialDrawableBuilder
                                        .with(mAct)
                                        .setIcon(SHARE_VARIANT)
                                        .setColor(Color.BLACK)
                                        .build());
                                //endregion

                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is titled with the contact's title and shows
                                        // the dialogItems array built during this bind, on every
                                        // tap.
                                        OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair("title", obj.getTitle())), dialogItems);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Any exception thrown during the bind is logged with a fixed message.
                            // The steps after the failing one do not run, so those views keep
                            // whatever the holder showed before.
                            OCVLog.d("OCV - Generic Bind Error", "Error binding data");
                        }
                    }
                };

                search.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        // The filter text is lowercased before it reaches inFilter, which compares
                        // it with lowercased fields, so the search ignores case.
                        contactsAdapter.filter(text.toLowerCase());
                    }
                });

                // Pulling to refresh parses the same feed again. A result replaces the adapter's
                // items, and a result or an error both stop the refresh spinner; on error the old
                // items stay.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                            @Override
                            public void receive(Vector<OCVItem> result) {
                                contactsAdapter.setItems(result);
                                refreshLayout.setRefreshing(false);
                            }
                            @Override
                            public void error(String message) {
                                refreshLayout.setRefreshing(false);
                            }
                        }, _menu != null ? _menu.getFeed() : null);
                    }
                });
                // The refresh spinner is turned on before the first parse and stays on until
                // receive or error turns it off.
                refreshLayout.setRefreshing(true);
                // Only a multi-menu page has a feed. The top-level menu has none, so its parse
                // fails and the list stays empty.
                ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> result) {
                        contactsAdapter.setItems(result);
                        refreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void error(String message) {
                        refreshLayout.setRefreshing(false);
                    }
                }, _menu != null ? _menu.getFeed() : null);

                return llv;
            case "1":
            case "2":
            case "5":
            case "8":
            case "9": {
                // A page menu's tile options are copied into a new TileMenuOptions through an
                // instance initializer on an anonymous subclass. The top-level menu uses the
                // manifest's options object directly.
                final TileMenuOptions menuOptions = _menu != null ? new TileMenuOptions(){{
                    this.setCellEvenHex(_menu.getCellEvenHex());
                    this.setCellOddHex(_menu.getCellOddHex());
                    this.setCellHex(_menu.getCellHex());
                    this.setLineHex(_menu.getLineHex());
                    this.setNumberOfColumns(_menu.getNumberOfTileColumns());
                    this.setShouldCheckerboard(_menu.isShouldCheckerboard());
                    this.setShouldShowLines(_menu.isShouldShowLines());
                }} : manifest.getTileMenuOptions();
                // A page menu's items replace the shared items field here. The loop below reads
                // the field, so this grid and any later build on this object use the page's list.
                if (_menu != null)
                    items = _menu.getItems();
                try {
                    // Only type 5 reads its column count from the options. If parsing fails, the
                    // error is logged and columns keeps its previous value, which is 3 on a new
                    // builder.
                    if(menuType.equals("5"))
                        columns = Integer.parseInt(menuOptions.getNumberOfColumns());
                } catch (Exception ex) {
                    OCVLog.d("OCV - Error", "Tile # of columns is not a valid number");
                }
                // Rows are stacked in a vertical LinearLayout inside a ScrollView whose scrollbar
                // never fades, so a grid taller than the section scrolls.
                ScrollView scrollView = new ScrollView(mAct);
                LinearLayout innerLayout = new LinearLayout(mAct);
                innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                innerLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(innerLayout);
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setScrollBarFadeDuration(0);
                LinearLayout currentRow = new LinearLayout(mAct);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                currentRow.setGravity(Gravity.CENTER);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);

                // Each row registers a global layout listener that removes itself on its first
                // call, so sizing runs once per row, after the container has been measured. The
                // container size is not known while the views are still being built.
                final LinearLayout finalRow = currentRow;
                currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        long internalTime = System.currentTimeMillis();
                        finalRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The first listener to run caches the container size in the shared
                        // fields, and later rows reuse it.
                        if (measuredHeight == 0) measuredHeight = section1.getMeasuredHeight();
                        if (measuredWidth == 0) measuredWidth = section1.getMeasuredWidth();
                        // A row gets a third of the section height when that is at least 100dp,
                        // and exactly 100dp otherwise. For example, with an 1800px section at
                        // density 3, 600px is at least 300px, so the row is 600px high.
                        if (measuredHeight / rows >= mAct.getDP(100)) {
                            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)finalRow.getLayoutParams();
                            p.height = measuredHeight / rows;
                            finalRow.setLayoutParams(p);
                            for (int i = 0; i < finalRow.getChildCount(); i++) {
                                View view = finalRow.getChildAt(i);
                                if (view instanceof CircleView) {
                                    View frameLayout = view.findViewById(R.id.circle);
                                    ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                                    if (circleHeight == 0) {
                                        circleHeight = (int)(view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                    }

                                    // Each circle is a square limited by two values: the row
                                    // height minus the label allowance, and the column width.
                                    // Continuing the example with a 1080px width, 3 columns and a
                                    // 60px allowance: min(600 - 60, 360) = 360px, with 360 / 9 =
                                    // 40px of padding on each side.
                                    int circleSize = Math.min(p.height - circleHeight, measuredWidth / columns);
                                    lp.height = circleSize;
                                    lp.width = circleSize;
                                    frameLayout = view.findViewById(R.id.circle);
                                    int padding = circleSize / 9;
                                    frameLayout.setPadding(padding, padding, padding, padding);
                                }
                            }
                        } else {
                            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)finalRow.getLayoutParams();
                            p.height = mAct.getDP(100);
                            finalRow.setLayoutParams(p);
                            for (int i = 0; i < finalRow.getChildCount(); i++) {
                                View view = finalRow.getChildAt(i);
                                if (view instanceof CircleView) {
                                    View frameLayout = view.findViewById(R.id.circle);
                                    ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                                    if (circleHeight == 0) {
                                        circleHeight = (int)(view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                    }

                                    int circleSize = Math.min(p.height - circleHeight, measuredWidth / columns);
                                    lp.height = circleSize;
                                    lp.width = circleSize;
                                    frameLayout = view.findViewById(R.id.circle);
                                    int padding = circleSize / 9;
                                    frameLayout.setPadding(padding, padding, padding, padding);
                                }
                            }
                        }
                        // This callback's elapsed time is added to the shared total, and the new
                        // total is logged.
                        totalTime += (System.currentTimeMillis() - internalTime);
                        OCVLog.d("OCV - Information", String.valueOf(totalTime));
                    }
                });

                // The weight sum equals columns, and every cell has weight 1 and width 0. Each
                // cell is therefore one column wide even in a short last row, and CENTER gravity
                // centers that row's cells.
                currentRow.setWeightSum(columns);
                int tableColumnCount = 0;
                int rowPosition = 0;
                int columnPosition = 0;
                // Features are dealt into rows. When the counter passes columns, the current row
                // is added and a new one starts with its own listener, the counter resets to 1 and
                // the column position resets to 0. Seven features with 3 columns give rows of 3, 3
                // and 1.
                for (final FeatureObject feature : items) {
                    tableColumnCount++;

                    if (tableColumnCount > columns) {
                        rowPosition++;
                        innerLayout.addView(currentRow);
                        currentRow = new LinearLayout(mAct);
                        currentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                        currentRow.setWeightSum(columns);
                        currentRow.setGravity(Gravity.CENTER);
                        final LinearLayout nextRow = currentRow;
                        // Later rows use the same sizing rules as the first row, each through its
                        // own one-shot listener.
                        currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                long internalTime = System.currentTimeMillis();
                                nextRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (measuredHeight == 0) measuredHeight = section1.getMeasuredHeight();
                                if (measuredWidth == 0) measuredWidth = section1.getMeasuredWidth();

                                if (measuredHeight / rows >= mAct.getDP(100)) {
                                    nextRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)nextRow.getLayoutParams();
                                    p.height = measuredHeight / rows;
                                    nextRow.setLayoutParams(p);
                                    for (int i = 0; i < nextRow.getChildCount(); i++) {
                                        View view = nextRow.getChildAt(i);
                                        if (view instanceof CircleView) {
                                            View frameLayout = view.findViewById(R.id.circle);
                                            ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                                            if (circleHeight == 0) {
                                                circleHeight = (int)(view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                            }

                                            int circleSize = Math.min(p.height - circleHeight, measuredWidth / columns);
                                            lp.height = circleSize;
                                            lp.width = circleSize;
                                            frameLayout = view.findViewById(R.id.circle);
                                            int padding = circleSize / 9;
                                            frameLayout.setPadding(padding, padding, padding, padding);
                                        }
                                    }
                                } else {
                                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)nextRow.getLayoutParams();
                                    p.height = mAct.getDP(100);
                                    nextRow.setLayoutParams(p);
                                    for (int i = 0; i < nextRow.getChildCount(); i++) {
                                        View view = nextRow.getChildAt(i);
                                        if (view instanceof CircleView) {
                                            View frameLayout = view.findViewById(R.id.circle);
                                            ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                                            if (circleHeight == 0) {
                                                circleHeight = (int)(view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                            }

                                            int circleSize = Math.min(p.height - circleHeight, measuredWidth / columns);
                                            lp.height = circleSize;
                                            lp.width = circleSize;
                                            frameLayout = view.findViewById(R.id.circle);
                                            int padding = circleSize / 9;
                                            frameLayout.setPadding(padding, padding, padding, padding);
                                        }
                                    }
                                }
                                totalTime += (System.currentTimeMillis() - internalTime);
                                OCVLog.d("OCV - Information", String.valueOf(totalTime));
                            }
                        });
                        tableColumnCount = 1;
                        columnPosition = 0;
                    }
                    // After the split above the counter is always between 1 and columns, so this
                    // branch runs for every feature.
                    if (tableColumnCount <= columns) {
                        columnPosition++;
                        boolean backgroundExists = false;
                        if (menuType.equals("5")) {
                            // For type 5, beFull in the options makes every tile show its image as
                            // a full background, loaded below.
                            backgroundExists = menuOptions.isBeFull();
                        }
                        CircleView circleView;
                        // A tile uses the remote image URL when present, and otherwise a bundled
                        // icon looked up by name. The circle color is the page menu's circle hex
                        // or the manifest button hex. The text color is the feature's text hex or
                        // else the manifest button text hex, even inside a page menu.
                        if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                            circleView = new CircleView(mAct, feature.getTitle(), (_menu != null ? _menu.getCircleHex() : manifest.getButtonHex()),
                                    mAct.isNullOrEmpty(feature.getTextHex()) ? manifest.getButtonTextHex() : feature.getTextHex(), feature.getImageURL(), new Delegate() {
                                @Override
                                public void execute() {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                }
                            }, menuType.equals("1") || menuType.equals("9"), menuType.equals("9"), feature.getBackgroundHex());
                        } else {
                            circleView = new CircleView(mAct, feature.getTitle(), (_menu != null ? _menu.getCircleHex() : manifest.getButtonHex()),
                                    mAct.isNullOrEmpty(feature.getTextHex()) ? manifest.getButtonTextHex() : feature.getTextHex(),
                                    ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), new Delegate() {
                                @Override
                                public void execute() {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                }
                            }, menuType.equals("1") || menuType.equals("9"), menuType.equals("9"), feature.getBackgroundHex());
                        }

                        if (menuType.equals("5")) {
                            //region ONLY FOR TYPE 5!
                            int cellBackground;
                            int cellBackground_alternate;
                            // Separate even and odd colors are used when both are set. Otherwise
                            // both use the single cell color, and with checkerboarding on the
                            // alpha byte is replaced: the mask keeps the RGB bits and ORs in 0x59
                            // (89 of 255) for one color and 0xDA (218 of 255) for the other.
                            if (!mAct.isNullOrEmpty(menuOptions.getCellEvenHex()) && !mAct.isNullOrEmpty(menuOptions.getCellOddHex())) {
                                cellBackground = Color.parseColor(menuOptions.getCellEvenHex());
                                cellBackground_alternate = Color.parseColor(menuOptions.getCellOddHex());
                            } else {
                                cellBackground = Color.parseColor(menuOptions.getCellHex());
                                cellBackground_alternate = Color.parseColor(menuOptions.getCellHex());
                                if (menuOptions.isShouldCheckerboard()) {
                                    cellBackground = (cellBackground & 0x00FFFFFF) | 0x59000000;
                                    cellBackground_alternate = (cellBackground_alternate & 0x00FFFFFF) | 0xDA000000;
                                }
                            }
                            // A cell whose row and column parity match takes the alternate color.
                            // rowPosition starts at 0 and columnPosition at 1, so in the first row
                            // the first cell takes cellBackground and the second takes the
                            // alternate; the next row starts the other way.
                            if ((rowPosition % 2 == 0 && columnPosition % 2 == 0) || (rowPosition % 2 != 0 && columnPosition % 2 != 0)) {
                                circleView.setBackgroundColor(cellBackground_alternate);
                            } else {
                                circleView.setBackgroundColor(cellBackground);
                            }
                            // A full image is loaded at its original size into the circle's
                            // background ImageView, and the foreground is hidden. The image comes
                            // from getImageURL even when the tile was built from a bundled icon.
                            if (backgroundExists || feature.isFullImage()) {
                                Glide.with(mAct.getApplicationContext()).load(feature.getImageURL()).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into((ImageView) circleView.findViewById(R.id.circle_background));
                                circleView.hideForeground();
                            }
                            //endregion
                        }
                        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        circleView.setLayoutParams(viewParams);
                        // With tile gaps on for a type 5 page menu, outer edges get 6dp margins
                        // and inner edges 4dp. The last row index is (items.size() - 1) / columns;
                        // for example, 7 items in 3 columns give 2. The right edge checks
                        // tableColumnCount == columns, so the last cell of a short row gets 4dp.
                        if (menuType.equals("5") && _menu != null && _menu.useTileGap()) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) circleView.getLayoutParams();
                            params.setMargins(mAct.getDP(tableColumnCount == 1 ? 6 : 4),
                                    mAct.getDP(rowPosition == 0 ? 6 : 4),
                                    mAct.getDP(tableColumnCount == columns ? 6 : 4),
                                    mAct.getDP(rowPosition == (items.size() - 1) / columns ? 6 : 4)
                            );
                        }
                        currentRow.addView(circleView);
                    }
                }
                // The last row is added after the loop whether or not it is full; with no
                // features, an empty row is added.
                innerLayout.addView(currentRow);
                return scrollView;
            }
            case "3":
                // The digest view takes its cell styling from the manifest's digest object, and a
                // page menu supplies the separator color and secondary EID instead. The tag is
                // "digest" followed by the EID, or just "digest" when the EID is null; for
                // example, EID A1 gives digestA1.
                DigestObject digestObject = manifest.getDigestObject();
                if (_menu != null)
                    return new DigestView(mAct, digestObject.getType(), digestObject.getCellHex(), digestObject.getCellAlpha(), digestObject.getCellTextHex(), _menu.getSeparatorHex(), _menu.getDigestSecondaryEID()){{this.setTag("digest" + (_menu.getDigestSecondaryEID() != null ? _menu.getDigestSecondaryEID() : ""));}};
                else
                    return new DigestView(mAct, digestObject.getType(), digestObject.getCellHex(), digestObject.getCellAlpha(), digestObject.getCellTextHex(), digestObject.getSeparatorHex(), digestObject.getSecondaryEID()){{this.setTag("digest" + (digestObject.getSecondaryEID() != null ? digestObject.getSecondaryEID() : ""));}};
            case "4":
                // The tabbed multi-menu is built only at the top level. When a page menu is
                // passed, this case breaks and getMenu returns null.
                if (_menu == null) {
                    final MultiMenuObject multi = manifest.getMultiMenu();
                    LinearLayout lv = new LinearLayout(mAct);
                    lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    lv.setOrientation(LinearLayout.VERTICAL);
                    ViewPager viewPager = new ViewPager(mAct);
                    // The tab bar is inflated without a parent, given a fixed 40dp height, and
                    // stacked above the pager in a vertical layout.
                    final TabLayout tabLayout = (TabLayout) LayoutInflater.from(mAct).inflate(R.layout.tab_layout, null, false);
                    tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAct.getDP(40)));
                    lv.addView(tabLayout);
                    lv.addView(viewPager);
                    // Without a multi-menu object, the layout is returned holding an unstyled tab
                    // bar and a pager with no adapter.
                    if (multi != null) {
                        // Unselected tab text uses the text hex, and the selected tab uses the
                        // selector hex, which also colors the indicator.
                        tabLayout.setTabTextColors(Color.parseColor(multi.getTextHex()), Color.parseColor(multi.getSelectorHex()));
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(multi.getSelectorHex()));
                        tabLayout.setBackground(new ColorDrawable(Color.parseColor(multi.getBackgroundHex())));

                        // More than four menus make the tabs scrollable; four or fewer keep the
                        // TabLayout's default mode.
                        if (multi.getMenus().size() > 4) {
                           tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        }


                        viewPager.setTag("multiMenu");
                        viewPager.setAdapter(new PagerAdapter() {

                            @Override
                            public int getCount() {
                                // There is one page per menu in the multi-menu list.
                                return multi.getMenus().size();
                            }

                            @Override
                            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                                return view == object;
                            }

                            @Override
                            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                                container.removeView((View) object);
                            }

                            @NonNull
                            @Override
                            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                                // Each page is a FrameLayout layered in this order: background
                                // color, background image, optional slider, and then the page's
                                // menu built by a recursive getMenu call.
                                FrameLayout frameLayout = new FrameLayout(mAct);
                                ImageView backgroundImage = new ImageView(mAct);
                                try {
                                    // A missing or unreadable page background color is caught and
                                    // ignored, which leaves the frame uncolored.
                                    frameLayout.setBackgroundColor(Color.parseColor(multi.getMenus().get(position).getBackgroundHex()));
                                } catch (Exception ex) {

                                }
                                Glide.with(mAct.getApplicationContext())
                                        .load(multi.getMenus().get(position).getBackgroundImageLink())
                                        .into(backgroundImage);
                                // The scale type comes from the top-level manifest, not from the
                                // page, so all pages share it.
                                if (!mAct.isNullOrEmpty(manifest.getBackgroundScaleType())) {
                                    switch (manifest.getBackgroundScaleType().toLowerCase()) {
                                        case "fit_xy":
                                            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                            break;
                                        case "fit_center":
                                            backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            break;
                                        case "center_crop":
                                            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            break;
                                    }
                                } else {
                                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                                try {
                                    // Failures to parse the alpha are also swallowed, which leaves
                                    // the image at full opacity.
                                    backgroundImage.setAlpha(Float.valueOf(multi.getMenus().get(position).getBackgroundImageAlpha()));
                                } catch (Exception ex) {

                                }
                                frameLayout.addView(backgroundImage);

                                // A slider is added only when the page has one with at least one
                                // image. Its delay is read as whole seconds and multiplied by
                                // 1000, so 5 becomes 5000 ms, and its alpha is parsed as a float.
                                // These two parses have no try block, so unreadable text throws
                                // out of instantiateItem.
                                if (multi.getMenus().get(position).getBackgroundSlider() != null && multi.getMenus().get(position).getBackgroundSlider().getImages() != null && multi.getMenus().get(position).getBackgroundSlider().getImages().size() > 0) {
                                    Slider slider = new Slider(mAct, multi.getMenus().get(position).getBackgroundSlider().getImages(), ImageView.ScaleType.FIT_CENTER, Integer.parseInt(multi.getMenus().get(position).getBackgroundSlider().getDelay()) * 1000);
                                    slider.setAlpha(Float.parseFloat(multi.getMenus().get(position).getBackgroundSlider().getAlpha()));
                                    frameLayout.addView(slider);
                                }

                                // The page's own type and Menu are passed in, so the inner build
                                // uses the page's items, colors and feed, and its row listeners
                                // measure this frame.
                                frameLayout.addView(getMenu(mAct, frameLayout, manifest, multi.getMenus().get(position).getType(), multi.getMenus().get(position)));
                                container.addView(frameLayout);
                                return frameLayout;
                            }

                            @Nullable
                            @Override
                            public CharSequence getPageTitle(int position) {
                                return multi.getMenus().get(position).getTitle();
                            }
                        });
                        // The offscreen limit is one less than the menu count, so every page is
                        // kept once built instead of being destroyed and rebuilt; for example, 4
                        // menus give a limit of 3. ViewPager raises values below 1 to 1.
                        viewPager.setOffscreenPageLimit(multi.getMenus().size() - 1);
                        // setupWithViewPager creates one tab per page, titled with getPageTitle.
                        tabLayout.setupWithViewPager(viewPager);
                    }
                    return lv;
                }
                break;
            case "7":
            case "10": {
                // In the paged grid, features are cut into pages of rows times columns tiles, and
                // every page is built up front. A worm dots indicator at the bottom follows the
                // current page.
                ViewPager viewPager = new ViewPager(mAct);
                viewPager.setLayoutParams(new ViewPager.LayoutParams());
                ArrayList<ViewGroup> layouts = new ArrayList<>();
                // a is the first index of each page and advances by a full page or by what
                // remains. For example, 20 features at 3 by 3 give pages starting at 0 and 9 with
                // 9 tiles each, and a page at 18 with 2. With no features, no pages are built.
                for (int a =0; a < items.size(); a = a + Math.min(columns * rows, items.size() - a)) {
                    ViewGroup p = new LinearLayout(mAct);
                    p.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((LinearLayout)p).setOrientation(LinearLayout.VERTICAL);
                    LinearLayout currentRow = new LinearLayout(mAct);
                    currentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    currentRow.setGravity(Gravity.CENTER);
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    final LinearLayout finalCurrentRow = currentRow;
                    // Both branches of this listener size a page's first row to measuredHeight /
                    // rows; only later rows fall back to 100dp.
                    currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            long internalTime = System.currentTimeMillis();
                            finalCurrentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (measuredHeight == 0) measuredHeight = section1.getMeasuredHeight();
                            if (measuredWidth == 0) measuredWidth = section1.getMeasuredWidth();
                            if (measuredHeight / rows >= mAct.getDP(0)) {
                                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)finalCurrentRow.getLayoutParams();
                                p.height = measuredHeight / rows;
                                finalCurrentRow.setLayoutParams(p);
                                for (int i = 0; i < finalCurrentRow.getChildCount(); i++) {
                                    View view = finalCurrentRow.getChildAt(i);
                                    if (view instanceof CircleView) {
                                        View frameLayout = view.findViewById(R.id.circle);
                                        ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                                        if (circleHeight == 0) {
                                            circleHeight = (int)(view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                        }

                                        int circleSize = Math.min(p.height - circleHeight, measuredWidth / columns);
                                        lp.height = circleSize;
                                        lp.width = circleSize;
                                        frameLayout = view.findViewById(R.id.circle);
                                        int padding = circleSize / 9;
                                        frameLayout.setPadding(padding, padding, padding, padding);
                                    }
                                }
                            } else {
                                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)finalCurrentRow.getLayoutParams();
                                p.height = measuredHeight / rows;
                                finalCurrentRow.setLayoutParams(p);
                                for (int i = 0; i < finalCurrentRow.getChildCount(); i++) {
                                    View view = finalCurrentRow.getChildAt(i);
                                    if (view instanceof CircleView) {
                                        View frameLayout = view.findViewById(R.id.circle);
                                        ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                                        if (circleHeight == 0) {
                                            circleHeight = (int)(view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                        }

                                        int circleSize = Math.min(p.height - circleHeight, measuredWidth / columns);
                                        lp.height = circleSize;
                                        lp.width = circleSize;
                                        frameLayout = view.findViewById(R.id.circle);
                                        int padding = circleSize / 9;
                                        frameLayout.setPadding(padding, padding, padding, padding);
                                    }
                                }
                            }
                            totalTime += (System.currentTimeMillis() - internalTime);
                            OCVLog.d("OCV - Information", String.valueOf(totalTime));
                        }
                    });
                    currentRow.setWeightSum(columns);
                    int tableColumnCount = 0;
                    // x covers this page's slice, from a up to a plus the page size, and the
                    // column counter splits that slice into rows the same way as in the tile grid.
                    for(int x = a; x < Math.min(columns * rows, items.size() - a) + a; x++) {
                        final FeatureObject feature = items.get(x);
                        tableColumnCount++;
                        if (tableColumnCount > columns) {
                            p.addView(currentRow);
                            currentRow = new LinearLayout(mAct);
                            currentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            currentRow.setOrientation(LinearLayout.HORIZONTAL);
                            currentRow.setWeightSum(columns);
                            currentRow.setGravity(Gravity.CENTER);
                            final LinearLayout finalCurrentRow1 = currentRow;
                            currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    long internalTime = System.currentTimeMillis();
                                    finalCurrentRow1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    if (measuredHeight == 0) measuredHeight = section1.getMeasuredHeight();
                                    if (measuredWidth == 0) measuredWidth = section1.getMeasuredWidth();
                                    if (measuredHeight / rows >= mAct.getDP(100)) {
                                        finalCurrentRow1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)finalCurrentRow1.getLayoutParams();
                                        // When a third of the height is at least 100dp, later rows
                                        // of a page are sized as the section height minus 24dp,
                                        // divided by rows. For 1800px at density 3 that is (1800 -
                                        // 72) / 3 = 576px.
                                        p.height = (measuredHeight - mAct.getDP(24)) / rows;
                                        finalCurrentRow1.setLayoutParams(p);
                                        for (int i = 0; i < finalCurrentRow1.getChildCount(); i++) {
                                            View view = finalCurrentRow1.getChildAt(i);
                                            if (view instanceof CircleView) {
                                                View frameLayout = view.findViewById(R.id.circle);
                                                ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                                                if (circleHeight == 0) {
                                                    circleHeight = (int)(view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                                }

                                                int circleSize = Math.min(p.height - circleHeight, measuredWidth / columns);
                                                lp.height = circleSize;
                                                lp.width = circleSize;
                                                frameLayout = view.findViewById(R.id.circle);
                                                int padding = circleSize / 9;
                                                frameLayout.setPadding(padding, padding, padding, padding);
                                            }
                                        }
                                    } else {
                                        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)finalCurrentRow1.getLayoutParams();
                                        p.height = mAct.getDP(100);
                                        finalCurrentRow1.setLayoutParams(p);
                                        for (int i = 0; i < finalCurrentRow1.getChildCount(); i++) {
                                            View view = finalCurrentRow1.getChildAt(i);
                                            if (view instanceof CircleView) {
                                                View frameLayout = view.findViewById(R.id.circle);
                                                ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                                                if (circleHeight == 0) {
                                                    circleHeight = (int)(view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                                }

                                                int circleSize = Math.min(p.height - circleHeight, measuredWidth / columns);
                                                lp.height = circleSize;
                                                lp.width = circleSize;
                                                frameLayout = view.findViewById(R.id.circle);
                                                int padding = circleSize / 9;
                                                frameLayout.setPadding(padding, padding, padding, padding);
                                            }
                                        }
                                    }
                                    totalTime += (System.currentTimeMillis() - internalTime);
                                    OCVLog.d("OCV - Information", String.valueOf(totalTime));
                                }
                            });

                            tableColumnCount = 1;
                        }
                        if (tableColumnCount <= columns) {
                            CircleView circleView;
                            // Here an empty image name selects the constructor that takes the
                            // image URL, and a named image selects the bundled icon. The first
                            // flag is set only for type 7, and the circle color is always the
                            // manifest button hex.
                            if (mAct.isNullOrEmpty(feature.getImage())) {
                                circleView = new CircleView(mAct, feature.getTitle(), manifest.getButtonHex(),
                                        mAct.isNullOrEmpty(feature.getTextHex()) ? manifest.getButtonTextHex() : feature.getTextHex(), feature.getImageURL(), new Delegate() {
                                    @Override
                                    public void execute() {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                    }
                                }, menuType.equals("7"), menuType.equals("9"), feature.getBackgroundHex());
                            } else {
                                circleView = new CircleView(mAct, feature.getTitle(), manifest.getButtonHex(),
                                        mAct.isNullOrEmpty(feature.getTextHex()) ? manifest.getButtonTextHex() : feature.getTextHex(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), new Delegate() {
                                    @Override
                                    public void execute() {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                    }
                                }, menuType.equals("7"), menuType.equals("9"), feature.getBackgroundHex());
                            }
                            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            circleView.setLayoutParams(viewParams);
                            currentRow.addView(circleView);
                        }
                    }
                    p.addView(currentRow);
                    layouts.add(p);
                }
                // Pages are prebuilt and kept in layouts, so instantiateItem only attaches a page
                // and destroyItem only detaches it; the same view is shown again when the page
                // returns.
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return layouts.size();
                    }

                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull ViewGroup container, int position) {
                        ViewGroup view = layouts.get(position);
                        container.addView(view);
                        return view;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View)object);
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                        return view == object;
                    }
                });
                // The pager fills a RelativeLayout, so the indicator can be placed over its bottom
                // center.
                RelativeLayout relativeLayout = new RelativeLayout(mAct);
                relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                relativeLayout.addView(viewPager);

                // Create the page indicator
                WormDotsIndicator dotsIndicator = new WormDotsIndicator(mAct);
                // The indicator dots use the manifest button hex, the same color as the tiles'
                // circles.
                dotsIndicator.setPointsColor(Color.parseColor(manifest.getButtonHex()));
                RelativeLayout.LayoutParams dotsParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                dotsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                dotsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The bottom padding of 20 is in pixels, not dp.
                dotsIndicator.setPadding(0, 0, 0, 20);
                dotsIndicator.setLayoutParams(dotsParams);
                dotsIndicator.setViewPager(viewPager);
                relativeLayout.addView(dotsIndicator);
                return relativeLayout;
            }
        }
        return null;
    }
}

/*
 * Loads a list of inmate items from the feed named in the "feed" argument, shows them in a
 * searchable list, and opens a detail screen for a tapped row. onViewInflated finds the two
 * RecyclerViews and then calls build, which starts the download through BlogParser. A good result
 * is cached and copied into inmatesList, and bind then fills the list. A failed download falls
 * back to the cached copy. inmatesList is shared by the download callbacks, the adapter and every
 * detail screen opened from a row.
 */
package com.norvario.core.features.inmate_search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

public class InmateSearchFragment extends OCVFragment {
    RecyclerView inmates, inmatesPreview;
    /**
     * Refilled in place with clear and addAll, never reassigned, so the adapter and detail screens
     * keep working on the same Vector instance.
     */
    Vector<OCVItem> inmatesList = new Vector<>();

    /**
     * Both views must be looked up before build, because bind, which the download callbacks reach,
     * uses them.
     */
    public void onViewInflated() {
        inmates = (RecyclerView) findViewById(R.id.inmates_list);
        inmatesPreview = (RecyclerView) findViewById(R.id.inmates_preview);
        build();
    }

    public void build() {
        mAct.updateBGToAppColor(findViewById(R.id.searchBar));
        mAct.updateBGToAppColor(findViewById(R.id.manage_notifications));
        findViewById(R.id.manage_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.openLink("https://vinelink.vineapps.com/search/person/registration");
            }
        });
        // On a failed download the list cached under "inmates" and the feed is shown, when there is one.
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> result) {
                // A null result goes through error, so it gets the same toast and cache fallback
                // as a failed download.
                if (result == null) {
                    error("There was an error retrieving the content. Using cached data..");
                } else {
                    // Written before the list is replaced, under the same key and feed that error
                    // reads, so a later failure on this feed can restore these items.
                    mAct.transactionCoordinator.cache("inmates", (String) arguments.get("feed"), result);
                    inmatesList.clear();
                    inmatesList.addAll(result);
                    bind();
                }
            }

            @Override
            public void error(String message) {
                mAct.displayToast(message);
                Vector<OCVItem> cached = (Vector<OCVItem>) mAct.transactionCoordinator.load("inmates", (String) arguments.get("feed"));
                // With no cached copy the list is left as it was and bind is not called, so the
                // preview stays visible.
                if (cached != null) {
                    inmatesList.clear();
                    inmatesList.addAll(cached);
                    bind();
                }
            }
        }, (String) arguments.get("feed"));
    }

    public void bind() {
        inmatesPreview.setVisibility(View.GONE);
        // With zero items the list keeps whatever visibility it already had. Only a non-empty
        // result makes it visible.
        if (inmatesList.size() != 0) {
            inmates.setVisibility(View.VISIBLE);
        }
        inmates.setLayoutManager(new LinearLayoutManager(mAct));


        new BaseAdapter<InmateViewHolder, OCVItem>(mAct, inmates, inmatesList, R.layout.inmate_cell) {
            @Override
            protected InmateViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new InmateViewHolder(getView(parent));
            }

            @Override
            public void onBind(InmateViewHolder holder, final OCVItem item, int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets the row's title and item, the form, analyticsID,
                        // subtype and apiKey arguments forwarded unchanged, and the whole
                        // inmatesList.
                        mAct.fragmentCoordinator.newFragment(InmateDetailFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", item.getTitle()), new SerialPair("inmate", item), new SerialPair("form", arguments.get("form")), new SerialPair("analyticsID", arguments.get("analyticsID")), new SerialPair("subtype", arguments.get("subtype")), new SerialPair("apiKey", arguments.get("apiKey")), new SerialPair("inmates", inmatesList))));
                    }
                });
                // Uses only the first thumbnail URL. Glide loads it asynchronously into the cell's
                // photo.
                Glide.with(mAct).load(item.getThumbUrls().get(0)).into(holder.inmatePhoto);
                holder.inmateName.setText(item.getTitle());
                holder.inmateID.setText("Inmate ID: " + item.getInmateID());


                // Full month name, day, year, then a 12-hour, two-digit hour and the AM/PM marker
                // in the device locale, so a 14:07 booking reads 02:07 PM in English.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, y 'at' hh:mm aaa", Locale.getDefault());
                holder.admitDate.setText("Booked Date: " + dateFormat.format(item.getDate().getTime()));
            }

            @Override
            protected boolean inFilter(OCVItem item, String query) {
                // A case-sensitive substring match on title or description. An empty query is
                // contained in every string, so it matches every item.
                return (item.getTitle().contains(query) || item.getDescription().contains(query));
            }
        };
        ((EditText) findViewById(R.id.inmate_search)).addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                ((BaseAdapter) inmates.getAdapter()).filter(text);
            }
        });
    }

    class InmateViewHolder extends BaseViewHolder {
        ImageView inmatePhoto;
        TextView inmateName, inmateID, admitDate;

        public InmateViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindViews() {
            // Looks up the four cell views that onBind fills.
            inmatePhoto = (ImageView) findViewById(R.id.inmate_photo);
            inmateName = (TextView) findViewById(R.id.inmate_name);
            inmateID = (TextView) findViewById(R.id.inmate_id);
            admitDate = (TextView) findViewById(R.id.admit_date);
        }

    }

    @Override
    public void setLayoutID() {
        // Picks inmate_frag as this fragment's layout through the inherited layoutID field.
        layoutID = R.layout.inmate_frag;
    }

    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs args) {
        // The activity is set on the fragment, and the args are stored in the Bundle under the key
        // "args".
        BaseFragment frag = new InmateSearchFragment();
        frag.setCoordinatorAct(activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onClick(View v) {

    }
}

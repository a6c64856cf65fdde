/*
 * Lists a parsed gallery feed in two tabs, a three-column grid and a single-column list, with one
 * search box filtering both. onViewInflated shows the loading indicator and asks GalleryParser for
 * the feed named by the "feed" argument. On success it installs a two-page PagerAdapter, and each
 * page builds its own RecyclerView and adapter over the same parsed vector. Tapping an item opens
 * GalleryDetailFragment with the header, the items and the tapped position. The TabLayout is
 * linked to the pager only after the parse returns, so the tab icons are set right after
 * setupWithViewPager creates the tabs.
 */
package com.norvario.core.features.gallery;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.GalleryParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Vector;

public class GalleryFragment extends OCVFragment{
    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs args){
        BaseFragment frag = new GalleryFragment();
        frag.setCoordinatorAct(coordinatorAct);
        Bundle argsBundle = new Bundle();

        argsBundle.putSerializable("args", args);

        frag.setArguments(argsBundle);

        return frag;
    }

    @Override
    public void onViewInflated() {
        // The loading indicator stays up until the first tab page is built in instantiateItem,
        // after the parse has returned, or until the parse reports an error.
        mAct.startLoading();
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.gallery_tab);
        // The tab bar and the search container take the app colour before the parse starts, so
        // they are coloured even if the parse fails.
        mAct.updateBGToAppColor(tabLayout);
        mAct.updateBGToAppColor(findViewById(R.id.gallery_search_container));

        GalleryParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(final Vector<OCVItem> value) {
                ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
                pager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        // The page count is fixed at two. Page 0 is the grid and page 1 is the
                        // list; getPageTitle and instantiateItem use the same numbering.
                        return 2;
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                        return view == o;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        switch(position){
                            case 0:
                                return "GRID";
                            case 1:
                                return "LIST";
                            default:
                                return null;
                        }
                    }

                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull ViewGroup parent, final int pos) {
                        mAct.stopLoading();
                        RecyclerView recycler = new RecyclerView(mAct);
                        recycler.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        // Page 1 gets a vertical list. Any other page, which here can only be page
                        // 0, gets a grid three columns wide.
                        if(pos == 1){
                            recycler.setLayoutManager(new LinearLayoutManager(mAct));
                        }else{
                            recycler.setLayoutManager(new GridLayoutManager(mAct, 3));
                        }

                        // Both pages inflate photo_item_list rows over the parsed vector. Each
                        // page's adapter registers a watcher on the shared search box below, so
                        // typing filters every page built so far.
                        final BaseAdapter<PhotoViewHolder, OCVItem> listAdapter = new BaseAdapter<PhotoViewHolder, OCVItem>(mAct, recycler, value, R.layout.photo_item_list) {

                            @Override
                            protected PhotoViewHolder instantiateViewHolder(ViewGroup parent, int type) {
                                return new PhotoViewHolder(getView(parent));
                            }

                            @Override
                            public void onBind(PhotoViewHolder holder, final OCVItem item, final int position) {
                                // Grid cells fit the whole image inside the cell. List rows keep
                                // the scale type the layout gives them.
                                if(pos == 0){
                                    holder.galleryImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                                // The thumbnail is loaded from the first thumb URL, so each item
                                // needs at least one thumb URL.
                                Glide.with(mAct).load(item.getThumbUrls().get(0)).into(holder.galleryImage);
                                holder.title.setText(item.getTitle());

                                holder.ripple.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // position is the index that onBind received.
                                        // GalleryDetailFragment reads it as "index" and checks it
                                        // against the size of the "items" vector it is given.
                                        mAct.fragmentCoordinator.newFragment(GalleryDetailFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", header), new SerialPair("items", items), new SerialPair("index", position))));
                                    }
                                });
                            }

                            @Override
                            protected boolean inFilter(OCVItem item, String filter) {
                                // An item stays in the filter if any category or the title
                                // contains the filter text. Both sides are lowercased, so the
                                // filter "pa" matches a category "Park".
                                for(String category : item.getCategories()){
                                    if(category.toLowerCase().contains(filter.toLowerCase())){
                                        return true;
                                    }
                                }
                                return item.getTitle().toLowerCase().contains(filter.toLowerCase());
                            }
                        };

                        ((EditText)findViewById(R.id.gallery_search)).addTextChangedListener(new QuickTextWatcher() {
                            @Override
                            public void onTextUpdated(String s) {
                                // Passes each text change from the shared search box to this
                                // page's adapter.
                                listAdapter.filter(s);
                            }
                        });

                        parent.addView(recycler);
                        return recycler;
                    }
                });

                // setupWithViewPager creates one tab per adapter page and takes its text from
                // getPageTitle. Tabs 0 and 1 only exist after this call, which is why the icons
                // are set here.
                tabLayout.setupWithViewPager(pager);
                tabLayout.getTabAt(0).setIcon(R.drawable.photogrid);
                tabLayout.getTabAt(1).setIcon(R.drawable.photolist);
            }

            @Override
            public void error(String error) {
                // On a failed parse the loading indicator is hidden, and neither a pager adapter
                // nor any tabs are set up.
                mAct.stopLoading();
            }
        }, (String) arguments.get("feed"));
    }

    /**
     * Holds the image, title and clickable ripple view of one row; bindViews looks each of them up
     * in the row view.
     */
    private class PhotoViewHolder extends BaseViewHolder{
        ImageView galleryImage;
        TextView title;
        View ripple;

        public PhotoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            this.galleryImage = (ImageView) findViewById(R.id.gallery_image);
            this.title = (TextView) findViewById(R.id.gallery_title);
            this.ripple = findViewById(R.id.gallery_ripple);
        }
    }

    @Override
    public void onResume() {
        // After super.onResume the search box is cleared, so any registered text watchers receive
        // the empty text and reset the filter.
        super.onResume();
        ((EditText)findViewById(R.id.gallery_search)).setText("");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.gallery_frag;
    }
}
